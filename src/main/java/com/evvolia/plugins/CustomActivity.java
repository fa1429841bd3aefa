/*
 * Bridges a Unity game to the Android side for Google Play Games, in-app billing, and store, share
 * and social pages. Events for Unity leave through the static SendMessage helpers. Each encodes a
 * MESSAGE ordinal and its payload as '|'-joined text for the "Adapter" object. Requests from
 * outside come in through the send overloads, which pack values into a Bundle under the KEY_*
 * names and queue them on sendHandler. SBHandler maps the number back to a MESSAGE and dispatches
 * on the handler's thread. onCreate must run first, since it builds the Play Games objects those
 * paths use; the billing object exists only after an INAPP_INIT request is handled.
 */
package com.evvolia.plugins;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.evvolia.googleinapp.GoogleInapp;
import com.evvolia.googleinapp.GooglePurchaseCallback;
import com.evvolia.util.MoreManager;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;

public class CustomActivity extends UnityPlayerActivity {
	/**
	 * Passed, together with pids and the billing callback, to the GoogleInapp constructor when
	 * INAPP_INIT is handled.
	 */
	public final String GAMEID = "1250";
	public final String GAMETYPE = "0";
	/**
	 * Product ids handed unchanged to GoogleInapp; INAPP_PURCHASE passes only an int to
	 * purchase().
	 */
	public final String[] pids = new String[]{
		"bowling_dia_3000", "bowling_dia_5000", "bowling_dia_10000"
		, "bowling_dia_30000" , "bowling_dia_50000", "bowling_dia_100000"
		, "bowling_conpack_10000", "bowling_conpack_30000", "bowling_conpack_50000"
	};

	/**
	 * Gates the private Log helper; while false, its calls produce no output.
	 */
	public static boolean DEBUG = false;
	/**
	 * Stays null until an INAPP_INIT message is handled, which is why INAPP_PURCHASE,
	 * onActivityResult and onDestroy each check it first.
	 */
	public GoogleInapp _inapp = null;
	public GooglePlayService _gpgs = null;
	public GPGSMultiplay _gpgsMulti = null;
	private MoreManager _moreManager = null;

	/**
	 * Bundle keys shared by the send overloads, which write them, and handleMessage, which reads
	 * all of them; a key the sender didn't set reads back as 0 or null.
	 */
	public final String KEY_INT_0 = "int0";
	public final String KEY_STRING_0 = "str0";
	public final String KEY_STRING_1 = "str1";
	public final String KEY_STRING_2 = "str2";
	public final String KEY_BYTE_ARRAY_0 = "bytearray0";

	/**
	 * Assigned in the constructor rather than onCreate, so the send overloads can queue messages
	 * as soon as the object exists.
	 */
	public final SBHandler sendHandler;

	/**
	 * Ordinals are the numbers exchanged with Unity in both directions, so inserting or reordering
	 * constants shifts every later number. END_OF_ENUM only bounds the lookup loop in
	 * handleMessage and is never matched itself.
	 */
	public enum MESSAGE {
		SYNCHRO, PING, READY_FOR_START,
		DATA, GIVEUP, REMATCH,
		GAMECLEAR, GAMEOVER, ENEMY_NATIONAL,
		ENEMY_WINCOUNT, ENEMY_LOSECOUNT, SOCIAL_MESSAGE,
		USE_ITEM, BALL_CHANGED, MULTIPLAY,
		TOUCH_RESTORE,REQUEST_MATCHINFO, ENEMY_LEFT,

		RECEIVED_INVITE,

		SIGNIN, SIGNIN_ACHI, SIGNIN_LEADER, 
		SIGNIN_MULTI, SIGNIN_INVITE, SIGNIN_INVITATION,
		SIGNOUT, SAVE_SAVEDGAME, LOAD_SAVEDGAME,
		NONE, SHOW_ACHIEVEMENTS, SHOW_LEADERBOARDS,
		SHOW_INVITE, SHOW_INVITATION, MOREGAMES_DEV,
		MOREGAMES_MORE, MOREGAMES_GAME, SHOW_FACEBOOK,
		REWARD, SHARE, SHOW_YOUTUBE, ENEMY_MISSING,
		SEND_MYINFO,	ACHI_UNLOCK,	ACHI_STEP,
		LEADER_UPLOAD, INAPP_INIT, INAPP_RESTORE, 
		INAPP_PURCHASE, LEFT_ROOM, ANALYTICS_SCREEN,
		ANALYTICS_BTN_EVENT, ENEMY_NAME, MY_NAME,
		SHOW_ADMOB_BANNER, HIDE_ADMOB_BANNER,
		SHOW_ADMOB_MIDDLE, HIDE_ADMOB_MIDDLE,
		SHOW_ADMOB_INTER, SHOW_ADMOB_REWARD,
		ADMOB_REWARD_RECEIVE, ADMOB_REWARD_READY,
		TOAST, END_OF_ENUM };

