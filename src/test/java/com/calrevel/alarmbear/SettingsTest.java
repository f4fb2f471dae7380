/*
 * Robolectric tests that drive the settings list and the ring settings screen with synthetic
 * touches and clicks, then check both what the screen shows and what AlarmringUtil reads back from
 * the shared preferences. touch, drag and tapRow build raw MotionEvent sequences so the views' own
 * touch handling runs. openSettings and clickEntry drain the main looper after each step, so
 * posted work such as dialogs and summary updates has finished before the asserts. The ringtone
 * test installs a fake "media" provider and a media info provider, so a picked URI resolves to a
 * title and can be prepared for playback.
 */
package com.calrevel.alarmbear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calrevel.alarmbear.utils.AlarmringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Built on the same Application the activities use, so values the screens write can be read
	 * back through its getters.
	 */
	private final AlarmringUtil settings = new AlarmringUtil(app);

	private static void touch(View view, int action, float x, float y) {
		// Down time and event time are both now, and meta state is 0; the coordinates are relative
		// to the view that receives the event.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Drags the bar's thumb from its left end to the given share of its width. */
	private static void drag(SeekBar bar, float share) {
		// The vertical middle keeps every point inside the bar's height.
		float y = bar.getHeight() / 2f;
		touch(bar, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), y);
		// A middle step turns the gesture into a real drag; for example, with share 0.8 on a
		// 200-pixel bar, the thumb moves to 80, then 160, and is released at 160.
		touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() * share / 2, y);
		touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() * share, y);
		touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * share, y);
	}

	/** Taps a row where none of its own views lies. */
	private static void tapRow(Activity activity, int id) {
		View row = activity.findViewById(id);
		// (1, 1) in the row's own coordinates lies inside the row but outside its child views, so
		// the row itself handles the click on ACTION_UP.
		touch(row, MotionEvent.ACTION_DOWN, 1, 1);
		touch(row, MotionEvent.ACTION_UP, 1, 1);
	}

	private static ConfigActivity openSettings() {
		// setup() runs the activity through create, start, resume and visible; the idle call then
		// runs anything those steps posted.
		ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void clickEntry(ConfigActivity activity, int position) {
		ListView list = activity.getListView();
		// getChildAt(position) works only while every entry is on screen, so that the list
		// position equals the child index; the position is also passed as the item id.
		list.performItemClick(list.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bearStyleShowsTheStoredStyleAndStoresThePickedOne() {
		// The bear's view reads the style first when an alarm starts the app; from target 24 on,
		// Android refuses a preferences file that other apps may read.
		app.getApplicationInfo().targetSdkVersion = android.os.Build.VERSION_CODES.N;
		// With nothing stored yet, the style reads as "blue".
		assertEquals("blue", settings.getbabystyle());
		// This is the default preferences file that the preference screen reads; commit() writes
		// it synchronously, before the activity opens.
		app.getSharedPreferences("com.calrevel.alarmbear_preferences", Context.MODE_PRIVATE).edit()
				.putString("baby_style", "green").commit();
		ConfigActivity activity = openSettings();
		ListPreference style = (ListPreference) activity.findPreference("baby_style");
		assertEquals(app.getString(R.string.baby_style_green), style.getSummary());
		clickEntry(activity, 0);
		// Entry 0 opens the style list, and item 1 of its dialog is the blue style, as the next
		// two asserts show.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.baby_style_blue), style.getSummary());
		assertEquals("blue", settings.getbabystyle());
	}

	@Test
	public void moveSpeedDialogSavesOnOkAndPutsTheOldValueBackOnCancel() {
		settings.setmovespeed(3);
		ConfigActivity activity = openSettings();
		clickEntry(activity, 1);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		SeekBar bar = (SeekBar) dialog.findViewById(R.id.seekbar);
		// The dialog's bar starts at the stored speed.
		assertEquals(3, bar.getProgress());
		drag(bar, 0.8f);
		int dragged = bar.getProgress();
		// Dragging to 80% of the width must move the thumb past 3.
		assertTrue(dragged > 3);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(dragged, settings.getmovespeed());

		clickEntry(activity, 1);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		bar = (SeekBar) dialog.findViewById(R.id.seekbar);
		assertEquals(dragged, bar.getProgress());
		// The drag to 10% is discarded by Cancel, so both the stored value and
		// ConfigActivity.progress keep the earlier value.
		drag(bar, 0.1f);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(dragged, settings.getmovespeed());
		assertEquals(dragged, ConfigActivity.progress);
	}

	@Test
	public void ringSettingsEntryOpensTheRingSettingsScreen() {
		ConfigActivity activity = openSettings();
		clickEntry(activity, 2);
		// getNextStartedActivity returns the intent that the click started.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(AlarmringsettingActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void ringSettingsShowTheStoredValuesAndWriteEachChange() {
		// Stores a 60-second duration and shock mode off; no volume is stored, so 7 and a checked
		// box are the screen's values when nothing is saved.
		app.getSharedPreferences("duration", Context.MODE_PRIVATE).edit().putLong("durationvalue", 60).commit();
		app.getSharedPreferences("shock", Context.MODE_PRIVATE).edit().putBoolean("shockmodelvalue", false).commit();
		AlarmringsettingActivity activity =
				Robolectric.buildActivity(AlarmringsettingActivity.class).setup().get();
		assertEquals(app.getString(R.string.defaultring),
				((TextView) activity.findViewById(R.id.ringsettingtext)).getText().toString());
		SeekBar volume = (SeekBar) activity.findViewById(R.id.ring_volume);
		CheckBox volumeBox = (CheckBox) activity.findViewById(R.id.ring_volume_checkbox);
		assertEquals(7, volume.getProgress());
		assertTrue(volumeBox.isChecked());
		// Rows bg4 to bg7 match buttons t1 to t4 and durations 30, 45, 60 and -1, so the stored 60
		// checks t3.
		assertTrue(((RadioButton) activity.findViewById(R.id.t3)).isChecked());
		assertEquals(app.getString(R.string.shock_off),
				((TextView) activity.findViewById(R.id.shockmodeltext)).getText().toString());

		// Moving the bar stores its progress at once, with no confirm step; a half-width drag
		// lands strictly between 0 and 7.
		drag(volume, 0.5f);
		assertEquals(volume.getProgress(), settings.getseekbarvolume());
		assertTrue(volume.getProgress() > 0 && volume.getProgress() < 7);
		// Unchecking the box sets the bar to 0 and stores false, but it does not overwrite the
		// stored volume, so checking it again puts that volume back.
		volumeBox.performClick();
		assertEquals(0, volume.getProgress());
		assertFalse(settings.getringbox());
		volumeBox.performClick();
		assertEquals(settings.getseekbarvolume(), volume.getProgress());
		assertTrue(settings.getringbox());

		// Shock mode starts false and a tap on bg2 turns it on.
		tapRow(activity, R.id.bg2);
		assertTrue(settings.getshockmodel());
		assertEquals(app.getString(R.string.shock_on),
				((TextView) activity.findViewById(R.id.shockmodeltext)).getText().toString());
		tapRow(activity, R.id.bg3);
		assertFalse(settings.getsilentmode());

		int[] rows = { R.id.bg4, R.id.bg5, R.id.bg6, R.id.bg7 };
		long[] durations = { 30, 45, 60, -1 };
		for (int i = 0; i < rows.length; i++) {
			tapRow(activity, rows[i]);
			assertEquals(durations[i], settings.getduration());
		}
		// After the last tap (bg7, -1) only t4 is checked, so the duration rows act as one choice.
		assertFalse(((RadioButton) activity.findViewById(R.id.t1)).isChecked());
		assertTrue(((RadioButton) activity.findViewById(R.id.t4)).isChecked());
	}

	/** The device's media store, as far as a ringtone's title goes. */
	public static class MediaStoreTitles extends android.content.ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public android.database.Cursor query(Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {
			// Returns one row whose columns follow the requested projection: "_id" gets the URI's
			// last segment (for example "7" for .../media/7) and every other column gets
			// "Birdsong", so any title lookup finds that name.
			android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
			Object[] row = new Object[projection.length];
			for (int i = 0; i < row.length; i++) {
				row[i] = projection[i].equals("_id") ? uri.getLastPathSegment() : "Birdsong";
			}
			cursor.addRow(row);
			return cursor;
		}

		public String getType(Uri uri) {
			return "audio/ogg";
		}

		public Uri insert(Uri uri, android.content.ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		public int update(Uri uri, android.content.ContentValues values, String selection,
				String[] selectionArgs) {
			return 0;
		}
	}

	@Test
	public void ringRowStoresThePickedRingtoneAndIgnoresACancelledPick() {
		Robolectric.setupContentProvider(MediaStoreTitles.class, "media");
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// Each data source reports a duration of 1000 ms and no preparation delay, so
				// playing the picked ringtone can prepare.
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		AlarmringsettingActivity activity =
				Robolectric.buildActivity(AlarmringsettingActivity.class).setup().get();
		TextView label = (TextView) activity.findViewById(R.id.ringsettingtext);
		tapRow(activity, R.id.ringnamesetting);
		// Takes the intent the row started for a result; it is reused below as the request the
		// results answer.
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());

		// A cancelled result with no data leaves the stored name at "default" and the default
		// label.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
		assertEquals("default", settings.getringname());
		assertEquals(app.getString(R.string.defaultring), label.getText().toString());

		Uri picked = Uri.parse("content://media/internal/audio/media/7");
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
		// The picked URI is stored as its string, and the label shows the title that the provider
		// returns for it.
		assertEquals(picked.toString(), settings.getringname());
		assertEquals("Birdsong", label.getText().toString());
	}
}
