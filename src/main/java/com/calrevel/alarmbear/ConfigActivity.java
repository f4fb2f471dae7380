/*
 * A preference screen built from the setting XML. init loads the movement speed into the static
 * progress field, which BabyspeedPreference reads and updates. It also shows the stored style,
 * "green" or "blue", as the style list summary and selected index. A style change updates the same
 * summary and index and is accepted by returning true.
 */
package com.calrevel.alarmbear;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;

import com.calrevel.alarmbear.utils.AlarmringUtil;

public class ConfigActivity extends PreferenceActivity implements
		OnPreferenceChangeListener {
	private ListPreference stylelist;
	private AlarmringUtil autil;
	/**
	 * Shared with BabyspeedPreference, which reads it on bind and writes it on drag end or cancel.
	 */
	public static int progress;
    CheckBoxPreference facePreference;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting);
		init();
	}
	private void init() {
		stylelist = (ListPreference) this.findPreference("baby_style");
		stylelist.setOnPreferenceChangeListener(this);
		autil = new AlarmringUtil(this);
		progress = autil.getmovespeed();
		// A style other than "green" or "blue" leaves the list summary and index as the XML
		// defines them.
		if (autil.getbabystyle().equals("green")) {
			stylelist.setSummary(R.string.baby_style_green);
			stylelist.setValueIndex(0);
		} else if (autil.getbabystyle().equals("blue")) {
			stylelist.setSummary(R.string.baby_style_blue);
			stylelist.setValueIndex(1);
		}
	}
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		
		if (preference.getKey().equals("baby_style")) 
		{
			if (newValue.equals("green")) 
			{
				stylelist.setSummary(R.string.baby_style_green);
				stylelist.setValueIndex(0);
			} 
			else if (newValue.equals("blue")) 
			{
				stylelist.setSummary(R.string.baby_style_blue);
				stylelist.setValueIndex(1);
			}
		}
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	      
	}

	   @Override
	    public void onPause() {
	        super.onPause();
	    }
}
