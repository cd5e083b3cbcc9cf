/*
 * Drives the "weixin" plug-in end to end under Robolectric. Each test starts the HTTP server and a
 * new CATSActivity, takes the plug-in from PluginManager, and calls it either directly or through
 * LdSdk and the login plug-in. Requests leave on background threads and land in WXAPIFactory.sent.
 * weChatAnswers waits for each request and for the activity that WeChat's answer starts, then
 * creates WXEntryActivity from that intent so the answer flows back into the plug-in. Outcomes
 * gather in the results list or in NativeShadows.calls and are compared once every answer is in.
 * setUp must clear the static state before the activity is built.
 */
package com.dorribex.weixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.cats.talvetro.wxapi.WXEntryActivity;
import com.dorribex.android.noui.impl.UserLoginPlugin;
import com.s1.lib.internal.SdkConfig;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResult.ResultCode;
import com.talvetro.cats.LdSdk;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zaldelix.cats.CATSActivity;
import com.zaldelix.cats.NativeShadows;
import com.zaldelix.cats.SdkState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.AccountServer;
import stubserver.StubServer;

/** The "weixin" plug-in, from the game and through the plug-in; the WeChat stand-in answers through WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WeixinPluginTest
{
	private CATSActivity game;
	private WeixinPlugin weixin;
	/**
	 * Every callback passed as results::add appends here; tests wait on its size, so the expected
	 * count must match exactly, and its order is the order the answers came in.
	 */
	private final List<PluginResult> results = new ArrayList<PluginResult>();

	@Before
	public void setUp() throws Exception
	{
		// The server and the plug-in registry are prepared before the activity is built, since
		// building it starts the app and looks plug-ins up.
		StubServer.start();
		PluginManager.reset();
		// Each test is a new start of the app, so WeChat is registered anew.
		java.lang.reflect.Field initialized = WeixinPlugin.class.getDeclaredField("initialized");
		initialized.setAccessible(true);
		// The field is static, so without this reset a later test would skip the registration that
		// the first test did.
		initialized.set(null, false);
		// Every request is answered as a success unless a test changes this, and sent is cleared
		// so that sent(i) counts from this test's first request.
		WXAPIFactory.answer = BaseResp.ErrCode.ERR_OK;
		WXAPIFactory.sent.clear();
		NativeShadows.calls.clear();
		// setup() runs create, start and resume, so the app's start, including its guest sign-in,
		// is already under way when a test begins.
		game = Robolectric.buildActivity(CATSActivity.class).setup().get();
		weixin = (WeixinPlugin) PluginManager.getInstance(game).getPlugin("weixin");
	}

	/** Runs the main thread until the condition holds (requests run in the background). */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// Up to 400 rounds of 25 ms, about ten seconds: each round first drains the main looper so
		// callbacks posted from background work run, then sleeps to let that work progress; the
		// final assert fails the test if the condition never held.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** WeChat answers the request it got: the activity that it starts hands the answer over. */
	private void weChatAnswers(int requests) throws InterruptedException
	{
		// It waits on the exact total rather than on "not empty", which lets a test call this
		// again after earlier answers: for the third share it waits for sent.size() == 3.
		waitFor(() -> WXAPIFactory.sent.size() == requests);
		// WeChat takes the request, then starts the activity: wait for that too.
		android.content.Intent[] answer = new android.content.Intent[1];
		// The one-element array carries the intent out of the lambda, and once found it is kept,
		// because getNextStartedActivity removes the intent from the queue and a second call would
		// return null.
		waitFor(() -> answer[0] != null || (answer[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		// Only create() is needed: onCreate is where the entry activity hands the answer to the
		// plug-in, and the idle that follows runs whatever that posts.
		Robolectric.buildActivity(WXEntryActivity.class, answer[0]).create();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static byte[] png()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A real encoded image, so image and mini-program shares get bytes that can be decoded,
		// and the small size keeps encoding fast.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private SendMessageToWX.Req sent(int i)
	{
		// i counts requests since setUp; the cast fails for the mini-program launch, which is a
		// WXLaunchMiniProgram.Req and is read from sent directly below.
		return (SendMessageToWX.Req) WXAPIFactory.sent.get(i);
	}

	@After
	public void end() throws Exception
	{
		SdkState.end();
	}

	@Test
	public void gameSharesAndMiniProgramAnswerOnShareResult() throws Exception
	{
		// The number passed to weChatAnswers is the running total of requests sent so far, not a
		// per-call count.
		LdSdk.ins().shareText_WeChat("title", "hello", "desc");
		weChatAnswers(1);
		LdSdk.ins().sharePicToWechatFriend("title", "", "desc", png());
		weChatAnswers(2);
		LdSdk.ins().sharePicToWechatMoment("title", "", "desc", png());
		weChatAnswers(3);
		LdSdk.ins().shareMiniObject("title", "https://cats.example/play", "pages/play", png());
		weChatAnswers(4);
		LdSdk.ins().openMiniObject("pages/play");
		weChatAnswers(5);
		// Every call reports status 1; only the moment share reports "moment", while the text,
		// friend image, card and mini-program launch all report "wechat".
		assertEquals(List.of("onShareResult 1 wechat", "onShareResult 1 wechat", "onShareResult 1 moment", "onShareResult 1 wechat", "onShareResult 1 wechat"), NativeShadows.calls);
		assertEquals("hello", ((WXTextObject) sent(0).message.mediaObject).text);
		// Scene 0 is a chat and 1 the timeline, as the friend and moment calls show; only the
		// friend image is checked for a thumbnail.
		assertTrue(sent(1).message.mediaObject instanceof WXImageObject && sent(1).scene == 0 && sent(1).message.thumbData != null);
		assertTrue(sent(2).message.mediaObject instanceof WXImageObject && sent(2).scene == 1);
		WXMiniProgramObject card = (WXMiniProgramObject) sent(3).message.mediaObject;
		// Path and web page come from the call, while the user name is not one of its arguments,
		// so the plug-in supplies it.
		assertEquals("gh_ca75ca75ca75 pages/play https://cats.example/play", card.userName + " " + card.path + " " + card.webpageUrl);
		WXLaunchMiniProgram.Req open = (WXLaunchMiniProgram.Req) WXAPIFactory.sent.get(4);
		assertEquals("gh_ca75ca75ca75 pages/play", open.userName + " " + open.path);
	}

	@Test
	public void directShareIsAnsweredAsWeChatsUserChose() throws Exception
	{
		assertTrue(weixin.isWXAppInstalled() && weixin.isWeixinTimelineSupported());
		// msg_type 3 with share_type 1 ends up as a web-page share to scene 1, as the check after
		// the loop confirms.
		HashMap<String, Object> page = new HashMap<String, Object>(Map.of("msg_type", 3, "share_type", 1, "title", "t", "web_url", "https://cats.example/p"));
		// The third answer is neither OK nor cancel; the results below show it reported as ERROR.
		int[] answers = { BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, -1 };
		for (int i = 0; i < answers.length; i++)
		{
			WXAPIFactory.answer = answers[i];
			weixin.sendWeixinMessage(page, results::add);
			weChatAnswers(i + 1);
		}
		assertEquals("https://cats.example/p 1", ((WXWebpageObject) sent(0).message.mediaObject).webpageUrl + " " + sent(0).scene);
		// A text share without text never reaches WeChat.
		weixin.sendWeixinMessage(new HashMap<String, Object>(Map.of("msg_type", 1, "share_type", 2)), results::add);
		// The fourth result comes from the plug-in itself with no WeChat answer, so the test waits
		// on the list instead of calling weChatAnswers.
		waitFor(() -> results.size() == 4);
		assertEquals(List.of(ResultCode.OK, ResultCode.CANCEL, ResultCode.ERROR, ResultCode.ERROR), results.stream().map(PluginResult::getStatus).toList());
		assertEquals("微信分享失败", results.get(3).getMessage());
		// Three and not four: the text share without text was refused before any request went out.
		assertEquals(3, WXAPIFactory.sent.size());
	}

	@Test
	public void templateSharesCarryThePlayerAndTheServersImage() throws Exception
	{
		// The player that the app's start signed in.
		waitFor(() -> SdkConfig.getInstance().getAttribute("Userid") != null);
		// Kind 1 with extra parameters gives a timeline web page whose URL carries the channel id,
		// the signed-in user id and room=r1.
		weixin.sendWeixinMessage(1, new HashMap<String, Object>(Map.of("room", "r1")), results::add);
		weChatAnswers(1);
		// This overload also names a server template path; its share goes to a chat, and both its
		// URL and its description carry the given player id.
		weixin.sendWeixinMessage(2, "sns/wechat_template", new HashMap<String, Object>(Map.of("game_player_id", "p9")), results::add);
		weChatAnswers(2);
		assertEquals(List.of(ResultCode.OK, ResultCode.OK), results.stream().map(PluginResult::getStatus).toList());
		String timeline = ((WXWebpageObject) sent(0).message.mediaObject).webpageUrl;
		assertEquals(StubServer.BASE + "/s1/sns/page?channel_id=1001&userId=" + SdkConfig.getInstance().getAttribute("Userid") + "&room=r1 1", timeline + " " + sent(0).scene);
		// Non-empty thumbnail bytes show that the image the server pointed to was fetched and
		// attached.
		assertTrue(sent(0).message.thumbData.length > 0);
		String chat = ((WXWebpageObject) sent(1).message.mediaObject).webpageUrl;
		assertTrue(chat, chat.contains("playerId=p9") && chat.contains("sns_source=wechat") && chat.contains("channelId=1001") && sent(1).scene == 0);
		assertEquals("p9 invites you", sent(1).message.description);
	}

	@Test
	public void snsTemplateShareIsFetchedThenCached() throws Exception
	{
		// Cleared so that the count at the end sees only this test's requests.
		StubServer.requests.clear();
		weixin.sendSnsWeixinMessage(results::add, 1);
		weChatAnswers(1);
		weixin.sendSnsWeixinMessage(results::add, 1);
		weChatAnswers(2);
		waitFor(() -> results.size() == 2);
		assertEquals(List.of(ResultCode.OK, ResultCode.OK), results.stream().map(PluginResult::getStatus).toList());
		assertEquals("Play CATS with me", ((WXTextObject) sent(1).message.mediaObject).text);
		// Exactly one template GET across two shares shows the second share reused the loaded
		// template; a second fetch would make this 2.
		assertEquals(1, StubServer.requests.stream().filter(r -> r.startsWith("GET /s1/get_weixin_template?")).count());
	}

	@Test
	public void redPacketShareIsCounted() throws Exception
	{
		// The player that the app's start signed in (its open id answered last).
		UserLoginPlugin user = (UserLoginPlugin) PluginManager.getInstance(game).getPlugin("user");
		// OPEN_ID stays "" until the start's login finishes, so the test waits for a non-empty
		// value before counting.
		waitFor(() -> !"".equals(user.getExtendValue("OPEN_ID")));
		weixin.getWeixinShareCount(results::add);
		waitFor(() -> results.size() == 1);
		// The count is read from the message's JSON result object; reading it before sharing gives
		// a baseline instead of assuming zero.
		int before = new org.json.JSONObject(results.get(0).getMessage()).getJSONObject("result").getInt("count");
		// The 5 shows up as the packet amount in the description, after the player's PID.
		weixin.sendWXRedPackageMessage(2, 5, results::add);
		weChatAnswers(1);
		assertEquals(user.getExtendValue("PID") + " sends you a red packet of 5", sent(0).message.description);
		weixin.getWeixinShareCount(results::add);
		// Three results in order: the first count, the share's answer, then the second count.
		waitFor(() -> results.size() == 3);
		assertEquals(ResultCode.OK, results.get(1).getStatus());
		// One red-packet share raises the server's count by exactly one.
		assertEquals(before + 1, new org.json.JSONObject(results.get(2).getMessage()).getJSONObject("result").getInt("count"));
	}

	@Test
	public void signInHandsTheLoginUrlToTheLoginPlugin() throws Exception
	{
		UserLoginPlugin user = (UserLoginPlugin) PluginManager.getInstance(game).getPlugin("user");
		// socialInit comes before socialLogin on the same plug-in.
		user.socialInit(game, new HashMap<String, Object>());
		// The start's guest login ends first (its open id is answered), else its answer reaches this login's callback.
		waitFor(() -> !"".equals(user.getExtendValue("OPEN_ID")));
		// Cleared only after the start's login is done, so the search below finds just this
		// login's request.
		StubServer.requests.clear();
		user.socialLogin(game, 1, new HashMap<String, Object>(), results::add);
		// The sign-in is itself a WeChat request, answered like a share, and the login request
		// reaches the server only after that answer.
		weChatAnswers(1);
		waitFor(() -> StubServer.requests.stream().anyMatch(r -> r.startsWith("GET /s1/sns/msdkLogin?")));
		String login = StubServer.requests.stream().filter(r -> r.startsWith("GET /s1/sns/msdkLogin?")).findFirst().get();
		// openid and openkey are 32 lowercase hex characters each, and both platform and pf are
		// wechat.
		assertTrue(login, login.matches(".*&channel_id=1001&openid=[0-9a-f]{32}&openkey=[0-9a-f]{32}&platform=wechat&pf=wechat&.*"));
		// The sns server signs in the WeChat player's account, made now: the login plug-in is logged in as it.
		waitFor(() -> results.stream().anyMatch(r -> String.valueOf(r.getMessage()).contains("\"loginStatus\":6")));
		// The account the login plug-in now holds is linked on the server to "wechat:" plus the
		// same openid the login request sent.
		assertEquals("wechat:" + login.replaceAll(".*&openid=(\\w+)&.*", "$1"), AccountServer.accounts.get(user.getAccount().player.id).get("social"));
	}
}
