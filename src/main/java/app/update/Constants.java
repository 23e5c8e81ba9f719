package app.update;

import strings.StringDecoder;

public abstract class Constants {
    public static String prefsName = StringDecoder.decode(-149473610599507L);
    public static String secretFromSlotTwo;
    public static String secretFromSlotOne;
    public static String secretFromSlotFour;
    public static String secretFromSlotThree;
    public static String secretFromSlotFive;
    public static String firstKey = StringDecoder.decode(-149529445174355L);
    public static String secondKey = StringDecoder.decode(-149061293739091L);
    public static String thirdKey = StringDecoder.decode(-148988279295059L);
    public static String fourthKey = StringDecoder.decode(-149207322627155L);
    public static String fifthKey = StringDecoder.decode(-149168667921491L);
    public static String sixthKey = StringDecoder.decode(-147738443811923L);
    public static String seventhKey = StringDecoder.decode(-147665429367891L);
    public static String eighthKey = StringDecoder.decode(-147759918648403L);

    public static int httpOk = 200;
    public static int httpAccepted = 202;

    public static int stateOne = 1;
    public static int stateTwo = 2;
    public static int stateThree = 3;
    // Result codes compared in the update check
    public static int resultOk = 100;
    public static int resultNotFound = 200;
    public static int resultError = 400;
    public static int fileDownloadOK = 201;

    // Licence server: request kinds, status when no network, and the server's addresses. The
    // addresses are settings (system properties) that point at this machine by default.
    public static int MODE_CODE = 1;
    public static int MODE_DEVICE = 2;
    public static int MODE_KEY = 3;
    public static int STATUS_OFFLINE = -1;
    public static String CODE_URL = System.getProperty("licence.code.url", "https://localhost:8443/code");
    public static String ACTIVATION_URL = System.getProperty("licence.activation.url", "https://localhost:8443/activation");
    // No key material: the request key, user id and header value are empty.
    public static String ENCRYPTION_KEY = "";
    public static String USER_ID = "";
    public static String HEADER_VALUE = "";
    // Filled from the native helper by LicenseManager.
    public static String keyC;
    public static String keyD;
    public static String keyE;
    public static String keyF;
    public static String keyG;
    // Names of the stored licence entries.
    public static String keyI = "keyI";
    public static String keyJ = "keyJ";
    public static String keyK = "keyK";
    public static String keyL = "keyL";
    public static String keyM = "keyM";
    public static String keyN = "keyN";
    public static String keyO = "keyO";
    public static String keyP = "keyP";

}
