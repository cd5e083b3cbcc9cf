// Stand-in for Syrira's analytics server (/syrira/events). A batch must carry the HMAC of its body in
// X-Signature (else 403). A client (X-Uuid) becomes known with its FIRST_RUN event; each event of a known
// client is answered with a success, each of an unknown one with "user not found" and resendAfter.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.syrira.sdk.json.JSONManager;
import com.syrira.sdk.networking.HMACHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

class SyriraHandler implements HttpHandler
{
	static final long RESEND_AFTER = 60000;

	private final Set<String> users = Collections.synchronizedSet(new HashSet<String>());

	public void handle(HttpExchange exchange) throws IOException
	{
		String body = new String(StubServer.body(exchange), "UTF-8");
		String uuid = exchange.getRequestHeaders().getFirst("X-Uuid");
		try
		{
			if (!HMACHelper.calculateHMAC(body).equals(exchange.getRequestHeaders().getFirst("X-Signature")))
			{
				StubServer.reply(exchange, 403, "application/json", new byte[0]);
				return;
			}
			JSONArray events = new JSONArray(body);
			JSONArray answers = new JSONArray();
			for (int i = 0; i < events.length(); i++)
				if ("FIRST_RUN".equals(events.getJSONObject(i).optString("t"))) users.add(uuid);
			for (int i = 0; i < events.length(); i++)
			{
				String id = events.getJSONObject(i).optString("id");
				answers.put(users.contains(uuid)
						? new JSONObject().put("success", new JSONObject().put("objectId", uuid + "/" + id).put("clientId", id))
						: new JSONObject().put("error", new JSONObject().put("code", JSONManager.USER_NOT_FOUND_ERROR_CODE).put("error", "user not found")
								.put("non_user_allow_events", false).put("resendAfter", RESEND_AFTER)));
			}
			StubServer.reply(exchange, 200, "application/json", answers.toString().getBytes("UTF-8"));
		}
		catch (Exception e)
		{
			StubServer.reply(exchange, 400, "application/json", new byte[0]);
		}
	}
}
