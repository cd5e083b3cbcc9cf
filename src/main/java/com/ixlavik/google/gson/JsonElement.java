package com.ixlavik.google.gson;

/** Gson's JsonElement under the SDK's own package: a thin wrapper over com.google.gson. */
public class JsonElement {
	final com.google.gson.JsonElement element;

	JsonElement(com.google.gson.JsonElement element) {
		this.element = element;
	}

	public boolean isJsonObject() {
		return element.isJsonObject();
	}

	public JsonObject getAsJsonObject() {
		return new JsonObject(element.getAsJsonObject());
	}

	public String getAsString() {
		return element.getAsString();
	}

	@Override
	public String toString() {
		return element.toString();
	}
}
