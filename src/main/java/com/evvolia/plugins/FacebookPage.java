package com.evvolia.plugins;

import android.content.Intent;
import android.net.Uri;

/**
 * The developer's Facebook page, in a browser or through the Facebook app.
 */
public class FacebookPage {
	public static final String PAGE_URL = "https://www.facebook.com/" + callShop.DEVELOPER;

	public static Intent openFacebookPage(boolean inBrowser) {
		String uri = inBrowser ? PAGE_URL : "fb://facewebmodal/f?href=" + PAGE_URL;
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	}
}
