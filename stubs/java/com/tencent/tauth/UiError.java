// Stand-in for QQ's open SDK (UiError): why a QQ request failed.
package com.tencent.tauth;

public class UiError
{
	public String errorMessage;

	public UiError(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}
}
