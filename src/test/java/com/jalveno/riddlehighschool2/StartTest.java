/*
 * Robolectric tests of the app's start: the view and sound pool it builds, the asset config it
 * reads, the first engine calls, and the data it writes. They also check how a saved version
 * decides whether old data survives. The login tests start a local GameServer and advance the main
 * looper eight seconds so the app posts its form. They then check the server's config reaching the
 * engine as calls. The last test drives NetworkHub's post and download directly, with an Owner
 * whose named method receives each answer.
 */
package com.jalveno.riddlehighschool2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalveno.engine.AssetConfig;
import com.jalveno.engine.GameSurfaceView;
import com.jalveno.engine.GameUtils;
import com.jalveno.engine.NetworkHub;
import com.jalveno.engine.SoundManager;
import com.jalveno.standin.Engine;
import com.jalveno.standin.GameServer;
import com.tendcloud.tenddata.TalkingDataGA;
import com.vungle.warren.Vungle;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

// Jobs 1 to 3: start, start-up data, server login and config.
public class StartTest extends GameTestBase {
    private static final String PKG = "com.jalveno.riddlehighschool2";

    @Test
    public void startBuildsTheGameAndStartsTheEngine() throws Exception {
        launch();
        // The GL view is the root layout's first child, and the sound pool holds 64 players.
        assertTrue(activity.getRootLayout().getChildAt(0) instanceof GameSurfaceView);
        assertEquals(64, Arrays.stream(SoundManager.getInstance().players).filter(p -> p != null).count());
        assertFalse(AssetConfig.failed);
        assertEquals("fb-interstitial-placeholder", AssetConfig.getFingerprint());
        // The first four engine calls fix the start order: the two native inits, then the view
        // settings, then sa. sa receives the data directory with a trailing slash, the language
        // and the package name.
        assertEquals(Arrays.asList("GameUtils.initJNI()", "AudioEngine.initJNI()", "GL2JNILib.getViewSettings()",
                "MainActivity.sa(\"" + dataFile("") + "/\", \"en\", \"" + PKG + "\")"), Engine.calls.subList(0, 4));
        // Launch loads an interstitial, initializes Vungle and sends cc(10) once.
        assertTrue(activity.hasInterstitial());
        assertTrue(Vungle.isInitialized());
        assertEquals(1, calls("GameUtils.cc(10,").size());
    }

    @Test
    public void startUpDataIsWrittenAndTheEngineTold() throws Exception {
        launch();
        assertTrue(dataFile("icons").isDirectory());
        assertEquals("1", read("gameConfig.sav"));
        assertEquals("placeholder game data\n", read("data1.bin"));
        // 36 characters is the length of a UUID's text form, hyphens included.
        assertEquals(36, activity.getAdvertisingId().length());
        assertEquals(PKG, NetworkHub.getInstance().getUserTag());
        // Without a login, cc(9) is sent once, with the package name in both places.
        assertEquals(Arrays.asList("GameUtils.cc(9, \"" + PKG + "\", \"" + PKG + "\")"), calls("GameUtils.cc(9,"));
    }

    @Test
    public void aNewerSavedVersionKeepsOldData() throws Exception {
        // A saved version above the app's own "1" leaves the saved version, data1.bin and the mc2
        // folder untouched.
        launchOverSavedVersion("99");
        assertEquals("99", read("gameConfig.sav"));
        assertEquals("old", read("data1.bin"));
        assertTrue(dataFile("mc2").exists());
    }

    @Test
    public void anOlderSavedVersionClearsDataBeforeExtraction() throws Exception {
        // A saved version below "1" clears the data directory first, so extraction writes version
        // 1 and a fresh data1.bin, and mc2 is gone.
        launchOverSavedVersion("0");
        assertEquals("1", read("gameConfig.sav"));
        assertEquals("placeholder game data\n", read("data1.bin"));
        assertFalse(dataFile("mc2").exists());
    }

    @Test
    public void loginSendsTheFormAndHandsTheConfigToTheEngine() throws Exception {
        GameServer server = new GameServer();
        try {
            // one entry of the list lacks its address: the others still reach the engine
            server.config = server.config.replace(", \"URL\": \"market://details?id=com.example.lostkey\"", "");
            launch();
            // Command 23 answers false before the login's config has arrived and true after it.
            assertFalse(GameUtils.handleSystemCmd(23, ""));
            login(server);
            Engine.await(() -> calls("GameUtils.cc(9,").size() == 2);
            assertTrue(GameUtils.handleSystemCmd(23, ""));
            // The form carries platform, game name, the advertising id as AndroidID, language and
            // country. Map.of equality ignores the order of entries.
            assertEquals(Map.of("platform", "googleplay", "gameName", "EscapeSchool2", "AndroidID", activity.getAdvertisingId(),
                    "Lang", "en", "Country", "US"), server.forms.get(0));
            // Everything from ca() onward is the config handed to the engine. The list is cleared,
            // and only the two entries that kept an address are added through ap. Then come sa
            // with 4 and 8, cc(8), a second cc(9) and cc(14).
            String after = String.join("\n", Engine.calls.subList(Engine.calls.indexOf("GameUtils.ca()"), Engine.calls.size()));
            assertEquals("GameUtils.ca()\n"
                    + "GameUtils.ap(101, \"Maze Run\", 3, \"market://details?id=com.example.mazerun\")\n"
                    + "GameUtils.ap(103, \"Night Class\", 1, \"market://details?id=com.example.nightclass\")\n"
                    + "GameUtils.sa(4, 8, \"" + PKG + "\")\n"
                    + "GameUtils.cc(8, \"Show\", \"" + PKG + "\")\n"
                    + "GameUtils.cc(9, \"" + PKG + "\", \"" + PKG + "\")\n"
                    + "GameUtils.cc(14, \"\", \"" + PKG + "\")", after);
            // Icons download in the background, one per added entry, named icon_<id>.splocal.
            Engine.await(() -> dataFile("icons").list().length == 2);
            assertEquals(Arrays.asList("icon_101.splocal", "icon_103.splocal"),
                    Arrays.stream(dataFile("icons").list()).sorted().toList());
            assertTrue(new File(dataFile("icons"), "icon_101.splocal").length() > 0);
        } finally {
            server.stop();
        }
    }

