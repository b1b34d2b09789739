/*
 * Base for the game's Robolectric tests. It clears the static records before each test, builds and
 * runs CustomMainActivity, and offers lookups into the activity's root layout, the engine's
 * recorded calls and the data directory. The records are static and so outlive a single test,
 * which is why each test starts by clearing them.
 */
package com.jalveno.riddlehighschool2;

import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.LeaderboardsClient;
import com.jalveno.engine.EngineBridge;
import com.jalveno.standin.Engine;
import com.tendcloud.tenddata.TalkingDataGA;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

// Launches the game as Robolectric does and reads what the engine stand-in was told.
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected ActivityController<CustomMainActivity> controller;
    protected CustomMainActivity activity;

    @Before
    public void resetStandIns() {
        Engine.calls.clear();
        TalkingDataGA.events.clear();
        LeaderboardsClient.submittedScores.clear();
        GoogleSignIn.lastSignedInAccount = null;
        EngineBridge.instance = null;
        // the host's part: every sound and video lasts one second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    protected void launch() throws InterruptedException {
        // setup() runs create, start and resume. The engine is then settled so the work that
        // start-up queued has run before the test continues.
        controller = Robolectric.buildActivity(CustomMainActivity.class).setup();
        activity = controller.get();
        Engine.settle();
    }

    protected View child(Class<? extends View> type) {
        // Returns the first direct child of the root layout with the given type, or null. Nested
        // views are not searched.
        for (int i = 0; i < activity.getRootLayout().getChildCount(); i++) {
            if (type.isInstance(activity.getRootLayout().getChildAt(i))) {
                return activity.getRootLayout().getChildAt(i);
            }
        }
        return null;
    }

    protected static List<String> calls(String prefix) {
        List<String> found = new ArrayList<String>();
        // The list is iterated under its own lock because calls can be added from other threads,
        // such as the GL thread, while the test reads it.
        synchronized (Engine.calls) {
            for (String call : Engine.calls) {
                if (call.startsWith(prefix)) {
                    found.add(call);
                }
            }
        }
        return found;
    }

    protected static File dataFile(String name) {
        // Paths resolve against the data directory EngineBridge reports, so dataFile("") is that
        // directory itself.
        return new File(EngineBridge.getInstance().getDataDirectory(), name);
    }
}
