/*
 * A ResponseCallback under another name, inheriting its paired hooks unchanged.
 */
package com.s1.lib.internal;

public abstract class HttpCallback extends ResponseCallback {}
