/*
 * Loads a plug-in's string and colour values, and its PNG drawables, from the app assets. Callers
 * first name the values files and the drawable folders, then call load or init. That parses every
 * named file into one name-to-text map, which getString and getColor read. Drawables are opened
 * from the assets on each request.
 */
package com.s1.lib.internal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A plug-in's resources in the assets: values files ("dir/values.xml", entries <string name="k">v</string>
 * or <color ..>) and drawables ("dir/drawable/name.png"). Files are named first, then load reads them.
 */
public class ResourceManager
{
	/**
	 * Matches one entry of any tag. The \1 back-reference makes the closing tag match the opening
	 * one, DOTALL lets a value span lines, and the lazy body stops at the first close; <string
	 * name="title"> Hi </string> gives title mapped to "Hi".
	 */
	private static final Pattern ENTRY = Pattern.compile("<(\\w+) name=\"([^\"]+)\">(.*?)</\\1>", Pattern.DOTALL);

	private final Context context;
	private final List<String> files = new ArrayList<String>();
	private final List<String> drawableDirs = new ArrayList<String>();
	private final HashMap<String, String> values = new HashMap<String, String>();

	public ResourceManager(Context context)
	{
		this.context = context;
	}

	/** Names the values files of that type in dir. */
	public void addResourceFiles(String dir, String type, String[] names)
	{
		// Each name becomes a path under dir, so dir "res" and "values.xml" give "res/values.xml".
		for (String name : names) files.add(dir + "/" + name);
	}

	public void loadResources(String dir, String type, String[] names)
	{
		addResourceFiles(dir, type, names);
	}

	public void register(String dir, String type, String[] names)
	{
		addResourceFiles(dir, type, names);
	}

	public void addResources(String dir, String type, String[] names)
	{
		addResourceFiles(dir, type, names);
	}

	/** Names the folders of dir that hold resource files of their type, e.g. "drawable". */
	public void addResources(String dir, String[] types)
	{
		for (String type : types) drawableDirs.add(dir + "/" + type + "/");
	}

	public void load()
	{
		// Files are read in the order they were named, so a later entry with the same name
		// replaces an earlier one; a missing file reads as "" and adds nothing. Calling load again
		// parses every file into the same map once more.
		for (String file : files)
		{
			Matcher matcher = ENTRY.matcher(AssetReader.getInstance(context).readText(file));
			while (matcher.find()) values.put(matcher.group(2), matcher.group(3).trim());
		}
	}

	public void init()
	{
		load();
	}

	public String getString(String name)
	{
		return values.get(name);
	}

	public int getColor(String name)
	{
		// An absent name gives 0; a present value goes to Color.parseColor, which throws
		// IllegalArgumentException on text it cannot read.
		return values.containsKey(name) ? Color.parseColor(values.get(name)) : 0;
	}

	public Drawable getDrawable(String name)
	{
		// Folders are searched in the order they were added, and the first that holds name +
		// ".png" wins, such as "res/drawable/icon.png"; when none does, the result is null.
		for (String dir : drawableDirs)
		{
			try (InputStream in = context.getAssets().open(dir + name + ".png"))
			{
				return Drawable.createFromStream(in, name);
			}
			catch (IOException e)
			{
				// not in this folder
			}
		}
		return null;
	}
}
