package com.evvolia.plugins;

import android.content.Intent;

/**
 * A chooser that shares the game's name and store link as text.
 */
public class Share {
	public static Intent showShareList(String title, String url) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, title);
		share.putExtra(Intent.EXTRA_TEXT, title + "\n" + url);
		return Intent.createChooser(share, title);
	}
}
