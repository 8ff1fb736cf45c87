/*
 * Turns each touch-down into world coordinates through the screen's viewport, passes them to
 * onTouch and returns true to mark the touch as handled.
 */
package bml.prods.waterlwp;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Vector2;

public class InputProcessor extends InputAdapter 
{
	private LiveWallpaperScreen _screen;
	private Vector2 _temp;
	
	public InputProcessor(LiveWallpaperScreen screen)
	{
		_screen = screen;
		_temp = new Vector2();
	}
	
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) 
	{
		_temp.x = x;
		_temp.y = y;
		_temp = _screen.getViewport().unproject(_temp);
		_screen.onTouch(_temp.x, _temp.y);
		
		return true;
	}
}
