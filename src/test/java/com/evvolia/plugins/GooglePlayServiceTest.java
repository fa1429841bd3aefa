/*
 * Robolectric tests of the Play Games wrapper through the activity's message codes. They cover
 * sign-in and sign-out with a pending action, a cancelled sign-in, achievement unlocks and steps
 * online and offline, leaderboard scores and screens, and saved games across two devices. The
 * second device opens a stale copy so that a load and a save each meet a conflict.
 */
package com.evvolia.plugins;

import static com.evvolia.plugins.UnityLog.count;
import static com.evvolia.plugins.UnityLog.messages;
import static com.evvolia.plugins.UnityLog.nextScreen;
import static com.evvolia.plugins.UnityLog.send;
import static com.evvolia.plugins.UnityLog.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayServiceTest {
	private ActivityController<CustomActivity> controller;
	private CustomActivity activity;

	@Before
	public void start() {
		// Each test starts from a freshly set up activity with nobody signed in.
		controller = Robolectric.buildActivity(CustomActivity.class).setup();
		activity = controller.get();
	}

	@Test
	public void signInRunsThePendingActionAndResumeKeepsTheSession() {
		// Nobody is signed in when the activity first resumes.
		assertEquals(Arrays.asList("Adapter.receive(15)", "Adapter.receive(25)"), messages().subList(1, 3));

		// Signing in for the achievements action reports 15 and then 19, and then opens the
		// achievements screen that was waiting.
		signIn(activity, CustomActivity.MESSAGE.SIGNIN_ACHI.ordinal(), "ann@example.com");
		assertEquals(Arrays.asList("Adapter.receive(15)", "Adapter.receive(19)"), messages().subList(3, 5));
		nextScreen(activity, "com.google.android.gms.games.VIEW_ACHIEVEMENTS");

		// A pause and resume with a session already open neither repeats 19 nor starts another
		// screen.
		controller.pause().resume();
		assertEquals(1, count("Adapter.receive(19)"));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		// Sign-out reports 15 and 25, and code 29 then opens nothing.
		send(() -> activity._gpgs.signOut());
		assertEquals(Arrays.asList("Adapter.receive(15)", "Adapter.receive(25)"), messages().subList(5, 7));
		send(() -> activity.send(29));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void cancelledSignInSignsOut() {
		activity._gpgs.signIn(CustomActivity.MESSAGE.SIGNIN_LEADER.ordinal(), null);
		Intent picker = nextScreen(activity, "com.google.android.gms.auth.GOOGLE_SIGN_IN");
		// A cancelled account picker counts as a sign-out: 25 arrives a second time and the
		// leaderboard action is dropped.
		send(() -> shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, new Intent()));
		assertEquals(2, count("Adapter.receive(25)"));
		assertEquals(0, count("Adapter.receive(19)"));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void achievementsAndLeaderboardsReachTheService() {
		signIn(activity, 0, "bea@example.com");
		send(() -> activity.send(42, "ach_strike"));
		// Steps of 5 are reported under code 42 like an unlock; 0 steps never reaches the service,
		// as the missing extra shows.
		send(() -> activity.send(43, "ach_pins", 5));
		send(() -> activity.send(43, "ach_spare", 0));
		assertTrue(messages().contains("Adapter.receiveString(42|ach_strike)"));
		assertTrue(messages().contains("Adapter.receiveString(42|ach_pins)"));
		send(() -> activity.send(29));
		Intent achievements = nextScreen(activity, "com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		assertTrue(achievements.getBooleanExtra("ach_strike", false));
		// The fake service keeps unlocks and step counts as extras on the achievements intent.
		assertEquals(5, achievements.getIntExtra("steps:ach_pins", 0));
		assertTrue(!achievements.hasExtra("steps:ach_spare"));

		// Offline, the unlock and the steps fail, and the game is not told they were made.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		send(() -> activity.send(42, "ach_ten"));
		send(() -> activity.send(43, "ach_pins", 7));
		// Neither the offline unlock nor the offline steps are reported, and ach_pins keeps its
		// single earlier report.
		assertEquals(0, count("Adapter.receiveString(42|ach_ten)"));
		assertEquals(1, count("Adapter.receiveString(42|ach_pins)"));

		// Code 44 submits the score, which the leaderboards screen then carries under the board
		// id.
		send(() -> activity.send(44, "lb_score", 250));
		send(() -> activity.send(30));
		assertEquals(250, nextScreen(activity, "com.google.android.gms.games.VIEW_LEADERBOARDS").getLongExtra("lb_score", 0));
		// showLeaderboard opens the score screen for one board.
		activity._gpgs.showLeaderboard("lb_score");
		assertEquals("lb_score", nextScreen(activity, "com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
				.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
	}

	@Test
	public void savedGamesLoadSaveAndKeepTheNewestInAConflict() {
		signIn(activity, 0, "cal@example.com");
		GooglePlayService gpgs = activity._gpgs;
		// A save before any load is not stored; the load that follows reports an empty string
		// under code 27.
		send(() -> gpgs.saveSnapshot("before load"));
		send(() -> gpgs.loadFromSnapshot());
		assertTrue(messages().contains("Adapter.receiveString(27|)"));

		send(() -> gpgs.saveSnapshot("frame 3"));
		send(() -> gpgs.loadFromSnapshot());
		assertTrue(messages().contains("Adapter.receiveString(27|frame 3)"));

		// Another device of the same player commits over the copy it opened before this save.
		SnapshotsClient other = Games.getSnapshotsClient(activity, Auth.GoogleSignInApi
				.getSignInResultFromIntent(new Intent().putExtra("authAccount", "cal@example.com")).getSignInAccount());
		// The other device opens the copy before the save of frame 5, so its later commit of frame
		// 9 conflicts.
		Snapshot stale = other.open(gpgs.currentSaveName, true).getResult().getData();
		send(() -> gpgs.saveSnapshot("frame 5"));
		stale.getSnapshotContents().writeBytes("frame 9".getBytes());
		other.commitAndClose(stale, new SnapshotMetadataChange.Builder().build());

		// The load meets the conflict and returns frame 9, the copy committed last.
		send(() -> gpgs.loadFromSnapshot());
		assertTrue(messages().contains("Adapter.receiveString(27|frame 9)"));
		send(() -> gpgs.saveSnapshot("frame 10"));
		send(() -> gpgs.loadFromSnapshot());
		assertTrue(messages().contains("Adapter.receiveString(27|frame 10)"));

		// A save that meets a conflict writes into the newest copy.
		stale = other.open(gpgs.currentSaveName, true).getResult().getData();
		send(() -> gpgs.saveSnapshot("frame 11"));
		// The stale commit lands after the save of frame 11, so the save of frame 12 meets the
		// conflict and the load reads frame 12.
		other.commitAndClose(stale, new SnapshotMetadataChange.Builder().build());
		send(() -> gpgs.saveSnapshot("frame 12"));
		send(() -> gpgs.loadFromSnapshot());
		assertTrue(messages().contains("Adapter.receiveString(27|frame 12)"));
	}
}
