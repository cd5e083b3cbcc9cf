/*
 * Offers DeviceUtil's static helpers under another class name.
 */
package com.s1.lib.utils;

public class DeviceUtils extends DeviceUtil {}
