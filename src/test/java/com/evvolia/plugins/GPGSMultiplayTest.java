package com.evvolia.plugins;

import static com.evvolia.plugins.UnityLog.count;
import static com.evvolia.plugins.UnityLog.messages;
import static com.evvolia.plugins.UnityLog.nextScreen;
import static com.evvolia.plugins.UnityLog.signIn;
import static com.evvolia.plugins.UnityLog.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Two devices, each an activity signed in with its own account, in one room of the service. */
@RunWith(RobolectricTestRunner.class)
public class GPGSMultiplayTest {
	private static final String START = "Adapter.receiveString(2|";
	private static final String WAITING_ROOM = "com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM";
	private final List<CustomActivity> devices = new ArrayList<>();

	private CustomActivity device(String account, Intent launch) {
		CustomActivity device = Robolectric.buildActivity(CustomActivity.class, launch).setup().get();
		signIn(device, 0, account);
		devices.add(device);
		return device;
	}

	private static void leaveWaitingRoom(CustomActivity device) {
		Intent waitingRoom = nextScreen(device, "com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM");
		shadowOf(device).receiveResult(waitingRoom, Activity.RESULT_OK, null);
	}

	/** Both sides hear the game start, with opposite first flags and the other's data. */
	private static void assertStarted(List<String> starts, String amyData, String benData) {
		Set<String> got = new HashSet<>(starts);
		Set<String> amyFirst = new HashSet<>(Arrays.asList(START + "1" + benData + ")", START + "0" + amyData + ")"));
		Set<String> benFirst = new HashSet<>(Arrays.asList(START + "1" + amyData + ")", START + "0" + benData + ")"));
		assertTrue(got.toString(), got.equals(amyFirst) || got.equals(benFirst));
	}

	@Test
	public void quickMatchPlaysRematchesAndLeaves() throws Exception {
		CustomActivity amy = device("amy@example.com", new Intent());
		CustomActivity ben = device("ben@example.com", new Intent());
		amy._gpgsMulti.startQuickGame(new byte[] {1, 2});
		ben._gpgsMulti.startQuickGame(new byte[] {3});
		Intent amyRoom = nextScreen(amy, WAITING_ROOM);
		Intent benRoom = nextScreen(ben, WAITING_ROOM);
		shadowOf(amy).receiveResult(amyRoom, Activity.RESULT_OK, null);
		shadowOf(ben).receiveResult(benRoom, Activity.RESULT_OK, null);
		assertStarted(waitFor(START, 2), "|1|2", "|3");

		amy._gpgsMulti.sendGameData(new byte[] {9, (byte) 200});
		assertTrue(messages().contains("Adapter.receiveByteArray(9|200)"));
		// Each side reports the seconds since it last heard the other; pings keep them at 0.
		waitFor("Adapter.receiveInt(1|0)", 2);
		assertEquals(0, count("Adapter.receiveInt(1|2)"));

		amy._gpgsMulti.StartGameWithCache();
		amy._gpgsMulti.StartGameWithCache();
		assertEquals(3, waitFor(START, 3).size());

		amy._gpgsMulti.rematch(new byte[] {4});
		ben._gpgsMulti.rematch(new byte[] {5});
		List<String> starts = waitFor(START, 5);
		assertStarted(starts.subList(3, 5), "|4", "|5");

		amy._gpgsMulti.leftGame();
		assertEquals(1, count("Adapter.receive(48)"));
		assertEquals(1, count("Adapter.receive(17)"));
	}

	@Test
	public void invitationFromTheInbox() throws Exception {
		CustomActivity amy = device("amy2@example.com", new Intent());
		CustomActivity ben = device("ben2@example.com", new Intent());
		amy._gpgsMulti.showInvite(new byte[] {1});
		Intent picker = nextScreen(amy, "com.google.android.gms.games.SELECT_OPPONENTS");
		shadowOf(amy).receiveResult(picker, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, new ArrayList<>(Arrays.asList("ben2@example.com"))));
		assertTrue(messages().contains("Adapter.receiveString(18|amy2@example.com)"));
		Intent amyRoom = nextScreen(amy, WAITING_ROOM);

		ben._gpgsMulti.showInviteInbox(new byte[] {2});
		Intent inbox = nextScreen(ben, "com.google.android.gms.games.SHOW_INVITATIONS");
		Invitation invitation = inbox.<Invitation>getParcelableArrayListExtra("invitations").get(0);
		shadowOf(ben).receiveResult(inbox, Activity.RESULT_OK, new Intent().putExtra(Multiplayer.EXTRA_INVITATION, invitation));
		Intent benRoom = nextScreen(ben, WAITING_ROOM);

		shadowOf(amy).receiveResult(amyRoom, Activity.RESULT_OK, null);
		shadowOf(ben).receiveResult(benRoom, Activity.RESULT_OK, null);
		assertStarted(waitFor(START, 2), "|1", "|2");
	}

	@Test
	public void launchByAnInvitationJoinsTheRoom() throws Exception {
		CustomActivity amy = device("amy3@example.com", new Intent());
		amy._gpgsMulti.showInvite(new byte[] {1});
		Intent picker = nextScreen(amy, "com.google.android.gms.games.SELECT_OPPONENTS");
		shadowOf(amy).receiveResult(picker, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, new ArrayList<>(Arrays.asList("ben3@example.com"))));
		Intent amyRoom = nextScreen(amy, WAITING_ROOM);

		// The invitation's notification launches the game on the invitee's device.
		Invitation invitation = Games.getInvitationsClient(amy, Auth.GoogleSignInApi.getSignInResultFromIntent(
				new Intent().putExtra("authAccount", "ben3@example.com")).getSignInAccount())
				.getInvitationInboxIntent().getResult().<Invitation>getParcelableArrayListExtra("invitations").get(0);
		CustomActivity ben = device("ben3@example.com", new Intent().putExtra(Multiplayer.EXTRA_INVITATION, invitation));
		Intent benRoom = nextScreen(ben, WAITING_ROOM);

		shadowOf(amy).receiveResult(amyRoom, Activity.RESULT_OK, null);
		shadowOf(ben).receiveResult(benRoom, Activity.RESULT_OK, null);
		// Launched without the game's data, the invitee's side asks Unity for it.
		waitFor("Adapter.receive(41)", 1);
		ben._gpgsMulti.sendMyInfoWithPush(new byte[] {7});
		assertStarted(waitFor(START, 2), "|1", "|7");
	}

	@After
	public void leave() throws InterruptedException {
		for (CustomActivity device : devices) {
			device._gpgsMulti.leftGame();
			device._gpgsMulti._threadEnd = true;
		}
		Thread.sleep(300);
	}
}
