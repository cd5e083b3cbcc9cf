/*
 * Plain holder of the channel's login answer; its fields start null and loginStatus starts at 0.
 */
package com.ixlavik.single.pack.entity;

/** The logged-in user as the channel reports it. */
public class UserInfo
{
	public String openId;
	public String sessionId;
	public String userId;
	public String gameId;
	public String userName;
	public int loginStatus;
}
