/*
 * Looks up a named value about the user; the answer can be any object.
 */
package com.s1.lib.plugin.interfaces;

/** A plug-in that knows the logged-in user: answers queries such as "GID" or "LAST_LOGIN_USER_ID". */
public interface UserInterface
{
	Object getExtendValue(String key);
}
