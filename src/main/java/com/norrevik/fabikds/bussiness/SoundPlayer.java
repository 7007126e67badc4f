/*
 * A singleton that preloads a fixed list of raw audio resources into a SoundPool and plays them by
 * resource id, including a hotline alert that can repeat. The constructor only collects resource
 * ids. loadSounds must run before any play method, because it creates both the pool and the sounds
 * map those methods read. Load-complete events mark each entry as loaded, and the callback fires
 * when the entry with the highest pool id reports. Before starting a sound, each play method calls
 * stopSound, which stops the last stream and cancels a pending hotline replay.
 */
package com.norrevik.fabikds.bussiness;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.util.AppLogger;

import callback.LoadCallback;
import app.model.config.ViewConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoundPlayer {
    private static final String LOG_TAG = "f0";

    /**
     * Maps a raw resource id to its SoundEntry; loadSounds builds it.
     */
    private HashMap sounds;
    /**
     * Resource ids registered by the constructor; loadSounds throws if this is empty.
     */
    private List soundIds;
    private boolean enabled = true; // Whether sounds may be played.
    private static SoundPlayer instance;  // Singleton instance

    private SoundPool soundPool;
    /**
     * A Handler created without a Looper binds to the constructing thread's Looper, so the
     * singleton must first be created on a thread that has one.
     */
    private Handler handler = new Handler();
    private Runnable replayRunnable = this::replayHotline;
    /**
     * Only the most recently started stream is tracked, so stopSound can stop only that one.
     */
    private int streamId = 0;
    private int playCount = 0;

    /**
     * Starts repetitive sound playback
     */
    private void replayHotline() {
        playHotlineLoop();
    }

    /**
     * Find max id of the sound so we know when all sounds are loaded
     * 
     * @return int Sound ID
     */
    private int getMaxSoundId() {
        int maxIdx = 0;
        for (Object soundResId : sounds.entrySet()) {
            Map.Entry sound = (Map.Entry) soundResId;
            SoundEntry se = (SoundEntry) sound.getValue();

            if (se.getSoundId() > maxIdx)
                maxIdx = se.getSoundId();
        }

        return maxIdx;
    }

    /**
     * Ensure we have a valid instance for use
     */
    private static void ensureInstance() {
        // Not synchronized itself; it relies on getInstance holding the class lock.
        if (instance == null) {
            instance = new SoundPlayer();
        }
    }

    /**
     * Get a unique instance of the SoundPlayer
     * 
     * @return SoundPlayer instance.
     */
    public synchronized static SoundPlayer getInstance() {
        ensureInstance();
        return instance;
    }

    /**
     * Any pending replay is removed before posting, so at most one replay is queued. It fires
     * 10000 ms later and calls playHotlineLoop again.
     */
    private void scheduleReplay() {
        AppLogger.logVerbose(LOG_TAG, " notifyOrderNow Replay orer");
        handler.removeCallbacks(replayRunnable);
        handler.postDelayed(replayRunnable,10000);
    }

    /**
     * Linear scan over all entries; returns null when no entry holds that pool id.
     */
    private SoundEntry findSoundEntry(int soundId) {
        for (Object soundResId : sounds.entrySet()) {
            Map.Entry sound = (Map.Entry) soundResId;
            SoundEntry se = (SoundEntry) sound.getValue();

            if (se.getSoundId() == soundId) {
                return se;
            }
        }

        return null;
    }

    /**
     * A status of 0 is SoundPool's success code. onSuccess fires when the reported sample has the
     * largest pool id currently assigned, whatever that sample's status.
     */
    private void onSoundLoaded(LoadCallback callback, SoundPool soundPool1, int sampleId, int status) {
        SoundEntry entry = findSoundEntry(sampleId);
        if(entry != null) entry.setLoaded(status == 0);
        if (sampleId == getMaxSoundId()) {
            callback.onSuccess();
        }

    }

    /**
     * Creates a pool that plays at most 2 streams at once on the music stream. Every resource gets
     * a SoundEntry with id 0 and not loaded, and then each one is loaded. SoundPool.load returns a
     * positive id right away, but the loaded flag is only set later by onSoundLoaded.
     */
    public void loadSounds(Context context, LoadCallback callback) throws Exception{
        if(soundIds == null || soundIds.size() == 0)throw new Exception("Sounds not set");

        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
        soundPool.setOnLoadCompleteListener((soundPool1, sampleId, status) -> onSoundLoaded(callback,soundPool1,sampleId,status));
        int count = soundIds.size();

        sounds = new HashMap();
        for (int i = 0; i < count; i++) {
            // Keyed by resource id, so a duplicated id in soundIds yields a single entry.
            sounds.put(soundIds.get(i), new SoundEntry(0, false));
        }

        int index = 0;
        // Populate app sounds.
        for (Object soundResId : sounds.entrySet()) {
            Map.Entry sound = (Map.Entry) soundResId;

            // The 1-based index is passed as the load priority, and the HashMap's iteration order
            // decides which resource gets which index.
            index++;

            ((SoundEntry) sound.getValue()).setSoundId(soundPool.load(context,
                    (int) sound.getKey(), index));
        }
    }

    /**
     * Pairs a pool sample id with its load state; an id of 0 means the pool has not assigned one
     * yet.
     */
    private class SoundEntry{
        private boolean loaded;
        private int soundId;

        public int getSoundId() {
            return soundId;
        }

        public boolean isLoaded() {
            return loaded;
        }

        public void setLoaded(boolean loaded) {
            this.loaded = loaded;
        }

        public void setSoundId(int soundId) {
            this.soundId = soundId;
        }

        public SoundEntry(int soundId, boolean loaded) {
            this.loaded = loaded;
            this.soundId = soundId;
        }
    }

    /**
     * Only registers resource ids; nothing is loaded until loadSounds runs.
     */
    public SoundPlayer() {
        soundIds = new ArrayList();
        soundIds.add(R.raw.sound_03_cuckooc_clock);
        soundIds.add(R.raw.flutterby);
        soundIds.add(R.raw.hotline);
        soundIds.add(R.raw.order_success);
        soundIds.add(R.raw.a);
        soundIds.add(R.raw.b);
        soundIds.add(R.raw.c);
        soundIds.add(R.raw.d);
        soundIds.add(R.raw.e);
        soundIds.add(R.raw.f);
        soundIds.add(R.raw.g);
        soundIds.add(R.raw.h);
        soundIds.add(R.raw.i);
        soundIds.add(R.raw.j);
        soundIds.add(R.raw.k);
        soundIds.add(R.raw.l);
        soundIds.add(R.raw.m);
        soundIds.add(R.raw.n);
        soundIds.add(R.raw.o);
        soundIds.add(R.raw.p);
        soundIds.add(R.raw.q);
        soundIds.add(R.raw.r);
        soundIds.add(R.raw.s);
        soundIds.add(R.raw.t);
        soundIds.add(R.raw.u);
        soundIds.add(R.raw.v);
        soundIds.add(R.raw.w);
        soundIds.add(R.raw.x);
        soundIds.add(R.raw.y);
        soundIds.add(R.raw.z);
        soundIds.add(R.raw.xinmoidon);
        soundIds.add(R.raw.zero);
        soundIds.add(R.raw.one);
        soundIds.add(R.raw.two);
        soundIds.add(R.raw.three);
        soundIds.add(R.raw.four);
        soundIds.add(R.raw.five);
        soundIds.add(R.raw.six);
        soundIds.add(R.raw.seven);
        soundIds.add(R.raw.eight);
        soundIds.add(R.raw.nine);
        soundIds.add(R.raw.dennhando);
        soundIds.add(R.raw.en_a);
        soundIds.add(R.raw.en_b);
        soundIds.add(R.raw.en_c);
        soundIds.add(R.raw.en_d);
        soundIds.add(R.raw.en_e);
        soundIds.add(R.raw.en_f);
        soundIds.add(R.raw.en_g);
        soundIds.add(R.raw.en_h);
        soundIds.add(R.raw.en_i);
        soundIds.add(R.raw.en_j);
        soundIds.add(R.raw.en_k);
        soundIds.add(R.raw.en_l);
        soundIds.add(R.raw.en_m);
        soundIds.add(R.raw.en_n);
        soundIds.add(R.raw.en_o);
        soundIds.add(R.raw.en_p);
        soundIds.add(R.raw.en_q);
        soundIds.add(R.raw.en_r);
        soundIds.add(R.raw.en_s);
        soundIds.add(R.raw.en_t);
        soundIds.add(R.raw.en_u);
        soundIds.add(R.raw.en_v);
        soundIds.add(R.raw.en_w);
        soundIds.add(R.raw.en_x);
        soundIds.add(R.raw.en_y);
        soundIds.add(R.raw.en_z);
        soundIds.add(R.raw.en_xinmoidon);
        soundIds.add(R.raw.en_zero);
        soundIds.add(R.raw.en_one);
        soundIds.add(R.raw.en_two);
        soundIds.add(R.raw.en_three);
        soundIds.add(R.raw.en_four);
        soundIds.add(R.raw.en_five);
        soundIds.add(R.raw.en_six);
        soundIds.add(R.raw.en_seven);
        soundIds.add(R.raw.en_eight);
        soundIds.add(R.raw.en_nine);
        soundIds.add(R.raw.en_dennhando);
    }

    /**
     * Are sound effects enabled?
     * 
     * @return boolean
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Plays the hotline sound once, or as a repeating loop in sound modes 2 and 3.
     * 
     */
    public void playHotline() {
        // Sound mode 0 keeps it silent, and modes 2 and 3 hand off to playHotlineLoop. Any other
        // mode plays the hotline once at 0.99 volume with no loop. It plays nothing unless the
        // entry has a positive id and is loaded.
        ViewConfig dataInfo = App.getInstance().getDataStore().getExtraData();
        int soundMode = dataInfo.getSoundConfig();
        if (soundMode == 0) {
            return;
        }
        if (soundMode == 2 || soundMode == 3) {
            playHotlineLoop();
            return;
        }
        if (this.isEnabled()) {
            SoundEntry soundEntry = (SoundEntry)sounds.get(R.raw.hotline);
            int soundId = soundEntry.getSoundId();

            stopSound();

            if (soundId > 0) {
                if(soundEntry.isLoaded()) {
                    streamId = soundPool.play(
                            soundId,
                            0.99f,
                            0.99f,
                            1,
                            0,
                            1.0f);
                    AppLogger.logVerbose(LOG_TAG, "Stream id " + streamId);
                }
            }

        }
    }

    /**
     * Modes 0 and 1 return without playing. Otherwise loop value 1 plays the clip twice in a row,
     * and scheduleReplay starts it again after 10 s, until stopSound cancels it. If the clip is
     * not loaded, nothing is scheduled, so the repeating stops.
     */
    public void playHotlineLoop() {
        ViewConfig dataInfo = App.getInstance().getDataStore().getExtraData();
        int soundMode = dataInfo.getSoundConfig();
        if (soundMode == 0 || soundMode == 1) {
            return;
        }
        if (this.isEnabled()) {
            SoundEntry soundEntry = (SoundEntry)sounds.get(R.raw.hotline);
            int soundId = soundEntry.getSoundId();

            stopSound();

            if (soundId > 0) {
                if(soundEntry.isLoaded()) {
                    streamId = soundPool.play(
                            soundId,
                            0.99f,
                            0.99f,
                            1,
                            1,
                            1.0f);
                    scheduleReplay();
                }
            }

        }
    }

    /**
     * A resource id with no entry gives a null soundEntry. The resulting exception is caught
     * inside the try, so the call only stops the current sound.
     */
    public void playSound(int resId) {
        if (this.isEnabled()) {
            SoundEntry soundEntry = (SoundEntry)sounds.get(resId);

            stopSound();

            try {
                int soundId = soundEntry.getSoundId();
                if (soundId > 0) {
                    if(soundEntry.isLoaded()) {
                        streamId = soundPool.play(
                                soundId,
                                1f,
                                1f,
                                1,
                                0,
                                1.0f);
                        AppLogger.logVerbose(LOG_TAG, "Stream id " + streamId);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The pending replay is cancelled even before a pool exists.
     */
    public void stopSound() {
        handler.removeCallbacks(replayRunnable);
        if(soundPool != null) {
            AppLogger.logVerbose(LOG_TAG, "STOP");
            soundPool.stop(streamId);
        }
    }
}
