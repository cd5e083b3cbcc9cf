/*
 * Brings the s1 AppUtils helpers in under this SDK's package.
 */
package com.ixlavik.lib.utils;

public class AppUtils extends com.s1.lib.utils.AppUtils {
}
