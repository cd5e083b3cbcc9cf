/*
 * Carries a result code plus an optional message and data object.
 */
package com.s1.lib.plugin;

/** The outcome that a plug-in hands to its PluginResultCallback. */
public class PluginResult
{
	public enum ResultCode { OK, ERROR, CANCEL }

	private final ResultCode code;
	private final String message;
	private final Object data;

	public PluginResult(ResultCode code)
	{
		this(code, null, null);
	}

	public PluginResult(ResultCode code, String message)
	{
		// The text serves as both message and data.
		this(code, message, message);
	}

	public PluginResult(ResultCode code, Object data)
	{
		// Any other object also gives its toString as message: PluginResult(OK, 5) has message "5"
		// and data 5.
		this(code, data == null ? null : data.toString(), data);
	}

	private PluginResult(ResultCode code, String message, Object data)
	{
		this.code = code;
		this.message = message;
		this.data = data;
	}

	public ResultCode getCode()
	{
		return code;
	}

	/**
	 * getCode, getStatus and getResultCode all return the same code.
	 */
	public ResultCode getStatus()
	{
		return code;
	}

	public ResultCode getResultCode()
	{
		return code;
	}

	public String getMessage()
	{
		return message;
	}

	public Object getData()
	{
		return data;
	}
}
