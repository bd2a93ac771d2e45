/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves:
 * DirectGraphics drawn with MIDP 2.0's Graphics.drawRegion and the Sprite transforms.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils
{
	public static DirectGraphics getDirectGraphics(final Graphics g)
	{
		return new DirectGraphics()
		{
			public void drawImage(Image image, int x, int y, int anchor, int manipulation)
			{
				int transform;
				switch(manipulation)
				{
				case 8192:
					transform = Sprite.TRANS_MIRROR;
					break;
				case 16384:
					transform = Sprite.TRANS_MIRROR_ROT180;
					break;
				case 24576:
					transform = Sprite.TRANS_ROT180;
					break;
				default:
					transform = Sprite.TRANS_NONE;
					break;
				}
				g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
			}
		};
	}
}
