/*
 * Builds the Play Store intents and returns them without starting them.
 */
package com.evvolia.plugins;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents that open Google Play: the developer's page, a search, or one game's page.
 */
public class callShop {
	/**
	 * FacebookPage and YoutubePage build their links from this id too, so changing it changes all
	 * of them.
	 */
	public static final String DEVELOPER = "examplestudio";

	public static Intent shopDeveloperSiteGoogle(Activity activity) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + DEVELOPER));
	}

	public static Intent shopSearchGoogle(String query) {
		// Uri.encode escapes the query, so spaces or '&' cannot split the parameters; packageName
		// below is used as given.
		return new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=" + Uri.encode(query) + "&c=apps"));
	}

	public static Intent shopProductGoogle(String packageName) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
	}
}
