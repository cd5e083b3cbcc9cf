/*
 * The TokenTask that RequestFactory creates and sets a type on.
 */
package com.s1.lib.internal;

public class RequestBuilder extends TokenTask {}
