/*
 * Sets a GifWebView as the whole screen when created. The static key below is process-wide mutable
 * state, so anything that sets it must put back "" or later readers keep seeing its value.
 */
package de.braterix.bayernlivewallpaper;

import android.app.Activity;
import android.os.Bundle;

/**
 * Launcher activity: shows a GifWebView. Holds the color key that the wallpaper and the view read.
 */
public class LiveWallpaper extends Activity {

	/** Farbschluessel; "" means none is set, and the readers fall back to the stored preference. */
	public static String strHintergrundFarbe = "";

	//=========================================================================
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(new GifWebView(this));
	}
}
