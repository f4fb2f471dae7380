/*
 * Callback that receives a phone call state value.
 */
package com.calrevel.alarmbear;

public interface PhoneListener 
{
	public void phoneStateChange(int phoneState);
}
