/*
 * Robolectric tests of real-time matches, with each device an activity signed in to its own
 * account and both devices sharing one room. The helpers build and track devices, run the main
 * looper, and walk the invite, inbox and waiting-room screens. startsInTurn checks the start
 * handshake from both sides. The tests cover quick match, pings, cached starts, rematch and
 * leaving, a cancelled waiting room, invitations from the inbox, an invitation to a room that was
 * left, and a launch by invitation. After each test every device leaves and its thread is told to
 * end.
 */
package com.evvolia.plugins;

import static com.evvolia.plugins.UnityLog.count;
import static com.evvolia.plugins.UnityLog.messages;
import static com.evvolia.plugins.UnityLog.nextScreen;
import static com.evvolia.plugins.UnityLog.send;
import static com.evvolia.plugins.UnityLog.signIn;
import static com.evvolia.plugins.UnityLog.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Two devices, each an activity signed in with its own account, in one room of the service. */
@RunWith(RobolectricTestRunner.class)
public class GPGSMultiplayTest {
	/**
	 * Prefix of the READY_FOR_START message; the digit after it is the isFirst flag.
	 */
	private static final String READY = "Adapter.receiveInt(2|";
	private static final String DATA = "Adapter.receiveByteArray(";
	private static final String WAITING_ROOM = "com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM";
	/**
	 * Every device built in a test, so leave() can end each one.
	 */
	private final List<CustomActivity> devices = new ArrayList<>();

	/**
	 * Signs in with code 0 and records the device for cleanup.
	 */
	private CustomActivity device(String account, Intent launch) {
		CustomActivity device = Robolectric.buildActivity(CustomActivity.class, launch).setup().get();
		signIn(device, 0, account);
		devices.add(device);
		return device;
	}

	/**
	 * Builds the account for a name from an intent carrying it as authAccount, to reach that
	 * player's service clients directly.
	 */
	private static GoogleSignInAccount account(String name) {
		return Auth.GoogleSignInApi.getSignInResultFromIntent(new Intent().putExtra("authAccount", name)).getSignInAccount();
	}

	/**
	 * Runs all tasks queued on the main looper, which is how posted work reaches Unity in these
	 * tests.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Side a sends its data first and side b last, so b starts alone, while its own data still waits on the
	 * main thread for a. Each Unity side hears READY_FOR_START, then the other's data, and the flags are opposite.
	 */
	private static void startsInTurn(Runnable aReady, String aData, Runnable bReady, String bData) throws Exception {
		aReady.run();
		idle();
		bReady.run();
		waitFor(DATA + aData + ")", 1, false);
		waitFor(DATA + bData + ")", 1);
		List<String> starts = new ArrayList<>();
		for (String m : messages()) if (m.startsWith(READY) || m.startsWith(DATA)) starts.add(m);
		// Only the last four handshake messages belong to this start, so earlier starts in the
		// same test are skipped.
		starts = starts.subList(starts.size() - 4, starts.size());
		// Which side plays first is not fixed; for example, if the first message is READY with 1,
		// b gets 1 and a must get 0.
		String bFirst = starts.get(0).equals(READY + "1)") ? "1" : "0";
		String aFirst = bFirst.equals("1") ? "0" : "1";
		assertEquals(Arrays.asList(READY + bFirst + ")", DATA + aData + ")", READY + aFirst + ")", DATA + bData + ")"), starts);
	}

