// Stand-in for the native engine ("Cocos"), not the real one: Robolectric shadows of every native method.
// Each call is recorded in order (and printed when out is set); bp() answers false; the engine start
// (MainActivity.sa) queues loadAdvertisingId() on the game thread, as the engine does once it runs.
package com.jalveno.standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetManager;
import android.os.Looper;

import com.jalveno.engine.AudioEngine;
import com.jalveno.engine.EngineBridge;
import com.jalveno.engine.GL2JNILib;
import com.jalveno.engine.GameSurfaceView;
import com.jalveno.engine.GameUtils;
import com.jalveno.engine.MainActivity;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

public class Engine {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    public static PrintStream out = null;

    static void record(String method, Object... args) {
        StringBuilder call = new StringBuilder(method).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i == 0 ? "" : ", ").append(args[i] instanceof String ? "\"" + args[i] + "\"" : args[i]);
        }
        calls.add(call.append(')').toString());
        if (out != null) {
            out.println("engine <- " + call);
        }
    }

    // Hands a system command to the game from the game thread, as the engine does, and waits for its answer.
    public static boolean command(final int code, final String arg) throws InterruptedException {
        final boolean[] answer = new boolean[1];
        final CountDownLatch done = new CountDownLatch(1);
        MainActivity.getInstance().getGameView().runOnGameThread(new Runnable() {
            @Override
            public void run() {
                answer[0] = GameUtils.handleSystemCmd(code, arg);
                done.countDown();
            }
        });
        // If the game thread has not answered within 5 seconds, the wait simply ends and the
        // command reports false, the array's default, rather than failing.
        done.await(5, TimeUnit.SECONDS);
        settle(MainActivity.getInstance().getGameView());
        return answer[0];
    }

    // Waits (5 s at most) for what another thread, such as the game server's, is to bring about, then settles.
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        settle();
    }

    public static void settle() throws InterruptedException {
        settle(MainActivity.getInstance().getGameView());
    }

    // Lets the game thread and the main looper run what they were given until both are quiet.
    public static void settle(GameSurfaceView gameView) throws InterruptedException {
        int quiet = 0;
        while (quiet < 3) {
            int before = calls.size();
            final CountDownLatch drained = new CountDownLatch(1);
            gameView.queueOnGLThread(new Runnable() {
                @Override
                public void run() {
                    drained.countDown();
                }
            });
            drained.await(1, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            quiet = calls.size() == before ? quiet + 1 : 0;
        }
    }

    @Implements(GameUtils.class)
    public static class ShadowGameUtils {
        @Implementation
        protected static void ap(int code, String text, int value, String extra) {
            record("GameUtils.ap", code, text, value, extra);
        }

        @Implementation
        protected static boolean bp() {
            record("GameUtils.bp");
            return false;
        }

        @Implementation
        protected static void ca() {
            record("GameUtils.ca");
        }

        @Implementation
        protected static void cc(int code, String first, String second) {
            record("GameUtils.cc", code, first, second);
        }

        @Implementation
        protected static void cp(String text) {
            record("GameUtils.cp", text);
        }

        @Implementation
        protected static void cr() {
            record("GameUtils.cr");
        }

        @Implementation
        protected static void cs(String first, String second) {
            record("GameUtils.cs", first, second);
        }

        @Implementation
        protected static void initJNI() {
            record("GameUtils.initJNI");
        }

        @Implementation
        protected static void releaseJNI() {
            record("GameUtils.releaseJNI");
        }

        @Implementation
        protected static void sa(int code, int value, String text) {
            record("GameUtils.sa", code, value, text);
        }

        @Implementation
        protected static void op() {
            record("GameUtils.op");
        }
    }

    @Implements(AudioEngine.class)
    public static class ShadowAudioEngine {
        @Implementation
        protected static void initJNI() {
            record("AudioEngine.initJNI");
        }

        @Implementation
        protected static void onAudioOver(int channelId, String userTag, boolean hasOverlayPermission) {
            record("AudioEngine.onAudioOver", channelId, userTag, hasOverlayPermission);
        }

        @Implementation
        protected static void releaseJNI() {
            record("AudioEngine.releaseJNI");
        }
    }

    @Implements(GL2JNILib.class)
    public static class ShadowGL2JNILib {
        @Implementation
        protected static void getViewSettings() {
            record("GL2JNILib.getViewSettings");
        }

        @Implementation
        protected static void resize(int width, int height) {
            record("GL2JNILib.resize", width, height);
        }

        @Implementation
        protected static void step() {
            record("GL2JNILib.step");
        }

        @Implementation
        protected static void touchEvent(String action, int index, int x, int y, int extra) {
            record("GL2JNILib.touchEvent", action, index, x, y, extra);
        }
    }

    @Implements(MainActivity.class)
    public static class ShadowMainActivity extends ShadowActivity {
        @Implementation
        protected static void sa(AssetManager assetManager, String dataDir, String language, String packageName) {
            record("MainActivity.sa", dataDir, language, packageName);
            EngineBridge.getInstance().postTask(new Runnable() {
                @Override
                public void run() {
                    MainActivity.getInstance().loadAdvertisingId();
                }
            });
        }
    }
}
