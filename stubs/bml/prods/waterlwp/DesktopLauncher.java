/*
 * Desktop host stand-in: Android has no GL on this machine, so this opens a 540x960 window with
 * libGDX's desktop backend and runs the wallpaper's LiveWallpaperGame in it. A mouse click is a
 * tap. The assets come from the class path as internal files.
 */
package bml.prods.waterlwp;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

public class DesktopLauncher
{
	public static void main(String[] args)
	{
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Water live wallpaper");
		config.setWindowedMode(540, 960);
		new Lwjgl3Application(new LiveWallpaperGame(), config);
	}
}
