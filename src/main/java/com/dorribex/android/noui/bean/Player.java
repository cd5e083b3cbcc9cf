/*
 * Public fields named as the server names them; is_auth is an int and the rest are strings.
 */
package com.dorribex.android.noui.bean;

public class Player
{
	public String id, nickname, nick_name, phone, avatar_url, bind_type, has_password;
	public int is_auth;
}
