/*
 * Runs an animated GIF resource as a live wallpaper, drawn centered over a solid background color.
 * Each engine decodes the GIF once, then draw() paints one frame and, while visible, reposts
 * itself on the service's Handler every 100 ms. Visibility and surface callbacks start the loop or
 * drop the pending frame. The color name is written back to the preferences when the engine is
 * destroyed.
 */
package de.braterix.bayernlivewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Paint;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

public class LiveWallpaperService extends WallpaperService {

	/**
	 * Created with the service, so posted frames run on that thread; every engine the service
	 * creates shares it.
	 */
	private final Handler handler 			= new Handler();

	//=========================================================================
	@Override
	public Engine onCreateEngine()
	{
		return new LiveWallpaperEngine();
	}	
	
	//=========================================================================
	private class LiveWallpaperEngine extends Engine
	{
		private boolean visible;
		Movie movie;
		/**
		 * Uptime in milliseconds of the first drawn frame; zero means the animation has not
		 * started yet.
		 */
		long moviestart;
		String strHintergrundFarbe="";
		final SurfaceHolder holder = getSurfaceHolder();

		//=====================================================================
		// Canvas to render to
		Canvas canvas = null;
		// Stream to read gif from
		InputStream inputStream = null;	 
		// Paint for the background
		private final Paint paint = new Paint();
		// Runs the draw loop
		private final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				draw();
			}
		};			
		
		//=====================================================================
		/** Konstruktor */
		LiveWallpaperEngine()
		{
			super();
			// The movie is decoded once here and reused for every frame.
			loadMovie(getBaseContext());	
		}
		
		//=====================================================================
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
		}
		
		//=====================================================================
		@Override
		public void onDestroy()
		{
			super.onDestroy();
			
			// Callbacks vom Handler entfernen
			handler.removeCallbacks(runnable);
			// Saves whatever name draw() last resolved, which stays empty if no frame was ever
			// drawn.
			setPreferenceString(getBaseContext(),"HintergrundFarbe",strHintergrundFarbe);
		}
		
		//=====================================================================
		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible) {
				draw();
			} else {
				handler.removeCallbacks(runnable);
			}
		}
		
		//=====================================================================
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			draw();
		}
		
		//=====================================================================
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Clearing visible keeps a running draw() from reposting after the surface is gone.
			this.visible = false;
			handler.removeCallbacks(runnable);
		}		
		
		//=====================================================================
		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
		}		
		
		
		
		//=====================================================================
		protected void loadMovie(Context context) 
		{
			// load the gif resource as a movie
			inputStream = context.getResources().openRawResource(R.drawable.logo);
			movie = Movie.decodeStream(inputStream);
			try { inputStream.close(); } catch (IOException e) { e.printStackTrace(); }
		}

		
		//=====================================================================
		void draw() 
		{
			try
			{
				//-----------------------------
				canvas = holder.lockCanvas();
				// lockCanvas returns null when the surface is not ready; then nothing is drawn,
				// but the loop still reschedules.
				if (canvas != null)
				{
					// Get Farbe neu auslesen
					if (LiveWallpaper.strHintergrundFarbe!="") strHintergrundFarbe=LiveWallpaper.strHintergrundFarbe;
					// The default "-1" matches no color name and so falls through to black.
					if (strHintergrundFarbe.equals("") ) strHintergrundFarbe=getPreferenceString(getBaseContext(), "HintergrundFarbe","-1");

					
	//=============================================================				
					Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
					// The bitmap is decoded only for its size, which is used to center the movie
					// below.
					int bildBreite = myBitmap.getWidth();
					int bildHoehe = myBitmap.getHeight();

					int breite = canvas.getWidth();
					int hoehe = canvas.getHeight();
					
					if (strHintergrundFarbe.equals("schwarz")) paint.setColor(Color.BLACK);
					else if (strHintergrundFarbe.equals("grau")) paint.setColor(Color.GRAY);
					else if (strHintergrundFarbe.equals("weiss")) paint.setColor(Color.WHITE);
					else if (strHintergrundFarbe.equals("rot")) paint.setColor(Color.RED);
					else paint.setColor(Color.BLACK); //schwarz
					canvas.drawRect(0,0,breite,hoehe,paint);

	//=============================================================		
					
					// draw the movie
					final long now = SystemClock.uptimeMillis();

					if (moviestart == 0) moviestart = now;

					// Elapsed time wraps at the movie duration so the animation loops; with a 1500
					// ms duration, 3700 ms after start gives frame time 700.
					int relTime = (int)((now - moviestart) % movie.duration());

					movie.setTime(relTime);
					// Top-left corner that centers the image; a 1080 wide canvas and a 400 wide
					// image give x = 540 - 200 = 340.
					movie.draw(canvas, breite/2-bildBreite/2, hoehe/2-bildHoehe/2);

				} 
			
			} catch (Exception e) {
			    Toast.makeText(getBaseContext(), "M\u00F6glicherwise kann das Hitergrundbild nicht angezeigt werden." +
			    		"\n("+e.toString()+")", Toast.LENGTH_SHORT).show();

			}
			finally {
				// Only a locked canvas is posted, and the lock must be released even after an
				// exception.
				if (canvas != null) 
					holder.unlockCanvasAndPost(canvas);
			}
			
			// Removing first keeps at most one frame pending, since draw() is also called directly
			// from the visibility and surface callbacks.
			handler.removeCallbacks(runnable);
			if (visible) {
				handler.postDelayed(runnable, 100);
			}
		}
		
		//=====================================================================
	     public void setPreferenceString(Context context, String key, String value) {
	            SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
	            SharedPreferences.Editor editor = SP.edit();
	            editor.putString(key, value);
	            editor.commit();
	    	}

		//=====================================================================
		public String getPreferenceString(Context context, String key, String defaultValue) {
	            SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
	            return SP.getString(key, defaultValue );
	    	}		
	}
}
