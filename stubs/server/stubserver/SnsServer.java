// Stand-in for the SDK's social (sns) server: WeChat and QQ share templates (their link and image lead back
// to it), the red-packet shares it counted per app and channel, and WeChat sign-in, which answers the
// player's openid and token for WeChat's authorisation code (without a code, 400). msdkLogin signs in the
// player account of the social openid and platform (made on its first sign-in) with a new token.
// Under /s1/get_weixin_template: the SNS share's text for dialog type 5 or 6, when its sign is SignUtil's.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

class SnsServer implements HttpHandler
{
	private final Map<String, Integer> redPackets = new ConcurrentHashMap<String, Integer>();

	public void handle(HttpExchange exchange) throws IOException
	{
		StubServer.body(exchange);
		String context = StubServer.BASE + exchange.getHttpContext().getPath();
		String path = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&"))
		{
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		try
		{
			String app = query.get("consumer_key") + "/" + query.get("channel_id");
			JSONObject answer = new JSONObject();
			if (path.equals("image.png"))
			{
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", png);
				StubServer.reply(exchange, 200, "image/png", png.toByteArray());
				return;
			}
			else if (path.equals("wechat_token") && query.get("code") != null)
			{
				String openid = md5(query.get("appid"));
				String token = md5(query.get("code"));
				answer.put("pf", "wechat").put("openid", openid).put("open_id", openid).put("openkey", token).put("platform", "wechat").put("pfkey", md5(token)).put("pay_token", token);
			}
			else if (path.equals("msdkLogin") && !query.getOrDefault("openid", "").isEmpty())
			{
				String social = query.get("platform") + ":" + query.get("openid"), player = AccountServer.find(social, "social");
				answer = new JSONObject(AccountServer.issue(player != null ? player : AccountServer.newPlayer("social", social), true));
			}
			else if (path.equals("wechat_template") || path.equals("wechat_redbag_template"))
			{
				String text = path.equals("wechat_template") ? "#playerId# invites you" : "#playerId# sends you a red packet of " + query.get("amount");
				if (path.equals("wechat_redbag_template")) redPackets.merge(app, 1, Integer::sum);
				JSONObject share = new JSONObject().put("title", "CATS " + query.get("type")).put("text", text).put("link", context + "page?channel_id=" + query.get("channel_id")).put("img_url", context + "image.png").put("share_type", 3);
				answer.put("result", new JSONObject().put("wt_friends", share).put("wt_session", share));
			}
			else if (exchange.getRequestURI().getPath().equals("/s1/get_weixin_template") && String.valueOf(query.get("type")).matches("[56]") && signed(query))
			{
				answer.put("result", new JSONObject().put("text", query.get("type").equals("5") ? "Chat with me in CATS" : "Play CATS with me"));
			}
			else if (path.equals("wechat_redbag_count"))
			{
				answer.put("result", new JSONObject().put("count", redPackets.getOrDefault(app, 0)));
			}
			else if (path.equals("qq_templet"))
			{
				answer.put("result", new JSONObject().put("title", "CATS " + query.get("templet_id")).put("text", "#playerId# invites you").put("link", context + "page?channel_id=" + query.get("channel_id")).put("img_url", context + "image.png"));
			}
			else
			{
				StubServer.reply(exchange, 400, "application/json", new byte[0]);
				return;
			}
			StubServer.reply(exchange, 200, "application/json", answer.toString().getBytes("UTF-8"));
		}
		catch (Exception e)
		{
			StubServer.reply(exchange, 500, "application/json", new byte[0]);
		}
	}

	/** Whether the sign is the MD5 of the other parameters' "key=value&", sorted by key (as SignUtil signs). */
	private static boolean signed(Map<String, String> query) throws Exception
	{
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(query).entrySet()) if (!e.getKey().equals("sign")) text.append(e.getKey()).append('=').append(e.getValue()).append('&');
		return md5(text.toString()).equals(query.get("sign"));
	}

	private static String md5(String text) throws Exception
	{
		return String.format("%032x", new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
	}
}
