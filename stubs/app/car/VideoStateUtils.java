package app.car;

/**
 * Stand-in for the head unit's video-state helper (host code): the car service packs title and
 * chapter into one int, the title in the high word and the chapter in the low word.
 */
public final class VideoStateUtils {
    private VideoStateUtils() {
    }

    public static int getTitleInfo(int titleData) {
        return 65535 & titleData >> 16;
    }

    public static int getChapterInfo(int titleData) {
        return BitUtils.getLowWord(titleData);
    }
}
