/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves:
 * the one drawing call of DirectGraphics that the game makes.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics
{
	/** manipulation: 0, 8192 (mirrored left-right), 16384 (mirrored top-bottom) or 24576 (both) */
	void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
