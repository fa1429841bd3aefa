/*
 * Runs a two-player Google Play Games real-time match: it creates or joins a room (quick match,
 * invite picker, invitation inbox or launch invitation), shows the waiting room, then swaps a
 * handshake message before handing play to the listener. Every message starts with a type byte:
 * SYNCHRO carries four random tie-break bytes plus the caller's data, PING only proves liveness,
 * and anything else is game data. A workThread ticks every 100 ms: during map select it starts the
 * game once both handshake halves are done, and in game it counts silence and sends heartbeats.
 * Room callbacks, the worker thread and the UI thread all share the flag fields below. onConnect
 * must run first because it creates the clients, and the host activity must forward its results to
 * onActivityResult.
 */
package com.evvolia.plugins;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesCallbackStatusCodes;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.InvitationsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.realtime.OnRealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateCallback;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Holds at most one room session at a time; a new create or join overwrites the room ID and
 * config.
 */
public class GPGSMultiplay {
	private final String TAG = "GPGSMultiplay";

	GooglePlayService		_gpgs = null;
	Activity				_activity = null;
	GPGSMultiListener		_gpgsmListener = null;
	ProgressDialog			_waitDialog = null;

	private RealTimeMultiplayerClient   _realtimeMultiplayerClient = null;
	private InvitationsClient			_invitationsClient = null;
	private RoomConfig					_roomConfig = null;

	/**
	 * Request codes that let onActivityResult tell the waiting room, opponent picker and
	 * invitation inbox apart.
	 */
	private final int RC_WAITROOM       = 90006;
	private final int RC_INVITE         = 90007;
	private final int RC_INVITE_INBOX   = 90008;

	// application's own player ID
	private String _myPlayerId = null;
	/**
	 * Set by room callbacks and cleared only when leftGame's leave request completes.
	 */
	private String _roomID = null;
	/**
	 * Filled in onConnectedToRoom; until then sendData sends nothing.
	 */
	private List<String> _participantIDs = null;
	/**
	 * Looked up from _myPlayerId, which onConnect fills asynchronously, and used by sendData to
	 * skip ourselves.
	 */
	private String _myParticipantId = null;
	private String _inviteID = null;

	/**
	 * Four random bytes, each 0 to 126, created anew on every handshake send and compared in order
	 * with the peer's four bytes to pick a side.
	 */
	private byte[] _myUserLevel = new byte[4];
	private byte[] _enemyUserLevel = new byte[4];

	/**
	 * _myData is the caller's payload placed after the 5-byte handshake header; _enemyData holds
	 * the peer's whole SYNCHRO message until checkGameStart strips the header.
	 */
	private byte[] _myData = null;
	private byte[] _enemyData = null;

	/**
	 * True from a decided handshake until the peer leaves or disconnects; while true a decline
	 * does not leave the room and new invitations only show a toast.
	 */
	boolean _playing = false;

	/**
	 * Both halves of the handshake must be set before the worker thread calls checkGameStart.
	 */
	boolean _isSendInfo = false;
	boolean _isReceivedInfo = false;

	/**
	 * Worker thread modes; any value other than these two makes the thread stop itself.
	 */
	final int THREAD_NONE = 0;
	final int THREAD_MAPSELECT = 1;
	final int THREAD_INGAME = 2;

	/**
	 * Stops the current worker loop; each room create or join starts a fresh thread after clearing
	 * it.
	 */
	boolean _threadEnd = false;
	public int _threadType = THREAD_NONE;

	/**
	 * Counts 100 ms ticks without any incoming message while in game; every received message
	 * resets it.
	 */
	int _pingTimer = 0;

	/**
	 * Keeps the last decided handshake so StartGameWithCache can replay gameStart once.
	 */
	private boolean _hasMultiInfo = false;
	private int		_result = 0;

	/**
	 * Type byte written at index 0 of every outgoing message.
	 */
	private byte SYNCHRO = 0;
	private byte PING = 1;
	private byte DATA = 2;

