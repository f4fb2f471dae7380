/*
 * Exposes one static, mutable list of AlarmBean objects shared across the process.
 */
package com.calrevel.alarmbear.utils;

import com.calrevel.alarmbear.db.AlarmBean;

import java.util.ArrayList;
import java.util.List;

public class SaveUtil {
	public static List<AlarmBean> beanlist = new ArrayList<AlarmBean>();
	

}
