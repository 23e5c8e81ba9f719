/*
 * Talks to a licensing server: checkLicense picks one of three requests from the constructor data,
 * and each request method builds an encrypted claims body with buildRequestBody, sends it through
 * postRequest and copies fields of the JSON reply into this object. Those fields, with deviceList,
 * token and responseCode, are the shared state that checkLicense turns into an ActivationResult.
 * lastResponse is the failure signal: isSuccessResponse stores a reply it cannot parse,
 * fetchDeviceList also stores undecryptable or rejected replies, and a non-empty value makes
 * checkLicense report failure. postRequest rebuilds its HTTPS trust from createTrustManagerFactory
 * on every call.
 */
package app.update;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import org.jose4j.jwe.JsonWebEncryption;
import org.jose4j.keys.AesKey;
import org.jose4j.lang.JoseException;
import app.jwt.JwtClaims;
import strings.StringDecoder;

import com.e39.ak.e39ibus.app.UsbService;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerClient {
    private String appName;
    private String deviceSerial;
    private String deviceInfo;
    private String errorMessage;
    private String expiryDate;
    private String hardwareId;
    private String keyHint;
    private String keySecret;
    private String lastResponse;
    private String licenseKey;
    private String pageUrl;
    private String renewalUrl;
    private String sessionId;
    private String statusMessage;
    private int appVersion;
    private boolean useDeviceInfo;
    /**
     * Filled only by fetchDeviceList and never cleared, so a second checkLicense on the same
     * instance appends to the earlier entries.
     */
    private ArrayList deviceList = new ArrayList();
    /**
     * Set by postRequest from the HTTP status once a reply is read; stays 0 when a request fails
     * earlier, and is what a failed ActivationResult carries.
     */
    private int responseCode = 0;
    private String token = StringDecoder.decode(-200755520113747L);

    public ServerClient(String appName, String deviceInfo, int appVersion, String hardwareId, String deviceSerial, String keyHint, String keySecret, boolean useDeviceInfo) {
        this.sessionId = StringDecoder.decode(-200759815081043L);
        this.pageUrl = StringDecoder.decode(-200746930179155L);
        this.licenseKey = StringDecoder.decode(-200751225146451L);
        this.statusMessage = StringDecoder.decode(-200772699982931L);
        this.expiryDate = StringDecoder.decode(-200776994950227L);
        this.renewalUrl = StringDecoder.decode(-200764110048339L);
        this.errorMessage = StringDecoder.decode(-200768405015635L);
        this.deviceSerial = StringDecoder.decode(-200789879852115L);
        this.lastResponse = StringDecoder.decode(-200794174819411L);
        this.appName = appName;
        this.deviceInfo = deviceInfo;
        this.appVersion = appVersion;
        this.hardwareId = hardwareId;
        this.deviceSerial = deviceSerial;
        this.keyHint = keyHint;
        this.keySecret = keySecret;
        this.useDeviceInfo = useDeviceInfo;
    }

    /**
     * Sends the device-mode request and, when the reply passes isSuccessResponse and its status
     * field has the expected value, takes session id, license key and expiry from it. A JSON error
     * there is printed and swallowed, so the fields keep their earlier values.
     */
    private void registerDevice(String deviceInfo, String key, String userId, String url) throws IOException {
        StringDecoder.decode(-200781289917523L);
        String bodyString = buildRequestBody(Constants.MODE_DEVICE, deviceInfo, null, userId, key, this.appVersion, this.hardwareId, null, null, null);
        String responseBody = postRequest(url, StringDecoder.decode(-200785584884819L) + bodyString, false);
        if (isSuccessResponse(responseBody)) {
            try {
                JSONObject json = new JSONObject(responseBody);
                if (json.getString(StringDecoder.decode(-200686800637011L)).equals(StringDecoder.decode(-200699685538899L))) {
                    sessionId = json.getString(StringDecoder.decode(-200875779198035L));
                    licenseKey = json.getString(StringDecoder.decode(-200888664099923L));
                    expiryDate = json.getString(StringDecoder.decode(-200802764754003L));
                    if (json.has(StringDecoder.decode(-200854304361555L))) {
                        // An optional extra field is appended after a decoded separator, so
                        // expiryDate can hold two values in one string.
                        expiryDate += StringDecoder.decode(-151002618956883L) + json.getString(StringDecoder.decode(-151015503858771L));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the key-mode request carrying keyHint and keySecret to a derived URL and, on an
     * accepted reply, stores page URL, status message and renewal URL.
     */
    private void fetchLicense(String keyHint, String key, String userId, String url) throws IOException {
        String suffix = StringDecoder.decode(-150916719610963L).toLowerCase();
        StringDecoder.decode(-150955374316627L);
        // replaces the last 7 characters of the URL
        String finalUrl = url.substring(0, url.length() - 7) + suffix;
        String bodyString = buildRequestBody(Constants.MODE_KEY, keyHint, null, userId, key, this.appVersion, null, null, keyHint, keySecret);
        String response = postRequest(finalUrl, StringDecoder.decode(-150942489414739L) + bodyString, false);
        if (isSuccessResponse(response)) {
            try {
                JSONObject json = new JSONObject(response);
                if (json.getString(StringDecoder.decode(-150963964251219L)).equals(StringDecoder.decode(-151131467975763L))) {
                    pageUrl = json.getString(StringDecoder.decode(-151152942812243L));
                    statusMessage = json.getString(StringDecoder.decode(-151045568629843L));
                    renewalUrl = json.getString(StringDecoder.decode(-151097108237395L));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null or a decoded sentinel body is rejected at once; otherwise the body must parse as JSON
     * with a status field matching one of two decoded values. Only a parse failure, including a
     * missing status field, records the body in lastResponse; a valid body with another status
     * returns false and leaves lastResponse alone.
     */
    private boolean isSuccessResponse(String responseBody) {
        if (responseBody == null || responseBody.equals(StringDecoder.decode(-149606754585683L))) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(responseBody);
            String status = json.getString(StringDecoder.decode(-149628229422163L));
            return status.equals(StringDecoder.decode(-149641114324051L)) || status.equals(StringDecoder.decode(-149542330076243L));
        } catch (JSONException e) {
            e.printStackTrace();
            lastResponse = responseBody;
            return false;
        }
    }

    /**
     * Sends the code-mode request with every identifier and expects the reply itself to be a JWE
     * compact serialization under the same key as the request.
     */
    private void fetchDeviceList(String appName, String key, String userId, String url) throws IOException {
        StringDecoder.decode(-150689086344275L);
        String bodyString = buildRequestBody(Constants.MODE_CODE, deviceInfo, appName, userId, key, appVersion, hardwareId, deviceSerial, keyHint, keySecret);
        String response = postRequest(url, StringDecoder.decode(-150848000134227L) + bodyString, false);

        JsonWebEncryption encoder = new JsonWebEncryption();
        try {
            encoder.setCompactSerialization(response);
            // Same key shaping as buildRequestBody: key bytes in the platform charset, cut or
            // zero-padded to 32; a 20-byte key gets 12 zero bytes, a 40-byte key loses its last 8.
            encoder.setKey(new AesKey(Arrays.copyOf(key.getBytes(), 32)));
            response = encoder.getPayload();
        } catch (JoseException e) {
            // a response that cannot be decrypted is kept as the last response only
            lastResponse = response;
            return;
        }

        // The decrypted payload goes through isSuccessResponse; a rejected one is saved in
        // lastResponse so checkLicense reports failure.
        if (isSuccessResponse(response)) {
            try {
                JSONObject json = new JSONObject(response);
                String status = json.getString(StringDecoder.decode(-150869474970707L));
                // The first status gives devices, token and an optional error message; the second
                // gives only a new token; any other status changes nothing.
                if (status.equals(StringDecoder.decode(-150899539741779L))) {
                    JSONArray deviceArray = json.getJSONArray(StringDecoder.decode(-150783575624787L));
                    token = json.getString(StringDecoder.decode(-150792165559379L));
                    for (int i = 0; i < deviceArray.length(); i++) {
                        deviceList.add(deviceArray.getString(i));
                    }
                    if (json.has(StringDecoder.decode(-151530899934291L))) {
                        errorMessage = json.getString(StringDecoder.decode(-151582439541843L));
                    }
                } else if (status.equals(StringDecoder.decode(-151496540195923L))) {
                    token = json.getString(StringDecoder.decode(-151672633855059L));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            lastResponse = response;
        }
    }

    /**
     * Selects a claim set by state, serializes it to JSON and encrypts it as a JWE under the key
     * cut or padded to 32 bytes. A state other than the three Constants modes encrypts an empty
     * claim map. Any exception is printed and the initial decoded value is returned instead of a
     * token.
     */
    private String buildRequestBody(int state, String param1, String param2, String userId, String key, int param4, String param5, String param6, String param7, String param8) {
        String requestBody = StringDecoder.decode(-151724173462611L);
        try {
            JwtClaims claims = new JwtClaims();
            if (state == Constants.MODE_CODE) {
                claims.addClaim(StringDecoder.decode(-151728468429907L), param2);
                claims.addClaim(StringDecoder.decode(-151608209345619L), userId);
                claims.addClaim(StringDecoder.decode(-151629684182099L), param5);
                claims.addClaim(StringDecoder.decode(-151264611961939L), param4);
                claims.addClaim(StringDecoder.decode(-151298971700307L), param1);
                claims.addClaim(StringDecoder.decode(-151208777387091L), param6);
                // In code mode the two key claims are sent only while the static
                // UsbService.sendKeys flag is true.
                if (UsbService.sendKeys) {
                    claims.addClaim(StringDecoder.decode(-151393460980819L), param7);
                    claims.addClaim(StringDecoder.decode(-151453590522963L), param8);
                }
            } else if (state == Constants.MODE_DEVICE) {
                claims.addClaim(StringDecoder.decode(-151367691177043L), param1);
                claims.addClaim(StringDecoder.decode(-149890222427219L), param4);
                if (useDeviceInfo) {
                    claims.addClaim(StringDecoder.decode(-149894517394515L), StringDecoder.decode(-149941762034771L));
                    // Splits the field deviceInfo, not param1; with at least three parts and the
                    // marker text present, the third part is sent, e.g. parts a, b, c send c,
                    // while two parts send nothing.
                    String[] infoParts = deviceInfo.split(StringDecoder.decode(-149808618048595L));
                    if (infoParts.length > 2 && deviceInfo.contains(StringDecoder.decode(-149834387852371L))) {
                        claims.addClaim(StringDecoder.decode(-149855862688851L), infoParts[2]);
                    }
                }
            } else if (state == Constants.MODE_KEY) {
                claims.addClaim(StringDecoder.decode(-149860157656147L), param7);
                claims.addClaim(StringDecoder.decode(-150019071446099L), param8);
            }

            JsonWebEncryption encoder = new JsonWebEncryption();
            encoder.setPayload(claims.toJson());
            encoder.setKey(new AesKey(Arrays.copyOf(key.getBytes(), 32)));
            encoder.setHeader(StringDecoder.decode(-150053431184467L), StringDecoder.decode(-150070611053651L));
            encoder.setHeader(StringDecoder.decode(-149950351969363L), Constants.HEADER_VALUE);
            encoder.setAlgorithmHeaderValue(StringDecoder.decode(-150010481511507L));
            requestBody = encoder.getCompactSerialization();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestBody;
    }

    // trusts the bundled CA certificate in addition to the system ones
    public static TrustManagerFactory createTrustManagerFactory() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        String caCrt = StringDecoder.decode(-153068498226259L);
        String certificateType = StringDecoder.decode(-141467791559763L);
        KeyStore self = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) initializes an empty in-memory store that is filled below.
        self.load(null, null);
        // The bundled certificate and its type are hidden strings; unreadable, the system ones alone.
        try {
            Certificate ca = CertificateFactory.getInstance(certificateType).generateCertificate(new ByteArrayInputStream(caCrt.getBytes(StandardCharsets.UTF_8)));
            String alias = StringDecoder.decode(-141476381494355L);
            self.setCertificateEntry(alias, ca);
        } catch (CertificateException e) {
        }
        TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null keystore makes the factory use the platform's default trust anchors; the first
        // trust manager is cast to X509TrustManager to list them.
        tm.init((KeyStore) null);
        int i = 0;
        for (X509Certificate each : ((X509TrustManager) tm.getTrustManagers()[0]).getAcceptedIssuers()) {
            // System issuers go in under aliases 0, 1, 2 and so on, beside the bundled certificate
            // when it parsed.
            self.setCertificateEntry(Integer.toString(i), each);
            i++;
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(self);
        return tmf;
    }

    /**
     * An appName of exactly 7 characters, e.g. abcdefg, fetches the device list; an empty appName
     * and deviceInfo with non-empty keyHint and keySecret fetch the license; anything else
     * registers the device. A null field makes these tests throw, which the catch turns into a
     * failure result.
     */
    public ActivationResult checkLicense(Activity activity) {
        ActivationResult result;
        boolean isNetworkAvailable = isNetworkAvailable(activity);
        if (isNetworkAvailable) {
            try {
                if (appName.length() == 7) {
                    fetchDeviceList(appName, Constants.ENCRYPTION_KEY, Constants.USER_ID, Constants.CODE_URL);
                } else if (appName.isEmpty() && deviceInfo.isEmpty() && !keyHint.isEmpty() && !keySecret.isEmpty()) {
                    fetchLicense(keyHint, Constants.ENCRYPTION_KEY, Constants.USER_ID, Constants.ACTIVATION_URL);
                } else {
                    registerDevice(deviceInfo, Constants.ENCRYPTION_KEY, Constants.USER_ID, Constants.ACTIVATION_URL);
                }

                // Success is decided by lastResponse alone, not by responseCode.
                if (lastResponse.isEmpty()) {
                    result = new ActivationResult(token, deviceList, sessionId, pageUrl, statusMessage, expiryDate, renewalUrl, licenseKey, errorMessage, Constants.resultOk);
                } else {
                    result = new ActivationResult(responseCode);
                    result.setLastResponse(lastResponse);
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = new ActivationResult(responseCode);
                result.setLastResponse(lastResponse);
            }
        } else {
            // Offline gives a status result without sending anything.
            result = new ActivationResult(Constants.STATUS_OFFLINE);
        }
        return result;
    }

    // an unknown network state counts as available
    public boolean isNetworkAvailable(Activity activity) {
        // An exception while reading the service, or a null active network when no default network
        // exists, returns true, so checkLicense still attempts the request and an outage shows up
        // as a request failure.
        NetworkInfo activeNetworkInfo;
        try {
            String connectivity = StringDecoder.decode(-150633251769427L);
            activeNetworkInfo = ((ConnectivityManager) activity.getSystemService(connectivity)).getActiveNetworkInfo();
        } catch (Exception e) {
            return true;
        }
        if (activeNetworkInfo == null) {
            return true;
        }
        return activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Posts request and returns the body read back, or on failure an error text: the handshake
     * exception text or the exception message, which can be null. flag selects the
     * TlsSocketFactory path on older Android and marks a retry.
     */
    public String postRequest(String url, String request, boolean flag) throws IOException {
        String response = StringDecoder.decode(-149550920010835L);
        String str = StringDecoder.decode(-149555214978131L);
        HashMap hashMap = new HashMap();
        hashMap.put(StringDecoder.decode(-149589574716499L), str + request);
        HttpURLConnection urlConnection = null;
        try {
            URL newurl = new URL(url);
            TrustManagerFactory tmf = createTrustManagerFactory();
            // On API 25 and lower the process-wide default HTTPS socket factory is replaced, so
            // every later HttpsURLConnection in the app uses this trust; newer versions leave the
            // default untouched here.
            if (Build.VERSION.SDK_INT <= 25) {
                String protocol = StringDecoder.decode(-149804323081299L);
                if (flag) {
                    HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory(tmf));
                } else {
                    SSLContext sslContext = SSLContext.getInstance(protocol);
                    sslContext.init(null, tmf.getTrustManagers(), null);
                    HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
                }
            }

            urlConnection = (HttpURLConnection) newurl.openConnection();
            urlConnection.setRequestProperty(StringDecoder.decode(-149684063997011L), StringDecoder.decode(-149731308637267L));
            urlConnection.setRequestProperty(StringDecoder.decode(-150474337979475L), StringDecoder.decode(-150366963797075L));
            urlConnection.setRequestProperty(StringDecoder.decode(-150384143666259L), StringDecoder.decode(-150577417194579L));
            // The method's name is hidden; refused as no method, the output set below makes it a POST.
            try {
                urlConnection.setRequestMethod(StringDecoder.decode(-150156510399571L));
            } catch (java.net.ProtocolException e) {
            }
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);

            OutputStreamWriter wr;
            try {
                // getOutputStream opens the connection and performs the TLS handshake, so
                // handshake failures surface here.
                wr = new OutputStreamWriter(urlConnection.getOutputStream());
            } catch (SSLHandshakeException e) {
                Log.e(StringDecoder.decode(-150195165105235L), e.toString() + StringDecoder.decode(-150083495955539L) + flag);
                e.printStackTrace();
                response = e.toString();
                // retry with the fallback socket factory
                if (Build.VERSION.SDK_INT < 23) {
                    // Below API 23 each handshake failure retries against a fixed decoded URL with
                    // flag set; from API 23 the same URL is retried once, and a failure with flag
                    // already set returns the exception text.
                    return postRequest(StringDecoder.decode(-150117855693907L), request, true);
                } else {
                    if (!flag) {
                        return postRequest(url, request, true);
                    }
                    return response;
                }
            }
            // The body is written as given; callers already prepended the decoded prefix.
            wr.write(request);
            wr.flush();
            wr.close();

            StringDecoder.decode(-153180167375955L);
            InputStreamReader in = new InputStreamReader(urlConnection.getInputStream());
            BufferedReader br = new BufferedReader(in);
            StringBuilder sb = new StringBuilder();
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    response = sb.toString();
                    in.close();
                    br.close();
                    break;
                }
                // Each line, the last one included, gets a decoded separator appended.
                sb.append(line + StringDecoder.decode(-153201642212435L));
            }
        } catch (Exception e) {
            Throwable ex = e;
            Log.e(StringDecoder.decode(-153193052277843L), ex.toString());
            ex.printStackTrace();
            // The exception message is returned only when response is still empty; otherwise flow
            // continues to the status read below.
            if (response.isEmpty()) {
                return ex.getMessage();
            }
        }
        Log.i(StringDecoder.decode(-153132922735699L), StringDecoder.decode(-153167282474067L) + urlConnection.getResponseMessage() + StringDecoder.decode(-153330491231315L) + urlConnection.getResponseCode());
        // The HTTP status is stored for checkLicense; the body is returned whether or not it
        // equals Constants.httpOk.
        this.responseCode = urlConnection.getResponseCode();
        if (this.responseCode == Constants.httpOk) {
            return response;
        }
        int tem = Constants.httpOk;
        return response;
    }
}