	public enum TOAST_TYPE {
		USER_CANCEL,
		EXIT_WAITING_ROOM,
		ROOM_CREATE_FAIL,
		ROOM_CONNECT_FAIL,
		CONNECTED,
		DISCONNECTED,
		ENEMY_LEFT_ROOM,
		INVITED_FRIEND,
		WAIT_RESPONSE,
	}

	/**
	 * Polls the shared mode fields instead of waiting on events, so callbacks change its behaviour
	 * only by writing _threadType and _threadEnd.
	 */
	class workThread extends Thread {
		private int pingSendTimer = 0;

		@Override
		public void run() {
			while(!_threadEnd) {
				try {
					Thread.sleep(100);

					// During map select the silence counter stays at zero, so no disconnect time
					// is reported before play.
					if(_threadType == THREAD_MAPSELECT){
						// ping check
						_pingTimer = 0;
						if(_isReceivedInfo && _isSendInfo)
							checkGameStart();
					}else if(_threadType == THREAD_INGAME) {
						_pingTimer++;

						// Reports whole seconds of silence, e.g. 25 ticks without a message gives
						// 2.
						_gpgsmListener.pingDisconnectTime(_pingTimer/10);
						pingSendTimer++;

						// Ten ticks make about one second, so a heartbeat goes out about once a
						// second to keep the peer's counter low.
						if(pingSendTimer >= 10) {
							pingSendTimer = 0;
							sendPing(); //하트비트
						}
					}else{
						// THREAD_NONE, or any unknown mode, ends the loop.
						_threadType = THREAD_NONE;
						_threadEnd = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception from the sleep or the listener ends the loop the same way.
					_threadType = THREAD_NONE;
					_threadEnd = true;
				}
			}
		}
	}

	// Callback for when a room is created or someone joins
	private RoomUpdateCallback _roomUpdateCallback = new RoomUpdateCallback() {
		@Override
		public void onRoomCreated(int statusCode, @Nullable Room room) {
			// On failure the touch lock is released and the wait dialog closed, and no worker
			// thread is started.
			if(statusCode != GamesCallbackStatusCodes.OK) {
				_gpgsmListener.touchRestore();
				_gpgsmListener.showToast(TOAST_TYPE.ROOM_CREATE_FAIL);
				log("roomCreate fail : " + statusCode);
				DismissWaitDialog();	// when cancel show dialog
				return;
			}

			// store room id
			_roomID = room.getRoomId();

			// show waiting room
			log("room create success");

			// Clears the handshake flags and peer data first, so the new thread cannot act on a
			// previous match.
			resetData();
			_threadEnd = false;
			_threadType = THREAD_MAPSELECT;
			workThread thread = new workThread();
			thread.start();

			_realtimeMultiplayerClient.getWaitingRoomIntent(room, 0).addOnSuccessListener(new OnSuccessListener<Intent>() {
				@Override
				public void onSuccess(Intent intent) {
					log("start waiting room");
					_activity.startActivityForResult(intent, RC_WAITROOM);
				}
			});

			// close wating dialog
			DismissWaitDialog();

			// Only when the caller already gave its data does a cancelable dialog cover the
			// handshake wait; cancelling it leaves the room unless the match has begun.
			if(_myData != null) {
				showWaitDialogCancelable();
			}
		}

		@Override
		public void onJoinedRoom(int statusCode, @Nullable Room room) {
			// Unlike onRoomCreated, a failed join only closes the wait dialog, with no toast or
			// touch restore.
			if(statusCode != GamesCallbackStatusCodes.OK) {
				log("room join fail");
				DismissWaitDialog();
				return;
			}

			// reset data
			resetData();

			// save room id
			_roomID = room.getRoomId();

			// start workThread
			_threadEnd = false;
			_threadType = THREAD_MAPSELECT;
			workThread thread = new workThread();
			thread.start();

			// show waiting room
			_realtimeMultiplayerClient.getWaitingRoomIntent(room, 0).addOnSuccessListener(new OnSuccessListener<Intent>() {
				@Override
				public void onSuccess(Intent intent) {
					log("start waiting room");
					_activity.startActivityForResult(intent, RC_WAITROOM);
				}
			});

			// close wating dialog
			DismissWaitDialog();

			if(_myData != null) {
				showWaitDialogCancelable();
			}
		}

		@Override
		public void onLeftRoom(int statusCode, @NonNull String s) {
			// The worker stops whatever the status; the listener is told only when leaving
			// succeeded.
			_threadEnd = true;

			if(statusCode != GamesCallbackStatusCodes.OK) {
				log("room left fail : " + statusCode);
			} else {

				_gpgsmListener.showToast(TOAST_TYPE.DISCONNECTED);
				_gpgsmListener.onLeftRoom(statusCode, s);

				log("room left success");
				_playing = false;
			}
		}

		@Override
		public void onRoomConnected(int statusCode, @Nullable Room room) {
			// A failed connection stops the worker thread but does not leave the room.
			if(statusCode != GamesCallbackStatusCodes.OK) {
				_threadEnd = true;
				_gpgsmListener.showToast(TOAST_TYPE.ROOM_CONNECT_FAIL);
				log("room connect fail : " + statusCode);
				return;
			}

			_gpgsmListener.showToast(TOAST_TYPE.CONNECTED);
			log("room connect success");
		}
	};

