package com.ixlavik.lib.plugin.interfaces;

/** The payment SDK's plug-in is the s1 plug-in. */
public abstract class Plugin extends com.s1.lib.plugin.Plugin {
}
