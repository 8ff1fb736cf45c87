/*
 * A bubble sprite that rises until it meets the water surface. start gives it a random size around
 * 25, centres it on a point and sets a sideways velocity, a fixed rise of 4 px per update and a
 * starting scale of 0.4. update grows the scale, moves and damps it. When its top reaches the
 * surface height at its centre, it deactivates and asks Water for a splash. A bubble whose centre
 * leaves the screen horizontally simply deactivates.
 */
package bml.prods.waterlwp;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;

public class Bubble extends Sprite 
{
	private float _velocityX;
	private float _velocityY;
	private float _scale;
	private Water _water;
	private boolean _isActive;
	
	private static final float SIZE_VARIATION_PERCENTAGE = 0.3f; 
	private static final float SIZE = 25f;
	
	public Bubble(Texture texture, Water water)
	{
		super(texture);
	
		_water = water;
		_isActive = false;
	}
	
	public void update(float delta) 
	{		
		// if above the water surface, make burst
		float xCenter = this.getX() + this.getWidth() / 2f;
		if (xCenter > 0 && xCenter < Gdx.graphics.getWidth())
		{
			float surface = _water.getSurfaceLevel(xCenter);
			
			if (this.getY() + this.getHeight() < surface)
			{
				// The scale is applied before it is increased: 0.4, 0.49, … 0.94. After that
				// _scale is 1.03, so setScale is no longer called and the drawn scale stays near
				// 0.94.
				if (_scale < 1f)
				{
					this.setScale(_scale);
					_scale += 0.09f;
				}
				
				this.translate(_velocityX, _velocityY);
				_velocityX *= 0.98f;
				
			}
			else
			{
				_isActive = false;
				// The splash height is a fixed 50 px below WATER_LINE_PX, not the bubble's own y.
				_water.splash(xCenter, Water.WATER_LINE_PX - 50f);
			}
		}
		else _isActive = false;
	}
	
	public void start(float x, float y, float velocity) 
	{
		// With base 25 and 30% variation the side is 17.5 to 32.5. The origin at the centre makes
		// the scale-in grow about the middle.
		float size = getRandom(SIZE, SIZE_VARIATION_PERCENTAGE); 
		this.setSize(size, size);
		this.setOrigin(size / 2f, size / 2f);
		this.setX(x - this.getWidth() / 2f);
		this.setY(y - this.getHeight() / 2f);
		
		_velocityX = velocity;
		_velocityY = 4f;
		_scale = 0.4f;
		
		_isActive = true;
	}
	
	public boolean isActive()
	{
		return _isActive;
	}
	
	private float getRandom(float base, float percentageVariation)
	{
		// Returns base scaled by (1 + r) with r drawn from -p to p. For example, 3 with 0.3 gives
		// 2.1 to 3.9.
		return MathUtils.random(-percentageVariation, percentageVariation) * base + base;
	}
	
	public void setActive(boolean state)
	{
		_isActive = state;
	}
}
