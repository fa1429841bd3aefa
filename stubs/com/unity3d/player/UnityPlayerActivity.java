/*
 * Stand-in for Unity's UnityPlayerActivity: a plain activity that, like the engine's, makes itself
 * UnityPlayer.currentActivity when created, and shows a blank view where the engine renders.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        setContentView(new View(this));
    }
}
