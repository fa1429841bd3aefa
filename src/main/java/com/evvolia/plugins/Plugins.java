/*
 * Serves Unity through one lazily created instance: it shows toasts and reports language, network
 * country and app version. Every call works through UnityPlayer.currentActivity.
 */
package com.evvolia.plugins;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public class Plugins {
    private static Plugins _instance = null;

    /**
     * Created on the first call and reused by every later call.
     */
    public static Plugins Instance() {
        if (_instance == null) {
            _instance = new Plugins();
        }
        return _instance;
    }

    public void ToastMessage(final String s) {
        Activity activity = UnityPlayer.currentActivity;
        // Toasts need the UI thread, so the toast is posted there rather than shown on the
        // caller's thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, s, Toast.LENGTH_LONG).show();
            }
        });
    }

    public String GetLanguageCode() {
        // A two-letter code such as "en" or "ko" passes through unchanged; only "zh" is rewritten
        // below.
        String lang = Locale.getDefault().getLanguage();
        //Chinese
        if (lang.equals("zh")) {
            // "zh_CN", "zh_SG" and the Hans script map to "zhs"; every other Chinese locale maps to "zht".
            if (Locale.getDefault().toString().matches("zh_(CN|SG)") || Locale.getDefault().getScript().equals("Hans")) {
                lang = "zhs";
            } else {
                lang = "zht";
            }
        }
        return lang;
    }


    public String GetNationalCode() {
        TelephonyManager tm = (TelephonyManager) UnityPlayer.currentActivity.getBaseContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Gives the country code of the current mobile network, which can be empty when no network
        // is registered.
        return tm.getNetworkCountryIso();
    }

    public String getVersionName() {
        String ver = "";
        try {
            ver = UnityPlayer.currentActivity.getPackageManager()
                    .getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Falls back to "1.0.0" when the lookup failed or returned no or an empty name.
        if (ver == null || ver.equals("")) {
            ver = "1.0.0";
        }

        return ver;
    }
}
