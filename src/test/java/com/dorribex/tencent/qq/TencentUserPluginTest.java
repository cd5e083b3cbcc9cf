/*
 * Tests the QQ plug-in both through the game-facing LdSdk calls and through the plug-in's own
 * share and sign-in methods. Each call opens the QQ app for a result. qqOpened waits for that
 * start, and qqAnswers feeds a result code back through the game activity, from which the answer
 * reaches the plug-in. setUp resets the plug-in manager and the login plug-in's static instance,
 * so every test is a fresh start. NativeShadows.calls records what the game hears, and results
 * collects the plug-in's answers in order.
 */
package com.dorribex.tencent.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.dorribex.android.noui.impl.UserLoginPlugin;
import com.s1.lib.config.Config;
import com.s1.lib.internal.SdkConfig;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResult.ResultCode;
import com.talvetro.cats.LdSdk;
import com.tencent.connect.UserInfo;
import com.zaldelix.cats.CATSActivity;
import com.zaldelix.cats.NativeShadows;
import com.zaldelix.cats.SdkState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.AccountServer;
import stubserver.StubServer;

/** The "qq" plug-in, from the game and through the plug-in; the QQ stand-in answers through the game's onActivityResult. */
@RunWith(RobolectricTestRunner.class)
public class TencentUserPluginTest
{
	private CATSActivity game;
	private TencentUserPlugin qq;
	/**
	 * Answers are read by index, so their order is what the assertions check.
	 */
	private final List<PluginResult> results = new ArrayList<PluginResult>();

	@Before
	public void setUp() throws Exception
	{
		StubServer.start();
		PluginManager.reset();
		// Each test is a new start of the app, so the login plug-in (a singleton) is made anew.
		java.lang.reflect.Field user = UserLoginPlugin.class.getDeclaredField("instance");
		user.setAccessible(true);
		user.set(null, null);
		NativeShadows.calls.clear();
		game = Robolectric.buildActivity(CATSActivity.class).setup().get();
		// Taken from the manager after the game's start, so it is the plug-in the game itself
		// talks to.
		qq = (TencentUserPlugin) PluginManager.getInstance(game).getPlugin("qq");
	}

	/** The QQ app opened for a result (waiting for a request that runs in the background); the intent it was opened with. */
	private Intent qqOpened() throws InterruptedException
	{
		ShadowActivity.IntentForResult opened = null;
		// Up to 400 rounds of 25 ms, about 10 s. Each round idles the main looper first, so work
		// posted back from the background request can start the activity.
		for (int i = 0; i < 400 && opened == null; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			opened = shadowOf(game).getNextStartedActivityForResult();
			if (opened == null) Thread.sleep(25);
		}
		return opened.intent;
	}

