/*
 * Drives an alert from schedule to screen under Robolectric. A stored alarm is scheduled through
 * Alarms.setNextAlert and its pending intent is sent; HandlerAlarmAlert then opens the cartoon or
 * the plain alert screen. The tests work that screen's buttons, dialogs, bear view, timers and
 * phone-state handling, and check the media player shadows, the stored enabled flag and the next
 * scheduled alarm. The helpers share the application and the list of players that setUp fills, and
 * fire() needs an alarm scheduled first, which storeSoon or a later setNextAlert call provides.
 */
package com.calrevel.alarmbear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.calrevel.alarmbear.db.Alarms;
import com.calrevel.alarmbear.views.AnimationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertTest {
	private Application app;
	/**
	 * Players are added in the order they are created; the tests take the last one as the player
	 * the alert screen made.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Every data source is reported as 1000 ms long with no preparation delay, so whatever
		// ring the alert sets can be prepared and played under the shadow.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(android.media.MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(shadow);
			}
		});
	}

	/**
	 * Returns null when nothing is scheduled; closeDisablesAOneShotAlarm... relies on that after a
	 * one-shot alarm is closed.
	 */
	private ScheduledAlarm scheduled() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.peekNextScheduledAlarm();
	}

	/** Fires the scheduled alarm as AlarmManager would and returns the alert screen it opens. */
	private Intent fire() throws Exception {
		// Sends the PendingIntent as AlarmManager would; the receiver it reaches runs only when
		// the main looper is idled.
		scheduled().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent handler = shadowOf(app).getNextStartedActivity();
		assertEquals(HandlerAlarmAlert.class.getName(), handler.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(HandlerAlarmAlert.class, handler).create().get();
		// HandlerAlarmAlert must finish in onCreate once it has started the alert screen.
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Stores an alarm one hour ahead so that it becomes the next alert. At 08:20 it stores 09:20;
	 * at 23:30 it stores 00:30, which calculateAlarm puts on the next day because 0 is before 23.
	 */
	private int storeSoon(boolean cartoon, int lazy, int days, String ring) {
		java.util.Calendar in = java.util.Calendar.getInstance();
		in.add(java.util.Calendar.HOUR_OF_DAY, 1);
		int id = AppStartTest.storeAlarm(app, in.get(java.util.Calendar.HOUR_OF_DAY),
				in.get(java.util.Calendar.MINUTE), days, cartoon, lazy, "get up", ring);
		Alarms.setNextAlert(app);
		return id;
	}

	private boolean enabled(int id) {
		// Column 4 of ALARM_QUERY_COLUMNS is ENABLED (_ID, HOUR, MINUTES, DAYS_OF_WEEK, ENABLED).
		android.database.Cursor c = app.getContentResolver().query(
				Alarms.AlarmColumns.CONTENT_URI, Alarms.AlarmColumns.ALARM_QUERY_COLUMNS,
				"_id=" + id, null, null);
		c.moveToFirst();
		boolean enabled = c.getInt(4) == 1;
		c.close();
		return enabled;
	}

	private void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling runs the work the click posts to the main looper before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Only a down event is sent, and the tests below see the bear view act on it without an up
	 * event.
	 */
	private void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/**
	 * A cartoon alarm opens AlarmAlert, while an id with no stored alarm opens no screen, and the
	 * handler still finishes.
	 */
	@Test
	public void alarmBroadcastOpensTheCartoonAlertAndAnUnknownIdNone() throws Exception {
		storeSoon(true, 5, 0, "default");
		Intent alert = fire();
		assertEquals(AlarmAlert.class.getName(), alert.getComponent().getClassName());
		AlarmAlert cartoon = Robolectric.buildActivity(AlarmAlert.class, alert).setup().get();
		assertEquals("get up", ((TextView) cartoon.findViewById(R.id.message_info)).getText().toString());
		// A tap in the corner misses the bear and opens its dialog, and the negative button ends
		// the alert.
		tap(cartoon.findViewById(R.id.animation), 0, 0);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(cartoon.isFinishing());

		Activity unknown = Robolectric.buildActivity(HandlerAlarmAlert.class,
				new Intent(app, HandlerAlarmAlert.class).putExtra("alarm_id", 999)).create().get();
		assertTrue(unknown.isFinishing());
		assertNull(shadowOf(unknown).getNextStartedActivity());
		// Once both screens have finished, the most recently created wake lock is no longer held.
		assertFalse(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void cartoonAlertRingsTheBundledToneAndTheBearOpensItsDialogs() throws Exception {
		int id = storeSoon(true, 5, 0, "default");
		AlarmAlert cartoon = Robolectric.buildActivity(AlarmAlert.class, fire()).setup().get();
		// The player the cartoon screen created; it is already playing once setup returns.
		ShadowMediaPlayer player = players.get(players.size() - 1);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

		AnimationView bear = (AnimationView) cartoon.findViewById(R.id.animation);
		tap(bear, 0, 0);
		AlertDialog missed = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog for a missed tap pauses the ring, and its positive button resumes it and
		// keeps the screen open.
		assertEquals(app.getText(R.string.alarm_msg_anmi_nocheck_lazy), shadowOf(missed).getMessage());
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
		click(missed, DialogInterface.BUTTON_POSITIVE);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertFalse(cartoon.isFinishing());

		// The host creates the surface, which starts the bear's threads; then the bear is caught.
		SurfaceHolder holder = shadowOf(bear).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : shadowOf(bear).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// startX and startY are private, so reflection reads them; tapping 24 pixels right of and
		// below that point hits the bear and opens the other dialog.
		java.lang.reflect.Field fx = AnimationView.class.getDeclaredField("startX");
		java.lang.reflect.Field fy = AnimationView.class.getDeclaredField("startY");
		fx.setAccessible(true);
		fy.setAccessible(true);
		tap(bear, fx.getInt(bear) + 24, fy.getInt(bear) + 24);
		AlertDialog caught = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getText(R.string.alarm_msg_anmi_check_lazy), shadowOf(caught).getMessage());
		click(caught, DialogInterface.BUTTON_POSITIVE);
		assertTrue(cartoon.isFinishing());
		// The alarm was stored with no days set, so catching the bear disables it.
		assertFalse(enabled(id));
	}

	@Test
	public void silentRingOnlyVibrates() throws Exception {
		storeSoon(true, 5, 0, "silent");
		AlarmAlert cartoon = Robolectric.buildActivity(AlarmAlert.class, fire()).setup().get();
		// With the ring "silent" a player is still created but never leaves IDLE, and the vibrator
		// runs although the alarm was stored with vibrate 0.
		assertEquals(ShadowMediaPlayer.State.IDLE, players.get(players.size() - 1).getState());
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		tap(cartoon.findViewById(R.id.animation), 0, 0);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(cartoon.isFinishing());
	}

	@Test
	public void plainAlertSnoozesAndTheSnoozeShowsTheAlarmAgain() throws Exception {
		int id = storeSoon(false, 5, 0, "default");
		Intent alert = fire();
		assertEquals(AlarmAlertNormal.class.getName(), alert.getComponent().getClassName());
		org.robolectric.android.controller.ActivityController<AlarmAlertNormal> controller =
				Robolectric.buildActivity(AlarmAlertNormal.class, alert).setup();
		AlarmAlertNormal normal = controller.get();
		// The plain screen puts one view into its clock container.
		assertEquals(1, ((android.view.ViewGroup) normal.findViewById(R.id.clockView)).getChildCount());
		assertEquals("get up", ((TextView) normal.findViewById(R.id.message_info)).getText().toString());
		// The info text is the snooze string formatted with the alarm's lazy minutes, here 5.
		assertEquals(String.format(app.getString(R.string.alarm_msg_normal_lazy), 5),
				((TextView) normal.findViewById(R.id.info)).getText().toString());
		long before = System.currentTimeMillis();
		normal.findViewById(R.id.lazy_button).performClick();
		assertTrue(normal.isFinishing());
		// Destroying the screen lets its teardown run before the schedule is read.
		controller.destroy();
		long due = scheduled().getTriggerAtMs();
		// The snooze is due 5 × 60 × 1000 ms after the click; it is bounded by the times read
		// before and after the click because the exact click time is unknown.
		assertTrue(due >= before + 5 * 60 * 1000 && due <= System.currentTimeMillis() + 5 * 60 * 1000);
		assertTrue(enabled(id));

		Intent again = fire();
		// The alert fired by the snooze carries the same alarm in its "bean" extra.
		assertEquals(id, ((com.calrevel.alarmbear.db.AlarmBean) again.getSerializableExtra("bean")).getAlarmId());
		AlarmAlertNormal second = Robolectric.buildActivity(AlarmAlertNormal.class, again).setup().get();
		second.findViewById(R.id.close_button).performClick();
	}

	@Test
	public void closeDisablesAOneShotAlarmKeepsARepeatingOneAndDropsTheSnooze() throws Exception {
		int once = storeSoon(false, 0, 0, "default");
		AlarmAlertNormal normal = Robolectric.buildActivity(AlarmAlertNormal.class, fire()).setup().get();
		// A lazy value of 0 hides the snooze button.
		assertEquals(View.INVISIBLE, normal.findViewById(R.id.lazy_button).getVisibility());
		normal.findViewById(R.id.close_button).performClick();
		assertFalse(enabled(once));
		// The closed one-shot alarm was the only enabled one, so the schedule is cleared.
		assertNull(scheduled());

		// 0x7f sets all seven day bits, so the alarm repeats daily; the snooze set one minute
		// ahead must be dropped when the alert is closed.
		int repeating = storeSoon(false, 10, 0x7f, "default");
		Alarms.setLazy(app.getContentResolver(), repeating, System.currentTimeMillis() + 60000);
		normal = Robolectric.buildActivity(AlarmAlertNormal.class, fire()).setup().get();
		normal.findViewById(R.id.close_button).performClick();
		assertTrue(enabled(repeating));
		Alarms.setNextAlert(app);
		// Only the alarm's own time, about an hour ahead, is left to schedule, not the one-minute
		// snooze.
		assertTrue(scheduled().getTriggerAtMs() > System.currentTimeMillis() + 30 * 60 * 1000);
	}

	@Test
	public void theDurationTimerAndTheDialogTimerSnoozeByThemselves() throws Exception {
		int id = storeSoon(true, 5, 0, "default");
		android.content.ContentValues shortRing = new android.content.ContentValues();
		shortRing.put(Alarms.AlarmColumns.DURATION, 1);
		// A null where clause updates every stored row; the one-shot alarm stored by this test is
		// the row that matters.
		app.getContentResolver().update(Alarms.AlarmColumns.CONTENT_URI, shortRing, null, null);
		AlarmAlert cartoon = Robolectric.buildActivity(AlarmAlert.class, fire()).setup().get();
		Thread.sleep(2500);
		// With a duration of 1 the ringing ends within the 2.5 s sleep, and the screen finishes by
		// itself.
		assertTrue(cartoon.isFinishing());
		Alarms.setNextAlert(app);
		assertEquals(id, shadowOf(scheduled().operation).getSavedIntent().getIntExtra("alarm_id", -1));
		// The self-snooze puts the same alarm back within 5 minutes; the extra 1 ms keeps a
		// trigger exactly 5 minutes ahead inside the bound.
		assertTrue(scheduled().getTriggerAtMs() < System.currentTimeMillis() + 5 * 60 * 1000 + 1);

		shortRing.put(Alarms.AlarmColumns.DURATION, 45);
		app.getContentResolver().update(Alarms.AlarmColumns.CONTENT_URI, shortRing, null, null);
		// Dropping the snooze makes the next fire() send the alarm's own time again.
		Alarms.clearLazy(app);
		Alarms.setNextAlert(app);
		cartoon = Robolectric.buildActivity(AlarmAlert.class, fire()).setup().get();
		tap(cartoon.findViewById(R.id.animation), 0, 0);
		// The dialog is left unanswered; after the sleep and an idle, its own timer has closed it,
		// finished the screen and snoozed the alarm.
		Thread.sleep(11000);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cartoon.isFinishing());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		Alarms.setNextAlert(app);
		assertTrue(scheduled().getTriggerAtMs() < System.currentTimeMillis() + 5 * 60 * 1000 + 1);
	}

	@Test
	public void aRingingCallPausesTheRingAndIdleResumesIt() throws Exception {
		storeSoon(false, 5, 0, "default");
		AlarmAlertNormal normal = Robolectric.buildActivity(AlarmAlertNormal.class, fire()).setup().get();
		ShadowMediaPlayer player = players.get(players.size() - 1);
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The shadow's call state is read when the phone-state broadcast arrives: ringing pauses
		// the player and idle starts it again.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		normal.findViewById(R.id.close_button).performClick();
	}
}
