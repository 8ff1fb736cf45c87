/*
 * Owns the wallpaper's screen and turns string settings from the libGDX preferences into calls on
 * the water, fish manager, background and splash renderer. create builds the screen, then replays
 * every known key through onPreferenceChanged so stored settings apply at start. The same method
 * later handles each single change. Keys with no stored value are skipped, which leaves the
 * components' own defaults in place.
 */
package bml.prods.waterlwp;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;

public class LiveWallpaperGame extends Game {
	
	public static final String PREFERENCES_NAME = "preferences";
	
	private LiveWallpaperScreen _screen;
	private Preferences _preferences;

	@Override
	public void create() {
		_screen = new LiveWallpaperScreen(this);
		setScreen(_screen);
		
		// Fetched after the screen is built and before the replay below, since onPreferenceChanged
		// dereferences both _preferences and _screen.
		_preferences = Gdx.app.getPreferences(PREFERENCES_NAME);
		
		onPreferenceChanged("WATER_LINE");
		onPreferenceChanged("FISH_AMOUNT");
		onPreferenceChanged("BUBBLE_AMOUNT");
		onPreferenceChanged("PREF_BACKGROUND");
		onPreferenceChanged("PREF_COLOR_DEEP");
		onPreferenceChanged("PREF_COLOR_SHALLOW");
		onPreferenceChanged("PREF_FOAM");
		onPreferenceChanged("PREF_ACCEL_SENSIVITY");
		onPreferenceChanged("PREF_ACCEL_ENABLED");
		onPreferenceChanged("PREF_FISH_SIZE");
	}
	
	/**
	 * Only the horizontal page offset is used. The cast relies on the active screen being the
	 * LiveWallpaperScreen set in create.
	 */
	public void offsetChange (float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
		((LiveWallpaperScreen)getScreen()).getBackground().offset(xOffset);
	}
	 
	public void onPreferenceChanged(String key) {
		// Values are strings. Numeric keys throw NumberFormatException if the text doesn't parse.
		// Boolean keys yield false for anything but "true", ignoring case.
		if(_preferences.contains(key)) {
			String value = _preferences.getString(key);
			
			if(key.equals("WATER_LINE")) {
				int waterLine = Integer.parseInt(value);
				// Stored as a whole percentage, so "60" becomes 0.6.
				_screen.getWater().setWaterLine(waterLine/100f);
			} else if(key.equals("FISH_AMOUNT")) {
				float fishAmount = Float.parseFloat(value);
				_screen.getFishManager().setFishAmmount(fishAmount);
			} else if(key.equals("BUBBLE_AMOUNT")) {
				float bubbleAmount = Float.parseFloat(value);
				_screen.getFishManager().setBubbleAmount(bubbleAmount);
			} else if(key.equals("PREF_BACKGROUND")) {
				
				// Falls back to the bundled back.jpg when the value is absent, is the text "null",
				// or is an absolute path that doesn't exist.
				FileHandle fileHandle = Gdx.files.getFileHandle("back.jpg", Files.FileType.Internal);
				if(value!=null && !value.equals("null")) {
					// A value containing a slash is taken as an absolute file path. Anything else
					// is taken as an internal asset name, which is not checked for existence.
					if(value.contains("/")){
						FileHandle absoluteFileHandle = Gdx.files.getFileHandle(value, Files.FileType.Absolute);
						if(absoluteFileHandle.exists())fileHandle = absoluteFileHandle;
					} else {
						fileHandle = Gdx.files.getFileHandle(value, Files.FileType.Internal);
					}
				}
				
				// Only queued here; the screen loads the texture on its next render.
				_screen.changeBackground(fileHandle);
			} else if(key.equals("PREF_COLOR_DEEP")) {
				int argb = Integer.parseInt(value);
				_screen.getWater().setDeepColor(argbIntToColor(argb));
			} else if(key.equals("PREF_COLOR_SHALLOW")) {
				int argb = Integer.parseInt(value);
				Color color = argbIntToColor(argb);
				_screen.getWater().setShallowColor(color);
				// The shallow colour also goes to the splash renderer.
				_screen.getSplashesRTT().setColor(color);
			} else if(key.equals("PREF_FOAM")) {	
				boolean foam = Boolean.parseBoolean(value);
				_screen.getWater().showFoam(foam);
			} else if(key.equals("PREF_ACCEL_SENSIVITY")) {	
				float sensivity = Float.parseFloat(value);
				_screen.getWater().setAccelerometerSensivity(sensivity);
			} else if(key.equals("PREF_ACCEL_ENABLED")) {	
				boolean enabled = Boolean.parseBoolean(value);
				_screen.getWater().setAccelerometer(enabled);
			} else if(key.equals("PREF_FISH_SIZE")) {
				float fishSize = Float.parseFloat(value);
				_screen.getFishManager().setFishSize(fishSize);
			}
		}
	}
	
	private Color argbIntToColor(int argb) {
		Color c = new Color();
		
		// Each channel is masked, shifted down to the low byte and scaled to 0..1; e.g. 0x80FF0000
		// gives a=128/255≈0.5, r=1, g=0, b=0. The unsigned shift matters for alpha, since a signed
		// shift would turn 0x80 into -128.
		c.a = ((argb & 0xFF000000) >>> 24) / 255f;
		c.r = ((argb & 0x00FF0000) >>> 16) / 255f;
		c.g = ((argb & 0x0000FF00) >>> 8) / 255f;
		c.b = (argb & 0x000000FF) / 255f;
		
		return c;
	} 
}
