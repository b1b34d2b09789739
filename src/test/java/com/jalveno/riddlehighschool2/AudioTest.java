/*
 * Robolectric tests of AudioEngine's per-channel sound calls and of the engine's sound commands.
 * Results are read back through SoundManager's pool of TrackPlayers, which Robolectric shadows as
 * MediaPlayers. A player is found by the channel it currently serves, so a channel with no player
 * is stopped or was never started. Every source lasts one second, so playback state, volume and
 * position can be checked directly. Reaching a sound's end only takes advancing the main looper.
 */
package com.jalveno.riddlehighschool2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalveno.engine.AudioEngine;
import com.jalveno.engine.SoundManager;
import com.jalveno.standin.Engine;

import java.io.File;
import java.io.FileDescriptor;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

// Job 14: the engine's sound calls and sound commands.
public class AudioTest extends GameTestBase {
    @Test
    public void channelCallsActOnTheirChannelOnly() throws Exception {
        launch();
        // No file was written for sound 404, so nothing plays on channel 3.
        AudioEngine.playSoundFromCharacterID(3, 404, false, 1f);
        assertNull(player(3));
        // a sound the player can't read leaves every player free
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        AudioEngine.playSoundFromBuffer(new byte[]{1, 2, 3}, 3, 8, false, 1f, false);
        assertTrue(Arrays.stream(SoundManager.getInstance().players).allMatch(SoundManager.TrackPlayer::isAvailable));
        // Sources are back to one second long. writeSound(7) then gives sound 7 a file to play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        writeSound(7);
        AudioEngine.playSoundFromCharacterID(3, 7, false, 0.5f);
        // Channel 4 plays alongside channel 3. This shows that the later calls on channel 3 leave
        // channel 4 started, at full volume and at position 0.
        AudioEngine.playSoundFromBuffer(new byte[]{1, 2, 3}, 4, 8, true, 1f, false);
        assertEquals(State.STARTED, shadow(3).getState());
        assertEquals(0.5f, shadow(3).getLeftVolume(), 0f);
        AudioEngine.pauseSound(3);
        assertEquals(State.PAUSED, shadow(3).getState());
        AudioEngine.resumeSound(3);
        // The 200 ms seek shows in the position only after the main looper has been idled.
        AudioEngine.seekToTime(3, 200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(200, player(3).getCurrentPosition());
        // Seeking by position leaves the channel playing.
        AudioEngine.seekToPos(3, 2);
        assertEquals(State.STARTED, shadow(3).getState());
        AudioEngine.setVolume(3, 0.2f);
        assertEquals(0.2f, shadow(3).getLeftVolume(), 0f);
        // Stopping frees the player, so no player serves channel 3 any more.
        AudioEngine.stopSound(3);
        assertNull(player(3));
        assertEquals(State.STARTED, shadow(4).getState());
        assertEquals(1f, shadow(4).getLeftVolume(), 0f);
        assertEquals(0, shadow(4).getCurrentPositionRaw());
    }

    @Test
    public void aNotifyingSoundThatEndsTellsTheEngineAndFreesItsPlayer() throws Exception {
        launch();
        // Both sounds ask to be told when they end. Channel 5 plays once and channel 6 loops. Two
        // seconds of looper time end the one-second channel 5 sound, giving a single onAudioOver
        // for channel 5 with the package name and false. Looping channel 6 keeps playing.
        AudioEngine.playSoundFromBuffer(new byte[]{1, 2, 3}, 5, 9, false, 1f, true);
        AudioEngine.playSoundFromBuffer(new byte[]{1, 2, 3}, 6, 9, true, 1f, true);
        SoundManager.TrackPlayer player = player(5);
        // The descriptor is taken before the sound ends so the test can check afterwards that the
        // player's data stream was closed.
        FileDescriptor stream = player.dataStream.getFD();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Engine.settle();
        assertEquals(Arrays.asList("AudioEngine.onAudioOver(5, \"com.jalveno.riddlehighschool2\", false)"),
                calls("AudioEngine.onAudioOver"));
        assertTrue(player.isAvailable());
        assertNull(player(5));
        assertFalse(stream.valid());
        assertEquals(State.STARTED, shadow(6).getState());
    }

    @Test
    public void soundCommandsActOnEveryBusyPlayer() throws Exception {
        launch();
        writeSound(7);
        // Command 16 mutes, so a sound started after it plays at volume 0. Command 17 unmutes, so
        // the next sound keeps its 0.8. Commands 18 and 19 mute and restore busy players, 22
        // pauses them and 21 resumes them.
        Engine.command(16, "");
        AudioEngine.playSoundFromCharacterID(1, 7, true, 0.8f);
        assertEquals(0f, shadow(1).getLeftVolume(), 0f);
        Engine.command(17, "");
        AudioEngine.playSoundFromCharacterID(2, 7, true, 0.8f);
        assertEquals(0.8f, shadow(2).getLeftVolume(), 0f);
        Engine.command(18, "");
        assertEquals(0f, shadow(2).getLeftVolume(), 0f);
        Engine.command(19, "");
        assertEquals(0.8f, shadow(2).getLeftVolume(), 0f);
        Engine.command(22, "");
        assertEquals(State.PAUSED, shadow(1).getState());
        assertEquals(State.PAUSED, shadow(2).getState());
        Engine.command(21, "");
        assertEquals(State.STARTED, shadow(2).getState());
        // Pausing and resuming the activity also pauses and restarts busy sounds.
        controller.pause();
        assertEquals(State.PAUSED, shadow(1).getState());
        controller.resume();
        assertEquals(State.STARTED, shadow(1).getState());
        SoundManager.TrackPlayer first = player(1);
        // Command 20 stops every busy player and frees both channels.
        Engine.command(20, "");
        assertEquals(State.STOPPED, shadowOf(first).getState());
        assertNull(player(1));
        assertNull(player(2));
    }

    private static void writeSound(int soundId) throws Exception {
        // The file is named sound/sd_<id>.sd under the engine's data directory. Its bytes do not
        // matter, since media info comes from the provider set for the test.
        File sound = dataFile("sound/sd_" + soundId + ".sd");
        sound.getParentFile().mkdirs();
        Files.write(sound.toPath(), new byte[]{1, 2, 3, 4});
    }

    /**
     * A linear search over the pool by current channel. It returns null when no player serves the
     * channel.
     */
    private static SoundManager.TrackPlayer player(int channelId) {
        for (SoundManager.TrackPlayer player : SoundManager.getInstance().players) {
            if (player.getChannelId() == channelId) {
                return player;
            }
        }
        return null;
    }

    /**
     * Callers use this only for channels they expect to be playing.
     */
    private static ShadowMediaPlayer shadow(int channelId) {
        return shadowOf(player(channelId));
    }
}
