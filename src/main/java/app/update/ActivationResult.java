/*
 * Carries the outcome of a license check: the one-argument constructor holds a result code alone,
 * and the full one holds a server answer whose stored fields the getters return.
 */
package app.update;

import java.util.ArrayList;

/**
 * What ServerClient.checkLicense hands back: the result code and, when the server answered, the
 * values it returned.
 */
public class ActivationResult {
    private int resultCode;
    private String vin = "";
    /**
     * Raw list; the full constructor replaces it with the caller's list, and getValues returns
     * that same list, not a copy.
     */
    private ArrayList values = new ArrayList();
    private String downloadUrl = "";
    private String message = "";
    private String versionName = "";
    private String lastResponse = "";

    /**
     * vin, values and the texts keep their empty defaults here.
     */
    public ActivationResult(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Of the ten arguments, sessionId, expiryDate, licenseKey and errorMessage are not stored.
     */
    public ActivationResult(String vin, ArrayList values, String sessionId, String downloadUrl, String message, String expiryDate, String versionName, String licenseKey, String errorMessage, int resultCode) {
        this.vin = vin;
        this.values = values;
        this.downloadUrl = downloadUrl;
        this.message = message;
        this.versionName = versionName;
        this.resultCode = resultCode;
    }

    public void setLastResponse(String lastResponse) {
        this.lastResponse = lastResponse;
    }

    public int getResultCode() {
        return resultCode;
    }

    public ArrayList getValues() {
        return values;
    }

    public String getVin() {
        return vin;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getMessage() {
        return message;
    }

    public String getVersionName() {
        return versionName;
    }
}
