/*
 * Alarm screen started with an AlarmBean in the "bean" extra: it disables the keyguard, rings or
 * vibrates, and shows an AnimationView whose taps come back through clickAnimation as close or
 * snooze dialogs. A Timer ends the alarm after the bean's duration, snoozing when a lazy interval
 * is set and closing otherwise. closeAlarm and lazyAlarm share one teardown, guarded by the
 * activity's monitor and the islive flag. onDestroy then asks Alarms for the next alert. Phone
 * state changes pause and resume the ring.
 */
package com.calrevel.alarmbear;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.calrevel.alarmbear.db.AlarmBean;
import com.calrevel.alarmbear.db.Alarms;
import com.calrevel.alarmbear.utils.PhoneStateUtil;
import com.calrevel.alarmbear.utils.SaveUtil;
import com.calrevel.alarmbear.views.AnimationView;

import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class AlarmAlert extends Activity implements AnimationView.ClickInterface,
		PhoneListener {

	/**
	 * The error listener and stopRing set this to null, so the pause and resume paths test for
	 * null first.
	 */
	private MediaPlayer mMediaPlayer;
	private AudioManager audioManager;
	private AnimationView animationView;
	private KeyguardManager mKeyguardManager;
	private KeyguardManager.KeyguardLock mKeyguardLock;
	private static final String SILENT = "silent";
	private AlarmBean alarmBean;
	/**
	 * Latest snooze or close dialog; teardown and the ten-second snooze timer dismiss it.
	 */
	private AlertDialog currentDialog;
	/*
	 * 闹铃持续响动时间
	 */
	private static int alarmDur;
	private Timer alarmTimer;
	// 设置全局变量存放啊闹铃是否存活
	private Vibrator vibrator;
	/**
	 * True from onCreate until teardown; the duration task checks it so the alarm is not torn down
	 * twice.
	 */
	private boolean islive = false;
	private static final float IN_CALL_VOLUME = 0.0f;

	// Vibrate half a second on, half a second off.
	private final static long[] sVibratePattern = new long[] { 500, 500 };

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		PhoneStateUtil.setPhoneListener(this);
		islive = true;
		// The next line dereferences the bean without a check, so the intent must carry it.
		alarmBean = (AlarmBean) getIntent().getSerializableExtra("bean");

		// -1 means no limit: Integer.MAX_VALUE ms, about 24.8 days. Otherwise seconds become
		// milliseconds, e.g. 90 gives 90000.
		if (alarmBean.getDuration() == -1) {
			alarmDur = Integer.MAX_VALUE;
		} else {
			alarmDur = alarmBean.getDuration() * 1000;
		}
		// Shared static list that holds only the alarm now ringing; both teardown paths clear it.
		SaveUtil.beanlist.clear();
		SaveUtil.beanlist.add(alarmBean);
		mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		disableKeyguard();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		mMediaPlayer = new MediaPlayer();
		// Frees the player and nulls the field so later calls skip it; returning true marks the
		// error as handled.
		mMediaPlayer.setOnErrorListener(new OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mp.stop();
				mp.release();
				mMediaPlayer = null;
				return true;
			}
		});

		// 闹铃

		alarmTimer = new Timer();
		// Runs on the Timer thread. closeAlarm and lazyAlarm take the same lock, and the islive
		// recheck inside it stops this task from acting after a button has already ended the
		// alarm.
		TimerTask task = new TimerTask() {

			@Override
			public void run() {

				if (islive) {
					synchronized (AlarmAlert.this) {
						if (islive && alarmBean != null) {
							if (alarmBean.getLazy() > 0) {
								lazyAlarm();
							} else {
								closeAlarm();
							}
						}
					}
				}
			}
		};
		alarmTimer.schedule(task, alarmDur);
		playRing();
		showCartoonView();
	}

	/**
	 * Example: with system volume 0, silentmode false plays nothing and silentmode true rings
	 * anyway; any non-zero system volume rings. Vibration is added whenever the bean asks for it.
	 */
	private void playRing() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
			// Player-level mute, set before any data source; nothing in this class calls setVolume
			// again.
			mMediaPlayer.setVolume(IN_CALL_VOLUME, IN_CALL_VOLUME);
		}
		// 如果是0，系统音量等于0
		if (audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) == 0) {
			// 如果是否在勿扰模式中,如果是，不响；否则，响铃
			if (alarmBean.isSilentmode()) {
				alarmring();
			}
		} else {
			alarmring();
		}
		// 震动
		if (alarmBean.isVibrate()) {
			vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
			// Repeat index 0 loops the pattern until stopRing cancels it.
			vibrator.vibrate(sVibratePattern, 0);
		}
	}

	/**
	 * A null or "silent" ring vibrates instead, even when the vibrate flag is off. "default" plays
	 * the bundled raw ring, and anything else is parsed as a Uri. On any failure the player is
	 * reset and retried with the bundled ring; a second failure is only printed.
	 */
	private void alarmring() {
		if (alarmBean.getRing() != null && !alarmBean.getRing().equals(SILENT)) {

			try {
				if (!alarmBean.getRing().equals("default")) {
					mMediaPlayer.setDataSource(AlarmAlert.this, Uri
							.parse(alarmBean.getRing()));
				} else {
					AssetFileDescriptor afd = getResources()
							.openRawResourceFd(R.raw.in_call_alarm);
					mMediaPlayer.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
					afd.close();
				}
				// The stream type must be set before prepare; the system alarm volume is also set
				// to the bean's ring volume.
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				audioManager.setStreamVolume(AudioManager.STREAM_ALARM,
						alarmBean.getRingvolume(), AudioManager.FLAG_PLAY_SOUND);
				mMediaPlayer.setLooping(true);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
				try {
					// reset returns the player to idle, which a second setDataSource requires.
					mMediaPlayer.reset();
					AssetFileDescriptor afd = getResources()
							.openRawResourceFd(R.raw.in_call_alarm);
					mMediaPlayer.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
					afd.close();
					mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
					audioManager.setStreamVolume(AudioManager.STREAM_ALARM,
							alarmBean.getRingvolume(), AudioManager.FLAG_PLAY_SOUND);
					mMediaPlayer.setLooping(true);
					mMediaPlayer.prepare();
					mMediaPlayer.start();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		} else {
			vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
			vibrator.vibrate(sVibratePattern, 0);
		}
	}

	private void pauseRing() {
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
		}
	}

	private void restart() {
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
		}
	}

	/**
	 * A second call skips the player because the field is nulled after release.
	 */
	private void stopRing() {

		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

		if (vibrator != null) {
			vibrator.cancel();
		}
	}

	/**
	 * Registers this activity so the AnimationView reports taps through clickAnimation.
	 */
	private void showCartoonView() {
		setContentView(R.layout.alarm_alert);
		TextView messageInfo = (TextView) findViewById(R.id.message_info);
		messageInfo.setText(alarmBean.getMessage());
		animationView = (AnimationView) findViewById(R.id.animation);
		animationView.setClickHandler(this);
	}

	public void clickAnimation(boolean isClick) {
		if (isClick) {
			showAnimationDialogWithClick();
		} else {
			showAnimationDialogWithoutClick();
		}
	}

	/**
	 * With a snooze interval, the ring pauses while the dialog is open, and both buttons cancel
	 * the ten-second timer. Without one, only Close is offered and the ring keeps playing.
	 */
	private void showAnimationDialogWithClick() {
		if (alarmBean.getLazy() > 0) {
			pauseRing();
			final Timer timer = new Timer();
			currentDialog = new AlertDialog.Builder(AlarmAlert.this).setTitle(
					alarmBean.getMessage()).setMessage(
					R.string.alarm_msg_anmi_check_lazy).setCancelable(false)
					.setPositiveButton(getText(R.string.alarm_alart_close),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									timer.cancel();
									closeAlarm();
								}
							}).setNegativeButton(
							getText(R.string.alarm_alart_lazy),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									timer.cancel();
									lazyAlarm();
								}
							}).show();

			// After 10000 ms an unanswered dialog is dismissed and the alarm snoozed, so an
			// ignored dialog does not leave the ring paused.
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					if (currentDialog != null && currentDialog.isShowing()) {
						currentDialog.dismiss();
						lazyAlarm();
					}
				}
			};

			timer.schedule(task, 10 * 1000);

		} else {
			currentDialog = new AlertDialog.Builder(AlarmAlert.this).setTitle(
					alarmBean.getMessage()).setMessage(
					R.string.alarm_msg_anmi_check).setCancelable(false)
					.setPositiveButton(getText(R.string.alarm_alart_close),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									closeAlarm();
								}
							}).show();
		}
	}

	/**
	 * Here the positive button resumes the paused ring instead of closing. The no-snooze dialog is
	 * not stored in currentDialog, so teardown does not dismiss it.
	 */
	private void showAnimationDialogWithoutClick() {
		if (alarmBean.getLazy() > 0) {
			pauseRing();
			final Timer timer = new Timer();
			currentDialog = new AlertDialog.Builder(AlarmAlert.this).setTitle(
					alarmBean.getMessage()).setMessage(
					R.string.alarm_msg_anmi_nocheck_lazy).setCancelable(false)
					.setPositiveButton(R.string.alarm_alart_click,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									timer.cancel();
									restart();
								}
							}).setNegativeButton(R.string.alarm_alart_lazy,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									timer.cancel();
									lazyAlarm();
								}
							}).show();

			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					if (currentDialog.isShowing()) {
						currentDialog.dismiss();
						lazyAlarm();
					}
				}
			};
			timer.schedule(task, 10 * 1000);
		} else {
			new AlertDialog.Builder(AlarmAlert.this).setTitle(
					alarmBean.getMessage()).setMessage(
					R.string.alarm_msg_anmi_nocheck).setCancelable(false)
					.setPositiveButton(R.string.alarm_alart_click,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}
	}

	/**
	 * A one-time alarm (no repeat days) is saved back through Alarms.setAlarm with its own values
	 * and false for two of its flags; the shared teardown then runs and ends with finish.
	 */
	private synchronized void closeAlarm() {
		if (!alarmBean.getDaysOfWeek().isRepeatSet()) {
			Alarms.setAlarm(this, alarmBean.getAlarmId(), false,
					alarmBean.getHour(), alarmBean.getMinutes(),
					alarmBean.getDaysOfWeek(), false, alarmBean.isCartoon(),
					alarmBean.getLazy(), alarmBean.getRingvolume(),
					alarmBean.isSilentmode(), alarmBean.getDuration(),
					alarmBean.getMessage(), alarmBean.getRing(), true);
		}

		// Removes the snooze entry that lazyAlarm may have stored for this id.
		if (alarmBean.getLazy() > 0) {
			Alarms.deleteLazyWithAlarmID(this, alarmBean.getAlarmId());
		}
		stopRing();
		releaseLocks();
		islive = false;
		SaveUtil.beanlist.clear();
		if (currentDialog != null && currentDialog.isShowing()) {
			currentDialog.dismiss();
		}
		alarmTimer.cancel();
		finish();
	}

	/**
	 * Snooze time is now plus lazy minutes, e.g. 5 gives now + 300000 ms; the product is computed
	 * in int before it is added to the long.
	 */
	private synchronized void lazyAlarm() {
		Alarms.setLazy(getContentResolver(), alarmBean.getAlarmId(),
				System.currentTimeMillis() + alarmBean.getLazy() * 60 * 1000);
		stopRing();
		releaseLocks();
		islive = false;
		SaveUtil.beanlist.clear();
		if (currentDialog != null && currentDialog.isShowing()) {
			currentDialog.dismiss();
		}
		alarmTimer.cancel();
		finish();
	}

	/**
	 * Only the first back press is swallowed; a repeated press falls through into default and
	 * reaches super.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key must not close the alarm screen.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getRepeatCount() == 0) {
				return true;
			}
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	private synchronized void enableKeyguard() {
		if (mKeyguardLock != null) {
			mKeyguardLock.reenableKeyguard();
			mKeyguardLock = null;
		}
	}

	private synchronized void disableKeyguard() {
		if (mKeyguardLock == null) {
			mKeyguardLock = mKeyguardManager.newKeyguardLock("AlarmClock");
			mKeyguardLock.disableKeyguard();
		}
	}

	// 释放锁
	private synchronized void releaseLocks() {

		// Runs in both teardown paths: releases the shared wake lock and the phone registration,
		// then re-enables the keyguard.
		AlarmAlertWakeLock.release();
		PhoneStateUtil.release();
		enableKeyguard();
	}

	@Override
	protected void onDestroy() {
		// Runs after every finish, so Alarms is asked for the next alert however this alarm ended.
		Alarms.setNextAlert(this);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Off-hook changes nothing; an idle report also resumes a ring that a snooze dialog paused.
	 */
	@Override
	public void phoneStateChange(int phoneState) {
		// Ringing pauses a playing ring and idle resumes it.
		if (phoneState == TelephonyManager.CALL_STATE_RINGING) {
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			}
		} else if (phoneState == TelephonyManager.CALL_STATE_IDLE) {
			if (mMediaPlayer != null) {
				mMediaPlayer.start();
			}

		}
	}
}
