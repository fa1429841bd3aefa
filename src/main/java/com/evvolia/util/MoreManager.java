package com.evvolia.util;

import android.provider.Settings;

import com.evvolia.plugins.CustomActivity;

import java.util.Locale;

/**
 * Hands the game's "more games" manager what it needs to show other games: the platform name,
 * image extension, country, device id, this game's store link, the screen orientation and
 * whether push starts.
 */
public class MoreManager {
	public void init(CustomActivity activity, String os, String imgExt, int pushStart) {
		String country = Locale.getDefault().getCountry();
		String aid = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		String url = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
		int screen = activity.getResources().getConfiguration().orientation;
		activity.NativeMoreSet(os, imgExt, country, aid, url, screen, pushStart);
	}
}