    @Test
    public void aConfigWithAnInterstitialStepOfFiveChangesNothing() throws Exception {
        GameServer server = new GameServer();
        try {
            // With InterstitialADStep at 5, handling the config logs under the "AD" tag. It sends
            // none of ca, sa or a second cc(9).
            server.config = server.config.replace("\"InterstitialADStep\": 8", "\"InterstitialADStep\": 5");
            launch();
            login(server);
            Engine.await(() -> !ShadowLog.getLogsForTag("AD").isEmpty());
            assertEquals(Arrays.asList(), calls("GameUtils.ca"));
            assertEquals(1, calls("GameUtils.cc(9,").size());
            assertEquals(Arrays.asList(), calls("GameUtils.sa"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void adsSwitchedOffForThisVersionShowNoInterstitial() throws Exception {
        GameServer server = new GameServer();
        // adsEnabled is a static field, hence getBoolean(null). The finally block sets it back to
        // true so later tests see ads enabled.
        Field adsEnabled = CustomMainActivity.class.getDeclaredField("adsEnabled");
        adsEnabled.setAccessible(true);
        try {
            server.config = server.config.replace("\"EnableADS\": true", "\"EnableADS\": false");
            launch();
            login(server);
            Engine.await(() -> calls("GameUtils.cc(9,").size() == 2);
            // With EnableADS false in the config, an interstitial command logs no event and sends
            // no cc(6).
            Engine.command(1, "");
            assertTrue(TalkingDataGA.events.isEmpty());
            assertEquals(Arrays.asList(), calls("GameUtils.cc(6,"));
            assertFalse(adsEnabled.getBoolean(null));
        } finally {
            adsEnabled.setBoolean(null, true);
            server.stop();
        }
    }

    @Test
    public void requestsSendTheirFormWholeAndCallBackWhenTheyEnd() throws Exception {
        GameServer server = new GameServer();
        Owner owner = new Owner();
        // The owner receives the server's config text without its line breaks.
        String answer = server.config.replace("\n", "");
        try {
            launch();
            // The value contains &, =, spaces and a non-ASCII letter, so the server's parsed form
            // matches only if the request encodes each of them.
            NetworkHub.getInstance().post(System.getProperty("game.server") + "/login", Map.of("name", "Riddle & Co = 2 é"), owner, "done");
            Engine.await(() -> owner.answers.size() == 1);
            assertEquals(Map.of("name", "Riddle & Co = 2 é"), server.forms.get(0));
            assertEquals(Arrays.asList(answer), owner.answers);
            // A finished download answers with an empty string and writes the file at the given
            // path relative to the data directory.
            NetworkHub.getInstance().download(System.getProperty("data.server") + "/gamedatas/icons/icon_7.sp", "icons/icon_7.splocal", owner, "done");
            Engine.await(() -> owner.answers.size() == 2);
            assertEquals(Arrays.asList(answer, ""), owner.answers);
            assertTrue(dataFile("icons/icon_7.splocal").length() > 0);
        } finally {
            server.stop();
        }
        // the server is gone: the request fails and its owner hears of it
        NetworkHub.getInstance().post(System.getProperty("game.server") + "/login", Map.of(), owner, "done");
        Engine.await(() -> owner.answers.size() == 3);
        // A failed request also answers with an empty string, just as a download does.
        assertEquals(Arrays.asList(answer, "", ""), owner.answers);
    }

    // the owner of a request: its completion method is looked up by name
    public static class Owner {
        /**
         * Synchronized because answers arrive on other threads while the test polls the size.
         */
        final List<String> answers = Collections.synchronizedList(new ArrayList<String>());

        public void done(String answer) {
            answers.add(answer);
        }
    }

    private void login(GameServer server) throws InterruptedException {
        // Eight seconds of main-looper time runs whatever the app scheduled within it, including
        // its login request. The test then waits until the server has received a form.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        Engine.await(() -> !server.forms.isEmpty());
    }

    private void launchOverSavedVersion(String version) throws Exception {
        // This is the directory dataFile resolves to. It is seeded before launch with a version, a
        // data1.bin reading "old" and an mc2 folder.
        File dataDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "samplestudio/Doc/EscapeSchool2");
        new File(dataDir, "mc2").mkdirs();
        Files.writeString(new File(dataDir, "gameConfig.sav").toPath(), version);
        Files.writeString(new File(dataDir, "data1.bin").toPath(), "old");
        launch();
    }

    private static String read(String name) throws Exception {
        return Files.readString(dataFile(name).toPath());
    }
}
