/*
 * Brings the s1 DeviceUtil helpers in under this SDK's package.
 */
package com.ixlavik.lib.utils;

public class DeviceUtil extends com.s1.lib.utils.DeviceUtil {
}
