/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves:
 * the backlight, which has nothing to do off the phone.
 */
package com.nokia.mid.ui;

public class DeviceControl
{
	/**
	 * Ignores both arguments. Nokia's call sets the lights.
	 */
	public static void setLights(int light, int level)
	{
	}
}
