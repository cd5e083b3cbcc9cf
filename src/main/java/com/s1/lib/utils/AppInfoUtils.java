/*
 * Offers AppUtils' static helpers under another class name.
 */
package com.s1.lib.utils;

public class AppInfoUtils extends AppUtils {}
