/*
 * Stand-in for Google Play services' games: the activation hint is the extras of the intent that launched the activity (the service cannot run here).
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesClient {
    private final Activity activity;

    GamesClient(Activity activity) {
        this.activity = activity;
    }

    public Task<Bundle> getActivationHint() {
        return Tasks.forResult(activity.getIntent().getExtras());
    }
}
