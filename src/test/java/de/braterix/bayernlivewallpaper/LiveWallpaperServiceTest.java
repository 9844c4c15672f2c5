/*
 * Drives LiveWallpaperService's engine through visibility changes and checks the canvases it locks
 * and posts: the background color per key, where the logo lands, the 100 ms redraw loop, the stop
 * when hidden, saving the key on destroy, and a frame that fails. A proxy holder records every
 * canvas it hands out and every one posted back, and reflection puts that holder in the engine's
 * field before onCreate. Time moves only when a test idles the main looper, so every frame after
 * the first is triggered explicitly.
 */
package de.braterix.bayernlivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the wallpaper's engine as the host creates it. Robolectric attaches no surface, so the test
 * plays the host's part: a holder whose canvases are kept, and the engine's callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperServiceTest {

	/**
	 * Every canvas that lockCanvas returned, in order; comparing it with gepostet proves that each
	 * locked canvas was also posted.
	 */
	private final List<Canvas> gesperrt = new ArrayList<>();
	private final List<Canvas> gepostet = new ArrayList<>();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	private WallpaperService.Engine engine;

	@Before
	public void setUp() throws Exception
	{
		engine = Robolectric.setupService(LiveWallpaperService.class).onCreateEngine();
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { SurfaceHolder.class }, (proxy, method, args) -> {
					if (method.getName().equals("lockCanvas")) {
						// Each lock gets a fresh 400x300 bitmap, so a centred 120x120 logo lands
						// at ((400-120)/2, (300-120)/2) = (140,90).
						gesperrt.add(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
						return gesperrt.get(gesperrt.size() - 1);
					}
					// Every other holder call returns null, so the engine must not depend on any
					// holder method with a primitive result here.
					if (method.getName().equals("unlockCanvasAndPost")) gepostet.add((Canvas) args[0]);
					return null;
				});
		// Replaces the engine's private field by its name, so renaming that field breaks every
		// test in this class.
		setField("holder", holder);
		engine.onCreate(holder);
	}

	@After
	public void tearDown()
	{
		LiveWallpaper.strHintergrundFarbe = "";
	}

	private void setField(String name, Object value) throws Exception
	{
		Field field = engine.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(engine, value);
	}

	private static void idle(int millis)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static int hintergrund(Canvas canvas)
	{
		ShadowCanvas shadow = shadowOf(canvas);
		// The first drawn rect must cover the whole canvas, so the color returned is the
		// background's and not that of some later shape.
		assertEquals(new RectF(0, 0, 400, 300), shadow.getDrawnRect(0).rect);
		return shadow.getDrawnRect(0).paint.getColor();
	}

	@Test
	public void drawsTheLogoCentredOnTheKeysColorEvery100msWhileVisible()
	{
		LiveWallpaper.strHintergrundFarbe = "weiss";
		engine.onVisibilityChanged(true);
		assertEquals(1, gesperrt.size());
		assertEquals(0xFFFFFFFF, hintergrund(gesperrt.get(0)));
		assertTrue(shadowOf(gesperrt.get(0)).getDescription().contains("Bitmap (120 x 120) at (140,90)"));

		LiveWallpaper.strHintergrundFarbe = "grau";
		// The key changed after the first frame, so this frame shows that the engine reads the key
		// again for each frame; idling 100 ms runs exactly one scheduled redraw.
		idle(100);
		assertEquals(2, gesperrt.size());
		assertEquals(0xFF888888, hintergrund(gesperrt.get(1)));

		engine.onVisibilityChanged(false);
		// A full second after hiding still yields no new lock, so the pending redraw was removed.
		idle(1000);
		assertEquals(2, gesperrt.size());
		assertEquals(gesperrt, gepostet);

		engine.onDestroy();
		assertEquals("grau", prefs.getString("HintergrundFarbe", null));
	}

	@Test
	public void emptyKeyTakesTheStoredPreferenceAndAnUnknownKeyGivesBlack()
	{
		prefs.edit().putString("HintergrundFarbe", "grau").commit();
		engine.onVisibilityChanged(true);
		assertEquals(0xFF888888, hintergrund(gesperrt.get(0)));
		LiveWallpaper.strHintergrundFarbe = "lila";
		idle(100);
		assertEquals(0xFF000000, hintergrund(gesperrt.get(1)));
	}

	@Test
	public void aFailedFrameShowsAToastAndStillUnlocksTheCanvas() throws Exception
	{
		// With no movie, drawing throws; the toast must name the exception, the canvas must still
		// be posted, and the loop must keep scheduling frames.
		setField("movie", null);
		engine.onVisibilityChanged(true);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("NullPointerException"));
		assertEquals(gesperrt, gepostet);
		idle(100);
		assertEquals(2, gesperrt.size());
	}
}
