// The start: runs the game's launcher activity in Robolectric (its Android host) with the engine and
// server stand-ins, prints every engine call, then hands each standard-input line "CODE ARG" to
// GameUtils.handleSystemCmd as the engine would; at the end of input the activity is finished.
package com.jalveno.standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalveno.engine.EngineBridge;
import com.jalveno.engine.GameSurfaceView;
import com.jalveno.engine.NetworkHub;
import com.jalveno.riddlehighschool2.CustomMainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;

public class GameLauncher {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Session.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            Engine.out = System.out;
            GameServer server = new GameServer();
            // the host's part: every sound and video lasts one second
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
            System.out.println("== start");
            ActivityController<CustomMainActivity> controller = Robolectric.buildActivity(CustomMainActivity.class).setup();
            GameSurfaceView gameView = controller.get().getGameView();
            Engine.settle();
            File dataDir = new File(EngineBridge.getInstance().getDataDirectory());
            System.out.println("data dir " + String.join(" ", new TreeSet<String>(Arrays.asList(dataDir.list())))
                    + "; gameConfig.sav " + Files.readString(new File(dataDir, "gameConfig.sav").toPath())
                    + "; user tag " + NetworkHub.getInstance().getUserTag());
            System.out.println("== 8 s later: login to the game server");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
            File icons = new File(dataDir, "icons");
            Engine.await(() -> server.forms.size() == 1 && icons.list().length == 3);
            System.out.println("server received " + server.forms);
            System.out.println("icons " + String.join(" ", new TreeSet<String>(Arrays.asList(icons.list()))));
            System.out.println("== commands: one \"CODE ARG\" a line");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (!line.isBlank()) {
                    String[] parts = line.trim().split(" ", 2);
                    boolean answer = Engine.command(Integer.parseInt(parts[0]), parts.length > 1 ? parts[1] : "");
                    System.out.println("cmd " + line.trim() + " -> " + answer);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                    Engine.settle();
                    printScreen(controller.get());
                }
            }
            System.out.println("== finish");
            controller.pause().stop().destroy();
            Engine.settle(gameView);
            System.out.println("process killed: " + ShadowProcess.wasKilled(android.os.Process.myPid()));
            server.stop();
        }

        private int logsShown = 0;

        // the analytics events since the last look, and the views shown over the game view
        private void printScreen(CustomMainActivity activity) {
            List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
            for (; logsShown < logs.size(); logsShown++) {
                ShadowLog.LogItem item = logs.get(logsShown);
                if (item.tag.equals("TalkingData") || item.tag.equals("FirebaseAnalytics")) {
                    System.out.println("analytics " + item.tag + ": " + item.msg);
                }
            }
            StringBuilder shown = new StringBuilder("screen:");
            for (int i = 0; i < activity.getRootLayout().getChildCount(); i++) {
                View view = activity.getRootLayout().getChildAt(i);
                if (view.getVisibility() == View.VISIBLE && view != activity.getGameView()) {
                    shown.append(' ').append(view.getClass().getSimpleName());
                    shown.append(view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "");
                }
            }
            System.out.println(shown);
        }
    }
}
