package com.s1.lib.plugin;

/** The same outcome as PluginResult2, under the name that older callers use. */
public class PluginResult extends PluginResult2
{
	public PluginResult(ResultCode code)
	{
		super(code);
	}

	public PluginResult(ResultCode code, String message)
	{
		super(code, message);
	}

	public PluginResult(ResultCode code, Object data)
	{
		super(code, data);
	}
}
