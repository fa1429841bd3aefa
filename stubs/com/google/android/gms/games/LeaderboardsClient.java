/*
 * Stand-in for Google Play services' games: the service keeps each player's best score a board; its screens' extras show them (the service cannot run here).
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    /** player id -> leaderboard id -> best score */
    private static final Map<String, Bundle> RECORDS = new HashMap<>();
    private final Bundle record;

    LeaderboardsClient(String playerId) {
        record = RECORDS.computeIfAbsent(playerId, id -> new Bundle());
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                .putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId).putExtras(record));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS").putExtras(record));
    }

    public void submitScore(String leaderboardId, long score) {
        if (!record.containsKey(leaderboardId) || record.getLong(leaderboardId) < score) {
            record.putLong(leaderboardId, score);
        }
    }
}
