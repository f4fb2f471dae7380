/*
 * Reads ring name, silent, shock, volume, ring box and duration settings, each from its own
 * private SharedPreferences file. It also reads a style string and reads and writes a move speed
 * in the file named by BABYSTYLE. Each getter reopens its file on every call, so it returns the
 * latest stored value or a fixed default when the key is absent. The instance and static fields
 * only keep the last value read; nothing in this class reads them back.
 */
package com.calrevel.alarmbear.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AlarmringUtil {
	/**
	 * The constants come in pairs: the first names a preferences file, the second names the key
	 * read from that file.
	 */
	private final String  RINGNAME= "ringname";
	private final String  RINGNAMEVALUE= "ringnamevalue";
	private final String  RINGBOX= "ringbox";
	private final String  RINGBOXVALUE= "ringboxvalue";
	private final  String RINGVOLUME= "ringvolume";
	private final	 String RINGVOLUMEVALUE="ringvolumevalue";
	private final String SHOCK= "shock";
	private final String SHOCKVALUE= "shockmodelvalue";
	private final String SILENT= "silent";	
	private final String SILENTVALUE= "silentmodevalue";	
	private final String DURATION= "duration";	
	private final String DURATIONVALUE= "durationvalue";
	/**
	 * A single file, named by BABYSTYLE, holds both the style and the move speed.
	 */
	private static final String BABYSTYLE="com.calrevel.alarmbear_preferences";
	private static final String BABYSTYLEVALUE="baby_style";	
	private final static String DEFAULT="default";
	private static final String BABYMOVESPEED="babyspeed";
	/**
	 * ringname and durationtime are static, so the last value read by any instance is shared by
	 * all of them.
	 */
	private static String ringname;
		private boolean check;
		private boolean silentcheck;
	 private static long durationtime;
	 private int ringprogress;
	 private boolean ringboxstate;
	private Context context;
	public AlarmringUtil(Context context) {
		super();
		this.context = context;
		
	}
	
	public String getringname()
	{		
		SharedPreferences sharename = context.getSharedPreferences(RINGNAME,
				Context.MODE_PRIVATE);
		  // Returns the literal "default" when no ring name has been stored.
		  ringname = sharename.getString(RINGNAMEVALUE,DEFAULT);
		  return ringname;
		
	}
	
	
	
	public boolean getsilentmode()
	{    
	    SharedPreferences sharesilent = context.getSharedPreferences(SILENT,
				Context.MODE_PRIVATE);
	    // Silent, shock and ring box all default to true when unset.
	    silentcheck=sharesilent.getBoolean(SILENTVALUE, true);
		return silentcheck;
		
	}
	
	public boolean getshockmodel()
	{    
	    SharedPreferences shareshock = context.getSharedPreferences(SHOCK,
				Context.MODE_PRIVATE);
	    check=shareshock.getBoolean(SHOCKVALUE, true);
		return check;
		
	}
	public int getseekbarvolume()
	{    
	    SharedPreferences sharevolume = context.getSharedPreferences(RINGVOLUME,
				Context.MODE_PRIVATE);
	    // Volume defaults to 7 when unset.
	    ringprogress=sharevolume.getInt(RINGVOLUMEVALUE, 7);
		return ringprogress;
		
	}
	public boolean getringbox()
	{    
	    SharedPreferences shareringbox = context.getSharedPreferences(RINGBOX,
				Context.MODE_PRIVATE);
	    ringboxstate=shareringbox.getBoolean(RINGBOXVALUE, true);
		return ringboxstate;
		
	}
	
	public long getduration()
	{    
	    SharedPreferences shareduration = context.getSharedPreferences(DURATION,
				Context.MODE_PRIVATE);
	    // Duration defaults to 45 when unset; this class does not fix its unit.
	    durationtime=shareduration.getLong(DURATIONVALUE, 45);
		return durationtime;
		
	}
	public String getbabystyle()
	{
		SharedPreferences babystyle = context.getSharedPreferences(BABYSTYLE, Context.MODE_PRIVATE);
		// Defaults to "blue"; AnimationView loads frames only for "green" and "blue".
		String style = babystyle.getString(BABYSTYLEVALUE,"blue");
		return style;
	}
	/**
	 * 小脑袋移动速度
	 */
	public void setmovespeed(int progress)
	{
		SharedPreferences preferences = context.getSharedPreferences(BABYSTYLE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(BABYMOVESPEED, progress);
		// commit writes synchronously and returns only after the file is saved.
		editor.commit();
	}
	public int getmovespeed()
	{
		SharedPreferences preferences = context.getSharedPreferences(BABYSTYLE, Context.MODE_PRIVATE);
		// Defaults to 5, which AnimationView turns into a 10 ms step delay (5 / (5/10)).
		int movespeed = preferences.getInt(BABYMOVESPEED, 5);
		return movespeed;
	}
}
