/*
 * A pooled droplet sprite thrown up by a splash. init places it near a point and gives it a random
 * size and velocity, all scaled by strength. update then pulls it down and slows it sideways each
 * frame. Once it has fallen below the lowest water line, update marks it inactive and tells its
 * Splash that one fewer droplet is active.
 */
package bml.prods.waterlwp;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class Blob extends Sprite 
{
	private float _lifeTime;
	private boolean _isActive;
	private Splash _splash;
	private Vector2 _velocity;
	private Texture _texture;
	private LiveWallpaperScreen _screen;
	private static final float MINIMUM_LIVING_TIME = 2.0f;
	
	public Blob(LiveWallpaperScreen screen, Texture texture, Splash splash)
	{
		super(texture);
		_texture = texture;
		_velocity = new Vector2();		
		
		_splash = splash;
		_screen = screen;
	}
	
	public void init(float x, float y, float strength) 
	{
		
		final float DISPERSION = 10f * strength;
		final float VELOCITY_X = 15f * strength;
		final float VELOCITY_Y = 25f * strength;
		// Sizes grow with strength but never drop below 30 and 40. For example, strength 0.5 gives
		// 27.5 and 32.5, so the floors win and the size is drawn from 30 to 40.
		final float SIZE_MIN = Math.max(55f * strength, 30f);
		final float SIZE_MAX = Math.max(65f * strength, 40f);
        
		float posX = x + MathUtils.random(-DISPERSION, DISPERSION);
		float posY = y + MathUtils.random(5f, DISPERSION);
		   
		float size = MathUtils.random(SIZE_MIN, SIZE_MAX);
		this.setSize(size, size);
		
		// Size is set before position so that subtracting half the width and height centres the
		// square on (posX, posY).
		this.setPosition(posX - getWidth() / 2f, posY - getHeight() / 2f);
		
		_velocity.x = MathUtils.random(-VELOCITY_X, VELOCITY_X);
		_velocity.y = MathUtils.random(1, VELOCITY_Y);
		
		this.setAlpha(1f);
		
		_isActive = true;   
		_lifeTime = 0;
	}

	public void update(float delta) 
	{	
		if (_isActive)
		{
			_lifeTime += delta;
			
			// Velocity is in pixels per update call, not scaled by delta. Each call subtracts 1.1
			// from y and keeps 93% of x.
			_velocity.y -= 1.1f;
			_velocity.x *= 0.93f;
			
			this.translate(_velocity.x, _velocity.y);
			
			if (this.getY() + this.getHeight() < Water.WATER_LINE_PX - Water.WATER_LINE_MAX_DISPLACEMENT_PX)
			{
				// Clearing _isActive right after means the Splash count drops once per init,
				// because update does nothing while inactive.
				_splash.decrementActives();
				_isActive = false;
			}
		}
	}

	public boolean isActive() 
	{
		return _isActive;
	}	
}
