// Stand-in for Google Play games (not the real one): submitted scores are recorded; the leaderboard screen is an intent.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LeaderboardsClient {
    // "leaderboardId=score" for each submitted score
    public static final List<String> submittedScores = Collections.synchronizedList(new ArrayList<String>());

    public void submitScore(String leaderboardId, long score) {
        submittedScores.add(leaderboardId + "=" + score);
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        // Already complete here, unlike the real asynchronous Task.
        return new Task<Intent>(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS").putExtra("leaderboardId", leaderboardId));
    }
}
