package com.ixlavik.google.gson;

/** Gson's JsonParser under the SDK's own package: a thin wrapper over com.google.gson. */
public class JsonParser {
	public JsonElement parse(String json) {
		return new JsonElement(com.google.gson.JsonParser.parseString(json));
	}
}
