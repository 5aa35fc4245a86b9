/*
 * Stand-in for the Noah SDK (jp.noahapps.sdk.Noah), an ad and reward service that is not rebuilt
 * here; the game ships the real one. It holds only the members that the plug-in calls and answers
 * from its own state in memory, with no network: 900 is success and a refused request answers 901.
 * It answers unpaid: no points and no purchases, unless a test's own code sets them.
 */
package jp.noahapps.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Noah {

	public interface OnConnectedListener {
		void onConnect(int result);
	}

	public interface OnCommittedListener {
		void onCommit(int result, String actionId);
	}

	public interface OnBannerViewListener {
		void onBannerView(int result, View view);
	}

	public interface OnRewardViewListener {
		void onRewardView(int result, View view);
	}

	public interface OnReviewListener {
		void onReview(int result);
	}

	public interface OnGetPointListener {
		void onGetPoint(int result, int point);
	}

	public interface OnUsePointListener {
		void onUsedPoint(int result, int point);
	}

	public interface OnPurchasedListener {
		void onPurchased(int result, List<String> goodsId);
	}

	public interface OnGUIDListener {
		void onGUID(int result);
	}

	public interface OnDeletedListener {
		void onDelete(int result);
	}

	public interface On15minutesListener {
		void on15minutes();
	}

	private static final int SUCCESS = 900;
	private static final int FAILURE = 901;

	/**
	 * The user's point balance. 0 to begin with; only a test's own code sets it.
	 */
	public static int points = 0;
	/**
	 * The user's purchased goods. Empty to begin with; only a test's own code adds to it.
	 */
	public static final List<String> purchased = new ArrayList<String>();

	private static OnConnectedListener connectedListener;
	private static OnCommittedListener committedListener;
	private static OnBannerViewListener bannerViewListener;
	private static OnRewardViewListener rewardViewListener;
	private static OnReviewListener reviewListener;
	private static OnGetPointListener getPointListener;
	private static OnUsePointListener usePointListener;
	private static OnPurchasedListener purchasedListener;
	private static OnGUIDListener guidListener;
	private static OnDeletedListener deletedListener;
	private static On15minutesListener minutesListener;

	private static boolean debugMode = false;
	private static Activity activity;
	private static boolean connected = false;
	private static String noahID;
	private static String guid;
	private static int rewardNum = 0;
	private static int bannerEffect;
	private static int rewardEffect;
	private static View banner;
	private static String lastErrorMessage;
	private static final List<NoahAlertInfo> alerts = new ArrayList<NoahAlertInfo>();

	public static void setOnConnectedListener(OnConnectedListener listener) {
		connectedListener = listener;
	}

	public static void setOnCommittedListener(OnCommittedListener listener) {
		committedListener = listener;
	}

	public static void setOnBannerViewListener(OnBannerViewListener listener) {
		bannerViewListener = listener;
	}

	public static void setOnRewardViewListener(OnRewardViewListener listener) {
		rewardViewListener = listener;
	}

	public static void setOnReviewListener(OnReviewListener listener) {
		reviewListener = listener;
	}

	public static void setOnGetPointListener(OnGetPointListener listener) {
		getPointListener = listener;
	}

	public static void setOnUsePointListener(OnUsePointListener listener) {
		usePointListener = listener;
	}

	public static void setOnPurchasedListener(OnPurchasedListener listener) {
		purchasedListener = listener;
	}

	public static void setOnGUIDListener(OnGUIDListener listener) {
		guidListener = listener;
	}

	public static void setOnDeletedListener(OnDeletedListener listener) {
		deletedListener = listener;
	}

	public static void setOn15minutesListener(On15minutesListener listener) {
		minutesListener = listener;
	}

	public static void setDebugMode(boolean isDebug) {
		debugMode = isDebug;
	}

	public static boolean isDebugMode() {
		return debugMode;
	}

	/**
	 * Keeps why a request was refused, and gathers it as an alert for getAlertMessage.
	 * 
	 * @return 901, the result that a refused request answers
	 */
	private static int refuse(String why) {
		lastErrorMessage = why;
		alerts.add(new NoahAlertInfo("Noah", why, "OK"));
		return FAILURE;
	}

	/**
	 * Refuses the request when not connected.
	 * 
	 * @return 900 when connected, else 901
	 */
	private static int whenConnected() {
		return connected ? SUCCESS : refuse("not connected");
	}

	public static void connect(Activity a_activity, String consumerKey, String secretKey, int mode) {
		int result;
		if (consumerKey == null || consumerKey.isEmpty()) {
			result = refuse("consumer key is empty");
		} else if (secretKey == null || secretKey.isEmpty()) {
			result = refuse("secret key is empty");
		} else {
			activity = a_activity;
			noahID = UUID.nameUUIDFromBytes((consumerKey + ":" + secretKey).getBytes()).toString();
			rewardNum = 1;
			banner = null;
			result = SUCCESS;
		}
		connected = result == SUCCESS;
		if (!connected) {
			noahID = null;
		}
		if (connectedListener != null) {
			connectedListener.onConnect(result);
		}
	}

	public static void connect(Activity a_activity, String consumerKey, String secretKey, int mode,
			String actionId) {
		connect(a_activity, consumerKey, secretKey, mode);
		if (connected) {
			commit(actionId);
		}
	}

	public static boolean isConnect() {
		return connected;
	}

	public static String getNoahID() {
		return noahID;
	}

	public static String getLastErrorMessage() {
		return lastErrorMessage;
	}

	public static String getValidityCheckToken() {
		return noahID == null ? null : UUID.nameUUIDFromBytes(("token:" + noahID).getBytes()).toString();
	}

	public static void commit(String actionId) {
		int result = whenConnected();
		if (result == SUCCESS && (actionId == null || actionId.isEmpty())) {
			result = refuse("action id is empty");
		}
		if (committedListener != null) {
			committedListener.onCommit(result, actionId);
		}
	}

	public static void getBannerView(int type) {
		getBannerView(type, null);
	}

	/**
	 * Answers the banner placeholder: one view, made on the first request of a connection and
	 * handed again on each later one, as a rotating banner keeps its view.
	 */
	public static void getBannerView(int type, String tag) {
		int result = whenConnected();
		if (result == SUCCESS && banner == null) {
			banner = placeholder(Color.rgb(0x21, 0x96, 0xf3), 320, 50);
		}
		if (bannerViewListener != null) {
			bannerViewListener.onBannerView(result, result == SUCCESS ? banner : null);
		}
	}

	/**
	 * A solid-colour view of a fixed size, so that it shows in a WRAP_CONTENT layout.
	 */
	private static View placeholder(int color, int width, int height) {
		View view = new View(activity);
		view.setBackgroundColor(color);
		view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		return view;
	}

	public static boolean getBannerFlag() {
		return connected;
	}

	public static void setBannerEffect(int effect) {
		bannerEffect = effect;
	}

	public static void closeBanner() {
	}

	public static void getRewardView() {
		View view = null;
		int result = rewardNum > 0 ? SUCCESS : refuse("no reward");
		if (result == SUCCESS) {
			rewardNum--;
			view = placeholder(Color.rgb(0xff, 0x98, 0x00), 200, 120);
		}
		if (rewardViewListener != null) {
			rewardViewListener.onRewardView(result, view);
		}
	}

	public static boolean getRewardFlag() {
		return rewardNum > 0;
	}

	public static int getRewardNum() {
		return rewardNum;
	}

	public static void setRewardEffect(int effect) {
		rewardEffect = effect;
	}

	public static boolean getReviewFlag() {
		return connected;
	}

	public static void showReviewDialog() {
		showReviewDialog(null);
	}

	public static void showReviewDialog(String tag) {
		int result = whenConnected();
		if (reviewListener != null) {
			reviewListener.onReview(result);
		}
	}

	public static void getPoint() {
		int result = whenConnected();
		if (getPointListener != null) {
			getPointListener.onGetPoint(result, result == SUCCESS ? points : 0);
		}
	}

	public static void usePoint(int point) {
		int result = whenConnected();
		if (result == SUCCESS && (point <= 0 || point > points)) {
			result = refuse("not enough points");
		}
		if (result == SUCCESS) {
			points -= point;
		}
		if (usePointListener != null) {
			usePointListener.onUsedPoint(result, point);
		}
	}

	public static void getPurchased() {
		int result = whenConnected();
		if (purchasedListener != null) {
			purchasedListener.onPurchased(result, result == SUCCESS ? new ArrayList<String>(purchased) : null);
		}
	}

	public static void setGUID(String a_guid) {
		int result = whenConnected();
		if (result == SUCCESS && (a_guid == null || a_guid.isEmpty())) {
			result = refuse("GUID is empty");
		}
		if (result == SUCCESS) {
			guid = a_guid;
		}
		if (guidListener != null) {
			guidListener.onGUID(result);
		}
	}

	public static void delete() {
		int result = whenConnected();
		if (result == SUCCESS) {
			noahID = null;
			guid = null;
			connected = false;
		}
		if (deletedListener != null) {
			deletedListener.onDelete(result);
		}
	}

	public static boolean getOfferFlag() {
		return connected;
	}

	public static boolean hasNewOffer() {
		return connected;
	}

	/**
	 * @return 1, a list
	 */
	public static int getOfferDisplayType() {
		return 1;
	}

	public static Intent getOfferIntent(String tag, int offerType, String extra) {
		if (!connected) {
			return null;
		}
		return new Intent().setClassName(activity, "jp.noahapps.sdk.NoahOfferActivity")
				.putExtra("tag", tag).putExtra("offer_type", offerType).putExtra("extra", extra);
	}

	public static Bitmap getOfferBitmap(int type) {
		return connected ? solidBitmap(Color.rgb(0x4c, 0xaf, 0x50)) : null;
	}

	public static Bitmap getNewBadge(int type) {
		return hasNewOffer() ? solidBitmap(Color.rgb(0xf4, 0x43, 0x36)) : null;
	}

	private static Bitmap solidBitmap(int color) {
		Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	public static boolean getShopFlag() {
		return connected;
	}

	public static void startShopActivity(String tag, int shopNo) {
		startShopActivity(tag, shopNo, null);
	}

	public static void startShopActivity(String tag, int shopNo, String extra) {
		if (whenConnected() == SUCCESS) {
			activity.startActivity(new Intent().setClassName(activity, "jp.noahapps.sdk.NoahShopActivity")
					.putExtra("tag", tag).putExtra("shop_no", shopNo).putExtra("extra", extra));
		}
	}

	public static boolean getBannerWallFlag() {
		return connected;
	}

	public static Intent getBannerWallIntent(int type, boolean hideInvisibleBanner, String tag) {
		if (!connected) {
			return null;
		}
		return new Intent().setClassName(activity, "jp.noahapps.sdk.NoahBannerWallActivity")
				.putExtra("banner_wall_type", type).putExtra("hide_invisible_banner", hideInvisibleBanner)
				.putExtra("tag", tag);
	}

	public static void onPause() {
	}

	/**
	 * @return the alerts gathered since the last call, then cleared; null when there are none
	 */
	public static NoahAlertInfo[] getAlertMessage() {
		if (alerts.isEmpty()) {
			return null;
		}
		NoahAlertInfo[] info = alerts.toArray(new NoahAlertInfo[0]);
		alerts.clear();
		return info;
	}
}