	// Callback for when we get a message from someone
	private OnRealTimeMessageReceivedListener _onRealTimeMessageReceiveListener = new OnRealTimeMessageReceivedListener() {
		@Override
		public void onRealTimeMessageReceived(@NonNull RealTimeMessage realTimeMessage) {
			byte[] data = realTimeMessage.getMessageData();

			if(data == null || data.length == 0)
				return;

			// Any message, including game data, counts as liveness for the in-game counter.
			_pingTimer = 0;

			if(data[0] == SYNCHRO) {
				// A handshake needs the type byte plus four level bytes; shorter ones are dropped.
				if(data.length < 5)
					return;

				// The whole message is kept; checkGameStart later removes the 5-byte header.
				_enemyData = data;
				_enemyUserLevel[0] = _enemyData[1];
				_enemyUserLevel[1] = _enemyData[2];
				_enemyUserLevel[2] = _enemyData[3];
				_enemyUserLevel[3] = _enemyData[4];

				_isReceivedInfo = true;
			}
			else if(data[0] == PING) {
				// a ping only resets the timer
			} else {
				// Every type other than SYNCHRO and PING is passed on without its first byte, e.g.
				// [2, 7, 9] becomes [7, 9].
				byte[] realData = new byte[data.length-1];
				System.arraycopy(data, 1, realData, 0, realData.length);

				_gpgsmListener.onRealTimeReceieve(realData);
			}
		}
	};

	// Callback for when a room's status has changed
	private RoomStatusUpdateCallback _roomStatusUpdateCallback = new RoomStatusUpdateCallback() {
		@Override
		public void onRoomConnecting(@Nullable Room room) {
		}

		@Override
		public void onRoomAutoMatching(@Nullable Room room) {
		}

		@Override
		public void onPeerInvitedToRoom(@Nullable Room room, @NonNull List<String> list) {
		}

		@Override
		public void onPeerDeclined(@Nullable Room room, @NonNull List<String> list) {
			// A decline before the match started leaves the room.
			if(!_playing) {

		 		leftGame();

			}

			log("onPeerDeclined");
		}

		@Override
		public void onPeerJoined(@Nullable Room room, @NonNull List<String> list) {
			_gpgsmListener.onPeerJoined(room, list);
		}

		@Override
		public void onPeerLeft(@Nullable Room room, @NonNull List<String> list) {
			_threadEnd = true;
			_playing = false;

			_gpgsmListener.showToast(TOAST_TYPE.ENEMY_LEFT_ROOM);
			// Logs only the first ID in the list.
			log("enemy left : " + list.get(0));

			_gpgsmListener.onPeerLeft(room, list);
		}

		@Override
		public void onConnectedToRoom(@Nullable Room room) {
			// get room ID, participants and my ID:
			_roomID = room.getRoomId();
			_participantIDs = room.getParticipantIds();

			// Our participant ID is needed by sendData to avoid messaging ourselves.
			_myParticipantId = room.getParticipantId(_myPlayerId);
			for(int i=0; i<_participantIDs.size(); i++) {
				log("p id : " + _participantIDs.get(i));
			}
		}

		@Override
		public void onDisconnectedFromRoom(@Nullable Room room) {
			// Losing the room connection stops the worker and leaves the room.
			_threadEnd = true;
			_playing = false;

			log("disConnected From Room : " + room);
			leftGame();
		}

		@Override
		public void onPeersConnected(@Nullable Room room, @NonNull List<String> list) {
			log("peer connected");
		}

		@Override
		public void onPeersDisconnected(@Nullable Room room, @NonNull List<String> list) {
			_gpgsmListener.onPeersDisconnected(room, list);

			// _playing is forced false just before the check, so leftGame runs on every peer
			// disconnect.
			_playing = false;

			if(!_playing) {
	 			leftGame();
			}
		}

		@Override
		public void onP2PConnected(@NonNull String s) {
		}

		@Override
		public void onP2PDisconnected(@NonNull String s) {
		}
	};

