/*
 * Lets the app report its start, with its version name, to an analysis plug-in.
 */
package com.s1.lib.plugin.interfaces;

import android.content.Context;

/** The "analysis" plug-in: an ad-analysis service told when the app starts. */
public interface AdAnalysisPluginInterface
{
	void analysisStartApp(Context context, String versionName);
}
