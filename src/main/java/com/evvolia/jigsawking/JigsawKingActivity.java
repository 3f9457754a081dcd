/*
 * Runs a native jigsaw game inside an Android activity and connects it to platform services:
 * static do... methods act on the shared mAct instance, either posting a code to MyHandler or
 * running on the UI thread, and those paths start pickers, purchases, sign-in, achievements and
 * two-player matches. Results go back to the native library through the static native setters,
 * with sign-in and match events sent as a 4-byte array whose first byte is a J_ code. Signing in
 * to Play Games builds the per-account clients and loads one snapshot, which holds a
 * comma-separated stats header followed by GAME_DATA_LEN raw bytes. Matches exchange short
 * reliable messages tagged by the P_ codes while workThread tracks the handshake state and pings
 * the peer. Purchases pass through IabHelper's inventory, purchase and consume listeners in that
 * order.
 */
package com.evvolia.jigsawking;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesCallbackStatusCodes;
import com.google.android.gms.games.GamesClientStatusCodes;
import com.google.android.gms.games.InvitationsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.OnRealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateCallback;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateCallback;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.utils.DisableGoogleJump;
import com.google.utils.XmApi;
import com.evvolia.google.IabHelper;
import com.evvolia.google.IabResult;
import com.evvolia.google.Inventory;
import com.evvolia.google.Purchase;
import com.evvolia.google.SkuDetails;
import com.evvolia.util.GdprManager;
import com.evvolia.util.MoreManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class JigsawKingActivity extends DisableGoogleJump {

	/**
	 * Game identifier passed to the IabHelper constructor and sent as the gameid field of the
	 * reward POST in doReward.
	 */
	public final String GAMEID = "1244";
	private static final String TAG = "JigsawKingActivity";
	/**
	 * Passed together with 1280 as the last two arguments of createBannerAd in onCreate.
	 */
	private final int LIMIT_ADSIZE = 130;

	/**
	 * Edge lengths in pixels of the square images ImageProc produces: the 660 pair for the puzzle
	 * picture sent to picPngData, the 100 pair for the thumbnail sent to thumPngData.
	 */
	public final short IMG_PIC_W = 660;
	public final short IMG_PIC_H = 660;
	public final short IMG_THUM_W = 100;
	public final short IMG_THUM_H = 100;

	/**
	 * What codes for MyHandler: each static entry point posts one and handleMessage dispatches on
	 * it on the main thread. All values, including the second group declared further down, are
	 * distinct.
	 */
	public static final int MSG_TITLE 				= 101;		
	public static final int MSG_GAMECALL 			= 102;		
	public static final int MSG_HOMEPAGE			= 103;		
	public static final int MSG_FACEBOOK_EVVOLIA 	= 104;		
	public static final int MSG_ETC_LINK 			= 105;		
	public static final int MSG_CHARGE 				= 130;		

	public static final int MSG_GAMESTART 		    = 115;	
	public static final int MSG_GAMEEND 		    = 116;	
	public static final int MSG_MOVE 		        = 117;	
	public static final int MSG_PING 		        = 118;	
	public static final int MSG_SELECTPLAYERS 		= 121;	
	public static final int MSG_INVITATIONINBOX     = 122;	
	public static final int MSG_CONTIMEOUT 		    = 123;	
	public static final int MSG_ACH_IMGLOAD 		= 124;	

	public static final int MSG_EXIT = 150;		

	/**
	 * Permission request codes matched in onRequestPermissionsResult; the RC_ codes below tag
	 * picker activities started for a result and are matched in onActivityResult.
	 */
	public static final int REQUEST_GALLERY 	= 90;		
	public static final int REQUEST_CAMERA 		= 91;		
	public static final int RC_GALLERY 			= 1000;		
	public static final int RC_CAMERA 			= 1001;		
	public static final int RC_PICVIEW 			= 1002;		

	/**
	 * Slot index for the next imported picture; -1 means no import is pending, and ImageProc
	 * returns at once until MSG_GALLERY or MSG_CAMERA stores a real index here.
	 */
	public int mIdx = -1;
	/**
	 * Number of device cameras read in onCreate; doCameraCall posts nothing when this is 0 or the
	 * count could not be read.
	 */
	public int mCamera = 0;			

	String mStrCountry = "";
	String mStrLang = "";

	/**
	 * Path under the app's internal files directory of the image ImageProc decodes after a gallery
	 * or camera result; if it could not be built it is empty, and doGalleryCall and doCameraCall
	 * then return early.
	 */
	public static String g_strImgName = "";
	public static String g_strImgTmp = "";

	private GoogleSignInClient mGoogleSignInClient = null;
	private GoogleSignInAccount mSignedInAccount = null;
	private AchievementsClient mAchievementsClient = null;
	private LeaderboardsClient mLeaderboardsClient = null;
	private RealTimeMultiplayerClient mRealTimeMultiplayerClient = null;
	private InvitationsClient mInvitationsClient = null;
	private SnapshotsClient mSnapshotsClient = null;

    /**
     * Only RC_SIGN_IN, RC_SELECT_PLAYERS, RC_INVITATION_INBOX and RC_WAITING_ROOM get their own
     * branch in onActivityResult; RC_UNUSED tags the leaderboard and achievement screens, whose
     * results are not examined, and RC_REQUEST is passed to launchPurchaseFlow.
     */
    private static final int RC_SIGN_IN = 9001;
	static final int RC_UNUSED = 8003;
	static final int RC_SELECT_PLAYERS = 8000;
	static final int RC_INVITATION_INBOX = 8001;
	static final int RC_WAITING_ROOM = 8002;
    static final int RC_REQUEST = 10001;

    /**
     * Shared instance that the static entry points and MyHandler's cases act on; assigned near the
     * end of onCreate, after the billing setup has started.
     */
    public static JigsawKingActivity mAct;
	public MoreManager moreManager;
	public GdprManager gdprManager;

	/**
	 * Unique name of the single snapshot that waitForClosedAndOpen opens when no metadata is
	 * given; every load and save call in this class passes null metadata.
	 */
	String mCurrentSaveName = "snapshotJigsaw";
	/**
	 * Set and cleared by mInvitationCallback as invitations arrive or are withdrawn.
	 */
	String mIncomingInvitationId = null;
	/**
	 * mMyId is this device's participant id, found in onConnectedToRoom, which broadcastMessage
	 * skips so nothing is sent to ourselves; mRoomId is non-null while a room exists and gates
	 * broadcastMessage and leaveRoom.
	 */
	String mMyId = null;
	String mRoomId = null;
	private String mPlayerId;
	/**
	 * Set by MSG_CONTIMEOUT so a room that is created after the native side gave up is left by
	 * showWaitingRoom instead of showing its waiting room; cleared on sign-in and when a quick
	 * game, player picker or invitation inbox starts.
	 */
	public boolean mConTimeout = false;
	/**
	 * Number of ping intervals with no incoming message; workThread raises it every MAX_PING ticks
	 * and every accepted peer message resets it to 0. Volatile because the worker thread and the
	 * message listener both write it.
	 */
	public volatile int mPingTimer = 0;
	/**
	 * Handshake flags: mbSendConfirm is set after our P_CONFIRM or P_START goes out and
	 * mbRecvConfirm when the peer's arrives; workThread waits for both and then clears them.
	 */
	public boolean mbSendConfirm = false;
	public boolean mbRecvConfirm = false;
	/**
	 * Byte length of P_CONFIRM and P_START messages: tag, 4-byte big-endian picture number, 2
	 * country bytes, and a trailing zero byte.
	 */
	public final int MESSAGE_LEN = 8;
	/**
	 * Random picture numbers from 0 to 109 chosen by each side; workThread turns the larger of the
	 * two into the shared selection index.
	 */
	public int mMySelectPic = 0;
	public int mOppSelectPic = 0;
	/**
	 * Peer's two network-country bytes from its P_CONFIRM, or '0','0' when the peer's country code
	 * was not two letters long.
	 */
	public byte[] mbyOppCountry = new byte[2];

	/**
	 * mbReq... flags and mbGameStart record a request made while signed out; onConnected runs and
	 * clears each one after sign-in, and onDisconnected clears them all. mbInvited and
	 * mbAccpetInvited mark rooms created by inviting players or joined by accepting an invitation.
	 */
	public boolean mbInvited = false;
	public boolean mbAccpetInvited = false;
	public boolean mbReqLeaderboard = false;
	public boolean mbReqAchievement = false;
	public boolean mbReqSelPlayer = false;
	public boolean mbReqInvitationBox = false;
	public boolean mbGameStart = false;

    /**
     * True once the waiting room closes with RESULT_OK; cleared before the picker or inbox screens
     * and when a leave completes.
     */
    public boolean mbOppJoined = false;
    /**
     * First byte of every peer message: confirm, start, move and ping.
     */
    public final byte P_CONFIRM = 'C';
    public final byte P_START = 'S';
    public final byte P_MOVE = 'M';
    public final byte P_PING = 'W';

    /**
     * First byte of the 4-byte arrays passed to setGooPlayMessage. J_GOO carries the sign-in state
     * in byte 1 (1 signed in, 0 not) and J_MOVE carries the peer's move byte; the other codes
     * carry only the code.
     */
    public final byte J_GOO = 'g';
    public final byte J_BACK = 'b';
    public final byte J_WAIT = 'w';
    public final byte J_MOVE = 'm';
    public final byte J_LEAVE = 'l';
    public final byte J_OTHER_L = 'o';
    public final byte J_DISCONNECT = 'd';
    public final byte J_ERROR = 'e';

	/**
	 * Stop flag for workThread, checked every 100 ms tick; set by the error, leave, disconnect and
	 * stop paths, and cleared only in onCreate and in showWaitingRoom just before a new worker
	 * starts.
	 */
	public volatile boolean mbThreadEnd = false;
	/**
	 * workThread states: INIT while the waiting room shows, GAME_CONFIRM after it closes and our
	 * info is sent, GAME_START after a start message is sent or received, GAME_ING once both sides
	 * have confirmed. Any other value ends the thread with J_ERROR.
	 */
	public final int THREAD_NONE = 0;
	public final int THREAD_INIT = 1;
	public final int THREAD_GAME_CONFIRM = 2;
	public final int THREAD_GAME_START = 3;
	public final int THREAD_GAME_ING = 4;

	/**
	 * Room members, refreshed from the Room on most room callbacks and set to null in onLeftRoom;
	 * broadcastMessage iterates it.
	 */
	ArrayList<Participant> mParticipants = null;

	public int mThreadType = THREAD_NONE;

	/**
	 * Size of the game-state block copied from the native side and saved after the snapshot's
	 * stats header; the result entry points ignore data of any other length.
	 */
	public  final int GAME_DATA_LEN = 1240;
	/**
	 * mWin counts multiplayer wins reported through doMultiPlayResult and is the multiplayer
	 * leaderboard score; mLose is only reset, saved and loaded in this class.
	 */
	public int mWin = 0;
	public int mLose = 0;
	public int mRuby = 0;
	public int mHint = 0;

	/**
	 * One flag per achievement already granted, saved in the snapshot header: 0 to 3 single-play
	 * star tiers 3/30/100/1000, 4 picture import, 5 photo unlock, 6 challenge, 7 to 10 multiplayer
	 * win tiers 3/10/100/1000.
	 */
	public  byte[] mCloudAchieve = new byte[11];
	public  byte[] mGameData = new byte[GAME_DATA_LEN];

	Admob mAdmob = null;

	/**
	 * Ad unit identifiers passed to Admob in onCreate, two for each of the banner, middle and
	 * interstitial formats.
	 */
	private final String AD_BANNER_ID = "YOUR_ADMOB_BANNER_ID";
	private final String AD_MIDDLE_ID = "YOUR_ADMOB_MIDDLE_ID";
	private final String AD_INTER_ID  = "YOUR_ADMOB_INTERSTITIAL_ID";
	private final String ADEX_BANNER_ID = "YOUR_ADEX_BANNER_ID";
	private final String ADEX_MIDDLE_ID = "YOUR_ADEX_MIDDLE_ID";
	private final String ADEX_INTER_ID  = "YOUR_ADEX_INTERSTITIAL_ID";

	/**
	 * Billing helper; set to null by MSG_EXIT after dispose, and every billing listener returns
	 * early when it is null.
	 */
	public IabHelper mHelper = null;
	/**
	 * Parallel to RUBY_NUM: consuming ITEM_CODE[i] credits RUBY_NUM[i] rubies, so ruby_120 gives
	 * 120 and package_1 gives 350. Both arrays must keep the same length and order.
	 */
	public final String[] ITEM_CODE = { "ruby_20", "ruby_50", "ruby_120", "ruby_400", "package_1" };
	public final short[] RUBY_NUM = {20, 50, 120, 400, 350};
	/**
	 * Cleared when billing setup or the inventory query fails; doCharge then posts nothing.
	 */
	public boolean mbChargeOk = true;

	/**
	 * Second group of handler codes; none collides with the group above.
	 */
	public static final int MSG_CAMERA 				= 107;	
	public static final int MSG_GALLERY 			= 106;	
	public static final int MSG_GOOLOGIN            = 110;	
	public static final int MSG_GOOLOGOUT           = 111;	
	public static final int MSG_LEADERBOARD         = 112;	
	public static final int MSG_ACHIEVEMENT         = 113;	
	public static final int MSG_QUICKSTART          = 114;	
	public static final int MSG_SINGLERESULT        = 120;	
	public static final int MSG_MULTIRESULT         = 119;	

	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there.
	 */
	public MyHandler mHandler = new MyHandler(this);	

	/**
	 * Main-thread dispatcher for the static entry points. It holds the activity weakly and skips
	 * the message once the activity is collected, but the cases act on the static mAct. Any
	 * exception inside a case is caught and dropped, so a null client or failed start does not
	 * crash the app.
	 */
	private static class MyHandler extends Handler {

		private final WeakReference<JigsawKingActivity> mActivity;  

		public MyHandler(JigsawKingActivity inst) {						
			mActivity = new WeakReference<JigsawKingActivity>(inst);
		}

		@Override
		public void handleMessage(Message msg)
		{
			JigsawKingActivity inst = mActivity.get();					
			if (inst != null) {
				try {
					switch(msg.what) {
						case MSG_CHARGE:
						{
							Bundle bundle = msg.getData();
							// idx indexes ITEM_CODE; the purchase result comes back through
							// onActivityResult under RC_REQUEST and continues in
							// mPurchaseFinishedListener.
							int idx = bundle.getInt("idx");

							if( mAct.mHelper != null ) {
								mAct.mHelper.launchPurchaseFlow(mAct, mAct.ITEM_CODE[idx], RC_REQUEST, mAct.mPurchaseFinishedListener);
							}
						}
						break;

						case MSG_HOMEPAGE:
							{
								Intent intent = callShop.shopHomepageGoogle(mAct);
								mAct.startActivity(intent);
							}
							break;
						case MSG_GAMECALL:
							{
								Bundle bundle = msg.getData();
								// The product package arrives in the bundle under the key data and
								// callShop turns it into a store intent.
								String pkg = bundle.getString("data");
								Intent intent = callShop.shopProductGoogle(pkg);
								mAct.startActivity(intent);
							}
							break;
						case MSG_GALLERY:
							{
								Bundle bundle = msg.getData();
								// Stored before the permission check so the slot survives the
								// permission round trip; ImageProc later reads it.
								mAct.mIdx = bundle.getInt("idx");
								// From API 23 storage reading needs a runtime grant. Without it
								// the case requests the grant, behind an explanation dialog when
								// the language is Korean, and returns; the picker then starts from
								// onRequestPermissionsResult only if the grant succeeds.
								if (Build.VERSION.SDK_INT >= 23) {
									if (mAct.mStrLang.equals("ko")) {
										if(ActivityCompat.checkSelfPermission(mAct, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
											new AlertDialog.Builder(mAct)
											.setTitle("필수적 접근 권한") 
											.setMessage("게임을 실행하는데 필요한 파일을 단말기에 저장하기 위해 이 권한이 필요합니다.[기기 사진, 미디어, 파일 엑세스] 권한에 저장소를 사용할 수 있는 권한이포함되어 있으며, 해당 권한이 없을 때 게임 이용에 필요한 정보를읽기/쓰기가 불가능하여 권한이 필요합니다.[조각그림맞추기의 왕]는 위에서 언급한 기능을 위해서만 이 권한을 사용합니다.")
											.setCancelable(true)  
											.setPositiveButton("확인", new DialogInterface.OnClickListener() { 
												public void onClick(DialogInterface dialog, int whichButton)
												{
													ActivityCompat.requestPermissions(mAct, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_GALLERY);
												}
											})
											.show();

											return;
										}
									} else {
										if(ActivityCompat.checkSelfPermission(mAct, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
											ActivityCompat.requestPermissions(mAct, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_GALLERY);
											return;
										}
									}
								}

								Intent intent = new Intent(mAct, GalleryPicView.class);
								mAct.startActivityForResult(intent, RC_GALLERY);
							}
							break;
						case MSG_CAMERA:
							{
								Bundle bundle = msg.getData();
								// Same flow as the gallery case but for the camera permission,
								// continuing in onRequestPermissionsResult under REQUEST_CAMERA.
								mAct.mIdx = bundle.getInt("idx");
								if (Build.VERSION.SDK_INT >= 23) {
									if (mAct.mStrLang.equals("ko")) {
										if(ActivityCompat.checkSelfPermission(mAct, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
											new AlertDialog.Builder(mAct)
											.setTitle("필수적 접근 권한") 
											.setMessage("카메라를 사용하기 위한 권한입니다. [조각그림맞추기의 왕]에서는 이 기능을 위해서만 이 권한을 사용합니다.")
											.setCancelable(true)  
											.setPositiveButton("확인", new DialogInterface.OnClickListener() { 
												public void onClick(DialogInterface dialog, int whichButton)
												{
													ActivityCompat.requestPermissions(mAct, new String[] {Manifest.permission.CAMERA}, REQUEST_CAMERA);
												}
											})
											.show();

											return;
										}
									} else {
										if(ActivityCompat.checkSelfPermission(mAct, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
											ActivityCompat.requestPermissions(mAct, new String[] {Manifest.permission.CAMERA}, REQUEST_CAMERA);
											return;
										}
									}
								}

								Intent intent = new Intent(mAct, CameraCapture.class);
								mAct.startActivityForResult(intent, RC_CAMERA);
							}
							break;
						case MSG_GOOLOGIN:
							// Clearing the timeout lets a match started by a pending request after
							// this sign-in show its waiting room.
							mAct.mConTimeout = false;
							mAct.singIn();
							break;
						case MSG_GOOLOGOUT:
							// Stops invitation callbacks before signing out; signOut's listener
							// then calls onDisconnected, which clears the clients and reports
							// J_GOO with 0.
							mAct.mInvitationsClient.unregisterInvitationCallback(mAct.mInvitationCallback);
							mAct.signOut();
						   	break;
						case MSG_LEADERBOARD:
							mAct.showLeaderboard();
						   	break;
						case MSG_ACHIEVEMENT:
							mAct.showAchievement();
						   	break;
						case MSG_QUICKSTART:
							mAct.startQuickGame();
						   	break;

						case MSG_GAMESTART:
							mAct.broadcastStart();
						   	break;
						case MSG_GAMEEND:
							mAct.leaveRoom();
						   	break;
						case MSG_MOVE:
						{
							// Two-byte move message: P_MOVE then arg1 cut to its low 8 bits, so
							// 300 is sent as 44; the receiver forwards that byte as byte 1 of a
							// J_MOVE array.
							byte[] temp = new byte[2];
							temp[0] = mAct.P_MOVE;
							temp[1] = (byte)msg.arg1;
							mAct.broadcastMessage(temp);
						}
						break;
						case MSG_PING:
							mAct.boardcastPing();
							break;
						case MSG_SELECTPLAYERS:
							mAct.onSelectPlayer();
						   	break;
						case MSG_INVITATIONINBOX:
							mAct.onInvitationInBox();
						   	break;
						case MSG_CONTIMEOUT:
							{
								// The native side stopped waiting for a match: mark the timeout so
								// showWaitingRoom leaves a room that arrives later, leave any room
								// already made, report J_ERROR, stop workThread and clear the
								// invitation flags.
								mAct.mConTimeout = true;
								if( mAct.mRoomId != null ) {
									mAct.leaveRoom();
								}

								byte[] tt = new byte[4];
								tt[0] = mAct.J_ERROR;
								JigsawKingActivity.setGooPlayMessage(tt);

								mAct.mbThreadEnd = true;
								mAct.mbInvited = false;
								mAct.mbAccpetInvited = false;
							}
							break;
						case MSG_ACH_IMGLOAD:
								// Needs a signed-in account; without one flag 4 stays 0, so a
								// later doAchievePicLoad posts again.
								if (mAct.isSignedIn()) {
								mAct.mAchievementsClient.unlock(mAct.getString(R.string.achievement_import_pic));
								mAct.mCloudAchieve[4] = 1;

									mAct.saveSnapshot(null);
								}
								break;
						case MSG_ETC_LINK:
						{
							// Opens the system share chooser with the app name as subject and this
							// package's store page as text.
							Intent share = new Intent(Intent.ACTION_SEND);
							share.setType("text/plain");
							share.putExtra(Intent.EXTRA_SUBJECT, mAct.getString(R.string.app_name));
							share.putExtra(Intent.EXTRA_TEXT, "\n\n" + "https://play.google.com/store/apps/details?id=" + mAct.getPackageName() + "\n");
							mAct.startActivity(Intent.createChooser(share, "Share via"));
						}
						break;
						case MSG_FACEBOOK_EVVOLIA:
						{
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example"));
							mAct.startActivity(intent);
						}
						break;
						case MSG_TITLE:

						break;
						case MSG_EXIT:
						{
							// Releases billing and ads; afterwards doCharge still posts while
							// mbChargeOk is true, but MSG_CHARGE skips the purchase because the
							// helper is null.
							if( mAct.mHelper != null ) mAct.mHelper.dispose();
							if( mAct.mAdmob != null ) mAct.mAdmob.destroy();

							mAct.mHelper = null;
							mAct.mAdmob = null;
						}
						break;
						default:
							break;
					}
				} catch (Exception e) {}
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Resets all session state before super.onCreate, then passes locale, country and version to
	 * native code and builds the sign-in client, ads, image paths, camera count and billing before
	 * publishing this as mAct.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		mSignedInAccount = null;
		mAchievementsClient = null;
		mLeaderboardsClient = null;
		mSnapshotsClient = null;
		mRealTimeMultiplayerClient = null;
		mInvitationsClient = null;
		mIncomingInvitationId = null;
		mbThreadEnd = false;
		mThreadType = THREAD_NONE;
		mbSendConfirm = false;
		mbRecvConfirm = false;
		mbInvited = false;
		mbAccpetInvited = false;
		mbReqLeaderboard = false;
		mbReqAchievement = false;
		mbReqSelPlayer = false;
		mbReqInvitationBox = false;
		mbGameStart = false;
		mMySelectPic = 0;
		mOppSelectPic = 0;
		mbOppJoined = false;
		mConTimeout = false;
		mWin = 0;
		mLose = 0;

		for( int i=0; i<mCloudAchieve.length; i++ )
			mCloudAchieve[0] = 0;

		try {
			// Language, network country, full locale string and version name go to native code; if
			// any step throws, country and language both become empty, so the Korean dialogs are
			// skipped and broadcastMyInfo sends '0','0' as country.
			mStrLang = Locale.getDefault().getLanguage();

			TelephonyManager tManager = (TelephonyManager)this.getSystemService(this.TELEPHONY_SERVICE);
			mStrCountry = tManager.getNetworkCountryIso();

			PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			setCountryLangVername(mStrCountry.getBytes(), Locale.getDefault().toString().getBytes(), info.versionName.getBytes());
		} catch( Exception e ) {
			mStrCountry = "";
			mStrLang = "";
		}

		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


		// Games sign-in plus the app-folder Drive scope that snapshot saves use.
		GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
				.requestScopes(Drive.SCOPE_APPFOLDER)  
				.build();
		mGoogleSignInClient = GoogleSignIn.getClient(this, signInOptions);        

		mAdmob = new Admob(this);
		mAdmob.createBannerAd(AdSize.SMART_BANNER, Gravity.CENTER_HORIZONTAL|Gravity.TOP , ADEX_BANNER_ID, AD_BANNER_ID, LIMIT_ADSIZE, 1280);
		mAdmob.createMiddleAd(AdSize.MEDIUM_RECTANGLE, Gravity.CENTER_HORIZONTAL|Gravity.TOP , ADEX_MIDDLE_ID, AD_MIDDLE_ID);
		mAdmob.createFullAd(ADEX_INTER_ID, AD_INTER_ID);

		try {
			// Fixed path in internal storage; an empty value disables both picker entry points.
			g_strImgName = getFilesDir().getPath() + "/MobiCapture.jpg";
			g_strImgTmp = getFilesDir().getPath() + "/MobiCapture1.jpg";
		} catch( Exception e ) {
			g_strImgName = "";
			g_strImgTmp = "";
		}

		try {
			// Zero cameras, or a failure while counting them, disables doCameraCall.
			mCamera = Camera.getNumberOfCameras();
		} catch( Exception e ) {
			mCamera = 0;
		}

		mbChargeOk = true;

		// Setup finishes asynchronously: on success it queries inventory and prices for every
		// ITEM_CODE product, and a failure at any step clears mbChargeOk.
		mHelper = new IabHelper(this, GAMEID, "0");    
		mHelper.enableDebugLogging( false );
		try	{
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result)
				{
					if( mHelper == null )
						return;

					if( !result.isSuccess() )
					{
						mbChargeOk = false;
						return;
					}

					try {
						List<String> mSkuList = new ArrayList<String>();
						for( int i=0; i<ITEM_CODE.length; i++ )
							mSkuList.add(ITEM_CODE[i]);

						mHelper.queryInventoryAsync(true, mSkuList, mGotInventoryListener);
					} catch( Exception e ) {
						mbChargeOk = false;
					}
				}
			});
		} catch( Exception e ) {
			mbChargeOk = false;
		}

		// Set after setup; the static entry points and the listeners reach the activity through
		// it.
		mAct = this;

		FirebaseAnalytics.getInstance(this); 

		moreManager = new MoreManager();
		moreManager.init(mAct, 
						 "AOS_PACKAGE", 
						 "webp", 
						 1, 
						 mStrCountry);

		gdprManager = new GdprManager();
		gdprManager.init(this);

		XmApi.onCreate(this);
	}

	/**
	 * Handles the startup inventory query. It consumes the first owned product found, at most one
	 * per query because of the break, which credits rubies through mConsumeFinishedListener. It
	 * then joins the formatted prices with '|' in ITEM_CODE order, e.g. p0|p1|p2|p3|p4, and passes
	 * them to setChargePrices; a product without details throws and the prices are not sent.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{
			int i = 0;
			if( mHelper == null )
			{
				mbChargeOk = false;	
				return;
			}

			if( result.isFailure() )
			{
				mbChargeOk = false;
				return;
			}

			for( i=0; i<ITEM_CODE.length; i++ )
			{
				if( inventory.hasPurchase(ITEM_CODE[i]) )
				{
					mHelper.consumeAsync(inventory.getPurchase(ITEM_CODE[i]), mConsumeFinishedListener);
					break;
				}
			}

			try {
				String strPrice = "";
				for( i=0; i<ITEM_CODE.length; i++ )
				{
					SkuDetails skuDetails = inventory.getSkuDetails(ITEM_CODE[i]);
					if( i == 0 )
						strPrice = skuDetails.getPrice();
					else
						strPrice += "|" + skuDetails.getPrice();
				}
				if( strPrice.length() > 0 )
					setChargePrices(strPrice.getBytes());
			} catch( Exception e ) {
			}
		}
	};

	/**
	 * Runs after a purchase returns through onActivityResult. A failed result shows an error
	 * dialog; a successful one is consumed at once when its SKU is in ITEM_CODE, so rubies are
	 * credited only after consumption and the product can be bought again.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			if( mHelper == null )
				return;

			if( result.isFailure() )
			{
				purError("Failed to purchase the item");
				return;
			}

			for( int i=0; i<ITEM_CODE.length; i++ )
			{
			if( purchase.getSku().equals(ITEM_CODE[i]) )
				{
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
					break;
				}
			}
		}
	};

	/**
	 * Credits rubies only on a successful consume: the SKU's index in ITEM_CODE selects the
	 * RUBY_NUM amount passed to setCharge, e.g. ruby_50 gives 50. A SKU not in ITEM_CODE credits
	 * nothing.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
		public void onConsumeFinished(Purchase purchase, IabResult result)
		{
			if( mHelper == null )
				return;

			if( result.isSuccess() )
			{
				for( int i=0; i<ITEM_CODE.length; i++ )
				{
					if( purchase.getSku().equals(ITEM_CODE[i]) )
					{
						setCharge(RUBY_NUM[i]);
						break;
					}
				}
			} else {
				purError("Failed to purchase the item");	
			}
		}
	};

	/**
	 * Shows msg in a dialog whose single OK button just closes it.
	 */
	public void purError(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setNeutralButton("OK", null);
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Tries a silent sign-in on every resume; onConnected rebuilds clients only when the returned
	 * account object differs by reference from the stored one.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mAdmob != null) mAdmob.resume();

		signInSilently();

		XmApi.onResume(this);
	}

	/**
	 * Unregisters the invitation callback while paused; registration happens only inside
	 * onConnected's account-change branch.
	 */
	@Override
	protected void onPause() {
		if (mAdmob != null) mAdmob.pause();
		if (mInvitationsClient != null) mInvitationsClient.unregisterInvitationCallback(mInvitationCallback);
		super.onPause();

		XmApi.onPause(this);
	}

	/**
	 * Stopping abandons any room: native code gets J_DISCONNECT, and the stop flag ends
	 * workThread's loop at its next tick.
	 */
	@Override
	protected void onStop() {
		if (mRoomId != null) {
			leaveRoom();
			byte[] tt = new byte[4];
			tt[0] = mAct.J_DISCONNECT;
			setGooPlayMessage(tt);
		}
		mbThreadEnd = true;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mbThreadEnd = true;
		super.onDestroy();

		XmApi.onDestroy(this);
	}

	/**
	 * Continues a gallery or camera request from MyHandler. One granted result starts the picker
	 * with the slot already in mIdx; one denied result shows a localized toast. Result arrays of
	 * any other length, such as an empty one from an interrupted request, do nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int req, 
						   		   		  	 @NonNull String[] permissions,
						   		   		  	 @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(req, permissions, grantResults);
		if (req == REQUEST_GALLERY) {
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent intent = new Intent(mAct, GalleryPicView.class);
				mAct.startActivityForResult(intent, RC_GALLERY);
			}
			else if (grantResults.length == 1 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				try {
					if (mStrLang.equals("ko"))
						doToastMessage("해당 기능을 사용하기 위해서는 퍼미션 권한을 허용해야 이용이 가능합니다.");
					else
						doToastMessage("You have to allow the permission for smooth game play.");
				} catch (Exception e) {
					doToastMessage("You have to allow the permission for smooth game play.");
				}
			}
		}
		else if (req == REQUEST_CAMERA) {
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent intent = new Intent(mAct, CameraCapture.class);
				mAct.startActivityForResult(intent, RC_CAMERA);
			}
			else if (grantResults.length == 1 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				try {
					if (mStrLang.equals("ko"))
						doToastMessage("해당 기능을 사용하기 위해서는 퍼미션 권한을 허용해야 이용이 가능합니다.");
					else
						doToastMessage("You have to allow the permission for smooth game play.");
				} catch (Exception e) {
					doToastMessage("You have to allow the permission for smooth game play.");
				}
			}
		}
	}

	/**
	 * Routes each returned screen: picker results feed ImageProc, sign-in results go to
	 * onConnected or onDisconnected, picker and inbox results create or join a room, and the
	 * waiting room result starts the handshake or backs out. The result is then offered to
	 * IabHelper, and the superclass sees it only when the helper is null or does not handle it.
	 */
	@Override
	protected void onActivityResult(int requestCode		, int resultCode, Intent intent) {

		if (resultCode == Activity.RESULT_OK && requestCode == RC_GALLERY) {
			ImageProc();
		}
		else if (resultCode == Activity.RESULT_OK && requestCode == RC_CAMERA) {

			ImageProc();
		}

		if (requestCode == RC_SIGN_IN) {
			// A failed sign-in clears all clients and pending requests through onDisconnected and
			// toasts the error message, or a generic text when the message is empty.
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
			try {
				GoogleSignInAccount account = task.getResult(ApiException.class);
				onConnected(account);
			} catch (ApiException apiException) {
				String message = apiException.getMessage();
				onDisconnected();
				if (message == null || message.isEmpty()) {
					message = "Error...";
				}
				doToastMessage(message);
			}
		} else if (requestCode == RC_SELECT_PLAYERS) {

			mbOppJoined = false;
			handleSelectPlayersResult(resultCode, intent);
		} else if (requestCode == RC_INVITATION_INBOX) {

			mbOppJoined = false;
			handleInvitationInboxResult(resultCode, intent);
		} else if (requestCode == RC_WAITING_ROOM) {

			// Everyone joined: switch workThread to the confirm state and send our picture number
			// and country; the thread then waits for the peer's P_CONFIRM.
			if (resultCode == Activity.RESULT_OK) {

				mbOppJoined =true;
				mThreadType = THREAD_GAME_CONFIRM;

				broadcastMyInfo();
			}
			else if (resultCode == Activity.RESULT_CANCELED) {

				// Back press or leaving in the waiting room: leave, clear the invitation flags,
				// stop workThread and report J_BACK.
				leaveRoom();
				mbInvited = false;
				mbAccpetInvited = false;
				mbThreadEnd = true;

				byte[] tt = new byte[4];
				tt[0] = J_BACK;
				setGooPlayMessage(tt);
			}
			else if (resultCode == GamesActivityResultCodes.RESULT_LEFT_ROOM) {

				leaveRoom();
				mbInvited = false;
				mbAccpetInvited = false;
				mbThreadEnd = true;

				byte[] tt = new byte[4];
				tt[0] = J_BACK;
				setGooPlayMessage(tt);
			}
		}

		if( mHelper == null ) {
			super.onActivityResult(requestCode, resultCode, intent);
			return;
		}

		if( !mHelper.handleActivityResult(requestCode, resultCode, intent) )
			super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Writes bitmap as a quality-100 JPEG to strFileName, creating the file if needed, and returns
	 * true only when compress, flush and close all ran without an IOException. The stream is
	 * closed once more afterwards so an exception before the first close still releases it.
	 */
	public static boolean saveBitmap(Bitmap bitmap,  String strFileName)
	{
		FileOutputStream fos = null;
		boolean bRet = false;

		try {
			File file = new File(strFileName);
			if( !file.exists() ) {
				file.createNewFile();
			}

			fos = new FileOutputStream(file);
			bitmap.compress(CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			bRet = true;
		} catch(IOException e)
		{
		}

		if( fos != null ) {
			try {
				fos.close();
			} catch (Exception e) {}
		}

		return bRet;
	}

	/**
	 * Decodes the image at g_strImgName for the slot in mIdx, then sends a 660 x 660 PNG to
	 * picPngData and a 100 x 100 PNG to thumPngData, reusing one byte stream. mIdx returns to -1
	 * in every case, so a second result without a new request is ignored; decode failures and
	 * out-of-memory errors are caught and the remaining steps are skipped.
	 */
	public void ImageProc()
	{
		ByteArrayOutputStream baos = null;
		try {
			if( mIdx == -1 ) return;

			Bitmap bm = null;
			Bitmap tmp = null;

			try {
				baos = new ByteArrayOutputStream();
				bm = BitmapFactory.decodeFile(g_strImgName);
				tmp = Bitmap.createScaledBitmap(bm, IMG_PIC_W, IMG_PIC_H, true);

				tmp.compress(CompressFormat.PNG, 100, baos); 
				byte[] bytes = baos.toByteArray();

				picPngData(mIdx, bytes, bytes.length);

				// Emptying the stream keeps the full image's bytes out of the thumbnail data.
				baos.reset();
				tmp.recycle();
				tmp = null;

				tmp = Bitmap.createScaledBitmap(bm, IMG_THUM_W, IMG_THUM_H, true);
				tmp.compress(CompressFormat.PNG, 100, baos); 
				bytes = baos.toByteArray();

				thumPngData(mIdx, bytes, bytes.length);
			} catch (OutOfMemoryError e) {
			} catch (Exception e) {
			} finally {
				mIdx = -1;
				if( bm != null ) bm.recycle();
				if( tmp != null ) tmp.recycle();
				bm = null;
				tmp = null;
			}
		} finally {
			if( baos != null ) {
				try {
					baos.close();
				} catch (Exception e) {}
			}
		}
	}

	/**
	 * True when the sign-in API has a last account; the per-account clients can still be null
	 * until onConnected has run.
	 */
	private boolean isSignedIn() {
		return GoogleSignIn.getLastSignedInAccount(this) != null;
	}

	/**
	 * Shows the interactive sign-in screen; its result returns to onActivityResult under
	 * RC_SIGN_IN.
	 */
	public void singIn() {
		if (mGoogleSignInClient != null) {
			Intent intent = mGoogleSignInClient.getSignInIntent();
			startActivityForResult(intent, RC_SIGN_IN);
		}
	}

	/**
	 * onDisconnected runs whether the sign-out task succeeds or fails, so local clients are always
	 * cleared when the task completes.
	 */
	public void signOut() {
		if (mGoogleSignInClient != null) {
			mGoogleSignInClient.signOut().addOnCompleteListener(this,
					   										    new OnCompleteListener<Void>() {
																		@Override
																		public void onComplete(@NonNull Task<Void> task) {
																			if (task.isSuccessful()) {
																				Log.d(TAG, "signOut(): success");
																			}
																			else {
																				handleException(task.getException(), "signOut() failed!");
																			}
																			onDisconnected();
																}
					   										    });
		}
	}

	/**
	 * Sign-in without UI; success goes to onConnected and failure to onDisconnected, which reports
	 * J_GOO with 0.
	 */
	public void signInSilently() {
		if (mGoogleSignInClient != null) {
			mGoogleSignInClient.silentSignIn().addOnCompleteListener(this,
						 					  		  				 new OnCompleteListener<GoogleSignInAccount>() {
												 		 					@Override
								 					  		  				public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
								 					  		  					if (task.isSuccessful()) {
								 					  		  						onConnected(task.getResult());
								 					  		  					}
								 					  		  					else {
								 					  		  						onDisconnected();
								 					  		  					}
						 				  			}
			});
		}
	}

	/**
	 * mLeaderboardsClient must already be set by onConnected; the screen opens when the intent
	 * task succeeds.
	 */
	public void showLeaderboard() {
		mLeaderboardsClient.getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
			@Override
			public void onSuccess(Intent intent) {
				startActivityForResult(intent, RC_UNUSED);
			}
		}).addOnFailureListener(createFailureListener("leaderboards error"));
	}

	public void showAchievement() {
		mAchievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
			@Override
			public void onSuccess(Intent intent) {
				startActivityForResult(intent, RC_UNUSED);
			}
		}).addOnFailureListener(createFailureListener("achievements error"));
	}

	/**
	 * Toasts details with the Play Games status name only for an ApiException whose status code is
	 * not 0; any other exception is dropped without a message.
	 */
	private void handleException(Exception exception, String details) {

		int status = 0;
		if (exception instanceof ApiException) {
			ApiException apiException = (ApiException) exception;
			status = apiException.getStatusCode();
		}
		if (status != 0) {
 			doToastMessage(details + "(" + GamesClientStatusCodes.getStatusCodeString(status) + ")");
		}
	}

	/**
	 * Runs once per new account object: builds the Games clients, starts the player lookup that
	 * onConnectedToRoom needs, reports J_GOO with 1, loads the save, registers for invitations,
	 * joins an invitation found in the activation hint, then replays any request that started the
	 * sign-in.
	 */
	private void onConnected(GoogleSignInAccount googleSignInAccount) {
		if (mSignedInAccount != googleSignInAccount) {

			mSignedInAccount = googleSignInAccount;

			mRealTimeMultiplayerClient = Games.getRealTimeMultiplayerClient(this, googleSignInAccount);
			mInvitationsClient = Games.getInvitationsClient(this, googleSignInAccount);
			
			Games.getPlayersClient(JigsawKingActivity.this, googleSignInAccount).getCurrentPlayer()
			.addOnSuccessListener(new OnSuccessListener<Player>() {
				@Override
				public void onSuccess(Player player) {
					
					mPlayerId = player.getPlayerId();
				}
			})
			.addOnFailureListener(createFailureListener("There was a problem getting the player id!"));
			

			mAchievementsClient = Games.getAchievementsClient(this, googleSignInAccount);
			mLeaderboardsClient = Games.getLeaderboardsClient(this, googleSignInAccount);
			mSnapshotsClient = Games.getSnapshotsClient(this, googleSignInAccount);

			byte[] tt = new byte[4];
			tt[0] = J_GOO;
			tt[1] = 1;
			setGooPlayMessage(tt);

			try {
				Thread.sleep(300);
			} catch (Exception e) {
			}

			loadFromSnapshot(null);

	        mInvitationsClient.registerInvitationCallback(mInvitationCallback);
	        Games.getGamesClient(this, googleSignInAccount).getActivationHint().addOnSuccessListener(
	                new OnSuccessListener<Bundle>() {
	                    @Override
	                    public void onSuccess(Bundle hint) {
	                        // An invitation in the activation hint is joined at once, then
	                        // alarmExecute notifies the native side.
	                        if (hint != null) {
	                            Invitation invitation =
	                                    hint.getParcelable(Multiplayer.EXTRA_INVITATION);

	                            if (invitation != null && invitation.getInvitationId() != null) {
	                                Log.d(TAG, "onConnected: connection hint has a room invite!");
	                                acceptInviteToRoom(invitation.getInvitationId());
	                                alarmExecute();
	                            }
	                        }
	                    }
	                }).addOnFailureListener(createFailureListener(
	                "There was a problem getting the activation hint!"));

			// Each pending flag is cleared before its action runs, so every recorded request fires
			// once.
			if( mbReqLeaderboard ) { mbReqLeaderboard = false; showLeaderboard(); }
			if( mbReqAchievement ) { mbReqAchievement = false; showAchievement(); }
			if( mbGameStart ) { mbGameStart = false; startQuickGame(); }
			if( mbReqSelPlayer ) { mbReqSelPlayer = false; onSelectPlayer(); }
			if( mbReqInvitationBox ) { mbReqInvitationBox = false; onInvitationInBox();	}
		}
	}

	/**
	 * Drops all per-account clients and pending requests, then reports J_GOO with 0 to native
	 * code.
	 */
	private void onDisconnected() {

		mSignedInAccount = null;
		mAchievementsClient = null;
		mLeaderboardsClient = null;
		mSnapshotsClient = null;
		mRealTimeMultiplayerClient = null;
		mInvitationsClient = null;
		mbReqLeaderboard = false;
		mbReqAchievement = false;
		mbReqSelPlayer = false;
		mbReqInvitationBox = false;
		mbGameStart = false;

		byte[] tt = new byte[4];
		tt[0] = J_GOO;
		tt[1] = 0;
		setGooPlayMessage(tt);
	}

	/**
	 * Config of the room being created or joined; leaveRoom needs it, and it is cleared when a
	 * leave completes or the room disconnects.
	 */
	RoomConfig mRoomConfig;

	/**
	 * Opens the opponent picker for exactly one opponent, resetting the handshake flags and
	 * timeout only once the picker intent is ready; the choice returns to onActivityResult under
	 * RC_SELECT_PLAYERS.
	 */
	private void onSelectPlayer() {
		mRealTimeMultiplayerClient.getSelectOpponentsIntent(1, 1).addOnSuccessListener(new OnSuccessListener<Intent>() {
			@Override
			public void onSuccess(Intent intent) {
				mAct.mbSendConfirm = false;
				mAct.mbRecvConfirm = false;
				mAct.mConTimeout = false;
				startActivityForResult(intent, RC_SELECT_PLAYERS);
			}
		}).addOnFailureListener(createFailureListener("There was a problem selecting opponents."));
	}

	/**
	 * Same as onSelectPlayer but opens the invitation inbox, whose choice returns under
	 * RC_INVITATION_INBOX.
	 */
	private void onInvitationInBox() {
		mInvitationsClient.getInvitationInboxIntent().addOnSuccessListener(
				new OnSuccessListener<Intent>() {
					@Override
					public void onSuccess(Intent intent) {
						mAct.mbSendConfirm = false;
						mAct.mbRecvConfirm = false;
						mAct.mConTimeout = false;
						startActivityForResult(intent, RC_INVITATION_INBOX);
					}
				}).addOnFailureListener(createFailureListener("There was a problem getting the inbox."));
	}

	/**
	 * Builds a failure listener that hands the exception and a fixed message to handleException.
	 */
	private OnFailureListener createFailureListener(final String string) {
		return new OnFailureListener() {
			@Override
			public void onFailure(@NonNull Exception e) {
				handleException(e, string);
			}
		};
	}

	/**
	 * Common failure path: stop workThread, report J_ERROR and show the error toast.
	 */
	private void errorProc() {
		mbThreadEnd = true;
		byte[] tt = new byte[4];
		tt[0] = J_ERROR;
		setGooPlayMessage(tt);
		showGameError();
	}

	/**
	 * Entry points of this kind only post a message to mHandler, so the work runs on the main
	 * thread in handleMessage; an exception while posting, such as mAct still being null, is
	 * caught and dropped.
	 */
	public static void doGameCall(String md) {
		try {
			Message msg = Message.obtain(mAct.mHandler, MSG_GAMECALL);
			Bundle bundle = new Bundle();
			bundle.putString("data", md);
			msg.setData(bundle);
			mAct.mHandler.sendMessage(msg);
		} catch (Exception e) {}
	}

	public static void doHomepageCall() {
		try {
			Message msg = Message.obtain(mAct.mHandler, MSG_HOMEPAGE);
			mAct.mHandler.sendMessage(msg);
		} catch (Exception e) {}
	}

	public static void doFacebookEvvolia() {
		try {
			Message msg = Message.obtain(mAct.mHandler, MSG_FACEBOOK_EVVOLIA);
			mAct.mHandler.sendMessage(msg);
		} catch (Exception e) {}
	}

	/**
	 * Opens the channel page in the YouTube app when that app is installed, and otherwise, or when
	 * it cannot handle the intent, with a plain view intent for the same page.
	 */
	public static void doYoutubeEvvolia() {

		mAct.runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				if (null != mAct.getPackageManager().getLaunchIntentForPackage("com.google.android.youtube")) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setPackage("com.google.android.youtube");
						intent.setData(Uri.parse("https://www.youtube.com/user/example"));			
						mAct.startActivity(intent); 
					} catch (ActivityNotFoundException e) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/user/example"));			
						mAct.startActivity(intent);
					}
				}
				else {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/user/example"));			
					mAct.startActivity(intent);
				}
			}
		});
	}

	public static void doEtcLink() {
		try {
			Message msg = Message.obtain(mAct.mHandler, MSG_ETC_LINK);
			mAct.mHandler.sendMessage(msg);
		} catch (Exception e) {}
	}

	/**
	 * Posts only while billing is usable; idx must be 0 to 4, and an out-of-range value throws
	 * inside handleMessage and is dropped there.
	 */
	public static void doCharge(int idx) {
		try {
			if( mAct.mbChargeOk )
			{
				Bundle bundle = new Bundle();
				bundle.putInt("idx", idx);
				Message msg = Message.obtain(mAct.mHandler, MSG_CHARGE);
				msg.setData(bundle);	
				mAct.mHandler.sendMessage(msg);
			}
		} catch (Exception e) {}
	}
	/**
	 * Queries a reward server on a new thread with a form POST of idx and gameid; the endpoint
	 * comes from the reward.url system property or a built-in default, with 5 s connect and read
	 * timeouts. The first response line is parsed as an integer: a positive value, e.g. 30, goes
	 * to setReward, while zero, a negative number, non-numeric text or any network error sends -1.
	 */
	public static void doReward(String idx) {
		new Thread(new Runnable() {	
			@Override
			public void run() {
				HttpURLConnection httpConn = null;
				try {
					String encodedIdx = URLEncoder.encode(idx, "UTF-8");
					String pData = "idx=" + encodedIdx
						+ "&gameid=" + URLEncoder.encode(mAct.GAMEID, "UTF-8");
					int iValue = 0;

					URL url = new URL(System.getProperty("reward.url", "http://reward.example:33364/GameData/GameReward.aspx"));
					httpConn = (HttpURLConnection)url.openConnection();
					httpConn.setConnectTimeout(5000);
					httpConn.setReadTimeout(5000);
					httpConn.setRequestMethod("POST");
					httpConn.setDoOutput(true);
					httpConn.setDoInput(true);
					httpConn.setUseCaches(false);
					httpConn.setDefaultUseCaches(false);

					DataOutputStream output = new DataOutputStream(httpConn.getOutputStream());
					output.write(pData.getBytes("UTF-8"));
					output.flush();

					BufferedReader input = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), "UTF-8"));
					final String result = input.readLine();
					output.close();
					input.close();

					iValue = Integer.parseInt(result);
					if( iValue > 0 ) setReward(iValue);
					else setReward(-1);
				} catch (Exception e) {
					setReward(-1);
				} finally {
					if( httpConn != null ) { 
						httpConn.disconnect();
						httpConn = null;
					}
				}
			}
		}).start();
	}
	/**
	 * Does nothing without an image path; idx is the slot the picked image will fill.
	 */
	public static void doGalleryCall(int idx) {
		try {
			if( g_strImgName.length() == 0 ) return;
			Bundle bundle = new Bundle();
			bundle.putInt("idx", idx);

			Message msg = Message.obtain(mAct.mHandler, MSG_GALLERY);
			msg.setData(bundle);		
			mAct.mHandler.sendMessage(msg);
		} catch (Exception e) {}
	}
	/**
	 * Also requires at least one camera.
	 */
	public static void doCameraCall(int idx) {
		try {
			if( g_strImgName.length() == 0 ) return;
			if( mAct.mCamera <= 0 ) return;

			Bundle bundle = new Bundle();
			bundle.putInt("idx", idx);
			Message msg = Message.obtain(mAct.mHandler, MSG_CAMERA);
			msg.setData(bundle);		
			mAct.mHandler.sendMessage(msg);
		} catch (Exception e) {}
	}
	public static void doMultiPlayLogin() {
		try {
			Message msg = Message.obtain(mAct.mHandler, MSG_GOOLOGIN);
			mAct.mHandler.sendMessage(msg);
		} catch (Exception e) {}
	}
	public static void doMultiPlayLogout() {
		try {
			Message msg = Message.obtain(mAct.mHandler, MSG_GOOLOGOUT);
			mAct.mHandler.sendMessage(msg);
		} catch (Exception e) {}
	}
	/**
	 * When signed out, records mbGameStart and signs in first, so onConnected starts the quick
	 * game afterwards.
	 */
	public static void doMultiQuickStart() {
		try {
			Message msg;
			if( mAct.isSignedIn() ) msg = Message.obtain(mAct.mHandler, MSG_QUICKSTART);
			else {
				mAct.mbGameStart = true;
				msg = Message.obtain(mAct.mHandler, MSG_GOOLOGIN);
			}
			mAct.mHandler.sendMessage(msg);
		} catch (Exception e) {}
	}
	public static void doMultiPlayStart() {
		try {
			Message msg = Message.obtain(mAct.mHandler, MSG_GAMESTART);
			mAct.mHandler.sendMessage(msg);
		} catch (Exception e) {}
	}
	public static void doMultiPlayEnd() {
		try {
			Message msg = Message.obtain(mAct.mHandler, MSG_GAMEEND);
			mAct.mHandler.sendMessage(msg);
		} catch (Exception e) {}
	}
	/**
	 * Sends nMatchCnt to the peer as a P_MOVE message through MSG_MOVE.
	 */
	public static void doMultiMatchCnt(int nMatchCnt) {
		try {
			Message msg = Message.obtain(mAct.mHandler, MSG_MOVE);
			msg.arg1 = nMatchCnt;
			mAct.mHandler.sendMessage(msg);
		} catch (Exception e) {}
	}

	/**
	 * Records one multiplayer win and saves progress on the UI thread. It needs sign-in, both
	 * clients and data of exactly GAME_DATA_LEN bytes; if any is missing nothing changes, not even
	 * mWin.
	 */
	public static void doMultiPlayResult(int ruby, int hint, byte[] data)
	{
		mAct.runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				if( 	mAct.isSignedIn() && 
					data.length == mAct.GAME_DATA_LEN && 
					mAct.mLeaderboardsClient != null &&
					mAct.mAchievementsClient != null )
				{
					try {
						mAct.mWin++;
						mAct.mRuby = ruby;
						mAct.mHint = hint;
						System.arraycopy(data, 0, mAct.mGameData, 0, mAct.GAME_DATA_LEN);
							// The score submitted is the running win count after this win.
							mAct.mLeaderboardsClient.submitScore(mAct.getString(R.string.leaderboard_multi), mAct.mWin);

							// Tier cascade: with flag 10 set only the save runs; otherwise the
							// first matching tier from the top applies, so each call grants at
							// most one new tier. Example: mWin 12 with flag 7 set and flag 8 clear
							// sets the steps to 12, unlocks the 10-win achievement and sets flag
							// 8.
							if( mAct.mCloudAchieve[10] == 1 )
							{
								mAct.saveSnapshot(null);
							} else if( mAct.mWin >= 1000 ) {
								mAct.mAchievementsClient.setSteps(mAct.getString(R.string.achievement_multi_1000), 1000);
							mAct.mCloudAchieve[10] = 1;

								mAct.saveSnapshot(null);
							} else if( mAct.mWin >= 100 && mAct.mCloudAchieve[9] == 0 ) {
								mAct.mAchievementsClient.setSteps(mAct.getString(R.string.achievement_multi_1000), mAct.mWin);
								mAct.mAchievementsClient.unlock(mAct.getString(R.string.achievement_multi_100));

							mAct.mCloudAchieve[9] = 1;

								mAct.saveSnapshot(null);
							} else if( mAct.mWin >= 10 && mAct.mCloudAchieve[8] == 0 ) {
								mAct.mAchievementsClient.setSteps(mAct.getString(R.string.achievement_multi_1000), mAct.mWin);
								mAct.mAchievementsClient.unlock(mAct.getString(R.string.achievement_multi_10));

							mAct.mCloudAchieve[8] = 1;

								mAct.saveSnapshot(null);
							}else if( mAct.mWin >= 3 && mAct.mCloudAchieve[7] == 0 ) {
								mAct.mAchievementsClient.setSteps(mAct.getString(R.string.achievement_multi_1000), mAct.mWin);
								mAct.mAchievementsClient.unlock(mAct.getString(R.string.achievement_multi_3));

							mAct.mCloudAchieve[7] = 1;

								mAct.saveSnapshot(null);
							} else {
								mAct.mAchievementsClient.setSteps(mAct.getString(R.string.achievement_multi_1000), mAct.mWin);
								mAct.saveSnapshot(null);
							}
					} catch( Exception e ) {}
				}
			}
		});
	}

	/**
	 * Same flow for single play, using star as both the leaderboard score and the step count of
	 * the 1000-star achievement, with flags 0 to 3 for the 3, 30, 100 and 1000 tiers. mWin is not
	 * touched.
	 */
	public static void doSinglePlayResult(final int star, int ruby, int hint, byte[] data) {
		mAct.runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				if(
					mAct.isSignedIn() && 
					data.length == mAct.GAME_DATA_LEN && 
					mAct.mLeaderboardsClient != null &&
					mAct.mAchievementsClient != null ) {
					try {
						mAct.mRuby = ruby;
						mAct.mHint = hint;
						System.arraycopy(data, 0, mAct.mGameData, 0, mAct.GAME_DATA_LEN);
							mAct.mLeaderboardsClient.submitScore(mAct.getString(R.string.leaderboard_single), star);

							// Example: star 45 with flag 0 set and flag 1 clear unlocks the
							// 30-star achievement and sets flag 1; star 150 with no flags set
							// takes only the 100 tier in this call.
							if( mAct.mCloudAchieve[3] == 1 )
							{
								mAct.saveSnapshot(null);
							} else if( star >= 1000 ) {
								mAct.mAchievementsClient.setSteps(mAct.getString(R.string.achievement_star_1000), 1000);
							mAct.mCloudAchieve[3] = 1;
								mAct.saveSnapshot(null);
							} else if( star >= 100 && mAct.mCloudAchieve[2] == 0 ) {
								mAct.mAchievementsClient.setSteps(mAct.getString(R.string.achievement_star_1000), star);
								mAct.mAchievementsClient.unlock(mAct.getString(R.string.achievement_star_100));

							mAct.mCloudAchieve[2] = 1;

								mAct.saveSnapshot(null);
							} else if( star >= 30 && mAct.mCloudAchieve[1] == 0 ) {
								mAct.mAchievementsClient.setSteps(mAct.getString(R.string.achievement_star_1000), star);
								mAct.mAchievementsClient.unlock(mAct.getString(R.string.achievement_star_30));

							mAct.mCloudAchieve[1] = 1;

								mAct.saveSnapshot(null);
							} else if( star >= 3 && mAct.mCloudAchieve[0] == 0 ) {
								mAct.mAchievementsClient.setSteps(mAct.getString(R.string.achievement_star_1000), star);
								mAct.mAchievementsClient.unlock(mAct.getString(R.string.achievement_star_3));

							mAct.mCloudAchieve[0] = 1;

								mAct.saveSnapshot(null);
							} else {
								mAct.mAchievementsClient.setSteps(mAct.getString(R.string.achievement_star_1000), star);
								mAct.saveSnapshot(null);
							}
					} catch( Exception e ) {}
				}
			}
		});
	}

	/**
	 * Submits the challenge time; a time of at most 50*60*1000 = 3,000,000 unlocks the challenge
	 * achievement once, guarded by flag 6. Unlike doChallengePlayResult2 it stores no game data
	 * and does not check the clients first.
	 */
	public static void doChallengePlayResult1(int time) {
		mAct.runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				if ( mAct.isSignedIn() ) {
					try {
							mAct.mLeaderboardsClient.submitScore(mAct.getString(R.string.leaderboard_challenge), time);
							if( time <= (50*60*1000) && mAct.mCloudAchieve[6] == 0 ) {
								mAct.mAchievementsClient.unlock(mAct.getString(R.string.achievement_challenge));
							mAct.mCloudAchieve[6] = 1;
								mAct.saveSnapshot(null);
							}
					} catch( Exception e ) {}
				}
			}
		});
	}


	/**
	 * Stores rubies, hints and game data and saves before submitting, then applies the same
	 * 3,000,000 threshold; a first unlock saves again so flag 6 is kept in the snapshot.
	 */
	public static void doChallengePlayResult2(int time, int ruby, int hint, byte[] data) {
		mAct.runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				if (	mAct.isSignedIn() && 
					data.length == mAct.GAME_DATA_LEN) {
					try {
						mAct.mRuby = ruby;
						mAct.mHint = hint;
						System.arraycopy(data, 0, mAct.mGameData, 0, mAct.GAME_DATA_LEN);
							mAct.saveSnapshot(null);
							mAct.mLeaderboardsClient.submitScore(mAct.getString(R.string.leaderboard_challenge), time);
							if( time <= (50*60*1000) && mAct.mCloudAchieve[6] == 0 )
							{
								mAct.mAchievementsClient.unlock(mAct.getString(R.string.achievement_challenge));
							mAct.mCloudAchieve[6] = 1;

								mAct.saveSnapshot(null);
							}
					} catch( Exception e ) {}
				}
			}
		});
	}

	/**
	 * Saves new ruby and hint counts and game data without touching achievements; data whose
	 * length is not GAME_DATA_LEN is ignored.
	 */
	public static void doInfoChange(int ruby, int hint, byte[] data)
	{
		mAct.runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				if( mAct.isSignedIn() )
				{
					if( data.length == mAct.GAME_DATA_LEN )
					{
						mAct.mRuby = ruby;
						mAct.mHint = hint;
						System.arraycopy(data, 0, mAct.mGameData, 0, mAct.GAME_DATA_LEN);

						mAct.saveSnapshot(null);
					}
				}
			}
		});
	}
	/**
	 * Posts MSG_ACH_IMGLOAD with a 1 s delay unless flag 4 is already set.
	 */
	public static void doAchievePicLoad()
	{
		if( mAct.mCloudAchieve[4] == 1 ) return;

			try {
				Message msg = Message.obtain(mAct.mHandler, MSG_ACH_IMGLOAD);
				mAct.mHandler.sendMessageDelayed(msg, 1000);
			} catch (Exception e) {}
	}
	/**
	 * Unlocks the photo achievement once; flag 5 stops later calls early.
	 */
	public static void doAchieveUnlock() {
		if( mAct.mCloudAchieve[5] == 1 ) return;
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (mAct.isSignedIn()) {
						mAct.mAchievementsClient.unlock(mAct.getString(R.string.achievement_photo_unlock));
						mAct.mCloudAchieve[5] = 1;
							mAct.saveSnapshot(null);
					}
				} catch( Exception e ) {}
			}
		});
	}

	/**
	 * Opens leaderboards now when signed in, otherwise records the request and signs in;
	 * doAchievement, doSelectPlayers and doInvitationInbox follow the same pattern.
	 */
	public static void doLeaderboards() {
		try {
			Message msg;
			if( mAct.isSignedIn() ) msg = Message.obtain(mAct.mHandler, MSG_LEADERBOARD);
			else {
				mAct.mbReqLeaderboard = true;
				msg = Message.obtain(mAct.mHandler, MSG_GOOLOGIN);
			}
			mAct.mHandler.sendMessage(msg);
		} catch (Exception e) {}
	}
	public static void doAchievement() {
		try {
			Message msg;
			if( mAct.isSignedIn() ) msg = Message.obtain(mAct.mHandler, MSG_ACHIEVEMENT);
			else {
				mAct.mbReqAchievement = true;
				msg = Message.obtain(mAct.mHandler, MSG_GOOLOGIN);
			}
			mAct.mHandler.sendMessage(msg);
		} catch (Exception e) {}
	}
	public static void doSelectPlayers()
	{
		try {
			Message msg;
			if( mAct.isSignedIn() ) msg = Message.obtain(mAct.mHandler, MSG_SELECTPLAYERS);
			else {
				mAct.mbReqSelPlayer = true;
				msg = Message.obtain(mAct.mHandler, MSG_GOOLOGIN);
			}
			mAct.mHandler.sendMessage(msg);
		} catch (Exception e) {}
	}
	public static void doInvitationInbox()
	{
		try {
			Message msg;
			if( mAct.isSignedIn() ) msg = Message.obtain(mAct.mHandler, MSG_INVITATIONINBOX);
			else {
				mAct.mbReqInvitationBox = true;
				msg = Message.obtain(mAct.mHandler, MSG_GOOLOGIN);
			}
			mAct.mHandler.sendMessage(msg);
		} catch (Exception e) {}
	}
	/**
	 * Lets native code abandon a pending match; the handling is in MSG_CONTIMEOUT.
	 */
	public static void doConnectTimeOut()
	{
		try {
			Message msg = Message.obtain(mAct.mHandler, MSG_CONTIMEOUT);
			mAct.mHandler.sendMessage(msg);
		} catch (Exception e) {}
	}

	/**
	 * Posts to the UI thread, so any thread may call it.
	 */
	public static void doToastMessage(final String str) {
		mAct.runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				Toast.makeText(mAct, str, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * doMiddleAdOff below passes the same arguments to admobsView as this method.
	 */
	public static void doBannerAdOn() {
		try	{
			if( mAct.mAdmob != null ) mAct.mAdmob.admobsView(true, false, false);
		} catch( Exception e ) {}
	}

	public static void doBannerAdOff() {
		try	{
			if( mAct.mAdmob != null ) mAct.mAdmob.admobsView(false, false, false);
		} catch( Exception e ) {}
	}

	public static void doMiddleAdOn() {
		try	{
			if( mAct.mAdmob != null ) mAct.mAdmob.admobsView(false, true, false);
		} catch( Exception e ) {}
	}

	public static void doMiddleAdOff() {
		try	{
			if( mAct.mAdmob != null ) mAct.mAdmob.admobsView(true, false, false);
		} catch( Exception e ) {}
	}

	public static void doFullAdOn() {
		try	{
			if( mAct.mAdmob != null ) mAct.mAdmob.fullOnlyView();
		} catch( Exception e ) {}
	}

	public static void doExit() {
		try {
			Message msg = Message.obtain(mAct.mHandler, MSG_EXIT);
			mAct.mHandler.sendMessage(msg);
		} catch( Exception e ) {}
	}
	/**
	 * Opens the save and, without a conflict, applies it through readSavedData and then discards
	 * and closes it, as nothing changed. With a conflict the copy with the later last-modified
	 * time wins, snapshot1 on a tie, and processSnapshotOpenResult resolves to it and reads it.
	 */
	void loadFromSnapshot(final SnapshotMetadata snapshotMetadata) {
		
		if ( !mAct.isSignedIn() ) {
			return;
		}

		waitForClosedAndOpen(snapshotMetadata)
		.addOnSuccessListener(new OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
			@Override
			public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> result) {
				if (	result != null) {
					try {
						Snapshot snapshot = processOpenDataOrConflict(result, 0);
						if (snapshot != null) {
							readSavedData(snapshot);
							SnapshotCoordinator.getInstance().discardAndClose(mSnapshotsClient, snapshot)
																			  .addOnFailureListener(new OnFailureListener() {
																					@Override
																					public void onFailure(@NonNull Exception e) {
																						handleException(e, "There was a problem discarding the snapshot!");
																				}
							});
							
						} else {
							SnapshotsClient.SnapshotConflict conflict = result.getConflict();
							Snapshot snapshot1 = conflict.getSnapshot();
							Snapshot snapshot2 = conflict.getConflictingSnapshot();

							Snapshot resolvedSnapshot =
									snapshot1.getMetadata().getLastModifiedTimestamp()
											< snapshot2.getMetadata().getLastModifiedTimestamp()
											? snapshot2
											: snapshot1;

								processSnapshotOpenResult(conflict.getConflictId(), resolvedSnapshot, true);
						}
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * Opens the save and writes the current stats and game data through writeSnapshot, which
	 * commits and closes it. A conflict picks the newer copy as on load, and the current data is
	 * then written into the resolved snapshot.
	 */
	void saveSnapshot(final SnapshotMetadata snapshotMetadata) {
		if (!mAct.isSignedIn() ) {
			return;
		}

		waitForClosedAndOpen(snapshotMetadata)
		.addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
			@Override
			public void onComplete(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
				if (task != null) {
					try {
						SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
						if (result != null) {
							Snapshot snapshot = processOpenDataOrConflict(result, 0);
							if (snapshot != null) {
								Log.d(TAG, "Writing data to snapshot: " +
								snapshot.getMetadata().getUniqueName());
								writeSnapshot(snapshot)
									.addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
										@Override
										public void onComplete(@NonNull Task<SnapshotMetadata> task) {
											if (task.isSuccessful()) {

												Log.i(TAG, "Snapshot saved!");
											} else {
												handleException(task.getException(),
																"There was a problem writing the snapshot!");
											}
										}
								});
							} else {
								SnapshotsClient.SnapshotConflict conflict = result.getConflict();
								Snapshot snapshot1 = conflict.getSnapshot();
								Snapshot snapshot2 = conflict.getConflictingSnapshot();

							Snapshot resolvedSnapshot =
									snapshot1.getMetadata().getLastModifiedTimestamp()
											< snapshot2.getMetadata().getLastModifiedTimestamp()
											? snapshot2
											: snapshot1;

								processSnapshotOpenResult(conflict.getConflictId(), resolvedSnapshot, false);
							}
						}
					} catch( Exception e ) {}
				}
			}
		});
	}
	/**
	 * Two chained steps through SnapshotCoordinator: waitForClosed on the chosen file name, then
	 * open. Failures of either step are reported through handleException and also reach the
	 * returned task.
	 */
	private Task<SnapshotsClient.DataOrConflict<Snapshot>> waitForClosedAndOpen(final SnapshotMetadata snapshotMetadata) {
		// open by metadata when it names a snapshot, otherwise by the current save name
		final boolean useMetadata = (snapshotMetadata != null && snapshotMetadata.getUniqueName() != null);

			if (useMetadata) {
				Log.i(TAG, "Opening snapshot using metadata: " + snapshotMetadata);
			} else {
				Log.i(TAG, "Opening snapshot using currentSaveName: " + mCurrentSaveName);
			}

		final String filename = useMetadata ? snapshotMetadata.getUniqueName() : mCurrentSaveName;

		return SnapshotCoordinator.getInstance()
				.waitForClosed(filename)
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(@NonNull Exception e) {
						handleException(e, "There was a problem waiting for the file to close!");
					}
				}).continueWithTask(new Continuation<Result, Task<SnapshotsClient.DataOrConflict<Snapshot>>>() {
					@Override
					public Task<SnapshotsClient.DataOrConflict<Snapshot>> then(@NonNull Task<Result> task) throws Exception {
						Task<SnapshotsClient.DataOrConflict<Snapshot>> openTask =
								useMetadata
										? SnapshotCoordinator.getInstance()
										.open(mSnapshotsClient, snapshotMetadata)
										: SnapshotCoordinator.getInstance()
										.open(mSnapshotsClient, filename, true);
						return openTask.addOnFailureListener(new OnFailureListener() {
							@Override
							public void onFailure(@NonNull Exception e) {
								handleException(
										e,
										useMetadata
												? "There was a problem opening the snapshot metadata!"
												: "There was a problem opening the current save file!");
									}
						});
					}
		});
	}

	Snapshot processOpenDataOrConflict(SnapshotsClient.DataOrConflict<Snapshot> result, int retryCount) {
		// returns the snapshot when there is no conflict, null otherwise
		if( !result.isConflict() ) return result.getData();
		return null;
	}

	/**
	 * Resolves the conflict with the chosen snapshot; if the resolve result opens without a
	 * further conflict, going true reads it and false writes the current data into it.
	 */
	Task<Snapshot> processSnapshotOpenResult(String conflictId, Snapshot snapshot, final boolean going) {
		return mSnapshotsClient.resolveConflict(conflictId, snapshot)
				.continueWithTask( new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<Snapshot>>() {
					@Override
					public Task<Snapshot> then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
						if (task != null) {
							Snapshot snapshot = processOpenDataOrConflict(task.getResult(), 1);

							if (snapshot != null) {
								if (going) readSavedData(snapshot);
								else writeSnapshot(snapshot);
							}
						}
						return null;
					}
				});
	}

	/**
	 * Reads the saved game data from the given snapshot.
	 *
	 * @param snapshot The Snapshot containing the saved game data.
	 */
	private void readSavedData(Snapshot snapshot) {

		try {
			byte[] data = snapshot.getSnapshotContents().readFully();
			if( data == null ) return; 
				int iRead = data.length;

			// Layout written by writeSnapshot: an ASCII header of 15 comma-separated integers
			// (wins, losses, rubies, hints, then the 11 achievement flags) followed by exactly
			// GAME_DATA_LEN bytes. The header is whatever precedes the last 1240 bytes, and 29 is
			// the shortest header, 15 single digits plus 14 commas. Example: a 1271-byte save has
			// a 31-byte header such as 12,3,50,7,1,0,0,0,1,0,0,1,1,0,0.
			if( iRead >= (29+GAME_DATA_LEN) )
			{
				int iHead = iRead - GAME_DATA_LEN;

				byte[] temp = new byte[iHead];
				System.arraycopy(data, 0, temp, 0, temp.length);
				String str = new String(temp);
				String[] tempArr = str.split(",");
			// Any other field count leaves all state untouched.
			if( tempArr.length == 15 )
			{
					mWin = Integer.parseInt(tempArr[0]);
					mLose = Integer.parseInt(tempArr[1]);
					int iRuby = Integer.parseInt(tempArr[2]);
					int iHint = Integer.parseInt(tempArr[3]);
					mRuby = iRuby;
					mHint = iHint;

					for( int i=0; i<mCloudAchieve.length; i++ )
						mCloudAchieve[i] = (byte)Integer.parseInt(tempArr[i+4]);

					System.arraycopy(data, iHead, mGameData, 0, mGameData.length);

					// Native code receives the restored rubies, hints and game data; wins, losses
					// and flags stay on the Java side.
					setSavedData(iRuby, iHint, mGameData, mGameData.length);
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * Builds the layout readSavedData expects, writes it into the snapshot and commits with a
	 * description holding the current time; returns null if writing throws.
	 */
	private Task<SnapshotMetadata> writeSnapshot(Snapshot snapshot) {

		// Save the data
		byte[] byteStat = (mWin + "," + mLose + "," + mRuby + "," + mHint + "," + 
 		 				  mCloudAchieve[0] + "," + mCloudAchieve[1] + "," + mCloudAchieve[2] + "," +
						  mCloudAchieve[3] + "," + mCloudAchieve[4] + "," + mCloudAchieve[5] + "," +
						  mCloudAchieve[6] + "," + mCloudAchieve[7] + "," + mCloudAchieve[8] + "," +
						  mCloudAchieve[9] + "," + mCloudAchieve[10]).getBytes();

		byte[] byteData = new byte[byteStat.length + mGameData.length];
		System.arraycopy(byteStat, 0, byteData, 0, byteStat.length);
		System.arraycopy(mGameData, 0, byteData, byteStat.length, mGameData.length);

		try {
			snapshot.getSnapshotContents().writeBytes(byteData);

			SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
					.setDescription("Modified data at: " + Calendar.getInstance().getTime())
					.build();

			return SnapshotCoordinator.getInstance()
					.commitAndClose(mSnapshotsClient, snapshot, metadataChange);
		} catch( Exception e ) {
			return null;
		}
	}

	/**
	 * Builds the 8-byte P_CONFIRM message: byte 0 the tag, bytes 1 to 4 a random number from 0 to
	 * 109 in big-endian order, bytes 5 and 6 the network country or '0','0' when it is not two
	 * letters, byte 7 zero. Example: 37 and country kr give C 0 0 0 37 k r 0.
	 */
	void broadcastMyInfo() {
		byte[] byMsg = new byte[MESSAGE_LEN];

		Random rand = new Random();
		mMySelectPic = rand.nextInt(100 + 10);

		byte[] byShare = con_tobyte(mMySelectPic);

		byte[] byCountry = {'0', '0'};
		if( mStrCountry.length() == 2 )
			byCountry = mStrCountry.getBytes();


		byMsg[0] = P_CONFIRM;
		System.arraycopy(byShare, 0, byMsg, 1, 4);
		System.arraycopy(byCountry, 0, byMsg, 5, 2);

		broadcastMessage(byMsg);
        mbSendConfirm = true;
	}

	/**
	 * Same random number but tagged P_START with no country; it resets the ping count and moves
	 * workThread to THREAD_GAME_START before sending.
	 */
	void broadcastStart() {
		byte[] byMsg = new byte[MESSAGE_LEN];

		Random rand = new Random();
		mMySelectPic = rand.nextInt(100 + 10);

		byte[] byShare = con_tobyte(mMySelectPic);

		mPingTimer = 0;
		mThreadType = THREAD_GAME_START;
		byMsg[0] = P_START;
		System.arraycopy(byShare, 0, byMsg, 1, 4);
		broadcastMessage(byMsg);
        mbSendConfirm = true;
	}

    /**
     * Two-byte ping whose second byte is 0; the receiver checks only the length and resets its
     * ping count.
     */
    void boardcastPing() {
        byte[] byMsg = new byte[2];
        byMsg[0] = P_PING;
        broadcastMessage(byMsg);
    }

	/**
	 * Sends byMsg reliably to each joined participant other than ourselves; without a room it
	 * stops workThread and reports J_ERROR instead. mParticipants must already be set by a room
	 * callback, and send results are not examined.
	 */
	void broadcastMessage(byte[] byMsg) {
        if( mRoomId == null ) {
            mbThreadEnd = true;
            byte[] tt = new byte[4];
            tt[0] = J_ERROR;
            setGooPlayMessage(tt);
            return;
        }

		for (Participant p : mParticipants) {
			if (p.getParticipantId().equals(mMyId))
				continue;
			if (p.getStatus() != Participant.STATUS_JOINED)
				continue;

			mRealTimeMultiplayerClient.sendReliableMessage(byMsg,
														   mRoomId,	 
														   p.getParticipantId(),
														   new RealTimeMultiplayerClient.ReliableMessageSentCallback() {
														   	public void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId) {
															}
													})
					.addOnSuccessListener(new OnSuccessListener<Integer>() {
						@Override
						public void onSuccess(Integer tokenId) {

						}
					});
		}
	}

	/**
	 * Creates an auto-matched room for exactly one opponent after clearing handshake, invitation
	 * and timeout state; the room arrives in onRoomCreated, and native code is told J_WAIT
	 * meanwhile.
	 */
	public void startQuickGame() {

		mbSendConfirm = false;
		mbRecvConfirm = false;
		mbInvited = false;
		mbAccpetInvited = false;
		mbOppJoined = false;
		mConTimeout = false;

		final int MIN_OPPONENTS = 1, MAX_OPPONENTS = 1;
		Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(MIN_OPPONENTS, MAX_OPPONENTS, 0);

		mRoomConfig = RoomConfig.builder(mRoomUpdateCallback)
				.setOnMessageReceivedListener(mOnRealTimeMessageReceivedListener)
				.setRoomStatusUpdateCallback(mRoomStatusUpdateCallback)
				.setAutoMatchCriteria(autoMatchCriteria).build();

		mRealTimeMultiplayerClient.create(mRoomConfig);


		byte[] tt = new byte[4];
		tt[0] = J_WAIT;
		setGooPlayMessage(tt);
	}

	/**
	 * Leaves only when room id, config and client all exist; the room fields are cleared when the
	 * leave completes, successful or not, and onLeftRoom reports J_LEAVE.
	 */
	public void leaveRoom() {

		if( mRoomId != null && mRoomConfig != null && mRealTimeMultiplayerClient != null ) {
			mRealTimeMultiplayerClient.leave(mRoomConfig, mRoomId).addOnCompleteListener(new OnCompleteListener<Void>() {
 							@Override
							public void onComplete(@NonNull Task<Void> task) {
								mRoomId = null;
								mRoomConfig = null;
								mbOppJoined = false;
							}
				});
		}
	}

	/**
	 * If native code timed out meanwhile, clears the flag and leaves instead. Otherwise it opens
	 * the waiting room, where Integer.MAX_VALUE as the minimum means the match starts only when
	 * every participant has connected, and starts a fresh workThread in THREAD_INIT.
	 */
	void showWaitingRoom(Room room) {

	    if (mConTimeout) {
			mConTimeout = false;
	        leaveRoom();
	        return;
	    }

		if( mRealTimeMultiplayerClient == null )
		{
			errorProc();
			return;

		}

		mRealTimeMultiplayerClient.getWaitingRoomIntent(room, Integer.MAX_VALUE)
								  .addOnSuccessListener(new OnSuccessListener<Intent>() {
			@Override
			public void onSuccess(Intent intent) {
				// show waiting room UI
				startActivityForResult(intent, RC_WAITING_ROOM);

				mbThreadEnd = false;
				mThreadType = THREAD_INIT;
				new workThread().start();
			}
		}).addOnFailureListener(createFailureListener(
				"There was a problem getting the waiting room!"));
	}

	/**
	 * Cancelling the picker stops workThread, leaves any room and reports J_BACK. Otherwise it
	 * creates a room inviting the chosen players, adds auto-match criteria only when the picker
	 * asked for auto-match slots (min or max above 0), marks mbInvited and reports J_WAIT.
	 */
	private void handleSelectPlayersResult(int response, Intent data) {
		if (response != Activity.RESULT_OK) {
			mbInvited = false;
			mbThreadEnd = true;
			leaveRoom();

			byte[] tt = new byte[4];
			tt[0] = J_BACK;
			setGooPlayMessage(tt);
			return;
		}

		ArrayList<String> invitees = data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);
		Log.d(TAG, "Invitee count: " + invitees.size());

		// Checking the input for the minimum automatch players
		int minAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);

		// Checking the input for the maximum automatch players
		int maxAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);

		Bundle autoMatchCriteria = null;

		if (minAutoMatchPlayers > 0 || maxAutoMatchPlayers > 0) {
			autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
					minAutoMatchPlayers, maxAutoMatchPlayers, 0);
			Log.d(TAG, "Automatch criteria: " + autoMatchCriteria);
		}

		mRoomConfig = RoomConfig.builder(mRoomUpdateCallback) 
				.addPlayersToInvite(invitees)
				.setOnMessageReceivedListener(mOnRealTimeMessageReceivedListener)
				.setRoomStatusUpdateCallback(mRoomStatusUpdateCallback)
				.setAutoMatchCriteria(autoMatchCriteria).build();

		mRealTimeMultiplayerClient.create(mRoomConfig);

		mbInvited = true;
		byte[] tt = new byte[4];
		tt[0] = J_WAIT;
		setGooPlayMessage(tt);
	}			
	/**
	 * Cancelling backs out like the player picker; a chosen invitation is accepted, and a result
	 * without one changes nothing.
	 */
	private void handleInvitationInboxResult(int response, Intent data) {
		if (response != Activity.RESULT_OK) {
			mbAccpetInvited = false;
			mbThreadEnd = true;
			leaveRoom();
			byte[] tt = new byte[4];
			tt[0] = J_BACK;
			setGooPlayMessage(tt);
			return;
		}

		Invitation invite = data.getExtras().getParcelable(Multiplayer.EXTRA_INVITATION);

		if (invite != null) {
			acceptInviteToRoom(invite.getInvitationId());
		}
	}

	/**
	 * Joins the room by invitation id; onJoinedRoom then shows the waiting room. J_WAIT is
	 * reported as soon as the join is requested.
	 */
	void acceptInviteToRoom(String invId) {

		mbAccpetInvited = true;
		mRoomConfig = RoomConfig.builder(mRoomUpdateCallback)
				.setInvitationIdToAccept(invId)
				.setOnMessageReceivedListener(mOnRealTimeMessageReceivedListener)
				.setRoomStatusUpdateCallback(mRoomStatusUpdateCallback).build();
		mRealTimeMultiplayerClient.join(mRoomConfig).addOnSuccessListener(new OnSuccessListener<Void>() {
			@Override
			public void onSuccess(Void aVoid) {
				Log.d(TAG, "Room Joined Successfully!");
			}
		});

		byte[] tt = new byte[4];
		tt[0] = J_WAIT;
		setGooPlayMessage(tt);
	}

	void showGameError() {
		Toast.makeText(mAct, "An error occurred while starting the game. Please try again.", Toast.LENGTH_LONG).show();
	}

	/**
	 * Splits value into 4 bytes, most significant first; 300 becomes 0,0,1,44. con_makeint
	 * reverses it.
	 */
	static final byte[] con_tobyte(int value) {
 	    byte[] byTmp = new byte[4];
		byTmp[0] = (byte)((value & 0xff000000) >>> 24);
		byTmp[1] = (byte)((value & 0x00ff0000) >>> 16);
		byTmp[2] = (byte)((value & 0x0000ff00) >>> 8);
		byTmp[3] = (byte)(value  & 0x000000ff);

		return byTmp;
	}

	/**
	 * Masking each byte with 0xff stops sign extension, so a byte of -1 adds 255 rather than
	 * setting every higher bit; 0,0,1,44 gives back 300.
	 */
	static final int con_makeint(byte b1, byte b2, byte b3, byte b4) {
		int i = ((b1 & 0x000000ff) << 24) | ((b2 & 0x000000ff) << 16) |
				((b3 & 0x000000ff) <<  8) | ((b4 & 0x000000ff)      );

		return i;
	}

	/**
	 * Dispatches on byte 0 and requires each type's exact length, dropping messages of any other
	 * length. Every accepted message resets mPingTimer, which keeps workThread from declaring the
	 * peer lost.
	 */
	OnRealTimeMessageReceivedListener mOnRealTimeMessageReceivedListener = new OnRealTimeMessageReceivedListener() {
		@Override
		public void onRealTimeMessageReceived(@NonNull RealTimeMessage realTimeMessage) {

			byte[] buf = realTimeMessage.getMessageData();
			if (buf == null) return;

			if (buf[0] == P_CONFIRM) {
				if (buf.length == MESSAGE_LEN)
				{
					mOppSelectPic = con_makeint(buf[1], buf[2], buf[3], buf[4]);
					mbyOppCountry[0] = buf[5];
					mbyOppCountry[1] = buf[6];

					mPingTimer = 0;
		            mbRecvConfirm = true;
				}
			}
			else if (buf[0] == P_START) {
				// A peer's start also moves workThread to THREAD_GAME_START; the handshake there
				// completes only after this side sends its own start through broadcastStart.
				if (buf.length == MESSAGE_LEN)
				{
					mOppSelectPic = con_makeint(buf[1], buf[2], buf[3], buf[4]);
					mPingTimer = 0;
					mThreadType = THREAD_GAME_START;
		            mbRecvConfirm = true;
				}
			}
			else if (buf[0] == P_MOVE) {
				if (buf.length == 2)
				{
					mPingTimer = 0;
					byte[] tt = new byte[4];
					tt[0] = J_MOVE;
					tt[1] = buf[1];
					setGooPlayMessage(tt);
				}
			}
			else if (buf[0] == P_PING) {
                if(buf.length == 2){
                    mPingTimer = 0;
                }
			}
		}
	};

 	private RoomUpdateCallback mRoomUpdateCallback = new RoomUpdateCallback() {

		// A failed create goes through errorProc; success stores the room id for leaveRoom and
		// broadcastMessage, then shows the waiting room.
		@Override
		public void onRoomCreated(int statusCode, @Nullable Room room) {
			if (statusCode != GamesCallbackStatusCodes.OK) {

				errorProc();
				return;
			}


			// save room ID so we can leave cleanly before the game starts.
			mRoomId = room.getRoomId();

			// show the waiting room UI
			showWaitingRoom(room);
		}

		// A failed join only shows the error toast; it neither stops workThread nor notifies
		// native code.
		@Override
		public void onJoinedRoom(int statusCode, @Nullable Room room) {
			if (statusCode != GamesCallbackStatusCodes.OK) {	

				showGameError();

				return;
			}

			showWaitingRoom(room);
		}

		// Reports J_LEAVE to native code, stops workThread and drops the participant list.
		@Override
		public void onLeftRoom(int statusCode, @NonNull String s) {
			mbThreadEnd = true;

			byte[] tt = new byte[4];
			tt[0] = J_LEAVE;
			setGooPlayMessage(tt);

			mParticipants = null;
		}

		@Override
		public void onRoomConnected(int statusCode, @Nullable Room room) {
			if (statusCode != GamesCallbackStatusCodes.OK) {

				errorProc();
				return;
			}
			if (room != null) {
				mParticipants = room.getParticipants();
			}
		}
	};

	/**
	 * Most status events only refresh mParticipants; onPeerLeft, onConnectedToRoom and
	 * onDisconnectedFromRoom also change match state.
	 */
	private RoomStatusUpdateCallback mRoomStatusUpdateCallback = new RoomStatusUpdateCallback() {
		@Override
		public void onRoomConnecting(@Nullable Room room) {
			if (room != null) {
				mParticipants = room.getParticipants();
			}
		}

		@Override
		public void onRoomAutoMatching(@Nullable Room room) {
			if (room != null) {
				mParticipants = room.getParticipants();
			}
		}

		@Override
		public void onPeerInvitedToRoom(@Nullable Room room, @NonNull List<String> list) {
			if (room != null) {
				mParticipants = room.getParticipants();
			}
		}

		@Override
		public void onPeerDeclined(@Nullable Room room, @NonNull List<String> list) {
			if (room != null) {
				mParticipants = room.getParticipants();
			}
		}

		@Override
		public void onPeerJoined(@Nullable Room room, @NonNull List<String> list) {
			if (room != null) {
				mParticipants = room.getParticipants();
			}
		}

		// The opponent leaving ends the match: stop workThread and report J_OTHER_L.
		@Override
		public void onPeerLeft(@Nullable Room room, @NonNull List<String> list) {
			mbThreadEnd = true;

			byte[] tt = new byte[4];
			tt[0] = J_OTHER_L;
			setGooPlayMessage(tt);

			if (room != null) {
				mParticipants = room.getParticipants();
			}
		}

		// Finds our participant id from mPlayerId, set by the player lookup started in
		// onConnected, and fills mRoomId for joined rooms, which do not pass through
		// onRoomCreated. If workThread was already stopped, for example after backing out of the
		// waiting room, the room is left at once.
		@Override
		public void onConnectedToRoom(@Nullable Room room) {
			mParticipants = room.getParticipants();
			mMyId = room.getParticipantId(mPlayerId);

			if( mRoomId == null ) mRoomId = room.getRoomId();
			if( mRoomId != null && mbThreadEnd ) leaveRoom();
		}

		// Clears the room fields without calling leave, stops workThread and reports J_DISCONNECT.
		@Override
		public void onDisconnectedFromRoom(@Nullable Room room) {
			mRoomId = null;
			mRoomConfig = null;
			mbThreadEnd = true;

			byte[] tt = new byte[4];
			tt[0] = J_DISCONNECT;
			setGooPlayMessage(tt);
		}

		@Override
		public void onPeersConnected(@Nullable Room room, @NonNull List<String> list) {
			if (room != null) {
				mParticipants = room.getParticipants();
			}
		}

		@Override
		public void onPeersDisconnected(@Nullable Room room, @NonNull List<String> list) {
			if (room != null) {
				mParticipants = room.getParticipants();
			}
		}

		@Override
		public void onP2PConnected(@NonNull String s) {

		}

		@Override
		public void onP2PDisconnected(@NonNull String s) {

		}
	};
	/**
	 * Polls handshake and liveness every 100 ms until mbThreadEnd is set. In the confirm and start
	 * states it waits for both the send and receive flags, then derives the shared picture index
	 * and moves to THREAD_GAME_ING; while waiting and during play it calls pingProc every MAX_PING
	 * ticks, about 5 s.
	 */
	class workThread extends Thread {
		final int MAX_PING = 50;
		int nCnt = 0;

		public void run() {
			super.run();
			mPingTimer = 0;

			while (!mbThreadEnd) {
				try {
					Thread.sleep(100);
					if (mThreadType == THREAD_INIT) {
						mPingTimer = 0;
						nCnt = 0;
					}
					else if (mThreadType == THREAD_GAME_CONFIRM) {
						if (mbRecvConfirm && mbSendConfirm) {
							mbRecvConfirm = false;
                            mbSendConfirm = false;
							mThreadType = THREAD_GAME_ING;

							mPingTimer = 0;
							nCnt = 0;

							// Both sides take the larger of the two random numbers and map it the
							// same way, so they agree: 0 to 9 become 1 to 10, and 10 to 109 become
							// 101 to 200. Example: ours 37, peer 82 gives 82 - 9 + 100 = 173; ours
							// 5, peer 3 gives 6.
							if (mOppSelectPic > mMySelectPic) mMySelectPic = mOppSelectPic;
							if (mMySelectPic < 10) mMySelectPic++;
							else mMySelectPic = mMySelectPic - 9 + 100;
							// The confirm state passes the opponent's country with the index; the
							// start state below passes only the index, through setSelectIdx.
							setGooPlayOppInfo(mbyOppCountry, mMySelectPic);
						}
						else {
							if (++nCnt >= MAX_PING) {
								nCnt = 0;
								mPingTimer++;
								pingProc();
							}
						}
					}
					else if (mThreadType == THREAD_GAME_START) {
						if (mbRecvConfirm && mbSendConfirm) {
							mbRecvConfirm = false;
                            mbSendConfirm = false;
							mThreadType = THREAD_GAME_ING;

							mPingTimer = 0;
							nCnt = 0;

							if (mOppSelectPic > mMySelectPic) mMySelectPic = mOppSelectPic;
							if (mMySelectPic < 10) mMySelectPic++;
							else mMySelectPic = mMySelectPic - 9 + 100;
							setSelectIdx(mMySelectPic);
						}
						else {
							if (++nCnt >= MAX_PING) {
								nCnt = 0;
								mPingTimer++;
								pingProc();
							}
						}
					}
					else if (mThreadType == THREAD_GAME_ING) {
						if (++nCnt >= MAX_PING) {
							nCnt = 0;
							mPingTimer++;
							pingProc();
						}
					}
					else {
						// THREAD_NONE or any unknown state is treated as an error.
						mbThreadEnd = true;
						byte[] tt = new byte[4];
						tt[0] = J_ERROR;
						setGooPlayMessage(tt);
					}
				} catch (Exception e) {
					// Any exception during a tick ends the loop, reports J_ERROR and leaves the
					// room through MSG_GAMEEND.
					mbThreadEnd = true;
					byte[] tt = new byte[4];
					tt[0] = J_ERROR;
					setGooPlayMessage(tt);

					Message msg = Message.obtain(mHandler, MSG_GAMEEND);
					mHandler.sendMessage(msg);
				}
			}
			// Marks the worker idle on exit; showWaitingRoom sets THREAD_INIT again before
			// starting the next one.
			mThreadType = THREAD_NONE;
		}
	}

	/**
	 * Called right after mPingTimer was raised. Up to 3 it only sends a ping; at 4 it reports
	 * J_DISCONNECT, stops workThread and leaves the room. Trace with a silent peer: about 5 s
	 * gives 1, 10 s gives 2, 15 s gives 3, and about 20 s gives 4, which ends the match; any
	 * accepted message resets the count to 0.
	 */
	public void pingProc() {
		if (mPingTimer > 3) {
			mPingTimer = 0;
			byte[] tt = new byte[4];
			mbThreadEnd = true;
			tt[0] = J_DISCONNECT;
			setGooPlayMessage(tt);

			Message msg = Message.obtain(mHandler, MSG_GAMEEND);
			mHandler.sendMessage(msg);
		}
		else {
			Message msg = Message.obtain(mHandler, MSG_PING);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Keeps the latest pushed invitation id; registered in onConnected and unregistered in onPause
	 * and on logout.
	 */
	private InvitationCallback mInvitationCallback = new InvitationCallback() {

		@Override
		public void onInvitationReceived(@NonNull Invitation invitation) {

			mIncomingInvitationId = invitation.getInvitationId();
		}

		@Override
		public void onInvitationRemoved(@NonNull String s) {

			mIncomingInvitationId = null;
		}
	};	

	/**
	 * Implemented in the native library loaded below; these setters carry every result back to
	 * native code.
	 */
	public static native void setGooPlayMessage(byte[] bys);
	public static native void setSelectIdx(int info);
	public static native void setGooPlayOppInfo(byte[] byInfo, int info);
	public static native void setSavedData(int ruby, int hint, byte[] byInfo, int len);
	public static native void picPngData(int idx, byte[] byImage, int nLen);
	public static native void thumPngData(int idx, byte[] byImage, int nLen);
	public static native void setCharge(int num);
	public static native void setChargePrices(byte[] formattedPrice);
	public static native void setReward(int ruby);
	public static native void setCountryLangVername(byte[] byCountry, byte[] byLang, byte[] byVer);
	public static native void alarmExecute();

	static {
		try {
			// Loads the native library when the class is first initialized, before any native
			// method is called.
			System.loadLibrary("MyGame");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void doGooanalytics(String val) {}
}
