/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no served package provides: only the
 * member the runtime calls, done with MIDP 2.0 Graphics.drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics
{
	int FLIP_HORIZONTAL = 0x2000;

	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
