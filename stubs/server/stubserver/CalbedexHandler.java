// Stand-in for the calbedex ("dlog") tracking server: takes one record a POST, as JSON, and accepts it
// when it names its method (common.method), answering {"ret":0,"method":...}; anything else gets 400.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

class CalbedexHandler implements HttpHandler
{
	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		String method;
		try
		{
			method = JsonParser.parseString(new String(StubServer.body(exchange), "UTF-8")).getAsJsonObject()
					.getAsJsonObject("common").get("method").getAsString();
		}
		catch (RuntimeException e)
		{
			StubServer.reply(exchange, 400, "application/json", "{\"ret\":1}".getBytes("UTF-8"));
			return;
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("ret", 0);
		answer.addProperty("method", method);
		StubServer.reply(exchange, 200, "application/json", answer.toString().getBytes("UTF-8"));
	}
}
