/*
 * Declares no fields or methods, only the type.
 */
package com.dorribex.android.noui.bean;

public class PlayerGroup
{
}
