/*
 * Copies one file to another path, replacing any existing target, and throws IOException if the
 * copy fails.
 */
package com.s1.lib.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtils
{
	public static void copyFile(File from, File to) throws IOException
	{
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