	/** The QQ app hands its answer back to the game's activity. */
	private void qqAnswers(Intent opened, int resultCode)
	{
		// The opened intent serves as both the request and the result data, so its extras come
		// back to the plug-in unchanged.
		shadowOf(game).receiveResult(opened, resultCode, opened);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static byte[] png()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A small 40×30 PNG that needs no scaling.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@After
	public void end() throws Exception
	{
		SdkState.end();
	}

	@Test
	public void gameImageShareAnswersOnShareResult() throws Exception
	{
		LdSdk.ins().sharePicToQQ("title", "", "desc", png());
		Intent share = qqOpened();
		File image = new File(share.getStringExtra("imageLocalUrl"));
		// The picture is written to a non-empty file under Config.IMG_SAVE_DIR, and the share uses
		// req_type 5.
		assertTrue(image.getPath().startsWith(Config.IMG_SAVE_DIR) && image.length() > 0);
		assertEquals(5, share.getIntExtra("req_type", 0));
		qqAnswers(share, Activity.RESULT_OK);
		LdSdk.ins().sharePicToQQ("title", "", "desc", png());
		qqAnswers(qqOpened(), Activity.RESULT_CANCELED);
		// RESULT_OK reaches the game as "onShareResult 1 qq" and a cancel as "onShareResult 0 qq",
		// in that order.
		assertEquals(List.of("onShareResult 1 qq", "onShareResult 0 qq"), NativeShadows.calls);
		// The shared image is removed once QQ has it.
		assertTrue(!image.exists());
		// A large square image is scaled down too.
		ByteArrayOutputStream big = new ByteArrayOutputStream();
		Bitmap.createBitmap(1200, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, big);
		// A 1200×1200 image comes back 600 pixels wide, half its size.
		byte[] small = qq.compressImage(big.toByteArray());
		assertEquals(600, BitmapFactory.decodeByteArray(small, 0, small.length).getWidth());
	}

	@Test
	public void linkAndTemplateShares() throws Exception
	{
		// msg_type 1 is a link share: targetUrl passes through, req_type is 1, and share_to 1
		// becomes cflag 1.
		qq.sendQQShareMessage(game, new HashMap<String, Object>(Map.of("msg_type", 1, "title", "t", "summary", "s", "targetUrl", "https://cats.example/p", "appName", "CATS", "share_to", 1)), results::add);
		Intent link = qqOpened();
		assertEquals("https://cats.example/p 1 1", link.getStringExtra("targetUrl") + " " + link.getIntExtra("req_type", 0) + " " + link.getIntExtra("cflag", 0));
		qqAnswers(link, Activity.RESULT_OK);
		// msg_type 6 builds the link from StubServer.BASE with channel 1001, the player id and
		// sns_source=QQ. Title and summary come from the "invite" template.
		qq.sendQQShareMessage(game, new HashMap<String, Object>(Map.of("msg_type", 6, "templetIdentifier", "invite", "game_player_id", "p9")), results::add);
		Intent template = qqOpened();
		String url = template.getStringExtra("targetUrl");
		assertTrue(url, url.startsWith(StubServer.BASE + "/s1/sns/page?channel_id=1001&") && url.contains("playerId=p9") && url.contains("sns_source=QQ"));
		assertEquals("CATS invite: p9 invites you", template.getStringExtra("title") + ": " + template.getStringExtra("summary"));
		qqAnswers(template, Activity.RESULT_OK);
		// A share without a callback answers no earlier share's callback.
		qq.sendQQShareMessage(game, new HashMap<String, Object>(Map.of("msg_type", 1, "title", "t", "summary", "s", "targetUrl", "https://cats.example/q", "share_to", 0)));
		qqAnswers(qqOpened(), Activity.RESULT_OK);
		assertEquals(List.of(ResultCode.OK, ResultCode.OK), results.stream().map(PluginResult::getStatus).toList());
		// The first answer's message is the fixed text the plug-in sends on success.
		assertEquals("分享成功", results.get(0).getMessage());
	}

	@Test
	public void signInAnswersEveryOutcomeAndKeepsTheToken() throws Exception
	{
		// Before any sign-in, asking for the profile answers ERROR at once; the sign-in after it
		// is cancelled.
		qq.getQQUserInfo(results::add);
		qq.login(game, "", results::add);
		qqAnswers(qqOpened(), Activity.RESULT_CANCELED);
		// Without a session, the player's info signs in first.
		qq.getQQUserInfoAutoLogin(game, "", results::add);
		qqAnswers(qqOpened(), Activity.RESULT_OK);
		// The token from that sign-in is kept: no QQ app this time.
		qq.login(game, "", results::add);
		assertNull(shadowOf(game).getNextStartedActivityForResult());
		// Answers in order: profile without session, cancelled login, profile after auto sign-in,
		// then login from the kept token.
		assertEquals(List.of(ResultCode.ERROR, ResultCode.CANCEL, ResultCode.OK, ResultCode.OK), results.stream().map(PluginResult::getStatus).toList());
		assertEquals("请先登录QQ", results.get(0).getMessage());
		String openId = (String) SdkConfig.getInstance().getAttribute("open_id");
		// The nickname is "QQ " plus the first eight characters of the open id.
		assertTrue(results.get(2).getMessage().contains("\"nickname\":\"QQ " + openId.substring(0, 8)));
		// The login answer is the query text for sns/msdkLogin with channel 1001, the open id, the
		// platform and word-character openkey, pf_key and paytoken values.
		assertTrue(results.get(3).getMessage(), results.get(3).getMessage().matches("sns/msdkLogin\\?.*&channel_id=1001&openid=" + openId + "&openkey=\\w+&platform=qq&pf=openmobile_android&pf_key=\\w+&paytoken=\\w+"));
		assertEquals("qq", SdkConfig.getInstance().getAttribute("platform"));
		// Bound to the player signed in, that QQ account signs the login plug-in in as that player.
		UserLoginPlugin user = (UserLoginPlugin) PluginManager.getInstance(game).getPlugin("user");
		// Waits up to about 10 s for the login plug-in to receive the QQ open id.
		for (int i = 0; i < 400 && "".equals(user.getExtendValue("OPEN_ID")); i++) Thread.sleep(25);
		user.RequestManager("POST", "accounts/accountBind", new HashMap<String, Object>(), results::add);
		// The bind answer arrives from another thread, so the test waits for the fifth result.
		for (int i = 0; i < 400 && results.size() < 5; i++) Thread.sleep(25);
		assertEquals("{\"result\":{\"social\":\"qq:" + openId + "\"}}", results.get(4).getMessage());
		user.socialInit(game, new HashMap<String, Object>());
		user.socialLogin(game, 0, new HashMap<String, Object>(), results::add);
		// Waits until the latest answer reports loginStatus 6.
		for (int i = 0; i < 400 && !results.get(results.size() - 1).getMessage().contains("\"loginStatus\":6"); i++) Thread.sleep(25);
		assertTrue(results.get(results.size() - 1).getMessage().contains("\"loginStatus\":6"));
		// The server records the QQ account as the social binding of the signed-in player.
		assertEquals("qq:" + openId, AccountServer.accounts.get(user.getAccount().player.id).get("social"));
		// The profile service fails: the caller hears it.
		int asked = results.size();
		UserInfo.failure = "busy";
		// The failing profile answer is already in results when this returns, since it is read
		// right after UserInfo.failure is reset.
		qq.getQQUserInfo(results::add);
		UserInfo.failure = null;
		assertEquals(ResultCode.ERROR, results.get(asked).getStatus());
	}
}
