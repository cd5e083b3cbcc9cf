/*
 * Payment outcome handed to PayResultListener and PayOrderListener; every field is public and can
 * still change after construction.
 */
package com.ixlavik.single.pack.entity;

/** The outcome of a payment as the game sees it. */
public class PayResult
{
	public int status;
	public String message;
	public String identifier;
	public int methodId;
	public int methodType;
	public String orderId;
	public String extra;
	public long orderCreatedTime;

	/**
	 * The shorter constructors chain to the full one, leaving orderId and extra null and
	 * orderCreatedTime 0.
	 */
	public PayResult(int status, String message, String identifier, int methodId, int methodType)
	{
		this(status, message, identifier, methodId, methodType, null);
	}

	public PayResult(int status, String message, String identifier, int methodId, int methodType, String orderId)
	{
		this(status, message, identifier, methodId, methodType, orderId, null, 0);
	}

	public PayResult(int status, String message, String identifier, int methodId, int methodType, String orderId, String extra, long orderCreatedTime)
	{
		this.status = status;
		this.message = message;
		this.identifier = identifier;
		this.methodId = methodId;
		this.methodType = methodType;
		this.orderId = orderId;
		this.extra = extra;
		this.orderCreatedTime = orderCreatedTime;
	}
}
