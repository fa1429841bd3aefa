package com.evvolia.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The example: Unity's part under Robolectric, not run by the test command. It launches CustomActivity,
 * replays the calls of -Dunity.calls, each a MESSAGE name and its arguments sent through the matching
 * send overload, and prints what Unity receives, each Intent the activity starts and each toast shown:
 *
 *     mvn test -Dtest=UnityCalls -Dunity.calls="INAPP_INIT;MOREGAMES_GAME com.example.game;TOAST hello"
 */
@RunWith(RobolectricTestRunner.class)
public class UnityCalls {
	@Test
	public void replay() {
		CustomActivity activity = Robolectric.buildActivity(CustomActivity.class).setup().get();
		int toasts = 0;
		for (String call : System.getProperty("unity.calls", "").split(";")) {
			String[] words = call.trim().split(" +");
			if (words[0].isEmpty()) continue;
			System.out.println("Unity calls " + call.trim());
			int code = CustomActivity.MESSAGE.valueOf(words[0]).ordinal();
			if (words.length == 1) {
				activity.send(code);
			} else if (words.length == 2 && words[1].matches("-?\\d+")) {
				activity.send(code, Integer.parseInt(words[1]));
			} else if (words.length == 2) {
				activity.send(code, words[1]);
			} else if (words.length == 3) {
				activity.send(code, words[1], Integer.parseInt(words[2]));
			} else {
				activity.send(code, words[1], words[2], words[3]);
			}
			shadowOf(Looper.getMainLooper()).idle();

			for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
				Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
				System.out.println("Intent " + started.getAction() + " " + started.toUri(0) + (inner == null ? "" : " of " + inner.toUri(0)));
			}
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("Toast " + ShadowToast.getTextOfLatestToast());
			}
		}
	}
}