	/** The inviter picks the invitee; the inviter's waiting room opens. */
	private static Intent invite(CustomActivity from, String invitee) {
		// The data byte 1 is what the inviter's side later sends as its start data.
		from._gpgsMulti.showInvite(new byte[] {1});
		shadowOf(from).receiveResult(nextScreen(from, "com.google.android.gms.games.SELECT_OPPONENTS"), Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, new ArrayList<>(Arrays.asList(invitee))));
		return nextScreen(from, WAITING_ROOM);
	}

	/** The invitee picks the first invitation in the inbox. */
	private static void acceptFromInbox(CustomActivity device) {
		device._gpgsMulti.showInviteInbox(new byte[] {2});
		Intent inbox = nextScreen(device, "com.google.android.gms.games.SHOW_INVITATIONS");
		// The inbox screen lists the pending invitations, and the first one is the one just sent.
		Invitation invitation = inbox.<Invitation>getParcelableArrayListExtra("invitations").get(0);
		send(() -> shadowOf(device).receiveResult(inbox, Activity.RESULT_OK, new Intent().putExtra(Multiplayer.EXTRA_INVITATION, invitation)));
	}

	private static Runnable waitingRoomOk(CustomActivity device, Intent waitingRoom) {
		// Closing the waiting room with OK is what starts the handshake on that device.
		return () -> shadowOf(device).receiveResult(waitingRoom, Activity.RESULT_OK, null);
	}

	@Test
	public void quickMatchPlaysRematchesAndLeaves() throws Exception {
		CustomActivity amy = device("amy@example.com", new Intent());
		CustomActivity ben = device("ben@example.com", new Intent());
		// Both devices ask for a quick match with their own start data, and the service puts them
		// in the same room.
		amy._gpgsMulti.startQuickGame(new byte[] {1, 2});
		ben._gpgsMulti.startQuickGame(new byte[] {3});
		Intent amyRoom = nextScreen(amy, WAITING_ROOM);
		startsInTurn(waitingRoomOk(amy, amyRoom), "1|2", waitingRoomOk(ben, nextScreen(ben, WAITING_ROOM)), "3");

		// Game data loses its tag; a handshake message too short for a level is ignored.
		send(() -> amy._gpgsMulti.sendGameData(new byte[] {9, (byte) 200}));
		assertTrue(messages().contains("Adapter.receiveByteArray(9|200)"));
		// Sent straight through the service and not through GPGSMultiplay, with the room id from
		// the waiting-room intent and the peer id formed from the account.
		Games.getRealTimeMultiplayerClient(ben, account("ben@example.com"))
				.sendReliableMessage(new byte[] {0, 9}, amyRoom.getStringExtra("room"), "p_amy@example.com", null);
		idle();
		assertEquals(0, count(DATA + "9)"));
		// Each side reports the seconds since it last heard the other; pings keep them at 0.
		waitFor("Adapter.receiveInt(1|0)", 2);
		assertEquals(0, count("Adapter.receiveInt(1|2)"));

		// After two calls, three READY messages have been heard in all and the other side's data
		// twice, so the cached data is replayed once more.
		amy._gpgsMulti.StartGameWithCache();
		amy._gpgsMulti.StartGameWithCache();
		assertEquals(3, waitFor(READY, 3).size());
		assertEquals(2, count(DATA + "3)"));

		startsInTurn(() -> amy._gpgsMulti.rematch(new byte[] {4}), "4", () -> ben._gpgsMulti.rematch(new byte[] {5}), "5");

		// Leaving sends code 48 and code 17 once each.
		amy._gpgsMulti.leftGame();
		assertEquals(1, count("Adapter.receive(48)"));
		assertEquals(1, count("Adapter.receive(17)"));
	}

	@Test
	public void cancelledWaitingRoomLeavesTheRoom() {
		CustomActivity amy = device("amy4@example.com", new Intent());
		amy._gpgsMulti.startQuickGame(new byte[] {1});
		// Cancelling the waiting room leaves the room and shows the user-cancel toast through code
		// 61.
		send(() -> shadowOf(amy).receiveResult(nextScreen(amy, WAITING_ROOM), Activity.RESULT_CANCELED, null));
		assertEquals(1, count("Adapter.receive(48)"));
		assertEquals(1, count("Adapter.receiveInt(61|" + GPGSMultiplay.TOAST_TYPE.USER_CANCEL.ordinal() + ")"));
	}

	@Test
	public void invitationFromTheInbox() throws Exception {
		CustomActivity amy = device("amy2@example.com", new Intent());
		CustomActivity ben = device("ben2@example.com", new Intent());
		Intent amyRoom = invite(amy, "ben2@example.com");
		// The inviter's side reports its own account under code 18.
		assertTrue(messages().contains("Adapter.receiveString(18|amy2@example.com)"));

		acceptFromInbox(ben);
		startsInTurn(waitingRoomOk(amy, amyRoom), "1", waitingRoomOk(ben, nextScreen(ben, WAITING_ROOM)), "2");
	}

	@Test
	public void invitationToALeftRoomClosesTheWaitDialog() {
		CustomActivity amy = device("amy5@example.com", new Intent());
		CustomActivity ben = device("ben5@example.com", new Intent());
		invite(amy, "ben5@example.com");
		// The inviter leaves before the invitee accepts, so the invitee's wait dialog must be
		// closed.
		send(() -> amy._gpgsMulti.leftGame());
		acceptFromInbox(ben);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void launchByAnInvitationJoinsTheRoom() throws Exception {
		CustomActivity amy = device("amy3@example.com", new Intent());
		Intent amyRoom = invite(amy, "ben3@example.com");

		// The invitation's notification launches the game on the invitee's device.
		Invitation invitation = Games.getInvitationsClient(amy, account("ben3@example.com"))
				.getInvitationInboxIntent().getResult().<Invitation>getParcelableArrayListExtra("invitations").get(0);
		CustomActivity ben = device("ben3@example.com", new Intent().putExtra(Multiplayer.EXTRA_INVITATION, invitation));
		Intent benRoom = nextScreen(ben, WAITING_ROOM);

		// Launched without the game's data, the invitee's side asks Unity for it.
		startsInTurn(waitingRoomOk(amy, amyRoom), "1", () -> {
			shadowOf(ben).receiveResult(benRoom, Activity.RESULT_OK, null);
			// Code 41 asks Unity for the device's data, and sendMyInfoWithPush supplies the 7 that
			// the handshake expects.
			assertEquals(1, count("Adapter.receive(41)"));
			ben._gpgsMulti.sendMyInfoWithPush(new byte[] {7});
		}, "7");
	}

	@After
	public void leave() throws InterruptedException {
		for (CustomActivity device : devices) {
			device._gpgsMulti.leftGame();
			// Each device leaves its room and has its _threadEnd flag set; the sleep gives that
			// flag 300 ms to be seen before the next test.
			device._gpgsMulti._threadEnd = true;
		}
		Thread.sleep(300);
	}
}
