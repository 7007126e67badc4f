/*
 * Announces orders by voice. queueSpeech turns a list of sales into a queue of clips: an opening
 * "xinmoidon" clip, one clip per character of each sale's display table name, and a closing
 * "dennhando" clip. The clips are played one at a time through the shared SoundPlayer. After
 * starting each clip, the Handler waits that item's duration before moving to the next, and the
 * playing flag stops a second start from overlapping the first. A queueSpeech call made while
 * speech is playing replaces the rest of the queue, and the pending callback continues with the
 * new items.
 */
package com.norrevik.fabikds.bussiness;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.model.MediaFileInfo;
import com.norrevik.fabikds.model.sale.Sale;
import com.norrevik.fabikds.util.AppLogger;
import com.norrevik.fabikds.util.AppUtils;

import java.util.ArrayList;

public class VoiceAnnouncer {
    private static final String LOG_TAG = "i0";

    private ArrayList queue = new ArrayList();
    protected Handler handler = new Handler();
    private boolean playing = false;

    /**
     * An empty queue clears the playing flag and ends the sequence. A non-empty queue starts the
     * next item only when nothing is playing.
     */
    private void startPlaybackIfIdle(){
        if (queue.size() <= 0) {
            playing = false;
            return;
        }
        if (playing) {
            return;
        }
        playNextItem();
    }

    private String dennhandoText = "dennhando";

    /**
     * Turns the digits 0 through 9 into words, adds an "en_" prefix when voice reading is "en",
     * and resolves the name to a raw resource id. For example, "5" becomes "five", or "en_five" in
     * English mode. Resources.getIdentifier returns 0 when no raw resource has that name, for
     * example for "-".
     */
    private int lookupRawId(String text) {
       String prefix = "";
       if ("en".equals(App.getInstance().getDataStore().getExtraData().getVoiceReading())) {
           prefix = "en_";
       }
        if ("0".equals(text)) {
            text = "zero";
        }
        if ("1".equals(text)) {
            text = "one";
        }
        if ("2".equals(text)) {
            text = "two";
        }
        if ("3".equals(text)) {
            text = "three";
        }
        if ("4".equals(text)) {
            text = "four";
        }
        if ("5".equals(text)) {
            text = "five";
        }
        if ("6".equals(text)) {
            text = "six";
        }
        if ("7".equals(text)) {
            text = "seven";
        }
        if ("8".equals(text)) {
            text = "eight";
        }
        if ("9".equals(text)) {
            text = "nine";
        }
       text = prefix+text;
       Application app = App.getInstance();
       int orderId = app.getResources().getIdentifier(text, "raw",
               AppUtils.getPackageName(App.getInstance()));
       AppLogger.logVerbose(LOG_TAG, "Text " + text +"/ "+orderId);
       return orderId;
   }

    private String xinmoidonText = "xinmoidon";
    /**
     * Delay after the closing clip: 2500 ms in English, 1200 ms otherwise.
     */
    private int getGapMillis(){
        if ("en".equals(App.getInstance().getDataStore().getExtraData().getVoiceReading())) {
            return 2500;
        }

        return 1200;
    }

    private void onItemFinished(){
        playing = false;
        startPlaybackIfIdle();
    }
    /**
     * Expects a non-empty queue, which startPlaybackIfIdle ensures. The item's file name is passed
     * as the raw id, so an id of 0 plays nothing, but its duration is still waited.
     */
    private void playNextItem(){
        MediaFileInfo item = (MediaFileInfo) queue.get(0);

        playing = true;

        SoundPlayer soundPlayer = App.getInstance().getPrinterManager();

        AppLogger.logDebug(LOG_TAG, "rawname: "+item.getRawName());
        soundPlayer.playSound(item.getFileName());
        queue.remove(0);

        // The next item is timed by the stored duration, not by when the clip actually ends.
        handler.postDelayed(this::onItemFinished,item.getDuration());
    }

    public int getRawId(String rawname) {
        return lookupRawId(rawname);
    }
    /**
     * Example for one sale with table "B05" when voice reading is not "en": xinmoidon 1300 ms, "b"
     * 900, "zero" 900, "five" 1600, then dennhando 1200, which is 5900 ms in all. In English mode
     * each non-final character waits 1300 ms instead of 900. Characters are lowercased before the
     * lookup. An empty list clears the queue and returns without starting playback.
     */
    public void queueSpeech(Context context, ArrayList data) {
        queue.clear();
        if (data.size() <= 0) {
            return;
        }
        // True when the reading language is not "en"; it picks the shorter 900 ms gap.
        boolean isEngload = !"en".equals(App.getInstance().getDataStore().getExtraData().getVoiceReading());
        MediaFileInfo tableHotline = new MediaFileInfo(context.getString(R.string.voice_xin_moi_don), getRawId(xinmoidonText),1300);
        queue.add(tableHotline);

        String subStr = "";
        for (int i = 0; i < data.size(); i++) {
            int maxJ = ((Sale) data.get(i)).getDisplayTableName()
                    .length();// truyen He danh so ban : so ban hien tren cau
            // vi du; B05
            for(int j = 0 ;j < maxJ ;j++){
                if (j != maxJ) {
                    subStr = ((Sale) data.get(i)).getDisplayTableName()
                            .substring(j, j + 1);
                }
                int gap = isEngload ? 900 : 1300;
                if (j == maxJ-1) {
                    // The last character of each table name gets a longer pause before the next
                    // sale or the closing clip.
                    gap = 1600;
                }
                tableHotline = new MediaFileInfo(subStr, getRawId(subStr.toLowerCase()),gap);
                queue.add(tableHotline);
            }
        }

        tableHotline = new MediaFileInfo(context.getString(R.string.voice_den_nhan_do), getRawId(dennhandoText), getGapMillis());
        queue.add(tableHotline);
        AppLogger.logDebug(LOG_TAG, "datasize: "+queue.size());

        startPlaybackIfIdle();
    }

    public boolean isPlaying() {
        return playing;
    }
}
