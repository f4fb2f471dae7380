/*
 * Alarm shown as a small dim-behind system alert window with Close and Snooze buttons, started
 * with an AlarmBean in the "bean" extra. onCreate acquires the shared wake lock, registers for
 * phone state and disables the keyguard. It then starts a Timer that snoozes or closes once the
 * bean's duration passes, rings, and wires the buttons. closeAlarm and lazyAlarm share one
 * teardown that releases what onCreate took and finishes; onDestroy then asks Alarms for the next
 * alert.
 */
package com.calrevel.alarmbear;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrevel.alarmbear.db.AlarmBean;
import com.calrevel.alarmbear.db.Alarms;
import com.calrevel.alarmbear.utils.PhoneStateUtil;
import com.calrevel.alarmbear.utils.SaveUtil;

import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class AlarmAlertNormal extends Activity implements PhoneListener {

	/**
	 * The error listener and stopRing set this to null, so the pause and resume paths test for
	 * null first.
	 */
	private MediaPlayer mMediaPlayer;
	private AudioManager audioManager;
	private KeyguardManager mKeyguardManager;
	private KeyguardManager.KeyguardLock mKeyguardLock;
	private static final String SILENT = "silent";
	/*
	 * 设置全局变量 闹铃持续响动时间
	 */
	private AlarmBean alarmBean;
	private Timer alarmTimer;
	private static int alarmDur;
	// 设置全局变量存放啊闹铃是否存活
	private boolean islive = false;
	private static final float IN_CALL_VOLUME = 0.0f;
	private Vibrator vibrator;
	// Vibrate half a second on, half a second off.
	private final static long[] sVibratePattern = new long[] { 500, 500 };

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.alarm_alart_normal);
		// 设置界面大小和屏幕上显示 WakeLoack
		final WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The wrap-content size and system-alert type float this window over other apps;
		// FLAG_DIM_BEHIND darkens what lies beneath it.
		lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		lp.token = null;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Held until releaseLocks runs during teardown.
		AlarmAlertWakeLock.acquire(this);
		PhoneStateUtil.setPhoneListener(this);
		islive = true;
		alarmBean = (AlarmBean) getIntent().getSerializableExtra("bean");
		// -1 gives 214748 ms, about 3.6 minutes, not an unlimited ring; otherwise seconds become
		// milliseconds, e.g. 60 gives 60000.
		if (alarmBean.getDuration() == -1) {
			alarmDur = 214748;
		} else {
			alarmDur = alarmBean.getDuration() * 1000;
		}

		// Shared static list that holds only the alarm now ringing; teardown clears it.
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

		// 烦人的闹铃
		alarmTimer = new Timer();
		// Runs on the Timer thread. Rechecking islive inside the lock that closeAlarm and
		// lazyAlarm hold stops it from acting after a button has already ended the alarm.
		TimerTask task = new TimerTask() {

			@Override
			public void run() {

				if (islive) {
					synchronized (AlarmAlertNormal.this) {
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
		showNormalDialog();

	}

	/**
	 * System volume 0 rings only when silentmode is true; any other volume always rings. Vibration
	 * is added separately, so volume 0, silentmode false and vibrate true gives vibration only.
	 */
	private void playRing() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
			// Player-level mute; nothing in this class calls setVolume again.
			mMediaPlayer.setVolume(IN_CALL_VOLUME, IN_CALL_VOLUME);
		}
		// 如果系统音量是0
		if (audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) == 0) {

			// 是否在勿扰模式中,如果是，不响；否则，响铃
			if (alarmBean.isSilentmode()) {
				alarmring();
			}
		} else {
			alarmring();
		}
		// 震动
		if (alarmBean.isVibrate()) {
			vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
			vibrator.vibrate(sVibratePattern, 0);
		}
	}

	/**
	 * A null or "silent" ring vibrates instead. "default" plays the bundled raw ring, and anything
	 * else is parsed as a Uri. Any failure resets the player and retries with the bundled ring; a
	 * second failure is only printed.
	 */
	private void alarmring() {
		if (alarmBean.getRing() != null && !alarmBean.getRing().equals(SILENT)) {

			try {
				if (!alarmBean.getRing().equals("default")) {
					mMediaPlayer.setDataSource(AlarmAlertNormal.this, Uri
							.parse(alarmBean.getRing()));
				} else {
					AssetFileDescriptor afd = getResources()
							.openRawResourceFd(R.raw.in_call_alarm);
					mMediaPlayer.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
					afd.close();
				}
				// The stream type must be set before prepare; the system alarm volume is set to
				// the bean's value.
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				audioManager.setStreamVolume(AudioManager.STREAM_ALARM,
						alarmBean.getRingvolume(), AudioManager.FLAG_PLAY_SOUND);
				mMediaPlayer.setLooping(true);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
				try {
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

	/**
	 * Exceptions from stop or release are swallowed and the field is nulled either way, so a
	 * second call skips the player.
	 */
	private void stopRing() {
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
			} catch (Exception e) {
				mMediaPlayer = null;
			}
		}

		if (vibrator != null) {
			vibrator.cancel();
		}
	}

	/**
	 * With lazy 0 the snooze button is hidden. Otherwise alarm_msg_normal_lazy serves as a format
	 * string, with the lazy minutes as its only argument.
	 */
	private void showNormalDialog() {
		if (alarmBean != null) {
			LayoutInflater mFactory = LayoutInflater.from(this);
			LinearLayout clockView = (LinearLayout) findViewById(R.id.clockView);
			View mClock = mFactory.inflate(R.layout.clock, null);
			clockView.addView(mClock);
			TextView info = (TextView) findViewById(R.id.info);
			TextView messageInfo = (TextView) findViewById(R.id.message_info);
			messageInfo.setText(alarmBean.getMessage());
			Button lazy = (Button) findViewById(R.id.lazy_button);
			Button close = (Button) findViewById(R.id.close_button);
			if (alarmBean.getLazy() == 0) {
				info.setText(R.string.alarm_msg_normal);
				lazy.setVisibility(View.INVISIBLE);
			} else {
				String format = getText(R.string.alarm_msg_normal_lazy)
						.toString();
				format = String.format(format, alarmBean.getLazy());
				info.setText(format);
				lazy.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						lazyAlarm();
					}
				});
			}
			close.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					closeAlarm();
				}
			});
		} else {
			stopRing();
			releaseLocks();
			islive = false;
			SaveUtil.beanlist.clear();
			finish();
		}
	}

	/**
	 * A one-time alarm (no repeat days) is saved back through Alarms.setAlarm with its own values
	 * and false for two of its flags. Any snooze entry for this id is deleted before the shared
	 * teardown.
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

		if (alarmBean.getLazy() > 0) {
			Alarms.deleteLazyWithAlarmID(this, alarmBean.getAlarmId());
		}
		stopRing();
		releaseLocks();
		// Cancelling the timer and clearing islive keep a pending duration task from running the
		// teardown again.
		alarmTimer.cancel();
		islive = false;
		SaveUtil.beanlist.clear();
		finish();
	}

	private synchronized void lazyAlarm() {
		// Snooze time is now plus lazy minutes, e.g. 10 gives now + 600000 ms; the product is int
		// arithmetic done before the long addition.
		Alarms.setLazy(getContentResolver(), alarmBean.getAlarmId(),
				System.currentTimeMillis() + alarmBean.getLazy() * 60 * 1000);
		stopRing();
		releaseLocks();
		alarmTimer.cancel();
		islive = false;
		SaveUtil.beanlist.clear();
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

	/**
	 * Creates the lock only when none is held, so a second call does nothing until enableKeyguard
	 * clears it.
	 */
	private synchronized void disableKeyguard() {
		if (mKeyguardLock == null) {
			mKeyguardLock = mKeyguardManager.newKeyguardLock("AlarmClock");
			mKeyguardLock.disableKeyguard();
		}
	}

	// 释放锁
	private synchronized void releaseLocks() {
		// Releases the wake lock taken in onCreate and the phone registration, then re-enables the
		// keyguard.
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
	 * Off-hook changes nothing; an idle report restarts any existing player.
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
