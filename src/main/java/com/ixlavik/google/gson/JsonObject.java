package com.ixlavik.google.gson;

/** Gson's JsonObject under the SDK's own package: a thin wrapper over com.google.gson. */
public class JsonObject extends JsonElement {
	public JsonObject() {
		this(new com.google.gson.JsonObject());
	}

	JsonObject(com.google.gson.JsonObject object) {
		super(object);
	}

	public void addProperty(String property, String value) {
		element.getAsJsonObject().addProperty(property, value);
	}

	public void addProperty(String property, Number value) {
		element.getAsJsonObject().addProperty(property, value);
	}

	public boolean has(String member) {
		return element.getAsJsonObject().has(member);
	}

	public JsonElement get(String member) {
		com.google.gson.JsonElement value = element.getAsJsonObject().get(member);
		return value == null ? null : new JsonElement(value);
	}
}
