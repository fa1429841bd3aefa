package com.evvolia.googleinapp;

/**
 * What GoogleInapp reports back; each int is the index of the product in the pids it was given.
 */
public interface GooglePurchaseCallback {
	void purchaseFinished(int purchaseCount);
	void purchaseConsumed(int purchaseCount);
	/** The prices of all products in pids order, joined by '|'. */
	void inappPriceInfo(String data);
}
