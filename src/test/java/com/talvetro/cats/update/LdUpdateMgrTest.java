/*
 * Drives the update module through LdUpdateHandler against a local server that serves config.json,
 * the apk and resource zips from a temp folder. Each test writes those files, starts the handler
 * and runs the main looper, recording every message's what and arg1. The loop stops at the
 * expected end code or at any failure code. The checks then read the codes, their arguments and
 * the files left under UserDocuments/update: unzipped assets, the LDVER version file and
 * download/<md5> entries.
 */
package com.talvetro.cats.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.provider.OpenableColumns;

import com.talvetro.cats.LdUtils;
import com.zaldelix.cats.SdkState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.StubServer;
import stubserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class LdUpdateMgrTest
{
	/**
	 * Any of these codes stops start() at once. The tests show 101 for a failed config fetch, 202
	 * for a download that cannot be written, 303 for a bad md5, 304 for an apk that cannot be
	 * copied and 402 for a failed unzip.
	 */
	private static final List<Integer> FAILS = Arrays.asList(101, 202, 303, 304, 402);
	private static final byte[] APK = "apk bytes".getBytes();

	private Application app;
	private File update;
	private List<Integer> codes;
	private Map<Integer, Integer> args;

	@Before
	public void setUp() throws IOException
	{
		StubServer.start();
		UpdateServer.dir = Files.createTempDirectory("update").toFile();
		app = RuntimeEnvironment.getApplication();
		update = new File(app.getFilesDir(), "UserDocuments/update");
	}

	/** Starts the module as the app does and runs the main looper until end or a failure code comes. */
	private void start(int end) throws InterruptedException
	{
		// Fresh collections for each run, so the assertions see only the latest start's messages.
		final List<Integer> got = codes = new ArrayList<Integer>();
		final Map<Integer, Integer> arg = args = new HashMap<Integer, Integer>();
		new LdUpdateHandler(app)
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Records each message before super, so the module still handles every one.
				got.add(msg.what);
				arg.put(msg.what, msg.arg1);
				super.handleMessage(msg);
			}
		}.start();
		// At most 2000 rounds of idle plus a 5 ms sleep, about 10 seconds, giving work on other
		// threads time to post back.
		for (int i = 0; i < 2000 && !got.contains(end) && Collections.disjoint(got, FAILS); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	/** Serves data as name; returns the config item that names it. */
	private static String item(String ver, String name, byte[] data) throws Exception
	{
		Files.write(new File(UpdateServer.dir, name).toPath(), data);
		// Both versions equal ver. md5 and size are of the bytes served, so rewriting the file
		// later makes them disagree.
		return new JSONObject().put("showVersion", ver).put("updateVersion", ver).put("url", StubServer.BASE + "/update/" + name)
				.put("md5", md5(data)).put("size", data.length).toString();
	}

	private static void config(String apk, String... res) throws IOException
	{
		// Builds {"cats":{"apk":...,"res":[...]}} with the items spliced in as raw JSON.
		String cfg = "{\"cats\":{\"apk\":" + apk + ",\"res\":[" + String.join(",", res) + "]}}";
		Files.write(new File(UpdateServer.dir, "config.json").toPath(), cfg.getBytes());
	}

	private static byte[] zip(String... nameText) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		// Arguments come in name, text pairs.
		for (int i = 0; i < nameText.length; i += 2)
		{
			zip.putNextEntry(new ZipEntry(nameText[i]));
			zip.write(nameText[i + 1].getBytes());
		}
		zip.close();
		return bytes.toByteArray();
	}

	private static String md5(byte[] data) throws Exception
	{
		// Gives the hex form that the download/<md5> checks below expect.
		return LdMd5.encodeHex(MessageDigest.getInstance("MD5").digest(data));
	}

	private void saveVersion(String ver) throws IOException
	{
		update.mkdirs();
		// LDVER records the version already applied, in the form LdVersion reads back.
		Files.write(new File(update, "LDVER").toPath(), ("{\"showVersion\":\"" + ver + "\",\"updateVersion\":\"" + ver + "\"}").getBytes());
	}

	private String read(String path) throws IOException
	{
		return new String(Files.readAllBytes(new File(update, path).toPath()));
	}

	@After
	public void end() throws Exception
	{
		SdkState.end();
	}

	@Test
	public void versionCheckFindsNoUpdateOrReportsNetError() throws Exception
	{
		config(item("1.0", "cats.apk", APK), item("1.0", "r.zip", zip("a", "a")));
		// The apk and the resource are both at version 1.0, so only 104 comes.
		start(104);
		assertEquals(Arrays.asList(104), codes);
		new File(UpdateServer.dir, "config.json").delete();
		// Without config.json the fetch fails, and 101 carries the HTTP status 404 in arg1.
		start(104);
		assertEquals(Integer.valueOf(404), args.get(101));
	}

	@Test
	public void resourceUpdatesAreCheckedUnzippedInOrderAndRecorded() throws Exception
	{
		byte[] r1 = zip("data/a.txt", "one", "data/b.txt", "b"), r2 = zip("data/a.txt", "two");
		config(item("1.0", "cats.apk", APK), item("1.1", "r1.zip", r1), item("1.2", "r2.zip", r2));
		start(404);
		// 103 carries the summed size of both pending zips.
		assertEquals(Integer.valueOf(r1.length + r2.length), args.get(103));
		assertTrue(codes.contains(404));
		// r2 is applied after r1: a.txt ends as "two", while r1's b.txt stays.
		assertEquals("two", read("assets/data/a.txt"));
		assertEquals("b", read("assets/data/b.txt"));
		assertEquals("1.2", new LdVersion(new FileInputStream(new File(update, "LDVER"))).updateVersion);
		// A second run finds 1.2 recorded and nothing newer.
		start(104);
		assertEquals(Arrays.asList(104), codes);
	}

	@Test
	public void apkUpdateIsDownloadedCheckedAndHandedToTheInstaller() throws Exception
	{
		LdUtils.setContext(Robolectric.buildActivity(Activity.class).setup().get());
		config(item("2.0", "cats.apk", APK));
		// A 2.0 apk is downloaded, with 102 carrying its size, and is handed over with 302.
		start(302);
		assertEquals(Integer.valueOf(APK.length), args.get(102));
		Intent install = shadowOf(app).getNextStartedActivity();
		// The platform's policy for an app targeting SDK 24 or later, checked as the intent leaves the app.
		StrictMode.enableDeathOnFileUriExposure();
		try
		{
			install.prepareToLeaveProcess(app);
		}
		finally
		{
			StrictMode.disableDeathOnFileUriExposure();
		}
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// The provider names the copy by the apk's md5 and reports its size.
		Cursor apk = app.getContentResolver().query(install.getData(), null, null, null, null);
		assertTrue(apk.moveToFirst());
		assertEquals(md5(APK), apk.getString(apk.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
		assertEquals(APK.length, apk.getLong(apk.getColumnIndex(OpenableColumns.SIZE)));
	}

	@Test
	public void apkThatCannotBeCopiedForTheInstallerIsReportedAsFailed() throws Exception
	{
		File ext = new File(Environment.getExternalStorageDirectory(), "com.cats.sample");
		ext.getParentFile().mkdirs();
		Files.write(ext.toPath(), APK); // a file where the copy's folder should be
		config(item("2.0", "cats.apk", APK));
		// The copy for the installer fails, giving 304 and never 302.
		start(302);
		assertTrue(codes.contains(304));
		assertFalse(codes.contains(302));
	}

	@Test
	public void resourcesOfAnOlderApkAreWiped() throws Exception
	{
		// A recorded 0.9 below the apk's 1.0 makes the module delete the whole update folder and
		// then report 104.
		saveVersion("0.9");
		new File(update, "assets").mkdirs();
		config(item("1.0", "cats.apk", APK));
		start(104);
		assertTrue(codes.contains(104));
		assertFalse(update.exists());
	}

	@Test
	public void badMd5AndFailedDownloadAndUnzipAreReported() throws Exception
	{
		String apk = item("1.0", "cats.apk", APK);
		byte[] zip = zip("a.txt", "one");
		config(apk, item("1.1", "r.zip", zip));
		// The served zip now differs from the md5 in the config, which gives 303, and the bad file
		// is not kept.
		Files.write(new File(UpdateServer.dir, "r.zip").toPath(), zip("a.txt", "two"));
		start(404);
		assertTrue(codes.contains(303));
		assertFalse(new File(update, "download/" + md5(zip)).exists());

		new File(update, "download/" + md5(zip)).mkdirs(); // the download can't be created
		// A folder already at download/<md5> blocks writing the file, which gives 202.
		start(404);
		assertTrue(codes.contains(202));

		// Serves r.zip with bytes that match its md5 again.
		config(apk, item("1.1", "r.zip", zip));
		saveVersion("1.0");
		new File(update, "assets/a.txt/x").mkdirs(); // the unzipped file can't be written
		start(404);
		assertTrue(codes.contains(402));

		LdUtils.deleteDir(update);
		// The md5 and size in the config are of the cut bytes, so the download passes its check.
		// The unzip then fails with 402, and no LDVER is left.
		config(apk, item("1.1", "r.zip", Arrays.copyOf(zip, 40))); // cut inside the entry's data
		start(404);
		assertTrue(codes.contains(402));
		assertFalse(codes.contains(404) || new File(update, "LDVER").exists());
	}
}
