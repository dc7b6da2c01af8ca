// A stand-in for AdMob's AdSize, which can't be had here: the two sizes that the game names, in dp.
package com.google.android.gms.ads;

public class AdSize
{
	/** The quit dialog's ad. */
	public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
	/** The bottom banner, drawn here at a phone banner's 320 x 50. */
	public static final AdSize SMART_BANNER = new AdSize(320, 50);

	final int width;
	final int height;

	AdSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
}
