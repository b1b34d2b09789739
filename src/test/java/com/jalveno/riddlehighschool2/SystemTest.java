/*
 * Robolectric tests of the engine commands that reach the system and the screen: opening a URL,
 * text input, video, analytics, back and close, and permission queries. They also cover the
 * activity lifecycle and how the GL view passes touches, frames and view settings to GL2JNILib.
 * Each test launches the activity, issues commands through Engine.command and reads back intents,
 * views, media states or the engine's recorded calls.
 */
package com.jalveno.riddlehighschool2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.jalveno.engine.AudioEngine;
import com.jalveno.engine.GL2JNILib;
import com.jalveno.engine.GameSurfaceView;
import com.jalveno.engine.GameUtils;
import com.jalveno.engine.SoundManager;
import com.jalveno.engine.util.IabHelper;
import com.jalveno.standin.Engine;
import com.tendcloud.tenddata.TalkingDataGA;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowProcess;

// Jobs 9 to 13 and 15 to 17: system and screen commands, lifecycle, engine view.
public class SystemTest extends GameTestBase {
    private static final String PKG = "com.jalveno.riddlehighschool2";

    @Test
    public void openUrlStartsAViewIntent() throws Exception {
        launch();
        // Command 4 opens its argument with an ACTION_VIEW intent.
        Engine.command(4, "https://example.com/more");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/more", started.getDataString());
    }

