/*
 * Hosts the water scene as an Android live wallpaper and bridges the platform's settings to the
 * libGDX side. onCreateApplication starts the game and subscribes to the default
 * SharedPreferences. Each later change becomes one of two things. It may become a broadcast.
 * Otherwise it is copied as a string into the libGDX preferences, and the game is then told which
 * key changed.
 */
package bml.prods.waterlwp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.badlogic.gdx.backends.android.AndroidWallpaperListener;

import java.util.Map;

public class LiveWallpaperAndroid extends AndroidLiveWallpaperService implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	private LiveWallpaperGame _game;
	
	@Override
	public void onCreateApplication() {
		super.onCreateApplication();

		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useCompass = false;
		config.useWakelock = false;
		config.useAccelerometer = true;
		config.getTouchEventsForLiveWallpaper = true;
		
		_game = new AndroidLiveWallpaperGame();
		initialize(_game, config);
		
		SharedPreferences sh_Pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Registered only after _game is assigned, so onSharedPreferenceChanged can never run
		// against a null game.
		sh_Pref.registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// These two keys only send a broadcast and return early. They are never copied into the
		// libGDX preferences or passed to the game.
		if(key.equals("PREF_BACKGROUND_CHOOSE")){
			Intent intent = new Intent("bml.prods.changeBackground");
			sendBroadcast(intent);
			return;
		}

		if(key.equals("PREF_UNLOCK")){
			Intent intent = new Intent("bml.prods.startpurchase");
			sendBroadcast(intent);
			return;
		}
		
		Preferences prefs = Gdx.app.getPreferences(LiveWallpaperGame.PREFERENCES_NAME);
		
		Map<String,?> data = sharedPreferences.getAll();
		// Every value is stored as its string form, so an Integer 60 becomes "60" and a removed
		// key becomes "null"; LiveWallpaperGame parses these strings.
		prefs.putString(key, String.valueOf(data.get(key)));
		prefs.flush();
		
		// Must follow the put and flush, because the game reads the value back from the
		// preferences by key rather than receiving it as an argument. Runs on the render thread,
		// which owns the scene.
		Gdx.app.postRunnable(() -> _game.onPreferenceChanged(key));
	}
	
	public static class AndroidLiveWallpaperGame extends LiveWallpaperGame implements AndroidWallpaperListener {
		 
		@Override
		public void previewStateChange (boolean isPreview) {
		 
		}
		
		@Override
	    public void offsetChange (float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			// Forwards to LiveWallpaperGame.offsetChange, which uses only xOffset to shift the
			// background.
			super.offsetChange(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
	    }

		@Override
		public void iconDropped (int x, int y) {

		}
		
	}
}
