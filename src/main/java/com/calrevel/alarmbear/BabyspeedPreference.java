/*
 * A dialog preference whose seek bar edits the shared ConfigActivity.progress speed. On bind it
 * remembers the current value and shows it. Each drag end copies the latest progress into
 * ConfigActivity.progress. On close, OK saves it through AlarmringUtil, while cancel puts the
 * remembered value back.
 */
package com.calrevel.alarmbear;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.calrevel.alarmbear.utils.AlarmringUtil;

public class BabyspeedPreference extends DialogPreference implements
		OnSeekBarChangeListener {
	private int userprogress;
	/**
	 * Value at dialog open. It is static, so a later bind overwrites it.
	 */
	private static int beforeprogress;
	public BabyspeedPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		userprogress = progress;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The value is published only when a drag ends, not on every tick.
		ConfigActivity.progress = userprogress;

	}
	@Override
	protected void onBindDialogView(View view) {
		SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekbar);
		seekBar.setOnSeekBarChangeListener(this);
		beforeprogress=ConfigActivity.progress;
		seekBar.setProgress(ConfigActivity.progress);
		super.onBindDialogView(view);
	}
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		AlarmringUtil autil = new AlarmringUtil(getContext());
		if (positiveResult) {
			System.out.println("save");
			// Persists the shared value, which already holds the last drag result.
			autil.setmovespeed(ConfigActivity.progress);
		} else {
			ConfigActivity.progress=beforeprogress;
		}
		super.onDialogClosed(positiveResult);
	}
}
