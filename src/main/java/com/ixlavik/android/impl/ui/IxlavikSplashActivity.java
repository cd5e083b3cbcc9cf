/*
 * Launch activity that picks the next screen from the "pay" entry in PayConfig. "cm" opens
 * GameOpenActivity, "ct" and "baidu_dk" show an ImageView in a ViewAnimator and start a splash
 * animator, "cu" opens a Unicom welcome activity loaded by reflection, and any other value opens
 * GameOpenActivity when that class exists or else the game activity. Every route goes through
 * startNextActivity, so the launching intent's extras are passed on. AppConfig.init runs once in a
 * static block when the class is loaded, before onCreate calls AppConfig.load.
 */
package com.ixlavik.android.impl.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import cn.cmgame.billing.api.GameOpenActivity;

import com.ixlavik.lib.config.AppConfig;
import com.ixlavik.lib.internal.PayConfig;
import com.ixlavik.lib.utils.LogUtil;

public class IxlavikSplashActivity extends Activity {
	Runnable launchTask = new LaunchRunnable(this);
	ViewAnimator animator;

	static {
		AppConfig.init();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppConfig.load();
		
		// open other payplugin, start games or start cmgameopenactivity.
		String pay = PayConfig.getInstance(this).get("pay");

		// pay is dereferenced here, so PayConfig must return a non-null value; the comparisons
		// ignore case, so "CM" takes this branch too.
		if (pay.equalsIgnoreCase("cm")) {
			Intent newIntent = new Intent(this, GameOpenActivity.class);
			newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startNextActivity(newIntent);
			finish();
		} else if (pay.equalsIgnoreCase("ct")) {
			// The "ct" and "baidu_dk" branches build the same view tree and differ only in the
			// animator class they start; this activity is not finished in either branch.
			animator = new ViewAnimator(this);
			setContentView(animator, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			animator.setInAnimation(AnimationUtils.loadAnimation(this,
					android.R.anim.slide_in_left));
			animator.setOutAnimation(AnimationUtils.loadAnimation(this,
					android.R.anim.slide_out_right));
			animator.setAnimateFirstView(true);
			ImageView showView = new ImageView(this);
			showView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			animator.addView(showView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			new CtSplashAnimator(this, showView).start();
		} else if (pay.equalsIgnoreCase("baidu_dk")) {
			animator = new ViewAnimator(this);
			setContentView(animator, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			animator.setInAnimation(AnimationUtils.loadAnimation(this,
					android.R.anim.slide_in_left));
			animator.setOutAnimation(AnimationUtils.loadAnimation(this,
					android.R.anim.slide_out_right));
			animator.setAnimateFirstView(true);
			ImageView showView = new ImageView(this);
			showView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			animator.addView(showView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			new BaiduSplashAnimator(this, showView).start();
		} else if (pay.equalsIgnoreCase("cu")) {
			// 反射加载联通代码
			Class<?> unicomWelcomeClass;
			try {
				unicomWelcomeClass = Class.forName("com.unicom.dcLoader.welcomeview");
			} catch (Exception e) {
				try {
					unicomWelcomeClass = Class.forName("com.unicom.dcLoader.welcomeview");
				} catch (ClassNotFoundException e1) {
					// If the welcome class cannot be loaded, onCreate fails with this
					// RuntimeException instead of falling back to the game.
					throw new RuntimeException("cu jar not found");
				}
			}
			Intent newIntent = new Intent(this, unicomWelcomeClass);
			newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startNextActivity(newIntent);
			finish();
		} else {
			// NO PAY, start games or cmgameopenactivity.
			startToCMActivity();
		}
	}

	/**
	 * Reads the game activity's class name from the string resource g_class_name. getIdentifier
	 * returns 0 when the resource is not found, and the id is then read reflectively from the
	 * package's R$string class. The name is resolved inside this app's own package, and any
	 * Throwable along the way becomes a RuntimeException asking whether g_strings.xml is included.
	 */
	final void startGameAndFinish(){
        int mGameClassId;
		try {
			mGameClassId = this.getResources().getIdentifier("g_class_name", "string", this.getPackageName());
			if( mGameClassId == 0 ) {
				mGameClassId = Class.forName(this.getPackageName() + ".R$string").getField("g_class_name").getInt(null);
			}
			
			Intent newIntent = new Intent();
			newIntent.setComponent(new ComponentName(this.getPackageName(), this
			        .getString(mGameClassId)));
			newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startNextActivity(newIntent);
			finish();
		} catch (Throwable e) {
			e.printStackTrace();
			throw new RuntimeException("does your package include file res/values/g_strings.xml?");
		}
		
	}

	private void startNextActivity(Intent intent) {
		// Copies the extras of the intent that started this activity onto the next intent; a null
		// intent or a null bundle is skipped and nothing is copied.
		Intent it = getIntent();
		if (it != null) {
			Bundle it_bundle = it.getExtras();
			if (it_bundle != null) {
				intent.putExtras(it_bundle);
			}
		}
		startActivity(intent);
	}

	private void startToCMActivity() {
		// if found cmgameopenactivity,then
		if (hasGameOpenActivity()) {
			LogUtil.i("IxlavikSplashActivity", "startToCMActivity");
			Intent newIntent = new Intent(this, GameOpenActivity.class);
			newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startNextActivity(newIntent);
			finish();
		} else {
			LogUtil.i("IxlavikSplashActivity", "startGameAndFinish");
			// or else start games.
			startGameAndFinish();
		}
	}

	private boolean hasGameOpenActivity() {
		boolean status = false;
		try {
			// A ClassNotFoundException only prints a stack trace and makes this return false,
			// which sends startToCMActivity to the game activity instead.
			Class.forName("cn.cmgame.billing.api.GameOpenActivity");
			status = true;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return status;
	}

}
