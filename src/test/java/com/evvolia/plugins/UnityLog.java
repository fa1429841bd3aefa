package com.evvolia.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Unity's side in the tests: what the engine received, and the screens that came back with a result. */
final class UnityLog {
	/** Everything sent to Unity so far, as "object.method(text)". */
	static List<String> messages() {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) messages.add(item.msg);
		return messages;
	}

	/** Unity's call, then the main thread's turn that handles it. */
	static void send(Runnable unity) {
		unity.run();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int count(String message) {
		int n = 0;
		for (String m : messages()) if (m.equals(message)) n++;
		return n;
	}

	/** Waits up to five seconds for a message starting with prefix, running the main thread meanwhile. */
	static List<String> waitFor(String prefix, int times) throws InterruptedException {
		return waitFor(prefix, times, true);
	}

	/** The same, with the main thread held when mainRuns is false, so what is posted to it waits. */
	static List<String> waitFor(String prefix, int times, boolean mainRuns) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			if (mainRuns) shadowOf(Looper.getMainLooper()).idle();
			List<String> found = new ArrayList<>();
			for (String m : messages()) if (m.startsWith(prefix)) found.add(m);
			if (found.size() >= times) return found;
			Thread.sleep(50);
		}
		throw new AssertionError("no " + times + " x " + prefix + " in " + messages());
	}

	/** The next screen started for a result, which must have the given action. */
	static Intent nextScreen(Activity activity, String action) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		if (!action.equals(intent.getAction())) throw new AssertionError(intent.getAction());
		return intent;
	}

	/** Picks an account on the sign-in screen. */
	static void signIn(CustomActivity activity, int signinType, String account) {
		activity._gpgs.signIn(signinType, null);
		Intent picker = nextScreen(activity, "com.google.android.gms.auth.GOOGLE_SIGN_IN");
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("authAccount", account));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
