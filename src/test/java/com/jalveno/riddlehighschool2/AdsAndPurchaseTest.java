/*
 * Robolectric tests that drive the ad, purchase and leaderboard paths through engine commands.
 * Each checks the analytics events, view states, started activities and engine callbacks a command
 * produces. Engine.command issues a command, Engine.calls records what the app calls back into the
 * engine, and calls(prefix) filters that record. Most tests begin from launch(), with ads loaded.
 * Two begin from launchBeforeAdsLoad to see what happens when nothing is loaded yet.
 */
package com.jalveno.riddlehighschool2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.games.LeaderboardsClient;
import com.jalveno.engine.GameUtils;
import com.jalveno.engine.util.Purchase;
import com.jalveno.standin.Engine;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

// Jobs 4 to 8: interstitial, reward video, banner and reload, purchase, leaderboard.
public class AdsAndPurchaseTest extends GameTestBase {
    @Test
    public void interstitialShowsThroughTheNetworkChain() throws Exception {
        launch();
        // The first interstitial command goes to the Facebook network and the second to AdMob.
        // Neither produces a cc(6) callback, which appears when a show fails.
        Engine.command(1, "");
        assertTrue(TalkingDataGA.events.containsKey("ShowFacebookAD"));
        assertTrue(activity.firebaseAnalytics.events.containsKey("ShowFacebookAD"));
        Engine.command(1, "");
        assertTrue(TalkingDataGA.events.containsKey("ShowAdmobAD"));
        assertEquals(Arrays.asList(), calls("GameUtils.cc(6,"));
    }

    @Test
    public void rewardVideoPlaysToItsEndAndRewards() throws Exception {
        launch();
        // Two reward commands play one Facebook video and one AdMob video. Each video played to
        // its end yields one cc(7), two in all.
        Engine.command(2, "");
        Engine.command(2, "");
        assertTrue(TalkingDataGA.events.containsKey("ShowFacebookRewardAD"));
        assertTrue(TalkingDataGA.events.containsKey("ShowAdmobRewardAD"));
        assertEquals(2, calls("GameUtils.cc(7,").size());
    }

    @Test
    public void beforeAnyAdHasLoadedNoneIsShown() throws Exception {
        // The commands go straight to GameUtils.handleSystemCmd because the UI thread has not run
        // the queued ad loads. Both shows fail: the interstitial reports cc(6) once, and the
        // reward video sends no cc(7).
        launchBeforeAdsLoad();
        GameUtils.handleSystemCmd(1, "");
        GameUtils.handleSystemCmd(2, "");
        Engine.settle();
        assertTrue(TalkingDataGA.events.containsKey("showInterstitialADFailed"));
        assertTrue(activity.firebaseAnalytics.events.containsKey("ShowRewardVideoFailed"));
        assertEquals(1, calls("GameUtils.cc(6,").size());
        assertEquals(Arrays.asList(), calls("GameUtils.cc(7,"));
    }

    @Test
    public void reloadCommandLoadsAnInterstitialThatIsNotLoaded() throws Exception {
        launchBeforeAdsLoad();
        // Command 13 loads the interstitial that was not yet loaded, so the next show reaches
        // AdMob instead of failing.
        GameUtils.handleSystemCmd(13, "");
        GameUtils.handleSystemCmd(1, "");
        Engine.settle();
        assertTrue(TalkingDataGA.events.containsKey("ShowAdmobAD"));
        assertEquals(Arrays.asList(), calls("GameUtils.cc(6,"));
    }

    @Test
    public void bannerShowsAndHides() throws Exception {
        launch();
        View banner = child(AdView.class);
        // The banner sits in the root layout from launch but starts hidden. Command 5 shows it and
        // command 6 hides it.
        assertEquals(View.INVISIBLE, banner.getVisibility());
        Engine.command(5, "1");
        assertEquals(View.VISIBLE, banner.getVisibility());
        Engine.command(6, "1");
        assertEquals(View.INVISIBLE, banner.getVisibility());
    }

    @Test
    public void purchaseGrantsOnlyWhatWasPaidAndConsumesIt() throws Exception {
        launch();
        // While the billing helper holds no purchase, command 3 grants nothing. Once "gold" is
        // bought, two commands give a single cp callback, because the first one consumes the
        // purchase.
        Engine.command(3, "gold");
        assertEquals(Arrays.asList(), calls("GameUtils.cp"));
        activity.billingHelper.setPurchase(new Purchase("gold"));
        Engine.command(3, "gold");
        Engine.command(3, "gold");
        assertEquals(Arrays.asList("GameUtils.cp(\"gold\")"), calls("GameUtils.cp"));
    }

    @Test
    public void leaderboardSignsInFirstAndScoresGoToIt() throws Exception {
        launch();
        ShadowActivity shadow = shadowOf(activity);
        // Command 8 first starts sign-in with request code 9001. Returning RESULT_OK with an
        // account then opens the leaderboard screen with code 9004. Command 9 submits its argument
        // as a score, recorded as "=120", and starts no further activity.
        Engine.command(8, "");
        ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
        assertEquals(9001, signIn.requestCode);
        shadow.receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("account", "player"));
        ShadowActivity.IntentForResult leaderboard = shadow.getNextStartedActivityForResult();
        assertEquals(9004, leaderboard.requestCode);
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", leaderboard.intent.getAction());
        Engine.command(9, "120");
        assertEquals(Arrays.asList("=120"), LeaderboardsClient.submittedScores);
        assertNull(shadow.getNextStartedActivityForResult());
    }

    // The engine has started (its start-up ran on the game thread) but the UI thread has not yet run
    // the ad loads and the ad networks' initialization that it was handed.
    private void launchBeforeAdsLoad() throws InterruptedException {
        // create() runs only onCreate, unlike setup() in launch, and the main looper is never
        // idled here. Work the engine handed to the UI thread therefore stays pending.
        controller = Robolectric.buildActivity(CustomMainActivity.class).create();
        activity = controller.get();
        CountDownLatch drained = new CountDownLatch(1);
        // This task is queued behind the engine's start-up on the GL thread, so the latch opening
        // means start-up has run. The five-second wait's result is not checked.
        activity.getGameView().queueOnGLThread(drained::countDown);
        drained.await(5, TimeUnit.SECONDS);
    }
}
