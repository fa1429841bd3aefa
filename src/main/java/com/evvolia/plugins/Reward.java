package com.evvolia.plugins;

import android.content.pm.PackageManager;

/**
 * A cross-promotion reward is due once the promoted game is installed; the game is then told
 * through NativeInstallPackage.
 */
public class Reward {
	public static void checkReward(CustomActivity activity, String packageName) {
		try {
			activity.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		activity.NativeInstallPackage(packageName);
	}
}
