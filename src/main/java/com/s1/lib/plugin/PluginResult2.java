package com.s1.lib.plugin;

/** The outcome that a plug-in hands to its PluginResultCallback. */
public class PluginResult2
{
	public enum ResultCode { OK, ERROR, CANCEL }

	private final ResultCode code;
	private final String message;
	private final Object data;

	public PluginResult2(ResultCode code)
	{
		this(code, null, null);
	}

	public PluginResult2(ResultCode code, String message)
	{
		this(code, message, message);
	}

	public PluginResult2(ResultCode code, Object data)
	{
		this(code, data == null ? null : data.toString(), data);
	}

	private PluginResult2(ResultCode code, String message, Object data)
	{
		this.code = code;
		this.message = message;
		this.data = data;
	}

	public ResultCode getCode()
	{
		return code;
	}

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
