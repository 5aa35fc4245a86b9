/*
 * Checks the plug-in by calling its public methods on a fresh Robolectric activity and reading
 * back four things: the last message logged under the tag Unity, the children and padding of the
 * two layouts that initialize adds to the activity's content view, the intents started on that
 * activity, and the plug-in's return values. Expected results follow the Noah class the tests run
 * against, which answers 900 for success and 901 when it refuses, such as for an empty secret or
 * when not connected. Noah keeps its connection, listeners, points, purchases and alerts in static
 * fields, so a test that depends on them connects first and sets or drains them itself.
 */
package jp.co.calvotor.noah.unity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.List;

import jp.noahapps.sdk.Noah;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the plug-in as Unity does, on a game's activity, and reads what Unity receives from the
 * Unity stand-in's lines (tag Unity). The Noah stand-in's state lasts across tests, so each test
 * starts from its own connect.
 */
@RunWith(RobolectricTestRunner.class)
public class NoahUnityPluginTest {

	private Activity activity;
	private NoahUnityPlugin plugin;

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, so its content view exists
		// before the plug-in adds its layouts to it.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		plugin = new NoahUnityPlugin(activity);
		// Runs before every test body, so each test starts with both overlay layouts in place and
		// Noah's listeners pointing at this plug-in.
		plugin.initialize();
	}

	/**
	 * @return the last message that Unity received, or null
	 */
	private static String unity() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
		// Reading only the last item means an assertion sees the answer of the latest call that
		// sent one; a call that sends nothing leaves an earlier message to be read again.
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	private ViewGroup content() {
		return activity.findViewById(android.R.id.content);
	}

	private LinearLayout bannerLayout() {
		// The index-based casts hold only because initialize adds the banner layout first and the
		// reward layout second.
		return (LinearLayout) content().getChildAt(0);
	}

	private FrameLayout rewardLayout() {
		return (FrameLayout) content().getChildAt(1);
	}

	@Test
	public void initializeLaysOverlaysAndRegistersListeners() {
		assertEquals(2, content().getChildCount());
		assertTrue(content().getChildAt(0) instanceof LinearLayout);
		assertTrue(content().getChildAt(1) instanceof FrameLayout);

		plugin.connect("key", "secret");
		// The message reaching the Unity log shows that initialize set Noah's connect listener,
		// since connect only calls back through it.
		assertEquals("Noah.OnConnect {\"result\":900}", unity());
	}

	@Test
	public void connectWithActionCommitsIt() {
		plugin.connect("key", "secret", "tutorial");
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
		// Index 0 and 1 work because Noah commits only after a successful connect, so OnConnect is
		// always logged before OnCommit.
		assertEquals("Noah.OnConnect {\"result\":900}", logs.get(0).msg);
		assertEquals("Noah.OnCommit {\"result\":900,\"action_id\":\"tutorial\"}", logs.get(1).msg);
		assertTrue(plugin.isConnect());
		// The plug-in reports a missing ID as the text "null", so a real ID is checked by
		// inequality with that text.
		assertNotEquals("null", plugin.getNoahID());
		assertNotNull(plugin.getCheckToken());
	}

	@Test
	public void refusedConnectLeavesOneAlert() throws Exception {
		// Drains alerts left by earlier tests, since Noah's alert list is static; without this the
		// count below could be more than 1.
		plugin.getAlertMessage();
		// An empty secret makes Noah refuse, which stores the reason as the last error and adds
		// exactly one alert.
		plugin.connect("key", "");
		assertEquals("Noah.OnConnect {\"result\":901}", unity());
		assertFalse(plugin.isConnect());
		assertEquals("null", plugin.getNoahID());

		JSONArray alerts = new JSONArray(plugin.getAlertMessage());
		assertEquals(1, alerts.length());
		JSONObject alert = alerts.getJSONObject(0);
		assertEquals("Noah", alert.getString("title"));
		// Both values come from the same reason string in Noah's refuse, so the alert's message
		// and the last error match.
		assertEquals(plugin.getLastErrorMessage(), alert.getString("msg"));
		assertEquals("OK", alert.getString("btn"));
		// Noah returns null once its alerts are drained; the plug-in answers that with an empty
		// JSON array instead.
		assertEquals("[]", plugin.getAlertMessage());
	}

	@Test
	public void commitAnswersWithItsAction() {
		plugin.connect("key", "secret");
		plugin.commit("stage-clear");
		assertEquals("Noah.OnCommit {\"result\":900,\"action_id\":\"stage-clear\"}", unity());
	}

	@Test
	public void bannerIsPlacedMovedAndClosed() {
		plugin.connect("key", "");
		// Not connected, Noah answers 901 with a null view, so nothing is added to the banner
		// layout.
		plugin.getBannerView(1, 40, 100);
		assertEquals("Noah.OnBannerView {\"result\":901}", unity());
		assertEquals(0, bannerLayout().getChildCount());

		// A successful connect resets Noah's kept banner, so the next request builds a new view.
		plugin.connect("key", "secret");
		assertTrue(plugin.getBannerFlag());
		plugin.setBannerEffect(1);
		plugin.getBannerView(1, 40, 100);
		assertEquals("Noah.OnBannerView {\"result\":900}", unity());
		LinearLayout banner = bannerLayout();
		assertEquals(1, banner.getChildCount());
		View shown = banner.getChildAt(0);
		// The two position arguments end up as the banner layout's left and top padding.
		assertEquals(40, banner.getPaddingLeft());
		assertEquals(100, banner.getPaddingTop());

		plugin.getBannerView(1, 10, 20, "top");
		assertEquals(1, banner.getChildCount());
		// Noah hands back the same view on each request of one connection; the plug-in is expected
		// not to add it twice, only to move it by padding.
		assertSame(shown, banner.getChildAt(0));
		assertEquals(10, banner.getPaddingLeft());
		assertEquals(20, banner.getPaddingTop());

		plugin.closeBanner();
		// Noah's closeBanner does nothing, so the emptied layout shows the plug-in removes the
		// view itself.
		assertEquals(0, banner.getChildCount());
		plugin.getBannerView(1, "top");
		assertEquals(1, banner.getChildCount());
	}

	@Test
	public void rewardIsPlacedAndReplaced() {
		plugin.connect("key", "secret");
		assertTrue(plugin.getRewardFlag());
		// Connect sets Noah's reward count to 1, which also makes the reward flag true.
		assertEquals(1, plugin.getRewardNum());
		plugin.setRewardEffect(1);
		plugin.getRewardView(60, 200);
		assertEquals("Noah.OnRewardView {\"result\":900}", unity());
		FrameLayout reward = rewardLayout();
		assertEquals(1, reward.getChildCount());
		View first = reward.getChildAt(0);
		assertEquals(60, reward.getPaddingLeft());
		assertEquals(200, reward.getPaddingTop());

		plugin.getRewardView();
		// The count fell to 0 with the first view, so this request is refused and the earlier view
		// stays in place.
		assertEquals("Noah.OnRewardView {\"result\":901}", unity());
		assertSame(first, reward.getChildAt(0));

		plugin.connect("key", "secret");
		plugin.getRewardView();
		assertEquals(1, reward.getChildCount());
		// Reconnecting restores the count to 1; the new view replaces the old one instead of being
		// added next to it, so the layout still holds one child.
		assertNotEquals(first, reward.getChildAt(0));
	}

	@Test
	public void reviewAnswersUnity() {
		plugin.connect("key", "secret");
		assertTrue(plugin.getReviewFlag());
		plugin.review();
		plugin.review("title");
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
		// Checking the second-last message as well shows that both the plain and the titled review
		// call answered.
		assertEquals("Noah.OnReview {\"result\":900}", logs.get(logs.size() - 2).msg);
		assertEquals("Noah.OnReview {\"result\":900}", unity());
	}

	@Test
	public void pointsAreReadAndUsedWithinTheBalance() {
		plugin.connect("key", "secret");
		// Set after connect and directly on the static field; connect does not reset it, so the
		// value also carries into later tests.
		Noah.points = 30;
		plugin.getPoint();
		assertEquals("Noah.OnGetPoint {\"result\":900,\"point\":30}", unity());
		// 10 is within 30, so it succeeds and the balance becomes 20.
		plugin.usePoint(10);
		assertEquals("Noah.OnUsedPoint {\"result\":900,\"point\":10}", unity());
		plugin.usePoint(25);
		// 25 exceeds the remaining 20, so Noah refuses; the answer still carries the requested 25
		// and the balance stays 20.
		assertEquals("Noah.OnUsedPoint {\"result\":901,\"point\":25}", unity());
	}

	@Test
	public void purchasedGoodsAreFlattened() {
		plugin.connect("key", "");
		plugin.getPurchased();
		// A refused answer carries only the result, with no goods fields.
		assertEquals("Noah.OnPurchased {\"result\":901}", unity());

		plugin.connect("key", "secret");
		// The purchase list is static and shared across tests, so it is cleared before filling it.
		Noah.purchased.clear();
		Noah.purchased.addAll(Arrays.asList("sword", "shield"));
		plugin.getPurchased();
		// The list becomes goods_count followed by goods_id0, goods_id1 and so on, in list order.
		assertEquals("Noah.OnPurchased {\"result\":900,\"goods_count\":2,\"goods_id0\":\"sword\",\"goods_id1\":\"shield\"}",
				unity());
	}

	@Test
	public void guidIsSetAndUserDeleted() {
		plugin.connect("key", "secret");
		plugin.setGUID("player-1");
		assertEquals("Noah.OnGUID {\"result\":900}", unity());
		plugin.delete();
		assertEquals("Noah.OnDelete {\"result\":900}", unity());
		// Delete clears Noah's ID and connection, so the plug-in reports the ID as "null" again.
		assertEquals("null", plugin.getNoahID());
	}

	@Test
	public void offerStartsItsScreenAndGivesPng() {
		plugin.connect("key", "");
		plugin.offer("main", 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Noah gives a null bitmap when not connected; the plug-in turns that into an empty byte
		// array rather than null.
		assertEquals(0, plugin.getOfferBitmap(1).length);
		assertEquals(0, plugin.getNewBadge(1).length);

		plugin.connect("key", "secret");
		assertTrue(plugin.getOfferFlag());
		assertTrue(plugin.hasNewOffer());
		assertEquals(1, plugin.getOfferDisplayType());
		plugin.offer("main", 2);
		// The intent comes from Noah's getOfferIntent with the tag and offer type as extras; the
		// plug-in starts it on the activity.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("main", started.getStringExtra("tag"));
		assertEquals(2, started.getIntExtra("offer_type", -1));
		byte[] png = { (byte) 0x89, 'P', 'N', 'G' };
		// Only the first four bytes of the PNG signature are compared, which shows the plug-in
		// encodes Noah's bitmap as PNG without depending on the rest of the encoder's output.
		assertArrayEquals(png, Arrays.copyOf(plugin.getOfferBitmap(1), 4));
		assertArrayEquals(png, Arrays.copyOf(plugin.getNewBadge(1), 4));
	}

	@Test
	public void shopStartsItsScreen() {
		plugin.connect("key", "secret");
		assertTrue(plugin.getShopFlag());
		plugin.shop("main", 1);
		// Noah starts the shop on the activity stored at connect, which is this test's activity
		// because connect ran in this test.
		assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("shop_no", -1));
		plugin.shop("main", 2, "from-title");
		assertEquals("from-title", shadowOf(activity).getNextStartedActivity().getStringExtra("extra"));
	}

	@Test
	public void bannerWallStartsItsScreen() {
		plugin.connect("key", "");
		plugin.bannerWall(1);
		// Noah returns no intent when not connected, so nothing is started.
		assertNull(shadowOf(activity).getNextStartedActivity());

		plugin.connect("key", "secret");
		assertTrue(plugin.getBannerWallFlag());
		plugin.bannerWall(3, true, "menu");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(3, started.getIntExtra("banner_wall_type", -1));
		assertTrue(started.getBooleanExtra("hide_invisible_banner", false));
		assertEquals("menu", started.getStringExtra("tag"));
		plugin.bannerWall(1, true);
		// The two-argument form passes no tag, which ends up as a null string extra.
		assertNull(shadowOf(activity).getNextStartedActivity().getStringExtra("tag"));
	}

	@Test
	public void screensMissingFromTheManifestAreLogged() {
		plugin.connect("key", "secret");
		// With checking on, starting an activity the test manifest does not declare throws; the
		// plug-in is expected to catch that and log one line per screen under its own tag, naming
		// the class.
		shadowOf(activity.getApplication()).checkActivities(true);
		plugin.offer("main", 0, "extra");
		plugin.bannerWall(1);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("NoahUnityPlugin");
		assertEquals(2, logs.size());
		assertTrue(logs.get(0).msg.contains("NoahOfferActivity"));
		assertTrue(logs.get(1).msg.contains("NoahBannerWallActivity"));
	}

	@Test
	public void suspendRemovesBannerAndResumeRegistersAgain() {
		plugin.connect("key", "secret");
		plugin.getBannerView(1, 0, 0);
		plugin.suspend();
		assertEquals(0, bannerLayout().getChildCount());

		// Removing Noah's connect listener first means only resume can set it again; without
		// resume the connect below would send nothing.
		Noah.setOnConnectedListener(null);
		// Clearing the log keeps the assertion from matching the earlier OnConnect, so it passes
		// only on a message sent after resume.
		ShadowLog.clear();
		plugin.resume();
		plugin.connect("key", "secret");
		assertEquals("Noah.OnConnect {\"result\":900}", unity());
	}

	@Test
	public void smallCalls() {
		plugin.toast("Hello");
		assertEquals("Hello", ShadowToast.getTextOfLatestToast());
		plugin.setDebugMode(true);
		assertTrue(plugin.getDebugMode());
		plugin.setDebugMode(false);
		assertFalse(plugin.getDebugMode());
		assertEquals("1.7.0", plugin.getVersion());
		// Close is only checked not to throw.
		plugin.close();
	}
}
