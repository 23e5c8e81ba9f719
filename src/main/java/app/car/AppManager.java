/*
 * Keeps one shared snapshot of car media, radio, Bluetooth and video state and keeps it current
 * from data-change events. initialize builds the single instance, and its constructor seeds media
 * and radio fields from the car data source, replaying the media keys through onDataChange so that
 * seeding and live updates parse values the same way. Each handled key updates one state group,
 * some keys also send a music play-state broadcast for other apps, and each handled change calls
 * notifyUpdate with a group code that reaches the empty onUpdate hook. getInstance returns null
 * until initialize has run.
 */
package app.car;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

public class AppManager {
    /**
     * Set only by initialize; a second call replaces it, and earlier references keep the old
     * object.
     */
    private static AppManager instance;
    private final ArrayList listeners = new ArrayList();
    private LauncherManager context;
    public BluetoothInfo btInfo = new BluetoothInfo();
    private CarControl carControl;
    private DataSource dataSource;
    public AppManager.MediaInfo mediaInfo = new AppManager.MediaInfo();
    public AppManager.RadioStates radioStates = new AppManager.RadioStates();
    public AppManager.VideoInfo videoState = new AppManager.VideoInfo();
    /**
     * Read once in the constructor from the factory radio setting; onDataChange does not refresh
     * it.
     */
    private int prevNextFunc = 0;
    /**
     * Stays 0 until a data.factory.radio_ui_rew_ff_func change arrives carrying an Integer.
     */
    private int rewFfFunc = 0;
    /**
     * dataSource and carControl are built first, then each media key is replayed with its current
     * value; for example a stored media.time bundle with curr 30 and total 200 sets time 30 and
     * duration 200 and sends update 5, and a media.is_playing default of 0 leaves playing false.
     */
    public AppManager(LauncherManager launcherManager) {
        this.context = launcherManager;
        this.dataSource = DataSource.DataSourceFactory.create(launcherManager);
        this.carControl = LauncherManagerWrapper.create(this.context);
        this.onDataChange("media.id3", this.context.getDataSource().getBundleValue("media.id3"));
        this.onDataChange("media.index", this.context.getDataSource().getBundleValue("media.index"));
        this.onDataChange("media.time", this.context.getDataSource().getBundleValue("media.time"));
        this.onDataChange("media.is_playing", this.context.getDataSource().getIntValue("media.is_playing", 0));
        // Radio values are written straight into the state objects, so no broadcast or update code
        // is sent for them during construction.
        radioStates.frequency.setFromRaw(this.context.getDataSource().getIntValue("data.radio.composite_main_freq", 0));
        radioStates.freqRange.readFrom(this.context.getDataSource().getBundleValue("state.radio.curr_freq_range"));
        prevNextFunc = this.context.getDataSource().getIntValue("data.factory.radio_ui_prev_next_func", 0);
    }

    public static void initialize(LauncherManager manager) {
        AppManager.instance = new AppManager(manager);
    }

    public static AppManager getInstance() {
        return instance;
    }

    /**
     * Every data-change update goes out with request id 0; only onSourceChange passes a real value
     * there, the new source.
     */
    public void notifyUpdate(int updateType) {
        onUpdate(updateType, 0);
    }


    /**
     * Does nothing here; the codes sent are 0 for a source change, 1 radio, 2 video, 3 track info,
     * 4 track index, 5 play time, 6 play state and 8 Bluetooth.
     */
    public void onUpdate(int arg1, int requestId) {
    }

