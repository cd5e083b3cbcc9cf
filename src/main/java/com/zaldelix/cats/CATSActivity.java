/*
 * Hosts the game on top of ZActivity, with CATSView as its view, and forwards every lifecycle step
 * and activity result to the LdSdk singleton. Each lifecycle override calls super first and then
 * LdSdk. onCreate hands this activity to LdUtils and LdIapManager, starts the update check, then
 * runs LdSdk init and onCreate in that order. An activity result goes to LdSdk, then to the screen
 * recorder if one was set through setScreenRecorder.
 */
package com.zaldelix.cats;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.talvetro.cats.LdIapManager;
import com.talvetro.cats.LdScreenRecorder;
import com.talvetro.cats.LdSdk;
import com.talvetro.cats.LdUtils;
import com.talvetro.cats.update.LdUpdateHandler;
import com.zf.ZActivity;
import com.zf.ZView;

import java.util.Locale;

public class CATSActivity extends ZActivity
{
	/**
	 * Stays null until setScreenRecorder is called; until then activity results reach only LdSdk.
	 */
	private LdScreenRecorder ldScreenRecorder;

	/**
	 * On API 21 and up the full tag is lowercased with '_' as separator, so en-US gives "en_us";
	 * older versions give only the language, "en".
	 */
	public static String getLanguageTag()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Locale.getDefault().toLanguageTag().toLowerCase().replace('-', '_') : Locale.getDefault().getLanguage();
	}

	@Override
	protected ZView createView(RelativeLayout layout)
	{
		return new CATSView(this, layout);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		LdSdk.ins().onActivityResult(requestCode, resultCode, data);
		// LdSdk sees every result first; the recorder gets it too only once it has been set.
		if(ldScreenRecorder != null)
		{
			ldScreenRecorder.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LdUtils.setContext(this);
		new LdUpdateHandler(this).start();
		LdIapManager.setContext(this);
		// init is called before the first onCreate forwarded to LdSdk.
		LdSdk.ins().init(this);
		LdSdk.ins().onCreate();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		LdSdk.ins().onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		LdSdk.ins().onNewIntent(intent);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		LdSdk.ins().onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		LdSdk.ins().onResume();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		LdSdk.ins().onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		LdSdk.ins().onStop();
	}

	public void setScreenRecorder(LdScreenRecorder ldScreenRecorder)
	{
		this.ldScreenRecorder = ldScreenRecorder;
	}
}
