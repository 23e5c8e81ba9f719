/*
 * Wraps the socket factory of a TLS SSLContext built from the given trust managers, and limits
 * every socket it returns to the TLS 1.2 and TLS 1.1 protocols. Each createSocket override passes
 * its arguments unchanged to the wrapped factory and sends the result through enableTls.
 * Cipher-suite queries go straight to the wrapped factory.
 */
package app.update;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class TlsSocketFactory extends SSLSocketFactory {
    private SSLSocketFactory delegate;

    /**
     * Only the trust managers are supplied. Passing null for the key managers and the random
     * source makes SSLContext.init fall back to its defaults.
     */
    public TlsSocketFactory(TrustManagerFactory trustManagerFactory) throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trustManagerFactory.getTrustManagers(), null);
        delegate = context.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket source, String host, int port, boolean autoClose) throws IOException {
        return enableTls(delegate.createSocket(source, host, port, autoClose));
    }

    @Override
    public Socket createSocket(InetAddress addr, int port)
            throws IOException {
        return enableTls(delegate.createSocket(addr, port));
    }

    @Override
    public Socket createSocket(InetAddress addr, int port, InetAddress localAddr, int localPort)
            throws IOException {
        return enableTls(delegate.createSocket(addr, port, localAddr, localPort));
    }

    @Override
    public Socket createSocket(String host, int port)
            throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddr, int localPort)
            throws IOException {
        return enableTls(delegate.createSocket(host, port, localAddr, localPort));
    }

    @Override
    public Socket createSocket() throws IOException {
        return enableTls(delegate.createSocket());
    }

    /**
     * A null or non-SSL socket is returned as it is. The instanceof test on its own would already
     * reject null.
     */
    private Socket enableTls(Socket socket) {
        if (socket != null && (socket instanceof SSLSocket)) {
            ((SSLSocket) socket).setEnabledProtocols(new String[] {"TLSv1.2", "TLSv1.1"});
        }
        return socket;
    }
}