		/**
		 * purchaseFinished forwards nothing; Unity hears only consumed purchases and price info.
		 */
		private GooglePurchaseCallback _inappCallback = new GooglePurchaseCallback () {
			@Override
			public void purchaseFinished(int purchaseCount) {
			}
			@Override
			public void purchaseConsumed(int purchaseCount) {
				SendMessageInt(MESSAGE.INAPP_PURCHASE.ordinal(), purchaseCount);
			}
			@Override
			public void inappPriceInfo(String data) {
				// Price info returns under the same INAPP_INIT number that Unity sends to request
				// billing setup.
				SendMessageString(MESSAGE.INAPP_INIT.ordinal(),  data);
			}
		};

		/**
		 * Match events go to Unity's "Adapter" as MESSAGE ordinals; game data goes as receiveByteArray.
		 */
		private GPGSMultiListener _gpgsmListener = new GPGSMultiListener() {
			@Override
			public void touchRestore() {
				SendMessage(MESSAGE.TOUCH_RESTORE.ordinal());
			}
			@Override
			public void showToast(GPGSMultiplay.TOAST_TYPE type) {
				// Unity shows the toast in the player's language.
				SendMessageInt(MESSAGE.TOAST.ordinal(), type.ordinal());
			}
			@Override
			public void onLeftRoom(int statusCode, String roomId) {
				SendMessage(MESSAGE.LEFT_ROOM.ordinal());
			}
			@Override
			public void onRealTimeReceieve(byte[] data) {
				// The raw bytes reach Unity as '|'-separated unsigned values, in the encoding
				// built by SendMessageByteArray.
				SendMessageByteArray(data);
			}
			@Override
			public void onPeerJoined(Room room, List<String> participantIds) {
				Log("peer joined : " + participantIds);
			}
			@Override
			public void onPeerLeft(Room room, List<String> participantIds) {
				SendMessage(MESSAGE.ENEMY_LEFT.ordinal());
			}
			@Override
			public void onPeersDisconnected(Room room, List<String> participantIds) {
				SendMessage(MESSAGE.ENEMY_MISSING.ordinal());
			}
			@Override
			public void onInvitationReceived(Invitation invitation) {
				// Only the inviter's display name is passed on, not the invitation itself.
				SendMessageString(MESSAGE.RECEIVED_INVITE.ordinal(), invitation.getInviter().getDisplayName());
			}
			/**
			 * "2|1" tells Unity the game starts with this side first, then the enemy's data follows
			 * as receiveByteArray. A start from the cache has no enemy data left to send.
			 */
			@Override
			public void gameStart(boolean isFirst, byte[] myData, byte[] enemyData) {
				SendMessageInt(MESSAGE.READY_FOR_START.ordinal(), isFirst ? 1 : 0);
				if (enemyData != null) SendMessageByteArray(enemyData);
			}
			@Override
			public void needMyInfo() {
				SendMessage(MESSAGE.SEND_MYINFO.ordinal());
			}
			@Override
			public void pingDisconnectTime(int seconds) {
				// Forwards the seconds value as the int payload, for example "1|5" for PING with 5
				// seconds.
				SendMessageInt(MESSAGE.PING.ordinal(), seconds);
			}
		};

