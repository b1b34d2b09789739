// The start: runs the game's launcher activity in Robolectric (its Android host) with the engine and
// server stand-ins, prints every engine call, then hands each standard-input line "CODE ARG" to
// GameUtils.handleSystemCmd as the engine would. After each one it plays the host's part: each shown
// video ends, each started activity is printed, and the sign-in screen answers with a signed-in player.
// At the end of input the activity is finished.
package com.jalveno.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.games.LeaderboardsClient;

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
import org.robolectric.shadows.ShadowActivity;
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
            // The wait gives up after about 5 seconds without failing, so a login that never
            // reaches the server shows only in the lines printed next.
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
                    playHost(controller.get());
                }
            }
            System.out.println("== finish");
            controller.pause().stop().destroy();
            Engine.settle(gameView);
            System.out.println("process killed: " + ShadowProcess.wasKilled(android.os.Process.myPid()));
            server.stop();
        }

        private int logsShown = 0;
        private int scoresShown = 0;

        // the host's part after a command: shown videos end, started screens are printed, sign-in succeeds
        private void playHost(CustomMainActivity activity) throws InterruptedException {
            for (int i = 0; i < activity.getRootLayout().getChildCount(); i++) {
                View view = activity.getRootLayout().getChildAt(i);
                if (view instanceof VideoView && view.getVisibility() == View.VISIBLE) {
                    System.out.println("video ended");
                    shadowOf((VideoView) view).getOnCompletionListener().onCompletion(null);
                    Engine.settle();
                    printScreen(activity);
                }
            }
            ShadowActivity shadow = shadowOf(activity);
            for (ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult(); started != null;
                    started = shadow.getNextStartedActivityForResult()) {
                System.out.println("started " + started.intent.getAction()
                        + (started.intent.getData() != null ? " " + started.intent.getData() : "")
                        + (started.requestCode >= 0 ? " for request " + started.requestCode : ""));
                // Only request code 9001 gets an answer, and it is always RESULT_OK with the
                // account "player". Other started activities are printed and receive no result.
                if (started.requestCode == 9001) {
                    System.out.println("sign-in screen answers: signed in as player");
                    shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("account", "player"));
                    Engine.settle();
                }
            }
            for (; scoresShown < LeaderboardsClient.submittedScores.size(); scoresShown++) {
                String[] score = LeaderboardsClient.submittedScores.get(scoresShown).split("=", 2);
                System.out.println("score " + score[1] + " submitted to leaderboard \"" + score[0] + "\"");
            }
        }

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