    @Test
    public void textInputSendsTheTypedTextOnDone() throws Exception {
        launch();
        // Command 14 shows an EditText at the top of the root layout, holding the argument. Done
        // sends the typed text as cc(2) and hides the field. Another 14 shows it again, and 15
        // hides it.
        Engine.command(14, "name");
        EditText field = (EditText) child(EditText.class);
        assertEquals("name", field.getText().toString());
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) field.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_TOP));
        field.setText("Alice");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Engine.settle();
        assertEquals(Arrays.asList("GameUtils.cc(2, \"Alice\", \"" + PKG + "\")"), calls("GameUtils.cc(2,"));
        assertEquals(View.INVISIBLE, field.getVisibility());
        Engine.command(14, "again");
        assertEquals(View.VISIBLE, field.getVisibility());
        Engine.command(15, "");
        assertEquals(View.INVISIBLE, field.getVisibility());
    }

    @Test
    public void videoPlaysWithSoundsPausedUntilItEnds() throws Exception {
        launch();
        AudioEngine.playSoundFromBuffer(new byte[]{1}, 1, 1, true, 1f, false);
        SoundManager.TrackPlayer sound = SoundManager.getInstance().players[0];
        // Command 11 plays video/<name>.mp4 from the data directory and sends cc(3). Busy sounds
        // pause and stay paused through an activity pause and resume while the video lasts.
        Engine.command(11, "intro");
        VideoView video = (VideoView) child(VideoView.class);
        assertEquals(dataFile("") + "//video/intro.mp4", shadowOf(video).getVideoPath());
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(State.PAUSED, shadowOf(sound).getState());
        assertEquals(1, calls("GameUtils.cc(3,").size());
        controller.pause().resume();
        assertEquals(State.PAUSED, shadowOf(sound).getState());
        // Firing the completion listener by hand ends the video: it is hidden, the sound restarts
        // and cc(4) is sent.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        Engine.settle();
        assertEquals(View.INVISIBLE, video.getVisibility());
        assertEquals(State.STARTED, shadowOf(sound).getState());
        assertEquals(1, calls("GameUtils.cc(4,").size());
    }

    @Test
    public void analyticsEventGoesToBothClientsWithCountry() throws Exception {
        launch();
        // The argument splits on "^" into an event name followed by key/value pairs, and Country
        // "US" is added for both clients. For example, "levelDone^stars^3^time^42" gives levelDone
        // with stars=3, time=42 and Country=US. A trailing key with no value, as in
        // "levelStart^stars", is dropped.
        assertTrue(Engine.command(10, "levelDone^stars^3^time^42"));
        assertEquals(Map.of("stars", "3", "time", "42", "Country", "US"), TalkingDataGA.events.get("levelDone"));
        assertEquals("42", activity.firebaseAnalytics.events.get("levelDone").getString("time"));
        assertEquals("US", activity.firebaseAnalytics.events.get("levelDone").getString("Country"));
        assertTrue(Engine.command(10, "levelStart^stars"));
        assertEquals(Map.of("Country", "US"), TalkingDataGA.events.get("levelStart"));
    }

    @Test
    public void backKeyGoesToTheEngineAndCommandSevenCloses() throws Exception {
        launch();
        // Back reaches the engine as one cc(12) and does not finish the activity. Command 12
        // answers false, and command 7 finishes the activity.
        activity.onBackPressed();
        Engine.settle();
        assertEquals(1, calls("GameUtils.cc(12,").size());
        assertFalse(activity.isFinishing());
        assertFalse(Engine.command(12, ""));
        Engine.command(7, "");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionQueryAnswersForTheManifestsPermissions() throws Exception {
        launch();
        // Command 24 answers true only for a permission the manifest declares: INTERNET is
        // declared and CAMERA is not.
        assertTrue(Engine.command(24, "android.permission.INTERNET"));
        assertFalse(Engine.command(24, "android.permission.CAMERA"));
    }

    @Test
    public void lifecycleTellsTheEngineAndDestroyReleasesEverything() throws Exception {
        launch();
        GameSurfaceView gameView = activity.getGameView();
        IabHelper billing = activity.billingHelper;
        AudioEngine.playSoundFromBuffer(new byte[]{1}, 1, 1, true, 1f, false);
        SoundManager.TrackPlayer sound = SoundManager.getInstance().players[0];
        // cc(10) is sent once at launch. Pause and resume pause and restart sounds, and stop sends
        // cc(13).
        assertEquals(1, calls("GameUtils.cc(10,").size());
        controller.pause();
        assertEquals(State.PAUSED, shadowOf(sound).getState());
        controller.resume();
        assertEquals(State.STARTED, shadowOf(sound).getState());
        controller.pause().stop();
        Engine.settle();
        assertEquals(1, calls("GameUtils.cc(13,").size());
        controller.destroy();
        // Settling with the view waits for its GL queue. After that, the sound player has ended,
        // each native release ran once, billing is dropped and its helper refuses further
        // purchases, and the process has been killed.
        Engine.settle(gameView);
        assertEquals(State.END, shadowOf(sound).getState());
        assertEquals(Arrays.asList("AudioEngine.releaseJNI()"), calls("AudioEngine.releaseJNI"));
        assertEquals(Arrays.asList("GameUtils.releaseJNI()"), calls("GameUtils.releaseJNI"));
        assertNull(activity.billingHelper);
        assertThrows(IllegalStateException.class, () -> billing.launchPurchaseFlow(activity, "gold", 101, null, ""));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void engineViewHandsOnTouchesFramesAndSettings() throws Exception {
        launch();
        GameSurfaceView view = activity.getGameView();
        // A single-pointer down at (10, 20) and up at (12, 24) become touchEvent calls with
        // pointer id 0 and a count of 1.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 12, 24, 0));
        Engine.settle();
        view.onSurfaceChanged(null, 800, 480);
        view.onDrawFrame(null);
        Engine.settle();
        assertEquals(Arrays.asList("GL2JNILib.touchEvent(\"down\", 0, 10, 20, 1)", "GL2JNILib.touchEvent(\"up\", 0, 12, 24, 1)",
                "GL2JNILib.resize(800, 480)", "GL2JNILib.step()"), calls("GL2JNILib.").subList(1, 5));
        // onSurfaceCreated never runs here, so there is no context and binding context 0 answers
        // false.
        assertFalse(GL2JNILib.setCurrentContext(0));
        assertTrue(GameUtils.isAssetFileExist("config.json"));
        assertFalse(GameUtils.isAssetFileExist("missing.bin"));
        // A GameSurfaceView built after this reads these sizes into its config chooser. Reflection
        // on GLSurfaceView's private chooser fields shows all five values arrived in order.
        GL2JNILib.setViewSettings(8, 8, 8, 8, 24);
        Field chooserField = GLSurfaceView.class.getDeclaredField("mEGLConfigChooser");
        chooserField.setAccessible(true);
        Object chooser = chooserField.get(new GameSurfaceView(activity, false));
        int[] sizes = new int[5];
        String[] names = {"mRedSize", "mGreenSize", "mBlueSize", "mAlphaSize", "mDepthSize"};
        for (int i = 0; i < names.length; i++) {
            Field size = chooser.getClass().getDeclaredField(names[i]);
            size.setAccessible(true);
            sizes[i] = size.getInt(chooser);
        }
        assertEquals("[8, 8, 8, 8, 24]", Arrays.toString(sizes));
    }
}
