/*
 * Plays game audio on a pool of 64 MediaPlayer subclasses, each addressed by the channel id the
 * caller gives when starting a sound. Starting claims the first free player, feeds it a file from
 * the data directory or a byte buffer written to a temp file, and records channel, loop flag,
 * volume and data length on it; channel calls then find the player by linear search on that id.
 * When a non-looping track completes, the player is reset back into the pool and, if asked, the
 * native onAudioOver is posted to the engine. Two mute flags combine with the activity's per-sound
 * hooks in shouldMuteSound, and bulk calls act on players that are busy or looping.
 */
package com.jalveno.engine;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;

public class SoundManager {
    private static SoundManager instance;
    public boolean backgroundMuted = false;
    private String packageName = "";
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
        }
    };
    private final String TAG = "AudioEngine";
    private int maxChannels = 64;
    /**
     * A looping player that reports completion is only paused and keeps its channel; a non-looping
     * one notifies the engine when it has a channel and asked for notification, then is reset so
     * its slot is free again.
     */
    public MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            for (int i = 0; i < players.length; i++) {
                if (players[i] == mediaPlayer) {
                    TrackPlayer trackPlayer = (TrackPlayer) mediaPlayer;
                    if (trackPlayer.isLoopEnabled()) {
                        trackPlayer.pause();
                    } else {
                        // Copied to a final local before resetState sets the channel to -1, so the
                        // posted task still reports the channel that finished.
                        final int channelId = trackPlayer.getChannelId();
                        if (channelId != -1 && trackPlayer.shouldNotifyOnComplete()) {
                            EngineBridge.getInstance().postTask(new Runnable() {
                                @Override
                                public void run() {
                                    AudioEngine.onAudioOver(channelId, NetworkHub.getInstance()
                                            .getUserTag(), EngineBridge.getInstance().hasOverlayPermission());
                                }
                            });
                        }
                        trackPlayer.resetState();
                    }
                    break;
                }
            }
        }
    };
    /**
     * Slots stay null until initialize runs; the channel loops dereference every slot without
     * checks.
     */
    public TrackPlayer[] players = new TrackPlayer[maxChannels];
    public boolean sfxMuted = false;
    /**
     * Maps a sound id from soundIds to its SoundPool sample id; filled only by loadSounds.
     */
    public HashMap soundIdMap;
    /**
     * Null unless loadSounds ran; isSoundLoaded then reports nothing as loaded.
     */
    public int[] soundIds;
    public SoundPool soundPool;

    /**
     * Adds pool bookkeeping to MediaPlayer: available marks a free slot, channelId is -1 while
     * unassigned, and dataStream keeps the source open because its descriptor is the data source
     * that seekPlayerToPosition reuses.
     */
    public class TrackPlayer extends MediaPlayer {
        public FileInputStream dataStream;
        private boolean looping = false;
        private boolean available = true;
        private boolean notifyOnComplete = false;
        private int channelId = -1;
        /**
         * Byte length of the source, -1 while unset; seekPlayerToPosition subtracts the offset
         * from it to get the remaining length.
         */
        public long dataLength = -1;
        public int soundId = -1;
        public float volume = 1.0f;

        public void setLoopEnabled(boolean enabled) {
            looping = enabled;
            setLooping(enabled);
        }

        public boolean isLoopEnabled() {
            return looping;
        }

        public boolean isAvailable() {
            return available;
        }

        public void setAvailable(boolean value) {
            available = value;
        }

        public int getChannelId() {
            return channelId;
        }

        public void setChannelId(int id) {
            channelId = id;
        }

        public void setNotifyOnComplete(boolean notify) {
            notifyOnComplete = notify;
        }

        public boolean shouldNotifyOnComplete() {
            return notifyOnComplete;
        }

        /**
         * Returns the slot to the pool by closing the stream and clearing channel, flags and
         * length; soundId and volume keep their last values, and the MediaPlayer itself is reset
         * only when the slot is next used.
         */
        public void resetState() {
            if (dataStream != null) {
                try {
                    dataStream.close();
                } catch (Exception e) {
                    // ignore
                }
                dataStream = null;
            }
            channelId = -1;
            notifyOnComplete = false;
            looping = false;
            available = true;
            dataLength = -1;
        }
    }

    public String getPackageName() {
        if (this.packageName == "") {
            this.packageName = MainActivity.getInstance().getApplicationContext().getPackageName();
        }
        return this.packageName;
    }

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    /**
     * Must run before any channel call, since those loops dereference every slot; preloading into
     * SoundPool happens only in debug mode.
     */
    public void initialize() {
        for (int i = 0; i < players.length; i++) {
            players[i] = new TrackPlayer();
        }
        if (MainActivity.getInstance().isDebugMode()) {
            loadSounds();
        }
    }

    /**
     * A preloaded id makes startSoundBuffer play it from SoundPool instead of the buffer.
     */
    public boolean isSoundLoaded(int sid) {
        if (soundIds == null) {
            return false;
        }
        for (int i = 0; i < soundIds.length; i++) {
            if (soundIds[i] == sid) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each id maps to the asset sound/sd_<id>.wav, e.g. 12 to sound/sd_12.wav; ids of -1 and files
     * that fail to open or load are skipped, so soundIdMap can hold fewer entries than soundIds.
     * The pool plays at most 9 streams at once.
     */
    public void loadSounds() {
        soundIds = EngineBridge.getInstance().listSoundIds();
        if (soundIds == null) {
            return;
        }
        soundPool = new SoundPool(9, AudioManager.STREAM_MUSIC, 0);
        soundIdMap = new HashMap();
        for (int i = 0; i < soundIds.length; i++) {
            int sid = soundIds[i];
            if (sid != -1) {
                try {
                    String file = "sound/sd_" + sid + ".wav";
                    AssetFileDescriptor afd = MainActivity.getInstance().getAssets().openFd(file);
                    int soundId = soundPool.load(afd, 1);
                    afd.close();
                    soundIdMap.put(sid, soundId);
                } catch (Exception exception) {
                    // ignore
                }
            }
        }
    }

    /**
     * Plays once at full volume, priority 0, no loop and normal rate; ids missing from soundIdMap
     * are ignored.
     */
    public void playLoadedSound(int soundId) {
        if (shouldMuteSound(soundId)) {
            return;
        }
        if (soundIdMap.containsKey(soundId)) {
            int id = (Integer) soundIdMap.get(soundId);
            soundPool.play(id, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    /**
     * Claims the first free slot by marking it unavailable; returns null when all slots are busy,
     * and callers then drop the sound.
     */
    private TrackPlayer acquireFreePlayer() {
        for (int i = 0; i < players.length; i++) {
            TrackPlayer player = players[i];
            if (player.isAvailable()) {
                player.setAvailable(false);
                return player;
            }
        }
        return null;
    }

    /**
     * Reads <dataDir>/sound/sd_<id>.sd, e.g. id 7 gives <dataDir>/sound/sd_7.sd; the file is
     * opened before a slot is claimed, so a missing file fails without touching the pool. No
     * completion notification is requested, so onAudioOver is not posted for these tracks.
     */
    public void startSoundFile(int chId, int soundId, boolean loop, float volume) {
        TrackPlayer player = null;
        try {
            String file = EngineBridge.getInstance().getDataDirectory() + "/sound/sd_" + soundId + ".sd";
            File f = new File(file);
            FileInputStream fis = new FileInputStream(f);
            player = acquireFreePlayer();
            if (player == null) {
                fis.close();
                return;
            }
            // Brings the reused player back to its idle state, which setDataSource requires.
            player.reset();
            player.dataStream = fis;
            player.setDataSource(fis.getFD());
            player.setChannelId(chId);
            player.setOnCompletionListener(completionListener);
            player.setLoopEnabled(loop);
            if (shouldMuteSound(soundId)) {
                player.setVolume(0.0f, 0.0f);
            } else {
                player.setVolume(volume, volume);
            }
            player.prepare();
            player.start();
            // Recorded so seekPlayerToPosition knows how many bytes remain past an offset.
            player.dataLength = f.length();
            player.soundId = soundId;
            player.volume = volume;
        } catch (Exception e) {
            if (player != null) {
                player.resetState();
            }
        }
    }

    /**
     * A sound preloaded into SoundPool plays from there and ignores channel, loop, volume and
     * notify; otherwise the bytes go to a temp file in the cache directory and are played through
     * its descriptor like a file sound.
     */
    public void startSoundBuffer(final byte[] data, int chId, int soundId, boolean loop, float volume, boolean notify) {
        if (isSoundLoaded(soundId)) {
            playLoadedSound(soundId);
        } else {
            TrackPlayer player = null;
            File temp = null;
            try {
                temp = File.createTempFile("tmep", "mp3", MainActivity.getInstance().getCacheDir());
                temp.deleteOnExit();
                FileOutputStream fos = new FileOutputStream(temp);
                fos.write(data);
                fos.close();
                FileInputStream fis = new FileInputStream(temp);
                player = acquireFreePlayer();
                if (player == null) {
                    fis.close();
                    temp.delete();
                    return;
                }
                player.reset();
                player.dataStream = fis;
                player.setDataSource(fis.getFD());
                player.setChannelId(chId);
                player.setOnCompletionListener(completionListener);
                player.setLoopEnabled(loop);
                player.setNotifyOnComplete(notify);
                if (shouldMuteSound(soundId)) {
                    player.setVolume(0.0f, 0.0f);
                } else {
                    player.setVolume(volume, volume);
                }
                player.prepare();
                player.start();
                player.dataLength = temp.length();
                player.soundId = soundId;
                player.volume = volume;
                // Deleting the file right after start does not stop playback, since the player
                // reads through the descriptor still held open in dataStream.
                temp.delete();
            } catch (Exception e) {
                if (player != null) {
                    player.resetState();
                }
                if (temp != null) {
                    temp.delete();
                }
            }
        }
    }

    /**
     * Seeks the first player holding the channel and then starts it, so a paused channel also
     * resumes playing.
     */
    public void seekPlayerToTime(int chId, int msec) {
        for (int i = 0; i < maxChannels; i++) {
            TrackPlayer player = players[i];
            if (player.getChannelId() == chId) {
                player.seekTo(msec);
                player.start();
                return;
            }
        }
    }

    /**
     * Rebuilds the player on the same open descriptor from a byte offset: for a 50000-byte source
     * and position 20000 it plays the last 30000 bytes. reset() leaves the player idle, so the
     * saved loop flag is applied again before prepare; errors are ignored.
     */
    public void seekPlayerToPosition(int chId, int position) {
        for (int i = 0; i < maxChannels; i++) {
            TrackPlayer player = players[i];
            if (player.getChannelId() == chId) {
                boolean loop = player.isLoopEnabled();
                try {
                    player.reset();
                    FileDescriptor fd = player.dataStream.getFD();
                    long offset = position;
                    player.setDataSource(fd, offset, player.dataLength - offset);
                    player.setLoopEnabled(loop);
                    player.prepare();
                    player.start();
                } catch (Exception e) {
                    // ignore
                }
                return;
            }
        }
    }

    /**
     * Either rule alone mutes: background mute defers to the activity's shouldMuteSound and effect
     * mute to shouldMuteSoundById. With the activity defaults, every sound is muted while either
     * flag is set.
     */
    public boolean shouldMuteSound(int sid) {
        return (backgroundMuted && MainActivity.getInstance().shouldMuteSound(sid))
                || (sfxMuted && MainActivity.getInstance().shouldMuteSoundById(sid));
    }

    /**
     * Only sets the flag; running players keep their volume, and it takes effect when the next
     * sound starts.
     */
    public void muteSfx() {
        sfxMuted = true;
    }

    public void unmuteSfx() {
        sfxMuted = false;
    }

    /**
     * Silences every busy or looping player at once, not only background tracks; sounds started
     * later are muted through shouldMuteSound.
     */
    public void muteBackground() {
        backgroundMuted = true;
        for (int i = 0; i < maxChannels; i++) {
            TrackPlayer player = players[i];
            if (!player.isAvailable() || player.isLoopEnabled()) {
                player.setVolume(0.0f, 0.0f);
            }
        }
    }

    public void unmuteBackground() {
        backgroundMuted = false;
        for (int i = 0; i < maxChannels; i++) {
            TrackPlayer player = players[i];
            if (!player.isAvailable() || player.isLoopEnabled()) {
                // Restores the player's stored volume unless it still counts as muted, e.g.
                // through sfxMuted with the activity hook returning true.
                float level = shouldMuteSound(player.soundId) ? 0.0f : player.volume;
                player.setVolume(level, level);
            }
        }
    }

    /**
     * Stops players that are busy or looping, then frees every slot, idle ones included.
     */
    public void stopAllPlayers() {
        for (int i = 0; i < maxChannels; i++) {
            TrackPlayer player = players[i];
            if (!player.isAvailable() || player.isLoopEnabled()) {
                player.stop();
            }
            player.resetState();
        }
    }

    public void pauseAllPlayers() {
        for (int i = 0; i < maxChannels; i++) {
            TrackPlayer player = players[i];
            if (!player.isAvailable() || player.isLoopEnabled()) {
                player.pause();
            }
        }
    }

    /**
     * Restarts every busy or looping player, including channels paused with pauseChannel, unless a
     * video is playing.
     */
    public void resumeAllPlayers() {
        if (MainActivity.getInstance().isVideoPlaying()) {
            return;
        }
        for (int i = 0; i < maxChannels; i++) {
            TrackPlayer player = players[i];
            if (!player.isAvailable() || player.isLoopEnabled()) {
                player.start();
            }
        }
    }

    public void playSoundFile(int chId, int soundId, boolean loop, float volume) {
        startSoundFile(chId, soundId, loop, volume);
    }

    public void playSoundBuffer(byte[] data, int chId, int soundId, boolean loop, float volume, boolean notify) {
        startSoundBuffer(data, chId, soundId, loop, volume, notify);
    }

    /**
     * Acts on the first player holding the channel id; stop followed by resetState returns it to
     * the pool.
     */
    public void stopChannel(int channelId) {
        for (int i = 0; i < maxChannels; i++) {
            TrackPlayer trackPlayer = players[i];
            if (trackPlayer.getChannelId() == channelId) {
                trackPlayer.stop();
                trackPlayer.resetState();
                return;
            }
        }
    }

    public void pauseChannel(int channelId) {
        for (int i = 0; i < maxChannels; i++) {
            TrackPlayer trackPlayer = players[i];
            if (trackPlayer.getChannelId() == channelId) {
                // Only a playing player is paused; a prepared or stopped one is left alone.
                if (trackPlayer.isPlaying()) {
                    trackPlayer.pause();
                    return;
                }
                return;
            }
        }
    }

    public void resumeChannel(int channelId) {
        for (int i = 0; i < maxChannels; i++) {
            TrackPlayer trackPlayer = players[i];
            if (trackPlayer.getChannelId() == channelId) {
                trackPlayer.start();
                return;
            }
        }
    }

    /**
     * Stores the volume so unmuteBackground can restore it, and applies it at once even while a
     * mute flag is set.
     */
    public void setChannelVolume(int channelId, float volume) {
        for (int i = 0; i < maxChannels; i++) {
            TrackPlayer trackPlayer = players[i];
            if (trackPlayer.getChannelId() == channelId) {
                trackPlayer.volume = volume;
                trackPlayer.setVolume(volume, volume);
                return;
            }
        }
    }

    /**
     * The native audio release is queued on the GL thread while the MediaPlayers are released
     * immediately on the calling thread; the released players stay in the array, so initialize
     * must run again before further playback.
     */
    public void releasePlayers() {
        MainActivity.getInstance().getGameView().queueOnGLThread(new Runnable() {
            @Override
            public void run() {
                AudioEngine.releaseJNI();
            }
        });
        for (int i = 0; i < maxChannels; i++) {
            MediaPlayer player = players[i];
            if (player != null) {
                player.release();
            }
        }
    }
}