	// Callback about invites
	private InvitationCallback _invitationCallback = new InvitationCallback() {
		@Override
		public void onInvitationReceived(@NonNull Invitation invitation) {
			// save received invitation ID
			_inviteID = invitation.getInvitationId();
			invitation.getInviter().getDisplayName();

			// During a match an invitation only shows a toast; otherwise the listener decides,
			// with the ID kept in _inviteID.
			if(_playing) {
				_gpgsmListener.showToast(TOAST_TYPE.INVITED_FRIEND);
			} else {
				_gpgsmListener.onInvitationReceived(invitation);
			}
		}

		@Override
		public void onInvitationRemoved(@NonNull String s) {
		}
	};

	/**
	 * Does not create any Games client; onConnect must be called before rooms or invitations are
	 * used.
	 */
	public GPGSMultiplay(Activity activity, GooglePlayService gpgs, GPGSMultiListener gpgsmListener) {
		_activity = activity;
		_gpgs = gpgs;
		_gpgsmListener = gpgsmListener;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the three result codes below are handled; any other waiting-room result is ignored.
		if(requestCode == RC_WAITROOM) {
			if (resultCode == Activity.RESULT_OK) {
				log("start game onActivityResult");

				// When _myData is null, sendMyInfo asks the listener for data instead of sending.
				sendMyInfo(_myData);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// Stops the worker and leaves the room before telling the user, then releases the
				// dialog and touch lock.
				_threadEnd = true;

				leftGame();

				_gpgsmListener.showToast(TOAST_TYPE.USER_CANCEL);
				log("leave room with back button");

				DismissWaitDialog();
				_gpgsmListener.touchRestore();
			} else if (resultCode == GamesActivityResultCodes.RESULT_LEFT_ROOM) {	// menu leave button
				_threadEnd = true;

				leftGame();

				_gpgsmListener.showToast(TOAST_TYPE.EXIT_WAITING_ROOM);

				_gpgsmListener.touchRestore();
				DismissWaitDialog();
			}
		}else if(requestCode == RC_INVITE_INBOX) {	// 초대할 메시지 수신함 창에서 돌아올 때. 초대 확인해서 방으로 Join시킨다.
			// A reconnect result signs out and then also takes the non-OK branch below.
			if(resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
				_gpgs.signOut();
			}

			if(resultCode != Activity.RESULT_OK) {
				_gpgsmListener.touchRestore();

			} else {
				// get the invitation from the intent
				Invitation invitation = data.getExtras().getParcelable(Multiplayer.EXTRA_INVITATION);
				// Joining with the chosen invitation ID; onJoinedRoom continues the flow.
				_roomConfig = makeBasicRoomConfigBuilder().setInvitationIdToAccept(invitation.getInvitationId()).build();
				_realtimeMultiplayerClient.join(_roomConfig);

				// show waiting dialog
				showWaitDialog();
			}
		} else if(requestCode == RC_INVITE) {	// when popup invitation list and user finish select
			if(resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
				_gpgs.signOut();
			}

			if(resultCode != Activity.RESULT_OK) {
				_gpgsmListener.touchRestore();

			} else {
				final ArrayList<String> invitees = data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);

				// get auto match max player parameter
				final int minAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
				final int maxAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);

				Bundle autoMatchCriteria = null;
				// Auto-match criteria are added only when at least one auto-matched player was
				// requested; the exclusive bitmask is 0.
				if(minAutoMatchPlayers > 0)
					autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers, maxAutoMatchPlayers, 0);

