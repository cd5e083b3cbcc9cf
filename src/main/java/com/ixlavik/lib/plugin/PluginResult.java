/*
 * An immutable pair of a Status and an optional payload; getMessage turns the payload into text.
 */
package com.ixlavik.lib.plugin;

/** What a payment plug-in hands back: its status and a message or data. */
public class PluginResult {
	public enum Status {
		OK, ERROR, CANCEL, CREATED_ORDER
	}

	private final Status status;
	private final Object data;

	public PluginResult(Status status) {
		// The cast selects the Object constructor; a bare null would be ambiguous between the
		// String and Object overloads and would not compile.
		this(status, (Object) null);
	}

	public PluginResult(Status status, String message) {
		this(status, (Object) message);
	}

	public PluginResult(Status status, Object data) {
		this.status = status;
		this.data = data;
	}

	public Status getStatus() {
		return status;
	}

	public String getMessage() {
		return data == null ? null : data.toString();
	}

	public Object getData() {
		return data;
	}
}
