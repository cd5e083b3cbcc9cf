package com.zaldelix.cats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixlavik.single.pack.ChannelService;
import com.talvetro.cats.LdPush;
import com.talvetro.cats.LdScreenRecorder;
import com.talvetro.cats.LdSdk;
import com.zf3.core.ServiceLocator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Locale;

/** The app as its host starts it, and each job of the channel bridge that the game calls. */
@RunWith(RobolectricTestRunner.class)
public class AppTest
{
	ActivityController<CATSActivity> controller;
	CATSActivity activity;

	@Before
	public void start()
	{
		NativeShadows.calls.clear();
		controller = Robolectric.buildActivity(CATSActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void reset()
	{
		ChannelService.questionnaire = null;
		activity.getSharedPreferences("ld_push", Context.MODE_PRIVATE).edit().clear().commit();
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startsWithTheGameViewAndTheChannel()
	{
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(ServiceLocator.instance().getActivity() == activity);
		assertTrue(((RelativeLayout) content.getChildAt(0)).getChildAt(0) instanceof CATSView);
		assertTrue(LdSdk.ins().getIsInitSucess());
		assertEquals("1001", LdSdk.getChannelId());
	}

	@Test
	public void lifecycleReachesTheGameOnceThePushTargetIsRegistered()
	{
		controller.pause().stop();
		idle();
		assertTrue(NativeShadows.calls.isEmpty());
		LdSdk.registerPush("target-1");
		controller.restart().resume().pause().stop().destroy();
		idle();
		assertEquals("[onGameStateChanged onStop, onGameStateChanged onDestroy]", NativeShadows.calls.toString());
	}

	@Test
	public void languageTag()
	{
		Locale.setDefault(Locale.US);
		assertEquals("en_us", CATSActivity.getLanguageTag());
	}

	@Test
	public void localPushesFireAndResumeClearsThem() throws Exception
	{
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		LdSdk.localPush(60, "come back");
		LdSdk.localPush(120, "cats wait");
		assertEquals(2, alarms.getScheduledAlarms().size());
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) alarm.operation.send();
		idle();
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(2, shadowOf(notifications).getAllNotifications().size());
		assertEquals("come back", shadowOf(notifications).getNotification(0).extras.getString("android.text"));
		assertEquals("cats wait", shadowOf(notifications).getNotification(1).extras.getString("android.text"));
		controller.pause().resume();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		LdSdk.updateTag("{\"level\":3}");
		assertFalse(LdPush.getInstance().getHasRegistered());
		LdSdk.registerPush("target-1");
		assertTrue(LdPush.getInstance().getHasRegistered());
	}

	@Test
	public void screenRecorderRecordsOnConsentAndStops()
	{
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.android.systemui", "com.android.systemui.mediaprojection.permission.MediaProjectionPermissionActivity"));
		LdScreenRecorder recorder = new LdScreenRecorder();
		recorder.startRecording();
		idle();
		assertEquals(0x3A0D, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		activity.onActivityResult(0x3A0D, Activity.RESULT_CANCELED, null);
		idle();
		assertFalse(recorder.isRecording());
		recorder.startRecording();
		idle();
		// The system's consent answer carries the projection's binder.
		Binder projection = new Binder();
		projection.attachInterface((IInterface) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IMediaProjection.class}, (proxy, method, args) -> null), IMediaProjection.class.getName());
		Bundle answer = new Bundle();
		answer.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", projection);
		activity.onActivityResult(0x3A0D, Activity.RESULT_OK, new Intent().putExtras(answer));
		idle();
		MediaRecorder media = ReflectionHelpers.getField(recorder, "mediaRecorder");
		VirtualDisplay display = ReflectionHelpers.getField(recorder, "virtualDisplay");
		assertTrue(recorder.isRecording());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(media).getState());
		recorder.stopRecording();
		idle();
		assertFalse(recorder.isRecording());
		assertEquals(ShadowMediaRecorder.STATE_INITIAL, shadowOf(media).getState());
		assertNull(ReflectionHelpers.getField(display, "mToken"));
		Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(shadowOf(media).getOutputPath(), scan.getData().getPath());
		assertEquals("[stateChanged 2, stateChanged 2, stateChanged 0]", NativeShadows.calls.toString());
	}

	@Test
	public void screenRecorderRefusedWithoutPermission()
	{
		new LdScreenRecorder().startRecording();
		idle();
		idle();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals("[stateChanged 2]", NativeShadows.calls.toString());
	}

	@Test
	public void exitDialogAndPaymentPredictionGoToTheChargePlugIn() throws Exception
	{
		LdSdk.ins().getPredictPaymen();
		LdSdk.exit();
		exitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(NativeShadows.calls.isEmpty());
		assertFalse(((String) ReflectionHelpers.getField(LdSdk.ins(), "mPayType")).isEmpty());
		assertFalse(LdSdk.isLoveGame());
		ShadowAlertDialog.reset();
		LdSdk.exit();
		exitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("[onExit ok]", NativeShadows.calls.toString());
	}

	private static AlertDialog exitDialog() throws InterruptedException
	{
		for (int i = 0; i < 600 && ShadowAlertDialog.getLatestAlertDialog() == null; i++)
		{
			Thread.sleep(25);
			idle();
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void questionnaireAndRoleReportGoToTheChannel()
	{
		LdSdk.isShowQuestionView();
		LdSdk.showQuestionView("x");
		idle();
		idle();
		ChannelService.questionnaire = "survey";
		LdSdk.showQuestionView("x");
		LdSdk.report("TYPE_VALUE_LEVEL_UP", "r1", "Tom", 1, 2);
		idle();
		idle();
		assertEquals("[onIsShowQuestion failed, onShowQuestionResult failed, onShowQuestionResult ok]", NativeShadows.calls.toString());
		assertEquals("levelUp", ChannelService.reports.get(ChannelService.reports.size() - 1).get("type"));
	}
}
