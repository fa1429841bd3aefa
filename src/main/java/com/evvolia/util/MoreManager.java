package com.evvolia.util;

import com.evvolia.plugins.CustomActivity;
import com.evvolia.plugins.callShop;

import java.util.Locale;

/**
 * Hands the game's "more games" manager what it needs to show other games: the platform name,
 * image extension, country, this game's package and store link, the screen and whether a push
 * notification started the game (the launching Intent's "pushstart", 0 when absent).
 */
public class MoreManager {
	public void init(CustomActivity activity, String os, String imgExt, int screen) {
		String country = Locale.getDefault().getCountry();
		String aid = activity.getPackageName();
		String url = callShop.shopProductGoogle(aid).getDataString();
		int pushStart = activity.getIntent().getIntExtra("pushstart", 0);
		activity.NativeMoreSet(os, imgExt, country, aid, url, screen, pushStart);
	}
}
