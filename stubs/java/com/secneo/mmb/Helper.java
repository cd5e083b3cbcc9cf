// Stand-in for the MM billing SDK's shell helper (InitMMHelper installs it when the app bills through MM SMS).
package com.secneo.mmb;

import android.app.Application;

public class Helper {
	/** The application it was installed in. */
	public static Application installed;

	public static void install(Application application) {
		installed = application;
	}
}
