/*
 * Starts the launcher activity through its whole lifecycle and checks, through Robolectric's
 * WebView shadow, the URL and background color of the GifWebView it shows. The static key is
 * cleared after each test because it outlives the activity.
 */
package de.braterix.bayernlivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the launcher activity as Android does and checks the GifWebView it shows. */
@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest {

	@After
	public void tearDown()
	{
		LiveWallpaper.strHintergrundFarbe = "";
	}

	private static GifWebView start()
	{
		LiveWallpaper activity = Robolectric.buildActivity(LiveWallpaper.class).setup().get();
		// The content frame holds the view passed to setContentView as its first child.
		return (GifWebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void showsBlankPageOnTheKeysColor()
	{
		LiveWallpaper.strHintergrundFarbe = "grau";
		GifWebView view = start();
		assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());
		assertEquals(0xFF888888, shadowOf(view).getBackgroundColor());
	}

	@Test
	public void emptyKeyTakesTheStoredPreferenceAndAnUnknownKeyGivesBlack()
	{
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("HintergrundFarbe", "weiss").commit();
		assertEquals(0xFFFFFFFF, shadowOf(start()).getBackgroundColor());
		LiveWallpaper.strHintergrundFarbe = "lila";
		// A new activity is started so that a newly built view reads the changed key.
		assertEquals(0xFF000000, shadowOf(start()).getBackgroundColor());
	}
}
