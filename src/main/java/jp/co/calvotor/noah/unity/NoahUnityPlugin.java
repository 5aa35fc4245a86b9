/*
 * Bridges a Unity game to the Noah SDK on Android. Calls from Unity are forwarded to static Noah
 * methods, many of them posted to the activity's UI thread. The SDK's results come back through
 * listener callbacks and are turned into JSON strings sent with UnityPlayer.UnitySendMessage to a
 * game object named "Noah", with a method named after each callback. The constructor stores the
 * activity, and initialize must follow before any banner or reward is shown: it registers this
 * object as the SDK's listeners and adds the two overlay layouts that the banner and reward
 * methods fill. Positions requested with getBannerView and getRewardView are kept in fields and
 * applied later, when the SDK reports a view with result 900. suspend and resume pair with the
 * activity's pause and resume.
 */
package jp.co.calvotor.noah.unity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.util.List;

import jp.noahapps.sdk.Noah;
import jp.noahapps.sdk.NoahAlertInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves as every listener it implements, so all SDK results reach Unity through the
 * same game object name.
 */
public class NoahUnityPlugin implements Noah.OnConnectedListener,
		Noah.OnCommittedListener, Noah.OnBannerViewListener,
		Noah.OnRewardViewListener, Noah.OnReviewListener, Noah.OnGetPointListener,
		Noah.OnUsePointListener, Noah.OnPurchasedListener, Noah.OnGUIDListener, Noah.OnDeletedListener,
		Noah.On15minutesListener {

	private final static String logtag = "NoahUnityPlugin";
	/**
	 * Must match the name of a game object in the Unity scene, which must have methods such as
	 * OnConnect and OnCommit, or the messages sent below are not received.
	 */
	private final static String noahObjectName = "Noah";
	private Activity currentActivity = null;
	/**
	 * Overwritten by each construction, so it refers to the most recently created plugin.
	 */
	protected static NoahUnityPlugin instance = null;
	/**
	 * Written by getBannerView(type, x, y) and read later in onBannerView, possibly on another
	 * thread; both stay 0 until a positioned request is made.
	 */
	private int bannerX=0, bannerY=0;
	/**
	 * Same role as the banner position, but for the reward view: set in getRewardView(x, y) and
	 * read in onRewardView.
	 */
	private int rewardX=0, rewardY=0;
	
	/*
	 * Initialize Plugin Method
	 */
	public NoahUnityPlugin(Activity activity) {
		super();

		// Activity
		currentActivity = activity;
		
		instance = this;
	}

	/**
	 * Must run once before the banner or reward methods: until its posted runnable executes,
	 * bannerLayout and rewardLayout are null.
	 */
	public void initialize(){
		// Register listeners
		Noah.setOnConnectedListener(this);
		Noah.setOnCommittedListener(this);
		Noah.setOnBannerViewListener(this);
		Noah.setOnRewardViewListener(this);
		Noah.setOnReviewListener(this);
		Noah.setOnGetPointListener(this);
		Noah.setOnUsePointListener(this);
		Noah.setOnPurchasedListener(this);
		Noah.setOnGUIDListener(this);
		Noah.setOn15minutesListener(this);
		Noah.setOnDeletedListener(this);
		
		// バナーとリワード表示用のレイアウトを画面に重ねて追加する
		currentActivity.runOnUiThread(new Runnable() {
			// Views may only be built and attached on the UI thread, hence the post. The layouts
			// live in static fields, so the latest initialize decides which layouts addBannerView
			// and addRewardView fill.
			public synchronized void run() {
		        bannerLayout = new LinearLayout(currentActivity);
		        rewardLayout = new FrameLayout(currentActivity);
		        // addContentView stacks each layout over the existing content. The reward layout
		        // is added second, so it is drawn above the banner layout; both span the whole
		        // screen.
		        currentActivity.addContentView(bannerLayout, new LinearLayout.LayoutParams(
		                LinearLayout.LayoutParams.FILL_PARENT,
		                LinearLayout.LayoutParams.FILL_PARENT));
		        currentActivity.addContentView(rewardLayout, new FrameLayout.LayoutParams(
		                FrameLayout.LayoutParams.FILL_PARENT,
		                FrameLayout.LayoutParams.FILL_PARENT));
			}
		});

	}
	

	
	/*
	 * Public Method(Unity)
	 */

	/**
	 * Sets debug mode
	 * 
	 * @param isDebug
	 *            デバッグモードにする場合true
	 */
	public void setDebugMode(boolean isDebug) {
		Noah.setDebugMode(isDebug);
	}

	public boolean getDebugMode(){
		return Noah.isDebugMode();
	}
	
	/**
	 * トーストを表示します。※UnitySendMessageを呼び出さない
	 * 
	 * @param message
	 *            表示するメッセージを指定します
	 */
	public void toast(final String message) {

		// Toasts must be shown from the UI thread, so the call is posted and can be made from
		// Unity's thread.
		currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(currentActivity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/*
	 * Call Back(NoahSdk to Unity) Method
	 */

	/**
	 * Connectメソッドの実行結果を通知します。
	 * 
	 * @param result
	 *            処理結果
	 */
	public void onConnect(int result) {

		// Builds {"result": n}; for example, result 900 reaches Unity's OnConnect as the string
		// {"result":900}.
		final JSONObject json = new JSONObject();

		try {
			json.put("result", result);
			UnityPlayer.UnitySendMessage(noahObjectName, "OnConnect",
					json.toString());
		} catch (JSONException e) {
			// If building the JSON failed, the same object is resent with result 901 so Unity
			// still gets a reply. Every result callback below except on15minutes repeats this
			// pattern. Nothing is sent only if the retry also throws; both errors are logged.
			try{
				json.put("result", 901);
				UnityPlayer.UnitySendMessage(noahObjectName, "OnConnect",
						json.toString());
			}catch(JSONException ee){
				Log.d(logtag, "onConnect fail JSONException:" + ee.toString());
			}
			Log.d(logtag, "onConnect JSONException:" + e.toString());
		}

	}

	/**
	 * Commitメソッドの実行結果を通知します。
	 * 
	 * @param result
	 *            result 追加したアクションのステータス
	 * @param action_id
	 *            指定されたアクションのアクションタグ
	 */
	public void onCommit(int result, String action_id) {

		final JSONObject json = new JSONObject();
		try {
			json.put("result", result);
			json.put("action_id", action_id);
			UnityPlayer.UnitySendMessage(noahObjectName, "OnCommit",
					json.toString());
		} catch (JSONException e) {
			try{
				// The fallback reuses the partly filled object, so action_id may still sit beside
				// the replaced result.
				json.put("result", 901);
				UnityPlayer.UnitySendMessage(noahObjectName, "OnCommit",
						json.toString());
			}catch(JSONException ee){
				Log.d(logtag, "onCommit fail JSONException:" + ee.toString());
			}
			Log.d(logtag, "onCommit JSONException:" + e.toString());
		}
	}

	/**
	 * getBannerViewメソッドの実行結果を通知します。
	 * 
	 * @param result
	 *            バナーの取得結果を示すタグ
	 * @param view
	 *            バナービュー
	 */
	public void onBannerView(int result, View view) {

		// Only when result is 900 is the view attached, and this happens before Unity is told the
		// result. Other results just forward the number.
		if (result == 900) {
			// The position comes from the fields stored by the last positioned request, not from
			// this callback, so overlapping requests share one position.
			addBannerView(view, bannerX, bannerY);
		}

		final JSONObject json = new JSONObject();
		try {
			json.put("result", result);
			UnityPlayer.UnitySendMessage(noahObjectName, "OnBannerView",
					json.toString());
		} catch (JSONException e) {
			try{
				json.put("result", 901);
				UnityPlayer.UnitySendMessage(noahObjectName, "OnBannerView",
						json.toString());
			}catch(JSONException ee){
				Log.d(logtag, "onBannerView fail JSONException:" + ee.toString());
			}
			Log.d(logtag, "onBannerView JSONException:" + e.toString());
		}
	}

	/**
	 * getRewardViewメソッドの実行結果を通知します。
	 * 
	 * @param result
	 *            リワードの取得結果を示すタグ
	 * @param view
	 *            リワードビュー
	 */
	public void onRewardView(int result, View view) {

		if (result == 900) {
		  // Same rule as the banner: only result 900 attaches the view, at the last stored reward
		  // position.
		  addRewardView(view, rewardX, rewardY);
		}

		final JSONObject json = new JSONObject();
		try {
			json.put("result", result);
			UnityPlayer.UnitySendMessage(noahObjectName, "OnRewardView",
					json.toString());
		} catch (JSONException e) {
			try{
				json.put("result", 901);
				UnityPlayer.UnitySendMessage(noahObjectName, "OnRewardView",
						json.toString());
			}catch(JSONException ee){
				Log.d(logtag, "onRewardView fail JSONException:" + ee.toString());
			}
			Log.d(logtag, "onRewardView JSONException:" + e.toString());
		}
	}
	
	/**
	 * showReviewDialogメソッドの実行結果を通知します。
	 * 
	 * @param result
	 *            処理結果
	 */
	public void onReview(int result) {

		final JSONObject json = new JSONObject();
		try {
			json.put("result", result);
			UnityPlayer.UnitySendMessage(noahObjectName, "OnReview",
					json.toString());
		} catch (JSONException e) {
			try{
				json.put("result", 901);
				UnityPlayer.UnitySendMessage(noahObjectName, "OnReview",
						json.toString());
			}catch(JSONException ee){
				Log.d(logtag, "onReview fail JSONException:" + ee.toString());
			}
			Log.d(logtag, "onReview JSONException:" + e.toString());
		}

	}
	
	/**
	 * getPurchasedメソッドの実行結果を通知します。
	 * 
	 * @param result
	 *            データの取得結果を示すタグ
	 * @param goodsID
	 *            購入済みのアイテムID
	 */
	public void onPurchased(int result, List<String> goodsID) {

		final JSONObject json = new JSONObject();
		try {
			json.put("result", result);
			// On 900 the list is flattened into numbered keys. For example, ["a","b"] becomes
			// {"result":900,"goods_count":2,"goods_id0":"a","goods_id1":"b"}. Any other result
			// sends only the result.
			if(result==900){
				json.put("goods_count", goodsID.size());
				for(int i=0; i<goodsID.size(); i++){
					json.put("goods_id"+i, goodsID.get(i));
				}
			}
			UnityPlayer.UnitySendMessage(noahObjectName, "OnPurchased",
					json.toString());
		} catch (JSONException e) {
			try{
				// Any goods keys already added stay in the fallback object beside 901.
				json.put("result", 901);
				UnityPlayer.UnitySendMessage(noahObjectName, "OnPurchased",
						json.toString());
			}catch(JSONException ee){
				Log.d(logtag, "onPurchased fail JSONException:" + ee.toString());
			}
			Log.d(logtag, "onPurchased JSONException:" + e.toString());
		}
	}
	
	/**
	 * getPointメソッドの実行結果を通知します。
	 * 
	 * @param result
	 *            データの取得結果を示すタグ
	 * @param point
	 *            ポイント数
	 */
	public void onGetPoint(int result, int point) {

		final JSONObject json = new JSONObject();
		try {
			json.put("result", result);
			// The amount travels under the key "point"; onUsedPoint uses the same key for the
			// consumed amount.
			json.put("point", point);
			UnityPlayer.UnitySendMessage(noahObjectName, "OnGetPoint",
					json.toString());
		} catch (JSONException e) {
			try{
				json.put("result", 901);
				UnityPlayer.UnitySendMessage(noahObjectName, "OnGetPoint",
						json.toString());
			}catch(JSONException ee){
				Log.d(logtag, "onGetPoint fail JSONException:" + ee.toString());
			}
			Log.d(logtag, "onGetPoint JSONException:" + e.toString());
		}

	}

	/**
	 * usePointメソッドの実行結果を通知します。
	 * 
	 * @param result
	 *            ポイントの取得結果を示すタグ
	 * @param usePoint
	 *            消費ポイント数
	 */
	public void onUsedPoint(int result, int usePoint) {

		final JSONObject json = new JSONObject();
		try {
			json.put("result", result);
			// Same key as onGetPoint, so Unity tells the two apart only by the method name
			// OnUsedPoint.
			json.put("point", usePoint);
			UnityPlayer.UnitySendMessage(noahObjectName, "OnUsedPoint",
					json.toString());
		} catch (JSONException e) {
			try{
				json.put("result", 901);
				UnityPlayer.UnitySendMessage(noahObjectName, "OnUsedPoint",
						json.toString());
			}catch(JSONException ee){
				Log.d(logtag, "onUsedPoint fail JSONException:" + ee.toString());
			}
			Log.d(logtag, "onUsedPoint JSONException:" + e.toString());
		}

	}
	
	/**
	 * setGUIDメソッドの実行結果を通知します。
	 * 
	 * @param result
	 *            処理結果
	 */
	public void onGUID(int result) {

		final JSONObject json = new JSONObject();
		try {
			json.put("result", result);
			UnityPlayer.UnitySendMessage(noahObjectName, "OnGUID",
					json.toString());
		} catch (JSONException e) {
			try{
				json.put("result", 901);
				UnityPlayer.UnitySendMessage(noahObjectName, "OnGUID",
						json.toString());
			}catch(JSONException ee){
				Log.d(logtag, "onGUID fail JSONException:" + ee.toString());
			}
			Log.d(logtag, "onGUID JSONException:" + e.toString());
		}
		
	}
	
	/**
	 * deleteメソッドの実行結果を通知します。
	 * 
	 * @param result
	 *            処理結果
	 */
	public void onDelete(int result) {

		final JSONObject json = new JSONObject();
		try {
			json.put("result", result);
			UnityPlayer.UnitySendMessage(noahObjectName, "OnDelete",
					json.toString());
		} catch (JSONException e) {
			try{
				json.put("result", 901);
				UnityPlayer.UnitySendMessage(noahObjectName, "OnDelete",
						json.toString());
			}catch(JSONException ee){
				Log.d(logtag, "onDelete fail JSONException:" + ee.toString());
			}
			Log.d(logtag, "onDelete JSONException:" + e.toString());
		}

	}
	
	/**
	 * 15分通知を受け取ります。何も行いません。
	 * 
	 */
	public void on15minutes() {
	}
	
	/*
	 * Public Method(Unity)
	 */

	/**
	 * 配信サーバへの接続を行います。
	 * 
	 * @param consumer_key
	 *            接続を行うアプリのコンシューマーキー
	 * @param secret_key
	 *            接続を行うアプリのシークレットキー
	 */
	public void connect(final String consumer_key, final String secret_key) {
		currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Posted, so connect returns before the SDK call runs; the outcome arrives later
				// through onConnect.
				Noah.connect(currentActivity, consumer_key, secret_key, 1);
			}
		});
	}

	/**
	 * 配信サーバへの接続を行います。
	 * 
	 * @param consumer_key
	 *            接続を行うアプリのコンシューマーキー
	 * @param secret_key
	 *            接続を行うアプリのシークレットキー
	 * @param action_id
	 *            発生イベントのタグ
	 */
	public void connect(final String consumer_key, final String secret_key,
			final String action_id) {
		currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				Noah.connect(currentActivity, consumer_key, secret_key, 1, action_id);
			}
		});
	}

	/**
	 * 指定したアクションに関するデータの追加を行います。
	 * 
	 * @param action_id
	 *            発生イベントのタグ
	 */
	public void commit(String action_id) {
		// Unlike connect, this runs on the caller's thread; the outcome arrives through onCommit.
		Noah.commit(action_id);
	}

	/**
	 * 広告のViewを作成し、非同期でAddViewで追加します。通信を行います。
	 * 
	 * @param banner_type
	 *            広告の種類を指定します
	 */
	public void getBannerView(int banner_type, int x, int y) {
		// The position is saved before the request is posted, so it is already in place when
		// onBannerView reads it.
		bannerX=x;
		bannerY=y;
		currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				// This already runs on the UI thread, so the inner runOnUiThread executes its
				// runnable at once instead of queuing it again.
				getBannerView(banner_type);
			}
		});
	}

	/**
	 * 広告のViewを作成し、非同期でAddViewで追加します。通信を行います。
	 * 
	 * @param banner_type
	 *            広告の種類を指定します
	 * @param tag
	 *            タグを指定します
	 */
	public void getBannerView(int banner_type, int x, int y, String tag) {
		bannerX=x;
		bannerY=y;
		currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				getBannerView(banner_type, tag);
			}
		});
	}

	/**
	 * 広告のViewを作成し、非同期でAddViewで追加します。通信を行います。
	 * 
	 * @param banner_type
	 *            広告の種類を指定します
	 */
	public void getBannerView(int banner_type) {
		currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Called without a position, this reuses whatever bannerX and bannerY last held,
				// or 0,0 if none was set.
				Noah.getBannerView(banner_type);
			}
		});
	}

	/**
	 * 広告のViewを作成し、非同期でAddViewで追加します。通信を行います。
	 * 
	 * @param banner_type
	 *            広告の種類を指定します
	 * @param tag
	 *            タグを指定します
	 */
	public void getBannerView(int banner_type, String tag) {
		currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				Noah.getBannerView(banner_type, tag);
			}
		});
	}

	/**
	 * 広告の切り替え時の効果を指定します
	 * 
	 * @param effect
	 *            広告の切り替え時の効果を指定します
	 */
	public void setBannerEffect(int effect) {
		Noah.setBannerEffect(effect);
	}

	/**
	 * 取得した広告情報があるかチェックします。
	 * 
	 * @return 広告情報がある場合true
	 */
	public boolean getBannerFlag() {
		return Noah.getBannerFlag();
	}

	/**
	 * Shared statically and created by initialize; they remain attached for the activity's life
	 * and are only emptied, never removed.
	 */
	private static LinearLayout bannerLayout;
	private static FrameLayout rewardLayout;

	/**
	 * 画面のbannerを閉じます。
	 * 
	 */
	public void closeBanner() {
		currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Clears the overlay before the SDK close, but keeps the layout attached so later
				// banners reuse it.
				bannerLayout.removeAllViews();
				Noah.closeBanner();
			}
		});
	}

	/**
	 * 画面にbannerを表示します。
	 * 
	 */
	public void addBannerView(final View view, final int x, final int y) {
		Log.d("Noah", "addBannerView = " + view);
		currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				// A null view is ignored, so a 900 result without a view changes nothing on
				// screen.
				if (view != null) {
					// 既に追加済みのViewなら位置だけ更新する
					for(int i=0; i<bannerLayout.getChildCount(); i++){
						if(bannerLayout.getChildAt(i) == view){
							bannerLayout.setPadding(x, y, 0, 0);
							return;
						}
					}

					// The layout's size becomes wrap-content, and the position is expressed as
					// left and top padding in pixels. For example, x=20, y=100 places the banner
					// 20 px in from the left and 100 px down.
					bannerLayout
							.setLayoutParams(new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.WRAP_CONTENT,
									FrameLayout.LayoutParams.WRAP_CONTENT));
					bannerLayout.setPadding(x, y, 0, 0);
					// Other banner views already in the layout are not removed here, unlike in
					// addRewardView; only closeBanner clears them.
					bannerLayout.addView(view);
				}
			}
		});
	}

	/**
	 * 取得しているリワードがあるかチェックします。
	 * 
	 * @return 取得しているリワードが1件以上の場合true
	 */
	public boolean getRewardFlag() {
		return Noah.getRewardFlag();
	}

	/**
	 * リワードがいくつあるか取得します。
	 * 
	 * @return リワードの数を返します
	 */
	public int getRewardNum() {
		return Noah.getRewardNum();
	}

	/**
	 * リワードが配信された際の告知のエフェクトを設定します。
	 * 
	 * @param effect
	 */
	public void setRewardEffect(int effect) {
		Noah.setRewardEffect(effect);
	}

	/**
	 * リワードのViewを作成し、非同期でAddViewで追加します。
	 * 
	 */
	public void getRewardView(int x, int y) {
		// Stored before posting, for onRewardView to read once the SDK answers.
		rewardX = x;
		rewardY = y;
		currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				getRewardView();
			}
		});
	}

	/**
	 * リワードのViewを作成し、非同期でAddViewで追加します。
	 * 
	 */
	public void getRewardView() {
		// Runs on whatever thread calls it; only the positioned overload routes it through the UI
		// thread.
		Noah.getRewardView();
	}

	/**
	 * 画面にリワードを表示します。
	 * 
	 */
	public void addRewardView(final View view, final int x, final int y) {
		currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (view != null) {
					// Clearing first keeps at most one reward view in the overlay, and reusing the
					// same view cannot trip the one-parent rule.
					rewardLayout.removeAllViews();
					rewardLayout.setPadding(x, y, 0, 0);
					rewardLayout.addView(view);
				}
			}
		});
	}

	/**
	 * おすすめ情報があるか取得します。
	 * 
	 * @return あった場合true なかった場合false
	 */
	public boolean getReviewFlag() {
		return Noah.getReviewFlag();
	}
	
	/**
	 * おすすめ情報BOXを表示します。
	 * 
	 */
	public void review() {
		Noah.showReviewDialog();
	}
	
	/**
	 * おすすめ情報BOXを表示します。
	 * 
	 * @param tag タグを指定します
	 * 
	 */
	public void review(String tag) {
		Noah.showReviewDialog(tag);
	}
	
	/**
	 * ポイント数を取得します。
	 */
	public void getPoint(){
		Noah.getPoint();
	}
	
	/**
	 * ポイント消費をします。
	 * @param point ポイントの数
	 */
	public void usePoint(int point){
		Noah.usePoint(point);
	}

	/**
	 * 購入済みアイテムを取得します。
	 */
	public void getPurchased() {
		Noah.getPurchased();
	}

	/**
	 * GUIDをセットします。
	 */
	public void setGUID(String guid){
		Noah.setGUID(guid);
	}

	/**
	 * ユーザーのIDを削除します。
	 */
	public void delete(){
		Noah.delete();
	}

	/**
	 * オファー広告の情報があるかチェックします。
	 * 
	 * @return 
	 *  オファー広告がある場合true
	 *  オファー広告がない場合false を返します
	 */
	public boolean getOfferFlag(){
		return Noah.getOfferFlag();
	}
	
	/**
	 * 新着のオファー広告があるかチェックします。
	 * @return boolean trueが新着のバナーあり falseが新着のバナーなし
	 */
	public boolean hasNewOffer() {
		return Noah.hasNewOffer();
	}
	
	/**
	 * Offerの広告をCallします
	 * @param offerType offer_main_banner(0) offer_sub1_banner(1) offer_sub2_banner(2) 
	 */
	public void offer(String tag, int offerType){
		// Delegates with no extra data.
		offer(tag ,offerType, null);
	}

	/**
	 * Offerの広告をCallします
	 * @param offerType offer_main_banner(0) offer_sub1_banner(1) offer_sub2_banner(2) 
	 * @param extra activityに渡すextraデータを設定します。
	 */
	public void offer(String tag, int offerType, String extra){
		Intent i = Noah.getOfferIntent(tag, offerType, extra);
		// A null intent from the SDK means nothing is opened and no message is sent to Unity.
		if (i == null) {
			return;
		}
		// Any start failure, such as an activity missing from the manifest, is logged instead of
		// propagating to the caller.
		try {
			currentActivity.startActivity(i);
		} catch (Exception e) {
			Log.e(logtag,"Could not start activity. Please check your AndroidManifest.xml with NoahOfferActivity");
		}
	}
	/**
	 * オファーボタンの画像をもらいます
	 * @param offerType 1_TYPE_A:ボタンタイプ1-A	2_TYPE_A:ボタンタイプ2-A
	 * @return bitmap 画像をPNGのbyteにして返します ボタン画像がない場合は空のbyte[]
	 */
	public byte[] getOfferBitmap (int offerType) {
		Bitmap bitmap = Noah.getOfferBitmap(offerType);
		if (bitmap != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 has no effect. A missing bitmap yields
			// a zero-length array rather than null, so Unity can test the length.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			return stream.toByteArray();
		} else {
			return new byte[0];
		}
	}
	
	/**
	 * 取得したショップ情報があるかチェックします。
	 * 
	 * @return 取得したショップ情報があればtrue
	 */
	public boolean getShopFlag() {
		return Noah.getShopFlag();
	}
	
	/**
	 * ショップを開く
	 * @param tag
	 * @param shopNo
	 */
	public void shop(String tag, int shopNo){
		Noah.startShopActivity(tag, shopNo);	
	}
	
	/**
	 * ショップを開く
	 * @param tag
	 * @param shopNo
	 * @param extra
	 */
	public void shop(String tag, int shopNo, String extra){
		Noah.startShopActivity(tag, shopNo, extra);	
	}
	
	/**
	 * NoahIDを取得します。
	 * @return NoahID 取得できない場合は"null"
	 */
	public String getNoahID() {
		// Returns the literal text "null" instead of a null reference, so callers must compare
		// against that string.
		if (Noah.getNoahID() != null) {
			return Noah.getNoahID();
		} else {
			return "null";
		}
	}
	
	/**
	 * バージョンを取得します。
	 * @return プラグインのバージョン
	 */
	public String getVersion(){
		// A constant of this plugin, not read from the SDK.
		return "1.7.0";
	}
	
	/**
	 * Empty: the layouts and listeners stay in place after close.
	 */
	public void close() {
	}

	/**
	 * 配信サーバーとの接続状態を返します。
	 * 
	 * @return 配信サーバーと接続済みの場合true
	 */
	public boolean isConnect() {
		return Noah.isConnect();
	}
	
	/**
	 * 現在のオファー広告リストの表示形態を返します。
	 * @return LIST 1 LISTRICH 2
	 */
	public int getOfferDisplayType(){
		return Noah.getOfferDisplayType();
	}

	/**
	 * 直近のエラーのエラーメッセージを返します。
	 * @return エラーメッセージ
	 */
	public String getLastErrorMessage() {
		return Noah.getLastErrorMessage();
	}
	
	/**
	 * new badgeを取得します。
	 * @param buttonType 1_TYPE_A:ボタンタイプ1-A	2_TYPE_A:ボタンタイプ2-A
	 * @return bitmap 画像をPNGのbyteにして返します 画像がない場合は空のbyte[]
	 */
	public byte[] getNewBadge(int buttonType) {
		Bitmap bitmap = Noah.getNewBadge(buttonType);
		if (bitmap != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			return stream.toByteArray();
		} else {
			return new byte[0];
		}
	}

	/**
	 * バナーウォールを表示します。
	 * 
	 * @param bannerWallType
	 * 
	 */
	public void bannerWall(int bannerWallType) {
		// The shorter overloads fill in defaults: false for hideInvisibleBanner, then a null tag.
		bannerWall(bannerWallType, false);
	}

	/**
	 * バナーウォールを表示します。
	 * 
	 * @param bannerWallType
	 * @param hideInvisibleBanner 出現条件を満たさないアプリを押下不可としてグレーアウト表示するならtrue
	 * 
	 */
	public void bannerWall(int bannerWallType, boolean hideInvisibleBanner) {
		bannerWall(bannerWallType, hideInvisibleBanner, null);
	}

	/**
	 * バナーウォールを表示します。
	 * @param bannerWallType
	 * @param hideInvisibleBanner 出現条件を満たさないアプリを押下不可としてグレーアウト表示するならtrue
	 * @param tag タグを指定します
	 * 
	 */
	public void bannerWall(int bannerWallType, boolean hideInvisibleBanner, String tag) {
		Intent i = Noah.getBannerWallIntent(bannerWallType, hideInvisibleBanner, tag);
		// As with offer, a null intent ends the call, and a failed start is only logged.
		if (i == null) {
			return;
		}
		
		try {
			currentActivity.startActivity(i);
		} catch (Exception e) {
			Log.e(logtag,"Could not start activity. Please check your AndroidManifest.xml with NoahBannerWallActivity");
		}
	}

	/**
	 * バナーウォールの情報があるかチェックします。
	 * 
	 * @return バナーウォールの情報がある場合true
	 */
	public boolean getBannerWallFlag() {
		return Noah.getBannerWallFlag();
	}

	/*
	 * Public Method(NoahSdk)
	 */

	/**
	 * Activityが中断された際に呼び出します。
	 * 
	 */
	public void suspend() {
		// closeBanner posts its runnable first, so the banner is removed and the SDK's banner
		// closed before Noah.onPause runs. Runnables queue in order, or run at once when called on
		// the UI thread.
		closeBanner();
		currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				Noah.onPause();
			}
		});
	}

	/**
	 * Activityが中断状態から戻った場合に呼び出します。
	 * 
	 */
	public void resume() {
		// Register listeners
		Noah.setOnConnectedListener(this);
		// Repeats initialize's listener registration so callbacks reach this object again after a
		// pause; the overlay layouts are left as they are.
		Noah.setOnCommittedListener(this);
		Noah.setOnBannerViewListener(this);
		Noah.setOnRewardViewListener(this);
		Noah.setOnReviewListener(this);
		Noah.setOnGetPointListener(this);
		Noah.setOnUsePointListener(this);
		Noah.setOnPurchasedListener(this);
		Noah.setOnGUIDListener(this);
		Noah.setOn15minutesListener(this);
		Noah.setOnDeletedListener(this);
	}
	
	/**
	*ノア広告の有効性チェック情報を取得します。
	*@return tokenチェック情報
	*/
	public String getCheckToken() {
	    return Noah.getValidityCheckToken();
    }
	
	
	/**
	*ノア広告のAlertメッセージ情報を取得します。
	*@return AlertメッセージのJSON配列文字列
	*/
	public String getAlertMessage() {
	    // A null result becomes "[]". Each alert otherwise maps to {"title","msg","btn"}, so two
	    // alerts give a two-element array. A failure on any item returns "[]", discarding the
	    // items already built.
	    NoahAlertInfo[] info = Noah.getAlertMessage();
		if (info == null) {
			return "[]";
		} else {
			JSONArray json = new JSONArray();
			for (int i = 0; i < info.length; i++) {
				JSONObject item = new JSONObject();
				try {
				    item.put("title", info[i].getTitle());
					item.put("msg", info[i].getMessage());
					item.put("btn", info[i].getButton());
				} catch (Exception e) {
				    Log.e(logtag, e.getMessage(), e);
				    return "[]";
				}
				json.put(item);
			}			
		    return json.toString();
		}
	}

}
