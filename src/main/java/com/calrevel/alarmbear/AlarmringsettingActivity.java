/*
 * Shows and edits the alarm ring settings: ringtone, volume on/off and level, vibration, silent
 * mode and ring duration. Each setting is kept in its own SharedPreferences file under one key.
 * init reads every stored value into the widgets before it attaches any listener, so loading never
 * writes back. After that, each listener saves its change at once with commit. The seek bar and
 * the volume checkbox drive each other through the static flag and ringvolume fields. The ringtone
 * row opens the system ringtone picker, and onActivityResult stores the URI that comes back.
 */
package com.calrevel.alarmbear;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

public class AlarmringsettingActivity extends Activity {
	/**
	 * Stored ring name used when no ringtone was ever saved. getringname returns the same literal
	 * "default" by default, and init then shows the default-ring label instead of looking up a
	 * Ringtone.
	 */
	private static final String DEFAULT = "default";
	private SeekBar seekbarvolume;
	private CheckBox seekbarcheck, shockmodel,silentmode;
	private RelativeLayout ringsetting, bg2, bg3, bg4, bg5, bg6, bg7;
	private TextView ringsettingtext, shockmodeltext,silentmodetext;
	private RadioButton t1, t2, t3, t4;
	/**
	 * Static fields outlive this activity instance. ringname, ringprogress, ringboxstate, check,
	 * silentcheck and durationtime hold the values read at load time, and cancelaction writes
	 * those values back.
	 */
	private static String changename, ringname, ringuri;
	// flag is cleared while the seek bar itself ticks the volume checkbox, so the stored volume is not reloaded
	private static boolean check, silentcheck, flag = true;
	private static boolean ringboxstate;
	private static int ringvolume, ringprogress;
	private static long durationtime;
	/**
	 * Each pair below names a SharedPreferences file and the key inside it, so every setting lives
	 * in a separate file opened with MODE_PRIVATE.
	 */
	private final String RINGNAME = "ringname";
	private final String RINGNAMEVALUE = "ringnamevalue";
	private final String RINGBOX = "ringbox";
	private final String RINGBOXVALUE = "ringboxvalue";
	private final String RING = "ringvolume";
	private final String RINGVALUE = "ringvolumevalue";
	private final String SHOCK = "shock";
	private final String SHOCKVALUE = "shockmodelvalue";
	private final String SILENT = "silent";
	private final String SILENTVALUE = "silentmodevalue";
	private final String DURATION = "duration";
	private final String DURATIONVALUE = "durationvalue";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.alarm_ring_setting);
		init();
	}
    
	private void init() 
	{
		getcomponents();

		ringuri = getringname();
		if (ringuri.equals(DEFAULT)) 
		{
			ringsettingtext.setText(R.string.defaultring);
		}
		else 
		{
			Ringtone ringtone = RingtoneManager.getRingtone(
					AlarmringsettingActivity.this, Uri.parse(ringuri));
			// If a stored URI no longer resolves, getRingtone gives null and the label keeps its
			// layout text.
			if(ringtone!=null)
			ringsettingtext.setText(ringtone.getTitle(this));
		}
		// The volume level is loaded only when the box is on. Otherwise the seek bar keeps its
		// layout progress and ringprogress is not refreshed.
		ringboxstate = getringbox();
		if (ringboxstate) {
			getseekbarvolume();
		}
		if (getshockmodel()) 
		{
			shockmodeltext.setText(R.string.shock_on);
		} 
		else 
		{
			shockmodeltext.setText(R.string.shock_off);
		}
		if (getsilentmode()) 
		{
			silentmodetext.setText(R.string.shock_on);
		} 
		else 
		{
			silentmodetext.setText(R.string.shock_off);
		}
		// getduration ticks the matching radio button now, before timecheck is attached, so
		// nothing is rewritten.
		getduration();
		// checktime unticks the other three buttons itself, which keeps a single duration
		// selected. Untick events reach checktime with false and do nothing.
		OnCheckedChangeListener timecheck = new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				switch (buttonView.getId()) {
				case R.id.t1:
					checktime(1, isChecked);
					break;
				case R.id.t2:
					checktime(2, isChecked);
					break;
				case R.id.t3:
					checktime(3, isChecked);
					break;
				case R.id.t4:
					checktime(4, isChecked);
					break;
				}
			}
		};
		OnSeekBarChangeListener seekchange = new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Volume is saved once when the drag ends, not on every progress tick, and the
				// seek bar is then allowed to reload the volume again. A drag to 0 only unticks the
				// box and keeps the stored volume, which ticking the box brings back.
				if (ringvolume != 0)
					setring(ringvolume);
				flag = true;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// ringvolume follows every tick, but it is written to storage only in
				// onStopTrackingTouch.
				ringvolume = progress;
				if (progress != 0) 
				{
					if (!seekbarcheck.isChecked()) 
					{
						// setChecked calls volumecheck synchronously. Lowering flag first stops it
						// from reloading the stored volume, which would jump the bar away from
						// where the user is dragging.
						flag = false;
						seekbarcheck.setChecked(true);
						setringbox(true);
					}
				} 
				else 
				{
					// volumecheck then sets progress to 0 again, which re-enters here with 0.
					// Unticking a box that is already unticked fires no further callback.
					seekbarcheck.setChecked(false);
					setringbox(false);
				}
			}
		};
		OnCheckedChangeListener volumecheck = new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) 
				{
					if (flag) 
					{
						// Ticking the box by hand restores the stored volume, or 7 if none was
						// saved. setProgress re-enters onProgressChanged, which finds the box
						// already ticked.
						getseekbarvolume();
						setringbox(true);
					}
				} 
				else 
				{
					// Driving the bar to 0 calls onProgressChanged, which also sets ringvolume to
					// 0 and saves the box state again.
					seekbarvolume.setProgress(0);
					setringbox(false);
				}
			}
		};
		// For both the vibration and silent checkboxes, the label text and the stored value follow
		// the checkbox.
		OnCheckedChangeListener shocksilentcheck = new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				switch(buttonView.getId()){
				case R.id.shock:
					if (isChecked) 
					{
						shockmodeltext.setText(R.string.shock_on);
					} 
					else 
					{
						shockmodeltext.setText(R.string.shock_off);
					}
					setshock(isChecked);
					break;
				case R.id.silentmode:
					if (isChecked) 
					{
						silentmodetext.setText(R.string.shock_on);
					}
					else
					{
						silentmodetext.setText(R.string.shock_off);
					}
					setsilent(isChecked);
				}
			}
		};
		 
		OnTouchListener bgontouch = new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// The row is highlighted on press and cleared on release or on any other action
				// such as cancel. Its action runs only on release. Returning true consumes every
				// event.
				if(v==bg2||v==bg3||v==bg4||v==bg5||v==bg6||v==bg7||v==ringsetting){
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						v.setBackgroundResource(R.color.itemcheck);
					}
					else if(event.getAction()==MotionEvent.ACTION_UP){
						v.setBackgroundColor(Color.TRANSPARENT);
						System.out.println(v.getId());
						switch (v.getId()) {
						case R.id.ringnamesetting:
							// The system picker opens with the stored choice preselected and the
							// silent entry hidden. The result returns to onActivityResult.
							Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
						    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT,false);
						    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,Uri.parse(getringname()));
						    startActivityForResult(intent, 1);
							break;
						case R.id.bg2:
							// setChecked here also fires shocksilentcheck, which sets the same
							// text and saves the same value, so the explicit calls repeat that
							// work.
							if(shockmodel.isChecked()){
								shockmodel.setChecked(false);
								shockmodeltext.setText(R.string.shock_off);
							}
							else{
								shockmodel.setChecked(true);
								shockmodeltext.setText(R.string.shock_on);
							}
							setshock(shockmodel.isChecked());
							break;
						case R.id.bg3:
							if(silentmode.isChecked()){
								silentmode.setChecked(false);
								silentmodetext.setText(R.string.shock_off);
							}
							else{
								silentmode.setChecked(true);
								silentmodetext.setText(R.string.shock_on);
							}
							setsilent(silentmode.isChecked());
							break;
						case R.id.bg4:
							// A tap on a row that is already selected does nothing. Otherwise
							// setChecked fires timecheck, which also calls checktime, so the same
							// duration is written twice.
							if(!t1.isChecked()){
								t1.setChecked(true);
							  checktime(1, true);
							}
							break;
						case R.id.bg5:
							if(!t2.isChecked()){
							t2.setChecked(true);
							  checktime(2, true);
							}
							break;
						case R.id.bg6:
							if(!t3.isChecked()){
							 t3.setChecked(true);
							 checktime(3, true);
							}
							break;
						case R.id.bg7:
							if(!t4.isChecked()){
							 t4.setChecked(true);
							 checktime(4, true);
							}
							break;
						}
					}
					else
						v.setBackgroundColor(Color.TRANSPARENT);
				}
				return true;
			}
		};
		
		bg2.setOnTouchListener(bgontouch);
		bg3.setOnTouchListener(bgontouch);
		bg4.setOnTouchListener(bgontouch);
		bg5.setOnTouchListener(bgontouch);
		bg6.setOnTouchListener(bgontouch);
		bg7.setOnTouchListener(bgontouch);
		ringsetting.setOnTouchListener(bgontouch);
		
		t1.setOnCheckedChangeListener(timecheck);
		t2.setOnCheckedChangeListener(timecheck);
		t3.setOnCheckedChangeListener(timecheck);
		t4.setOnCheckedChangeListener(timecheck);
		seekbarvolume.setOnSeekBarChangeListener(seekchange);
		seekbarcheck.setOnCheckedChangeListener(volumecheck);
		shockmodel.setOnCheckedChangeListener(shocksilentcheck);
		silentmode.setOnCheckedChangeListener(shocksilentcheck);
    }
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// A cancelled picker leaves the stored ringtone as it was. A null picked URI is stored as
		// "silent" and leaves the label unchanged.
		if (resultCode == RESULT_OK) { 
		    Uri uri =data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI); 
		    if (uri != null) { 
		        changename = uri.toString(); 
		    } 
		    else 
		    { 
		        changename = "silent"; 
		    } 
		    Ringtone ringtone = RingtoneManager.getRingtone(AlarmringsettingActivity.this,uri); 
		    if(uri!=null&&ringtone!=null)
		    	ringsettingtext.setText(ringtone.getTitle(this));
		    setringname(changename);
		    super.onActivityResult(requestCode, resultCode, data); 
		} 
	}
	private void getcomponents() {
		seekbarvolume = (SeekBar) findViewById(R.id.ring_volume);
		seekbarcheck = (CheckBox) findViewById(R.id.ring_volume_checkbox);
		ringsetting = (RelativeLayout) findViewById(R.id.ringnamesetting);
		ringsettingtext = (TextView) findViewById(R.id.ringsettingtext);
		bg2 = (RelativeLayout) findViewById(R.id.bg2);
		bg3 = (RelativeLayout) findViewById(R.id.bg3);
		bg4 = (RelativeLayout) findViewById(R.id.bg4);
		bg5 = (RelativeLayout) findViewById(R.id.bg5);
		bg6 = (RelativeLayout) findViewById(R.id.bg6);
		bg7 = (RelativeLayout) findViewById(R.id.bg7);
		shockmodel = (CheckBox) findViewById(R.id.shock);
		silentmode = (CheckBox) findViewById(R.id.silentmode);
		silentmodetext = (TextView) findViewById(R.id.silentmodetext);
		shockmodeltext = (TextView) findViewById(R.id.shockmodeltext);
		t1 = (RadioButton) findViewById(R.id.t1);
		t2 = (RadioButton) findViewById(R.id.t2);
		t3 = (RadioButton) findViewById(R.id.t3);
		t4 = (RadioButton) findViewById(R.id.t4);
	}
	/**
	 * Maps a choice to the stored duration: 1→30, 2→45, 3→60, 4→-1. getduration maps these same
	 * four values back to buttons. Unticking the others fires timecheck with false, which falls
	 * through without writing.
	 */
	private void checktime(int i, boolean check) {
		switch (i) {
		case 1:
			if (check) 
			{
				setduration(30);
				t2.setChecked(false);
				t3.setChecked(false);
				t4.setChecked(false);

			}
			break;
		case 2:
			if (check) 
			{
				setduration(45);
				t1.setChecked(false);
				t3.setChecked(false);
				t4.setChecked(false);
			}
			break;
		case 3:
			if (check) 
			{
				setduration(60);
				t1.setChecked(false);
				t2.setChecked(false);
				t4.setChecked(false);
			}
			break;
		case 4:
			if (check) {
				setduration(-1);
				t1.setChecked(false);
				t2.setChecked(false);
				t3.setChecked(false);
			}
		}
	}
	private String getringname() {
		// Caches the value in ringname and returns "default" when nothing has been saved yet.
		ringname = getSharedPreferences(RINGNAME, MODE_PRIVATE).getString(RINGNAMEVALUE,"default");
		return ringname;
	}

	private boolean getsilentmode() {
		// Silent mode defaults to on when unset. The checkbox is updated here as well as returned.
		silentcheck = getSharedPreferences(SILENT, MODE_PRIVATE).getBoolean(SILENTVALUE,true);
		silentmode.setChecked(silentcheck);
		return silentcheck;
	}

	private boolean getshockmodel() {
		// Vibration also defaults to on and sets its checkbox before returning.
		check = getSharedPreferences(SHOCK, MODE_PRIVATE).getBoolean(SHOCKVALUE, true);
		shockmodel.setChecked(check);
		return check;
	}

	private void getseekbarvolume() {
		// Default level is 7 when no volume has been saved. setProgress fires seekchange only if
		// it is already attached.
		ringprogress = getSharedPreferences(RING, MODE_PRIVATE).getInt(RINGVALUE, 7);
		seekbarvolume.setProgress(ringprogress);
	}

	private boolean getringbox() {
		// The local variable shadows the static field, so init stores the returned value itself.
		boolean ringboxstate = getSharedPreferences(RINGBOX, MODE_PRIVATE).getBoolean(RINGBOXVALUE, true);
		seekbarcheck.setChecked(ringboxstate);
		return ringboxstate;
	}
	private void getduration() {
		// The default of 45 ticks t2. A stored value other than 30, 45, 60 or -1 ticks no button.
		durationtime =getSharedPreferences(DURATION, MODE_PRIVATE).getLong(DURATIONVALUE, 45);
		if(durationtime==30)
			t1.setChecked(true);
		else if(durationtime==45)
			t2.setChecked(true);
		else if(durationtime==60)
			t3.setChecked(true);
		else if(durationtime==-1)
			t4.setChecked(true);
	}
	private void setringname(String ringname){
		SharedPreferences preference = getSharedPreferences(RINGNAME, MODE_PRIVATE);
		Editor editor = preference.edit();
		editor.putString(RINGNAMEVALUE, ringname);
		// commit writes synchronously and returns a success flag, which is ignored here and in the
		// other setters.
		editor.commit();
	}
	private void setsilent(boolean flag) 
	{
 		SharedPreferences silentpreference = getSharedPreferences(SILENT, MODE_PRIVATE);
		Editor silenteditor = silentpreference.edit();
		silenteditor.putBoolean(SILENTVALUE, flag);
		silenteditor.commit();
	}
	private void setshock(boolean flag) {
		SharedPreferences preference = getSharedPreferences(SHOCK, MODE_PRIVATE);
		Editor editor = preference.edit();
		editor.putBoolean(SHOCKVALUE, flag);
		editor.commit();
	}
	private void setring(int volume) {
		SharedPreferences preference = getSharedPreferences(RING, MODE_PRIVATE);
		Editor editor = preference.edit();
		editor.putInt(RINGVALUE, volume);
		editor.commit();
	}
	private void setringbox(boolean flag) {
		SharedPreferences ringboxpreference = getSharedPreferences(RINGBOX, MODE_PRIVATE);
		Editor editor = ringboxpreference.edit();
		editor.putBoolean(RINGBOXVALUE, flag);
		editor.commit();
	}
	private void setduration(long durationtime) {
		SharedPreferences durationpreference = getSharedPreferences(DURATION, MODE_PRIVATE);
		Editor editor = durationpreference.edit();
		editor.putLong(DURATIONVALUE, durationtime);
		editor.commit();
	}
	/**
	 * Writes back each value captured at load time. ringprogress is read only when the box was on,
	 * so otherwise it holds 0 or a value from an earlier load.
	 */
	private void cancelaction(){
		setringname(ringname);
		setring(ringprogress);
		setringbox(ringboxstate);
		setshock(check);
		setsilent(silentcheck);
		setduration(durationtime);
	}
}
