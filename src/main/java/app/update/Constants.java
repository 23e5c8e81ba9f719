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

}
