/*
 * Gives the fixed file name of the SDK's database.
 */
package com.ixlavik.lib.db;

/** The SDK's database, under the app's databases folder. */
public class DatabaseNames {
	public static String getNewDatabaseName() {
		return "ixlavik_pay.db";
	}
}