		/**
		 * Holds the activity only weakly, so queued messages don't keep it reachable. After it is
		 * collected, get() returns null, and the first field access throws into the catch at the
		 * end.
		 */
		public static class SBHandler extends Handler {
			private WeakReference<CustomActivity> _weakActivity = null;
			public SBHandler(CustomActivity act) {
				_weakActivity = new WeakReference<>(act);
			}
			@Override
			public void handleMessage(Message msg) {
				try{
					CustomActivity activity = _weakActivity.get();
					MESSAGE target = null;
					MESSAGE[] type = MESSAGE.values();
					// Acts as a bounds-checked values()[msg.what]. A what below 0 or at least
					// END_OF_ENUM's ordinal leaves target null.
					for(int i=0;i<MESSAGE.END_OF_ENUM.ordinal();++i) {
						if(msg.what == type[i].ordinal()) {
							target = type[i];
							break;
						}
					}
					// getData() supplies an empty Bundle when none was set. After send(message),
					// for example, intData0 is 0 and every string and the byte array are null.
					Bundle data = msg.getData();
					int intData0 = data.getInt(activity.KEY_INT_0);
					String strData0 = data.getString(activity.KEY_STRING_0);
					String strData1 = data.getString(activity.KEY_STRING_1);
					String strData2 = data.getString(activity.KEY_STRING_2);
					byte[] byteData = data.getByteArray(activity.KEY_BYTE_ARRAY_0);

					// A null target makes this switch throw NullPointerException, which the catch
					// prints. Constants without a case here are ignored.
					switch(target) {
					case SHOW_LEADERBOARDS:
						activity._gpgs.showLeaderboards();
						return;
					case SHOW_ACHIEVEMENTS:
						activity._gpgs.showAchievements();
						return;
					case LEADER_UPLOAD:
						// Expects the send(message, strData0, intData) overload: the id in
						// strData0 and the value in intData0.
						activity._gpgs.submitLeaderboard(strData0, intData0);
						return;
					case ACHI_UNLOCK:
						activity._gpgs.unlockAchievement(strData0);
						return;
					case ACHI_STEP:
						activity._gpgs.setStepsAchievement(strData0, intData0);
						return;
					case INAPP_INIT:
						// The billing object is created here on demand, not in onCreate, so
						// billing results and purchases are ignored until this runs.
						activity._inapp = new GoogleInapp(
							Objects.requireNonNull(activity), activity.GAMEID, activity.GAMETYPE
							, activity.pids, activity._inappCallback);
						return;
					case INAPP_PURCHASE:
						if(activity._inapp != null) {
							activity.Log("purchase : " + intData0);
							activity._inapp.purchase(intData0);
						} else {
							activity.Log("inapp is null");
						}
						return;

					case MOREGAMES_DEV:
						// 개발사 보여주기
						activity.startActivity(callShop.shopDeveloperSiteGoogle(activity));
						break;
					case MOREGAMES_MORE:
						// More 보여주기
						activity.startActivity(callShop.shopSearchGoogle("examplestudio"));
						break;
					case MOREGAMES_GAME:
						// 게임 보여주기
						activity.startActivity(callShop.shopProductGoogle(strData0));
						break;
					case SHOW_FACEBOOK:
						activity.startActivity(FacebookPage.openFacebookPage(true));
						break;
					case REWARD:
						Reward.checkReward(activity, strData0);						
						break;
					case SHARE:
						// The share text uses the app_name resource and a store address ending in
						// this app's package name.
						activity.startActivity(Share.showShareList(activity.getResources().getString(R.string.app_name), "https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
						break;
					case SHOW_YOUTUBE:
						YoutubePage.openYoutubePage(activity);
						break;
					case TOAST:
						// Goes through the static ShowToast, which uses Instance rather than the
						// activity held by this handler.
						ShowToast(strData0);
						break;
					}
				}
				catch(Exception e) {
					// Any exception, from a cleared activity, an unknown number or a failing call,
					// is printed and the message is dropped.
					e.printStackTrace();
				}
			};
		}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Instance backs the static ShowToast; before this line it is null.
		Instance = this;
		
		_moreManager = new MoreManager();
		_moreManager.init(Instance, "AOS_PACKAGE", "png", 1);

		_gpgs = new GooglePlayService(this);
		// Built after _gpgs because it takes that object as an argument.
		_gpgsMulti = new GPGSMultiplay(this, _gpgs, _gpgsmListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(_inapp != null) {
			_inapp.onActivityResult(requestCode, resultCode, data);
		}
		// Every activity result reaches both Play Games objects without any check here, so
		// onCreate must have built them.
		_gpgs.onActivityResult(requestCode, resultCode, data);
		_gpgsMulti.onActivityResult(requestCode, resultCode, data);
	}

	public static CustomActivity Instance = null;
	public CustomActivity() {
		// The no-argument Handler constructor binds to the looper of the thread constructing the
		// activity. Messages are handled there, whatever thread calls send.
		sendHandler = new SBHandler(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		_gpgs.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(_inapp != null) _inapp.onDestroy();
	}

	/**
	 * Each overload returns once the message is queued; its case in handleMessage runs later on
	 * the handler's thread.
	 */
	public void send(int message) {
		Message msg = new Message();
		msg.what = message;
		sendHandler.sendMessage(msg);
		// Only this overload logs, and it calls android.util.Log directly, so the output ignores
		// DEBUG.
		Log.i("CAct","send : " + message);
	}
	public void send(int message, int intData) {
		Message msg = new Message();
		msg.what = message;
		Bundle data = new Bundle();
		data.putInt(KEY_INT_0, intData);
		msg.setData(data);
		sendHandler.sendMessage(msg);
	}
	public void send(int message, String strData) {
		Message msg = new Message();
		msg.what = message;
		Bundle data = new Bundle();
		data.putString(KEY_STRING_0, strData);
		msg.setData(data);
		sendHandler.sendMessage(msg);
	}
	public void send(int message, String strData0, int intData) {
		Message msg = new Message();
		msg.what = message;
		Bundle data = new Bundle();
		data.putString(KEY_STRING_0, strData0);
		data.putInt(KEY_INT_0, intData);
		msg.setData(data);
		sendHandler.sendMessage(msg);
	}
	public void send(int message, byte[] byteData) {
		Message msg = new Message();
		msg.what = message;
		Bundle data = new Bundle();
		data.putByteArray(KEY_BYTE_ARRAY_0, byteData);
		msg.setData(data);
		sendHandler.sendMessage(msg);
	}
	public void send(int message, int intData, byte[] byteData) {
		Message msg = new Message();
		msg.what = message;
		Bundle data = new Bundle();
		data.putInt(KEY_INT_0, intData);
		data.putByteArray(KEY_BYTE_ARRAY_0, byteData);
		msg.setData(data);
		sendHandler.sendMessage(msg);
	}
	public void send(int message, String strData0, String strData1, String strData2) {
		Message msg = new Message();
		msg.what = message;
		Bundle data = new Bundle();
		data.putString(KEY_STRING_0, strData0);
		data.putString(KEY_STRING_1, strData1);
		data.putString(KEY_STRING_2, strData2);
		msg.setData(data);
		sendHandler.sendMessage(msg);
	}

	// Send message with data stuff
	public static void ShowToast(String message) {
		// Uses the static Instance, which onCreate sets.
		Toast.makeText(Instance, message, Toast.LENGTH_SHORT).show();
	}
	public static void SendMessage(int message) {
		// Sends just the ordinal as text, with no '|' payload.
		UnityPlayer.UnitySendMessage("Adapter", "receive", "" + message);
	}
	public static void SendMessageInt(int message, int intData) {
		// Sends "ordinal|value"; READY_FOR_START (ordinal 2) with 1 becomes "2|1".
		UnityPlayer.UnitySendMessage("Adapter", "receiveInt", "" + message + "|" + intData);
	}
	public static void SendMessageString(int message, String strData) {
		UnityPlayer.UnitySendMessage("Adapter", "receiveString", "" + message + "|" + strData);
	}
	public static void SendMessageByteArray(byte[] data) { 

		// Each byte is masked to 0..255 and joined with '|'. For example, {-1, 2} becomes "255|2",
		// and an empty array sends an empty string.
		StringBuilder tostr = new StringBuilder();

		for(int i = 0 ; i < data.length ;i++)
		{
			if(i>0)	tostr.append('|');
			tostr.append(data[i] & 0xFF);
		}
		UnityPlayer.UnitySendMessage("Adapter", "receiveByteArray", tostr.toString());
	}

	//callback function
	public static void callbackAchievement(String achiId) {
		// Reports an unlocked achievement id back to Unity under the same ACHI_UNLOCK number used
		// to request an unlock.
		SendMessageString(MESSAGE.ACHI_UNLOCK.ordinal(), achiId);
	}

	private void Log(String message) {
		if(CustomActivity.DEBUG) {
			android.util.Log.d("CustomActivity", message);
		}
	}

	/////////////////////////////////////////////////      MoreManager        //////////////////////////////////////////////////
	public void NativeMoreSet(String _os, String _imgext, String _country, String _aid, String _url, int _screen, int _pushstart){
		// Joins the seven arguments with '|' in parameter order and hands them to the Unity object
		// "MoreManager".
		UnityPlayer.UnitySendMessage("MoreManager", "NativeMoreSet", _os + "|" + _imgext + "|" + _country + "|" + _aid + "|" + _url + "|" + _screen + "|" +_pushstart);
	}
	public void NativeInstallPackage(String _package){
		UnityPlayer.UnitySendMessage("MoreManager", "NativeInstallPackage", _package);
	}

	/////////////////////////////////////////////////      CrossManager        //////////////////////////////////////////////////
	public void NativeCrossSet(String osName, String extName, String sizename, int kind, String aid, String url, int orient) 
	{
		// Like NativeMoreSet, but sends seven '|'-joined fields to the "CrossManager" object.
		UnityPlayer.UnitySendMessage("CrossManager", "NativeCrossSet", osName + "|" + extName + "|" + sizename + "|" + kind + "|" + aid + "|" + url + "|" + orient);
	}
}
