/*
 * Stand-in for Google Play services' games: the service records each player's achievements; its screen's extras show them; the immediate calls fail while the device has no network (the service cannot run here).
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class AchievementsClient {
    /** player id -> achievement id -> true when unlocked; "steps:" + achievement id -> steps */
    private static final Map<String, Bundle> RECORDS = new HashMap<>();
    private final Bundle record;
    private final ConnectivityManager network;

    AchievementsClient(Context context, String playerId) {
        record = RECORDS.computeIfAbsent(playerId, id -> new Bundle());
        network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private boolean offline() {
        return network.getActiveNetworkInfo() == null;
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS").putExtras(record));
    }

    public Task<Void> unlockImmediate(String id) {
        if (offline()) return Tasks.forException(new Exception("no network"));
        record.putBoolean(id, true);
        return Tasks.forResult(null);
    }

    /** Steps never go down; the answer tells whether the achievement is unlocked. */
    public Task<Boolean> setStepsImmediate(String id, int numSteps) {
        if (offline()) return Tasks.forException(new Exception("no network"));
        record.putInt("steps:" + id, Math.max(numSteps, record.getInt("steps:" + id)));
        return Tasks.forResult(record.getBoolean(id));
    }
}
