/*
 * Static entry points that forward channel audio requests (play from a stored sound id or from a
 * byte buffer, seek, pause, resume, stop, volume) to the shared SoundManager, and declare the
 * native audio calls. init must run before any channel call: it fills SoundManager's player pool
 * and then calls initJNI. SoundManager's completion listener posts the native onAudioOver back to
 * the engine when a non-looping track that asked for notification ends.
 */
package com.jalveno.engine;

public class AudioEngine {
    public static void init() {
        SoundManager.getInstance().initialize();
        initJNI();
    }

    public static void seekToTime(int channelId, int msec) {
        SoundManager.getInstance().seekPlayerToTime(channelId, msec);
    }

    /**
     * offset is a byte offset into the track's data, not a time; the channel is rebuilt from that
     * byte and restarted.
     */
    public static void seekToPos(int channelId, int offset) {
        SoundManager.getInstance().seekPlayerToPosition(channelId, offset);
    }

    public static void playSoundFromCharacterID(int channelId, int soundId, boolean loop, float volume) {
        SoundManager.getInstance().playSoundFile(channelId, soundId, loop, volume);
    }

    public static void playSoundFromBuffer(byte[] data, int channelId, int soundId, boolean loop, float volume, boolean notify) {
        SoundManager.getInstance().playSoundBuffer(data, channelId, soundId, loop, volume, notify);
    }

    public static void stopAllSounds() {
        SoundManager.getInstance().stopAllPlayers();
    }

    public static void stopSound(int channelId) {
        SoundManager.getInstance().stopChannel(channelId);
    }

    public static void pauseSound(int channelId) {
        SoundManager.getInstance().pauseChannel(channelId);
    }

    public static void resumeSound(int channelId) {
        SoundManager.getInstance().resumeChannel(channelId);
    }

    public static void setVolume(int channelId, float volume) {
        SoundManager.getInstance().setChannelVolume(channelId, volume);
    }

    public static native void initJNI();

    public static native void onAudioOver(int channelId, String userTag, boolean hasOverlayPermission);

    public static native void releaseJNI();
}
