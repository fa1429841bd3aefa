/*
 * Play Billing for consumable products, driven by callbacks: a successful connection triggers the
 * price query, and that query fills _skuDetails, which purchase() needs before it can launch a
 * flow. Each purchase result is matched to its pids index. The result is reported right away, and
 * its token is held in _consuming until consumeAsync answers, so onConsumeResponse can report the
 * same index. Every result goes through the GooglePurchaseCallback passed in, and indexes follow
 * the order of the pids array.
 */
package com.evvolia.googleinapp;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Play Billing for the consumable products in pids: connects on creation, reports the prices,
 * runs the purchase flow and consumes each bought product, reporting it by its index in pids.
 */
public class GoogleInapp implements PurchasesUpdatedListener, ConsumeResponseListener {
	private final String TAG = "GoogleInapp";

	private final Activity _activity;
	private final List<String> _pids;
	private final GooglePurchaseCallback _callback;
	private final BillingClient _billingClient;

	/**
	 * Product details keyed by product id; written only by a successful price query and read by
	 * purchase().
	 */
	private final Map<String, SkuDetails> _skuDetails = new HashMap<>();
	// purchase token -> index in pids, until the purchase is consumed
	private final Map<String, Integer> _consuming = new HashMap<>();

	/**
	 * gameId and gameType are not read here; the order of pids fixes the index used in every
	 * callback.
	 */
	public GoogleInapp(Activity activity, String gameId, String gameType, String[] pids, GooglePurchaseCallback callback) {
		_activity = activity;
		_pids = Arrays.asList(pids);
		_callback = callback;

		// Registering this object as the listener sends every purchase result, including cancels
		// and errors, to onPurchasesUpdated.
		_billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
		_billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				// Prices are asked for only after an OK setup; after a failed setup _skuDetails
				// stays empty and every purchase() call logs and returns.
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					queryPrices();
				} else {
					Log.w(TAG, "billing setup failed : " + billingResult.getResponseCode());
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				// Only logged; this class makes no attempt to reconnect.
				Log.w(TAG, "billing service disconnected");
			}
		});
	}

	private void queryPrices() {
		SkuDetailsParams params = SkuDetailsParams.newBuilder()
				.setSkusList(_pids).setType(BillingClient.SkuType.INAPP).build();
		_billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
			@Override
			public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
				// A failed or empty query sends no price callback at all, so the game never hears
				// inappPriceInfo.
				if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {
					return;
				}
				for (SkuDetails details : list) {
					_skuDetails.put(details.getSku(), details);
				}
				// The store lists products in its own order; the game expects pids order.
				StringBuilder prices = new StringBuilder();
				// Example: for pids [a, b, c] where the store knows only c and a, this builds
				// "priceA||priceC", with an empty slot for b.
				for (int i = 0; i < _pids.size(); i++) {
					if (i > 0) prices.append('|');
					SkuDetails details = _skuDetails.get(_pids.get(i));
					prices.append(details == null ? "" : details.getPrice());
				}
				_callback.inappPriceInfo(prices.toString());
			}
		});
	}

	/** Starts the purchase flow for pids[index]; nothing happens before its price is known. */
	public void purchase(int index) {
		// An index outside pids makes List.get throw IndexOutOfBoundsException before the null
		// check.
		SkuDetails details = _skuDetails.get(_pids.get(index));
		if (details == null) {
			Log.w(TAG, "no product details for " + _pids.get(index));
			return;
		}
		_billingClient.launchBillingFlow(_activity, BillingFlowParams.newBuilder().setSkuDetails(details).build());
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		// Cancels and errors are only logged; the game gets no callback for them.
		if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
			Log.i(TAG, "purchase not made : " + billingResult.getResponseCode());
			return;
		}
		for (Purchase purchase : purchases) {
			// Only the first product id of each purchase is matched; ids not in pids are skipped
			// without being consumed.
			int index = _pids.indexOf(purchase.getSkus().get(0));
			if (index < 0) continue;
			// Reported before consumption; purchaseConsumed follows only if the consume succeeds.
			_callback.purchaseFinished(index);
			// The token is stored before consumeAsync so the response can find its index even if
			// it arrives quickly.
			_consuming.put(purchase.getPurchaseToken(), index);
			_billingClient.consumeAsync(ConsumeParams.newBuilder()
					.setPurchaseToken(purchase.getPurchaseToken()).build(), this);
		}
	}

	@Override
	public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
		// A failed consume leaves the purchase owned and waiting.
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			// remove() makes a repeated response for the same token, or one for an unknown token,
			// report nothing.
			Integer index = _consuming.remove(purchaseToken);
			if (index != null) {
				_callback.purchaseConsumed(index);
			}
		} else {
			// The token stays in _consuming, so a later OK response for it can still report the
			// index.
			Log.w(TAG, "consume failed : " + billingResult.getResponseCode());
		}
	}

	/** The billing library delivers purchase results through onPurchasesUpdated, not here. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Logs the request and result codes and nothing more.
		Log.d(TAG, "activity result " + requestCode + " : " + resultCode);
	}

	public void onDestroy() {
		// Meant for the activity's destroy; nothing in this class connects the client again
		// afterwards.
		_billingClient.endConnection();
	}
}