				// new room config
				final RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
				roomConfigBuilder.addPlayersToInvite(invitees);	// add invitees
				if(autoMatchCriteria != null)
					roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);

				// get the room config
				_roomConfig = roomConfigBuilder.build();

				// create the room based on this config:
				_realtimeMultiplayerClient.create(_roomConfig);

				// show waiting dialog
				showWaitDialog();
			}
		}
	}

	/**
	 * Called from the worker thread once both handshake halves exist. Example: my bytes [10, 2, x,
	 * x] against the peer's [10, 3, x, x] give 1, so gameStart gets true; the peer compares the
	 * same pair the other way round, gets -1 and receives false.
	 */
	private void checkGameStart() {
		int result = 0;
		// check my data with enemy data
		result = checkUserLevel();
		if(result > 0 || result < 0) {

			byte[] datas = _enemyData;
			_enemyData = new byte[_enemyData.length-5];
			// Drops type and level bytes, e.g. a 9-byte message leaves a 4-byte payload.
			System.arraycopy(datas, 5, _enemyData, 0, _enemyData.length);

			// set instance game isInGame mode;
			_playing = true;

			// start workThread
			_threadType = THREAD_INGAME;

			// Clearing both flags keeps the worker from deciding this handshake again.
			_isReceivedInfo = false;
			_isSendInfo = false;

			_hasMultiInfo = true;
			_result = result;

			_gpgsmListener.gameStart(_result > 0, _myData, _enemyData);

			// close wating dialog
			DismissWaitDialog();
		}
		else {
			// 다시 유저레벨 재 전송
			_isReceivedInfo = false;
			// On a tie both sides see the same equal bytes, so both resend with newly drawn random
			// bytes.
			_isSendInfo = false;
			sendMyInfo(_myData);
		}
	}

	/**
	 * Leaves _myUserLevel alone because sendMyInfo redraws it on every send.
	 */
	private void resetData() {
		_isSendInfo = false;
		_isReceivedInfo = false;
		_playing = false;
		_enemyData = null;
		for(int i=0; i<4; i++) {
			_enemyUserLevel[i] = 0;
		}
	}

	private void createUserLevel() {
		// make userLevel
		Random rnd = new Random();
		// nextInt(127) returns 0 to 126, so each cast byte stays non-negative and signed byte
		// comparison orders them as numbers.
		_myUserLevel[0] = (byte)rnd.nextInt(127);
		_myUserLevel[1] = (byte)rnd.nextInt(127);
		_myUserLevel[2] = (byte)rnd.nextInt(127);
		_myUserLevel[3] = (byte)rnd.nextInt(127);
	}

	// 1 when the enemy level is higher, -1 when mine is higher, 0 when equal
	private int checkUserLevel() {
		// Compares byte by byte and the first difference decides; -1 means mine is higher, 1 means
		// the enemy's.
		int res = 0;
		if(_myUserLevel[0] > _enemyUserLevel[0]) res =  -1;
		else if(_myUserLevel[0] < _enemyUserLevel[0]) res =  1;
		else if(_myUserLevel[1] > _enemyUserLevel[1]) res =  -1;
		else if(_myUserLevel[1] < _enemyUserLevel[1]) res =  1;
		else if(_myUserLevel[2] > _enemyUserLevel[2]) res =  -1;
		else if(_myUserLevel[2] < _enemyUserLevel[2]) res =  1;
		else if(_myUserLevel[3] > _enemyUserLevel[3]) res =  -1;
		else if(_myUserLevel[3] < _enemyUserLevel[3]) res =  1;
		return res;
	}

	/**
	 * Restarts the handshake in the current room with new data and tells the user a reply is
	 * awaited.
	 */
	public void rematch(byte[] mydata) {
		_myData = mydata;
		sendMyInfo(_myData);

		_gpgsmListener.showToast(TOAST_TYPE.WAIT_RESPONSE);
	}

	public void sendMyInfoWithPush(byte[] mydata) {
		_myData = mydata;

		sendMyInfo(_myData);
	}

	private void sendMyInfo(byte[] mydata)
	{
		// send game data to enemy
		if(mydata==null)
		{
			_gpgsmListener.needMyInfo();
		}
		else
		{
			createUserLevel();

			// Layout is [SYNCHRO, level0..level3, payload], so a 3-byte payload makes an 8-byte
			// message.
			byte[] data = new byte[mydata.length+5];
			data[0] = SYNCHRO;
			data[1] = _myUserLevel[0];
			data[2] = _myUserLevel[1];
			data[3] = _myUserLevel[2];
			data[4] = _myUserLevel[3];

			System.arraycopy(mydata, 0, data, 5, mydata.length);

			sendData(data);
			_isSendInfo = true;

			// start workThread
			_threadType = THREAD_MAPSELECT;
		}
	}

	public void startQuickGame(byte[] mydata) {
		_myData = mydata;

		showWaitDialog();

		// auto match parameter creation
		Bundle autoMatchParam = RoomConfig.createAutoMatchCriteria(1, 1, 0);	// 2인 매칭

		// new room config
		RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
		roomConfigBuilder.setAutoMatchCriteria(autoMatchParam);

		// new room config creation
		_roomConfig = roomConfigBuilder.build();

		// create the room based on this config:
		_realtimeMultiplayerClient.create(_roomConfig);
	}

	private RoomConfig.Builder makeBasicRoomConfigBuilder() {
		// Every room uses the same three callbacks, so create, join and invitation flows all end
		// in the same handlers.
		return RoomConfig.builder(_roomUpdateCallback)
				.setOnMessageReceivedListener(_onRealTimeMessageReceiveListener)
				.setRoomStatusUpdateCallback(_roomStatusUpdateCallback);
	}

	public void leftGame() {
		// Does nothing without a room, a config and a client.
		if(_roomID == null || _roomConfig == null || _realtimeMultiplayerClient == null)
			return;

		// leaving the room
		_realtimeMultiplayerClient.leave(_roomConfig, _roomID).addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(@NonNull Task<Void> task) {
				// Room state is cleared only when the leave task completes, whether it succeeded
				// or not.
				_roomConfig = null;
				_roomID = null;

				_threadType = THREAD_NONE;
				_threadEnd = true;
			}
		});
	}

	public void showInvite(byte[] mydata) {
		_myData = mydata;

		// The picker asks for exactly one opponent; the choice returns through onActivityResult
		// with RC_INVITE.
		_realtimeMultiplayerClient.getSelectOpponentsIntent(1, 1).addOnSuccessListener(new OnSuccessListener<Intent>() {
			@Override
			public void onSuccess(Intent intent) {
				_activity.startActivityForResult(intent, RC_INVITE);
			}
		});
	}

	public void showInviteInbox(byte[] mydata) {
		_myData = mydata;

		// The chosen invitation returns through onActivityResult with RC_INVITE_INBOX.
		_invitationsClient.getInvitationInboxIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
			@Override
			public void onSuccess(Intent intent) {
				_activity.startActivityForResult(intent, RC_INVITE_INBOX);
			}
		});
	}

	public void onConnect(GoogleSignInAccount googleSignInAccount) {
		// Creates the clients every other method uses, so this must run after sign-in and before
		// any room call.
		_realtimeMultiplayerClient = Games.getRealTimeMultiplayerClient(_activity, googleSignInAccount);
        _invitationsClient = Games.getInvitationsClient(_activity, googleSignInAccount);

        // get my player id
		PlayersClient playersClient = Games.getPlayersClient(_activity, googleSignInAccount);
		playersClient.getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>() {
			@Override
			public void onSuccess(Player player) {
				_myPlayerId = player.getPlayerId();
			}
		});

		_invitationsClient.registerInvitationCallback(_invitationCallback);

		// get invite message
		GamesClient gamesClient = Games.getGamesClient(_activity, googleSignInAccount);
		// When the app was launched from an invitation, the hint bundle carries it and the room is
		// joined at once.
		gamesClient.getActivationHint().addOnSuccessListener(new OnSuccessListener<Bundle>() {
			@Override
			public void onSuccess(Bundle hint) {
				if(hint == null)
					return;

				Invitation invitation = hint.getParcelable("invitation");
				if (invitation == null || invitation.getInvitationId() == null)
				{
					return;
				}

				_inviteID = invitation.getInvitationId();
				RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
				roomConfigBuilder.setInvitationIdToAccept(_inviteID);
				_roomConfig = roomConfigBuilder.build();
				_realtimeMultiplayerClient.join(_roomConfig);
			}
		});
	}

	private void sendData(byte[] data) {
		// Sends a reliable copy to each other participant; before onConnectedToRoom nothing is
		// sent.
		if(_participantIDs != null && _roomID != null) {
			for (String p : _participantIDs) {
				if (!p.equals(_myParticipantId)) {
					_realtimeMultiplayerClient.sendReliableMessage(data, _roomID, p, null);
				}
			}
		}
	}

	public void sendGameData(byte[] sendData) {
		// Prefixes the DATA byte, e.g. [5, 6] goes out as [2, 5, 6].
		byte[] data = new byte[sendData.length+1];
		data[0] = DATA;

		System.arraycopy(sendData, 0, data, 1, sendData.length);
		sendData(data);
	}

	public void sendPing() {
		// A single type byte; the receiver only resets its silence counter.
		byte[] data = {PING};
		sendData(data);
	}

	public void StartGameWithCache() {
		// Replays the cached start only once; the cache is then cleared.
		if(_hasMultiInfo) {
			_gpgsmListener.gameStart(_result > 0, _myData, _enemyData);
			_hasMultiInfo = false;
			_result = 0;
		}
	}

	private void showWaitDialog ()
	{
		// The null check runs on the caller's thread while the dialog itself is created on the UI
		// thread.
		if(_waitDialog == null) {
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_waitDialog = ProgressDialog.show(_activity, "", "please wait", true);
				}
			});
		}
	}

	private void showWaitDialogCancelable ()
	{
		if(_waitDialog == null) {
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_waitDialog = ProgressDialog.show(_activity, "", "please wait", true);
					_waitDialog.setCancelable(true);
					_waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling leaves the room only while the handshake is incomplete
							// and no match is running.
							if(!_isSendInfo || !_isReceivedInfo) {
								if(!_playing) {
									resetData();
									_threadEnd = true;
									leftGame();
								}
							}
						}
					});
				}
			});
		}
	}

	public void DismissWaitDialog () {
		if(_waitDialog != null) {
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// touchRestore runs only when a showing dialog was dismissed; the field is
					// cleared either way.
					if (_waitDialog != null && _waitDialog.isShowing()) {
						_waitDialog.dismiss();
						_gpgsmListener.touchRestore();
					}
					_waitDialog = null;
				}
			});
		}
	}

	private int byteArray2int(byte b[]) {
		// Reads four bytes as a big-endian int, e.g. {0, 0, 1, 2} gives 258.
		ByteBuffer buffer = ByteBuffer.allocate(Integer.SIZE / 8);
		buffer.order(ByteOrder.BIG_ENDIAN);
		buffer.put(b);
		buffer.flip();//need flip
		return buffer.getInt();
	}

	private byte[] int2byteArray(int i) {
		// Inverse of byteArray2int: 258 becomes {0, 0, 1, 2}.
		ByteBuffer buffer = ByteBuffer.allocate(Integer.SIZE / 8);
		buffer.order(ByteOrder.BIG_ENDIAN);
		buffer.putInt(i);
		return buffer.array();
	}

	private void toast(String message) {
		Toast.makeText(_activity, message, Toast.LENGTH_SHORT).show();
	}

	private void log(String s) {
		// Logging is silent unless CustomActivity.DEBUG is set.
		if (CustomActivity.DEBUG)
			Log.d(TAG, s);
	}
}