    /**
     * Always returns false. A value of the wrong type, or null where an Integer is unboxed, throws
     * inside the switch; the catch prints it, so that key's state keeps its earlier value and no
     * update is sent.
     */
    public boolean onDataChange(String key, Object value) {
        Log.d("AppManager", "onDataChange: " + key);
        if (key == null) {
            return false;
        }
        try {
            switch (key) {
                // Uses the same music play-state broadcast as the id3 and Bluetooth cases, with
                // the formatted frequency as artist and the unit as track; only this broadcast
                // carries the radioIX extra.
                case "data.radio.composite_main_freq": {
                    radioStates.frequency.setFromRaw((Integer) value);
                    Log.i("AppManager", "new Radio Frequency = " + radioStates.frequency.getFormattedFreq() + " " + radioStates.frequency.getUnit() + " " + radioStates.frequency.getBandLabel());
                    Intent meta = new Intent("com.android.music.playstatechanged");
                    meta.putExtra("playing", true);
                    meta.putExtra("artist", radioStates.frequency.getFormattedFreq());
                    meta.putExtra("track", radioStates.frequency.getUnit());
                    meta.putExtra("radioIX", true);
                    context.context.sendBroadcast(meta);
                    this.notifyUpdate(1);
                    break;
                }
                case "state.radio.curr_freq_range": {
                    radioStates.freqRange.readFrom((Bundle) value);
                    this.notifyUpdate(1);
                    break;
                }
                case "media.time": {
                    Bundle bundle = (Bundle) value;

                    // A null bundle is ignored, so no field changes and no update is sent; missing
                    // keys read as 0 through Bundle.getInt.
                    if (bundle != null) {
                        mediaInfo.time = bundle.getInt("curr");
                        mediaInfo.duration = bundle.getInt("total");
                        this.notifyUpdate(5);
                    }
                    break;
                }
                case "media.id3": {
                    Bundle bundle = (Bundle) value;

                    if (bundle != null) {
                        // Bundle.getString gives null for a missing key, so an absent tag becomes
                        // a null field and a null extra in the broadcast.
                        mediaInfo.file = bundle.getString("file");
                        mediaInfo.title = bundle.getString("title");
                        mediaInfo.artist = bundle.getString("artist");
                        mediaInfo.album = bundle.getString("album");
                        Log.i("AppManager", "new Media Info = " + mediaInfo.title + " " + mediaInfo.artist + " " + mediaInfo.album);

                        Intent meta = new Intent("com.android.music.playstatechanged");
                        meta.putExtra("playing", true);
                        meta.putExtra("artist", mediaInfo.artist);
                        meta.putExtra("track", mediaInfo.title);
                        this.context.context.sendBroadcast(meta);

                        this.notifyUpdate(3);
                    }
                    break;
                }
                case "media.index": {
                    Bundle bundle = (Bundle) value;
                    if (bundle != null) {
                        mediaInfo.index = bundle.getInt("curr");
                        mediaInfo.count = bundle.getInt("total");
                        this.notifyUpdate(4);
                    }
                    break;
                }
                case "state.bt.a2dp_state": {
                    Log.d("AppManager", "onDataChange: BT_A2DP_STATE:" + value);
                    // Only the value 1 counts as playing; 0 or 2 both give false.
                    btInfo.playing = (Integer) value == 1;
                    this.notifyUpdate(8);
                    break;
                }
                case "state.bt.avrcp_info": {
                    // The array needs at least three entries even though only the first two are
                    // read, so a two-entry array is dropped with no update.
                    if (value != null && value instanceof String[] && ((String[]) value).length > 2) {
                        String[] play = (String[]) value;
                        btInfo.track = play[0];
                        btInfo.artist = play[1];

                        Log.i("AppManager", "new BT Play Info = " + btInfo.track + " " + btInfo.artist);
                        Intent meta = new Intent("com.android.music.playstatechanged");
                        meta.putExtra("playing", true);
                        meta.putExtra("artist", btInfo.artist);
                        meta.putExtra("track", btInfo.track);
                        this.context.context.sendBroadcast(meta);

                        this.notifyUpdate(8);
                    }
                    break;
                }
                case "media.is_playing": {
                    // Same rule as the Bluetooth state: only 1 means playing.
                    mediaInfo.playing = (Integer) value == 1;
                    this.notifyUpdate(6);
                    break;
                }
                case "state.video.disc_type": {
                    videoState.discType = (Integer) value;
                    this.notifyUpdate(2);
                    break;
                }
                case "state.video.curr_file": {
                    videoState.currentFile = (Integer) value;
                    this.notifyUpdate(2);
                    break;
                }
                case "state.video.file_count": {
                    videoState.fileCount = (Integer) value;
                    this.notifyUpdate(2);
                    break;
                }
                case "state.video.title_info": {
                    // Title and chapter are both derived from this one packed integer by
                    // VideoStateUtils.
                    int titleData = (Integer) value;
                    videoState.titleInfo = VideoStateUtils.getTitleInfo(titleData);
                    videoState.chapterInfo = VideoStateUtils.getChapterInfo(titleData);
                    this.notifyUpdate(2);
                    break;
                }
                case "data.factory.radio_ui_rew_ff_func": {
                    // Values of any other type are ignored, and this key never sends an update.
                    if (value instanceof Integer) {
                        rewFfFunc = (Integer) value;
                    }
                    break;
                }
                default:
                    Log.d("AppManager", "onDataChange: " + key);
                    break;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * Forwards as update code 0 with the new source in the request id slot; oldSource and key are
     * dropped, and the result is always false.
     */
    public boolean onSourceChange(int newSource, int oldSource, String key) {
        Log.d("AppManager", "onSourceChange sourceTo=" + newSource);
        onUpdate(0, newSource);
        return false;
    }

    /**
     * playing is a boxed Boolean, so it stays null until the first a2dp state arrives.
     */
    public static class BluetoothInfo {
        public String track;
        public Boolean playing;
        public String artist;

    }

    /**
     * time and duration come from media.time, index and count from media.index, and the text
     * fields from media.id3.
     */
    public static class MediaInfo {
        public String file;
        public String title;
        public String artist;
        public String album;
        public int duration;
        public int time;
        public boolean playing;
        public int index;
        public int count;
    }

    /**
     * Both members are final and updated in place, so a reference taken once keeps seeing new
     * values.
     */
    public static class RadioStates {
        public final RadioUtils.FreqInfo frequency = new RadioUtils.FreqInfo();
        public final RadioUtils.FreqRangeInfo freqRange = new RadioUtils.FreqRangeInfo();
    }

    public static class VideoInfo {
        public int discType;
        public int fileCount;
        public int currentFile;
        public int titleInfo;
        public int chapterInfo;
    }
}
