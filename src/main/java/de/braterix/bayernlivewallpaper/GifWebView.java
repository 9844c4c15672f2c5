/*
 * Sets up a web view whose background color comes from a color name, then loads a blank page. The
 * name is read first from LiveWallpaper's static field and otherwise from the default shared
 * preferences. The two helpers read and write single string preferences.
 */
package de.braterix.bayernlivewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.Toast;

public class GifWebView extends WebView {
	
	public GifWebView(Context context) {
		super(context);
		
		try
		{
			String strHintergrundFarbe = "";
			if (LiveWallpaper.strHintergrundFarbe!="") strHintergrundFarbe=LiveWallpaper.strHintergrundFarbe;
			// The default "-1" matches none of the names below, so a missing preference ends in
			// black.
			if (strHintergrundFarbe.equals("") ) strHintergrundFarbe=getPreferenceString(context, "HintergrundFarbe","-1");

			if (strHintergrundFarbe.equals("schwarz")) setBackgroundColor(Color.BLACK);
			else if (strHintergrundFarbe.equals("grau")) setBackgroundColor(Color.GRAY);
			else if (strHintergrundFarbe.equals("weiss")) setBackgroundColor(Color.WHITE);
			else if (strHintergrundFarbe.equals("rot")) setBackgroundColor(Color.RED);
			else setBackgroundColor(Color.BLACK); //schwarz
	        
			loadUrl("about:blank");
		} 
		catch (Exception e) { 
			// Any failure is shown briefly as a toast rather than thrown out of the constructor.
			e.printStackTrace(); 
			Toast.makeText(getContext(), "e: "+e.toString(), Toast.LENGTH_SHORT).show();
		} 
	}
	
    public void setPreferenceString(Context context, String key, String value) {
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = SP.edit();
        editor.putString(key, value);
        editor.commit();
    }
    
    public String getPreferenceString(Context context, String key, String defaultValue) {
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
        return SP.getString(key, defaultValue );
    }	
	
}
