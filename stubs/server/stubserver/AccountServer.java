// Stand-in for the SDK's account server (ServerConfig.baseUrl, the setting server_base_url = BASE/s1/).
// Tokens: POST /s1/oauth/token issues a token and its secret; the other paths take the OAuth header that
// the SDK signs with them (AuthHelper) and answer 401 when it does not verify. Errors are {"err_code","err_detail"}.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AccountServer implements HttpHandler
{
	/** The secret of each token issued, and the player it signs in. */
	static final Map<String, String> secrets = new ConcurrentHashMap<String, String>();
	static final Map<String, String> players = new ConcurrentHashMap<String, String>();
	/** How many of the next requests fail with 503 (a test sets it to see retries). */
	public static volatile int failures;

	public void handle(HttpExchange exchange) throws IOException
	{
		String body = new String(StubServer.body(exchange), "UTF-8");
		String path = exchange.getRequestURI().getPath().substring("/s1/".length());
		Map<String, String> params = params("GET".equals(exchange.getRequestMethod()) ? exchange.getRequestURI().getRawQuery() : body);
		if (failures > 0)
		{
			failures--;
			error(exchange, 503, "busy");
			return;
		}
		if (path.equals("oauth/token"))
		{
			token(exchange, params);
			return;
		}
		String player = player(exchange);
		if (player == null) error(exchange, 401, "invalid token");
		else if (path.equals("account/verify_credentials")) json(exchange, "{\"player\":{\"id\":\"" + player + "\"}}");
		else error(exchange, 404, "no such path: " + path);
	}

	/** Type 4: a new guest player on a new token. */
	private void token(HttpExchange exchange, Map<String, String> params) throws IOException
	{
		if (!"4".equals(params.get("type")))
		{
			error(exchange, 400, "unsupported token type " + params.get("type"));
			return;
		}
		String token = UUID.randomUUID().toString().replace("-", ""), secret = UUID.randomUUID().toString().replace("-", "");
		secrets.put(token, secret);
		players.put(token, String.valueOf(100000 + players.size()));
		json(exchange, "{\"token\":\"" + token + "\",\"secret\":\"" + secret + "\"}");
	}

	/** The player of the request's OAuth header, or null when its token is unknown or its signature wrong. */
	static String player(HttpExchange exchange) throws IOException
	{
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header == null) return null;
		Map<String, String> oauth = new HashMap<String, String>();
		Matcher matcher = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
		while (matcher.find()) oauth.put(matcher.group(1), matcher.group(2));
		String secret = secrets.get(URLDecoder.decode(String.valueOf(oauth.get("oauth_token")), "UTF-8"));
		if (secret == null) return null;
		String params = "oauth_consumer_key=" + oauth.get("oauth_consumer_key") + "&oauth_nonce=" + oauth.get("oauth_nonce")
				+ "&oauth_signature_method=HMAC-SHA1&oauth_timestamp=" + oauth.get("oauth_timestamp") + "&oauth_token=" + oauth.get("oauth_token") + "&oauth_version=1.0";
		String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getRawPath();
		String base = exchange.getRequestMethod() + "&" + encode(url) + "&" + encode(params);
		try
		{
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(("&" + encode(secret)).getBytes("UTF-8"), "HmacSHA1"));
			String signature = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes("UTF-8")));
			if (!signature.equals(URLDecoder.decode(String.valueOf(oauth.get("oauth_signature")), "UTF-8"))) return null;
		}
		catch (Exception e)
		{
			throw new IOException(e);
		}
		return players.get(URLDecoder.decode(oauth.get("oauth_token"), "UTF-8"));
	}

	static Map<String, String> params(String text) throws IOException
	{
		Map<String, String> params = new HashMap<String, String>();
		if (text == null || text.isEmpty()) return params;
		for (String pair : text.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return params;
	}

	private static String encode(String text) throws IOException
	{
		return URLEncoder.encode(text, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	static void json(HttpExchange exchange, String json) throws IOException
	{
		StubServer.reply(exchange, 200, "application/json", json.getBytes("UTF-8"));
	}

	static void error(HttpExchange exchange, int code, String detail) throws IOException
	{
		StubServer.reply(exchange, code, "application/json", ("{\"err_code\":" + code + ",\"err_detail\":\"" + detail + "\"}").getBytes("UTF-8"));
	}
}
