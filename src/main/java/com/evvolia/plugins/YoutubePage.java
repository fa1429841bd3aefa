/*
 * Starts a view intent for the developer's YouTube channel, built from the developer id that
 * callShop holds.
 */
package com.evvolia.plugins;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the developer's YouTube channel.
 */
public class YoutubePage {
	public static void openYoutubePage(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://www.youtube.com/@" + callShop.DEVELOPER)));
	}
}
