/*
 * The fields are plain and public. paymentGroup is an untyped Object that PaymentGroupCallback
 * fills in later.
 */
package com.dorribex.android.noui.bean;

/** The account that account/verify_credentials answers: the player, the game and the payment group. */
public class Account
{
	public Player player;
	public Game game;
	public Object paymentGroup;

	public static class Game
	{
		public String id;
	}
}
