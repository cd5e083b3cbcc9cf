/*
 * Two yes-or-no settings that the standard plug-in answers.
 */
package com.ixlavik.lib.plugin.interfaces;

/** The "standard" plug-in: the carrier build's own settings. */
public interface StandardInterface {
	boolean isSoundEnabled();

	boolean isOperaterVersion();
}
