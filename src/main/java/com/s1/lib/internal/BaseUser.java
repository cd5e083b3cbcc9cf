package com.s1.lib.internal;

/** A signed-in user of the SDK; plug-ins extend it with their own fields. */
public class BaseUser
{
}
