package com.ixlavik.lib.internal;

/** The base of the SDK's beans (Ixlavik.Product), which print their fields in toString. */
public class BaseBean {
}
