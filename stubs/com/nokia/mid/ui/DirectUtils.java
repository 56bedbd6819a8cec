/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no served package provides: only the
 * member the runtime calls, done with MIDP 2.0 Graphics.drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils
{
	public static DirectGraphics getDirectGraphics(final Graphics g)
	{
		return new DirectGraphics()
		{
			/**
			 * manipulation is a counter-clockwise angle, plus FLIP_HORIZONTAL applied after it.
			 */
			public void drawImage(Image img, int x, int y, int anchor, int manipulation)
			{
				int transform;
				switch (manipulation)
				{
				case 90: transform = Sprite.TRANS_ROT270; break;
				case 180: transform = Sprite.TRANS_ROT180; break;
				case 270: transform = Sprite.TRANS_ROT90; break;
				case FLIP_HORIZONTAL: transform = Sprite.TRANS_MIRROR; break;
				case FLIP_HORIZONTAL + 90: transform = Sprite.TRANS_MIRROR_ROT90; break;
				case FLIP_HORIZONTAL + 180: transform = Sprite.TRANS_MIRROR_ROT180; break;
				case FLIP_HORIZONTAL + 270: transform = Sprite.TRANS_MIRROR_ROT270; break;
				// FLIP_VERTICAL and other values draw untransformed here, unlike Nokia's API.
				default: transform = Sprite.TRANS_NONE;
				}
				g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
			}
		};
	}
}
