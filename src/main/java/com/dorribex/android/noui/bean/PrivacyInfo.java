/*
 * Holds one public string, has_password, which is null until set.
 */
package com.dorribex.android.noui.bean;

public class PrivacyInfo
{
	public String has_password;
}
