// Stand-in for QQ's open SDK (IUiListener): how the QQ app's answer reaches the caller.
package com.tencent.tauth;

public interface IUiListener
{
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
