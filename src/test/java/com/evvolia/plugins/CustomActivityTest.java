/*
 * Robolectric tests that drive CustomActivity through its numeric message codes and check what
 * reaches Unity, read from UnityLog's message list, and which intents get started. They cover the
 * startup report to the more-games manager, store prices and the purchase flow, the store and
 * social intents, the install check for rewards, toasts, byte arrays, locale and version answers,
 * and the end of billing when the activity is destroyed.
 */
package com.evvolia.plugins;

import static com.evvolia.plugins.UnityLog.messages;
import static com.evvolia.plugins.UnityLog.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CustomActivityTest {
	private ActivityController<CustomActivity> controller;
	private CustomActivity activity;

	@Before
	public void start() {
		// Each test gets a freshly created, started and resumed activity.
		controller = Robolectric.buildActivity(CustomActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Takes the next intent that the activity started and removes it from the queue, or gives null
	 * when none is left.
	 */
	private Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startSetsInstanceAndTellsMoreManager() {
		// Creating the activity sets the static Instance and both Play Games helpers.
		assertSame(activity, CustomActivity.Instance);
		assertNotNull(activity._gpgs);
		assertNotNull(activity._gpgsMulti);
		// The fields are platform, image type, country, package, the package's store link and
		// screen; the last field is the pushstart flag, 0 for a plain launch.
		String moreSet = "MoreManager.NativeMoreSet(AOS_PACKAGE|png|" + Locale.getDefault().getCountry()
				+ "|com.evvolia.plugins|https://play.google.com/store/apps/details?id=com.evvolia.plugins|1|";
		assertTrue(messages().contains(moreSet + "0)"));
		// A push notification's launch says so in "pushstart".
		Robolectric.buildActivity(CustomActivity.class, new Intent().putExtra("pushstart", 1)).setup();
		assertTrue(messages().contains(moreSet + "1)"));
	}

	@Test
	public void pricesComeInPidsOrder() {
		// Code 45 sets up billing, and the price reply comes back under the same code with nine
		// prices in pids order.
		send(() -> activity.send(45));
		assertTrue(messages().contains("Adapter.receiveString(45|$0.99|$1.99|$3.99|$9.99|$14.99|$29.99|$4.99|$12.99|$19.99)"));
	}

	@Test
	public void purchaseNeedsInitAndPayment() throws Exception {
		// Before code 45 no billing object exists, so a purchase request does nothing.
		send(() -> activity.send(47, 1));
		assertNull(activity._inapp);

		send(() -> activity.send(45));
		send(() -> activity.send(47, 1));
		// Starting a purchase alone sends nothing to the game.
		assertEquals(0, UnityLog.count("Adapter.receiveInt(47|1)"));

		// The store reports a payment for pids[1], then its consumption.
		BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
		// The purchase JSON names pids[1] and token t1, which the test then consumes.
		activity._inapp.onPurchasesUpdated(ok, Collections.singletonList(
				new Purchase("{\"productId\":\"bowling_dia_5000\",\"purchaseToken\":\"t1\"}", "")));
		// A reported payment is not yet enough; the game hears 47|1 only after consumption.
		assertEquals(0, UnityLog.count("Adapter.receiveInt(47|1)"));
		activity._inapp.onConsumeResponse(ok, "t1");
		assertEquals(1, UnityLog.count("Adapter.receiveInt(47|1)"));
		// A second consume response for t1 finds no stored token and adds nothing.
		activity._inapp.onConsumeResponse(ok, "t1");
		assertEquals(1, UnityLog.count("Adapter.receiveInt(47|1)"));
	}

	@Test
	public void storeAndSocialPagesOpen() {
		// Codes 33, 34, 35, 36 and 39 open, in order, the developer's store page, a store search,
		// one game's store page, the Facebook page and the YouTube channel.
		send(() -> activity.send(33));
		assertEquals("https://play.google.com/store/apps/developer?id=examplestudio", nextStarted().getDataString());
		send(() -> activity.send(34));
		assertEquals("https://play.google.com/store/search?q=examplestudio&c=apps", nextStarted().getDataString());
		send(() -> activity.send(35, "com.example.game"));
		assertEquals("https://play.google.com/store/apps/details?id=com.example.game", nextStarted().getDataString());
		send(() -> activity.send(36));
		assertEquals("https://www.facebook.com/examplestudio", nextStarted().getDataString());
		send(() -> activity.send(39));
		Intent youtube = nextStarted();
		assertEquals(Intent.ACTION_VIEW, youtube.getAction());
		assertEquals("https://www.youtube.com/@examplestudio", youtube.getDataString());

		send(() -> activity.send(38));
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Code 38 starts a chooser whose inner intent carries the title, a newline and this
		// package's store link as text.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Bowling\nhttps://play.google.com/store/apps/details?id=com.evvolia.plugins",
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void rewardOnlyForInstalledPackage() {
		// Code 37 reports a package only once it is installed; the missing package sends nothing.
		send(() -> activity.send(37, "com.example.missing"));
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.installed";
		shadowOf(activity.getPackageManager()).installPackage(info);
		send(() -> activity.send(37, "com.example.installed"));
		assertFalse(messages().contains("MoreManager.NativeInstallPackage(com.example.missing)"));
		assertTrue(messages().contains("MoreManager.NativeInstallPackage(com.example.installed)"));
	}

	@Test
	public void toastAndUnknownCodes() {
		int before = messages().size();
		// An unknown code neither sends a message nor starts an activity.
		send(() -> activity.send(999));
		assertEquals(before, messages().size());
		assertNull(nextStarted());
		// Code 61 shows a short toast, while Plugins.ToastMessage below shows a long one.
		send(() -> activity.send(61, "strike!"));
		assertEquals("strike!", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void bytesReachUnityAsUnsignedNumbers() {
		// Signed bytes are sent as unsigned numbers, so -1 arrives as 255, and an empty array
		// gives empty parentheses.
		CustomActivity.SendMessageByteArray(new byte[] {1, -1});
		CustomActivity.SendMessageByteArray(new byte[0]);
		assertEquals(Arrays.asList("Adapter.receiveByteArray(1|255)", "Adapter.receiveByteArray()"),
				messages().subList(messages().size() - 2, messages().size()));
	}

	@Test
	public void pluginsAnswerUnity() {
		Plugins plugins = Plugins.Instance();
		send(() -> plugins.ToastMessage("spare"));
		assertEquals("spare", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

		Locale saved = Locale.getDefault();
		try {
			// Simplified Chinese is detected by country, by Hans script and by Singapore; Taiwan
			// gives zht. The default locale is restored in finally so other tests are not
			// affected.
			Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
			assertEquals("zhs", plugins.GetLanguageCode());
			Locale.setDefault(Locale.forLanguageTag("zh-Hans-CN"));
			assertEquals("zhs", plugins.GetLanguageCode());
			Locale.setDefault(Locale.forLanguageTag("zh-SG"));
			assertEquals("zhs", plugins.GetLanguageCode());
			Locale.setDefault(Locale.TRADITIONAL_CHINESE);
			assertEquals("zht", plugins.GetLanguageCode());
			Locale.setDefault(Locale.KOREA);
			assertEquals("ko", plugins.GetLanguageCode());
		} finally {
			Locale.setDefault(saved);
		}

		// The national code is read from the network country set on the telephony shadow.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("kr");
		assertEquals("kr", plugins.GetNationalCode());

		assertEquals("1.0", plugins.getVersionName());
		// An empty versionName makes getVersionName fall back to 1.0.0.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "";
		assertEquals("1.0.0", plugins.getVersionName());
	}

	@Test
	public void destroyEndsBilling() {
		send(() -> activity.send(45));
		// After destroy, a purchase still reaches the billing flow because the prices are cached,
		// and it fails with SERVICE_DISCONNECTED; that failure is the first GoogleInapp log line.
		controller.pause().stop().destroy();
		activity._inapp.purchase(0);
		assertEquals("purchase not made : " + BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
				ShadowLog.getLogsForTag("GoogleInapp").get(0).msg);
	}
}
