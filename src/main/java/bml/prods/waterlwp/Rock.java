/*
 * A sprite for one thrown rock. start centres it on a tap with a random size and spin, and update
 * drops it each call until it leaves the bottom of the screen. Velocities change per call and are
 * not scaled by delta, so the fall speed follows the frame rate. When it first reaches the water
 * surface it makes one splash and loses half its speed and spin.
 */
package bml.prods.waterlwp;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;

public class Rock extends Sprite {
	private static final float SIZE = 50;
	private static final float SIZE_VARIATION_PERCENTAGE = 0.3f;
	private static final float ROTATION_VELOCITY = 5;
	private static final float ROTATION_VELOCITY_VARIATION_PERCENTAGE = 0.3f;
	
	private float _startY, _velocityY, _rotationVelocity;
	private boolean _isActive, _splashed;
	private Water _water;
	 
	public Rock (Texture texture, Water water) {
		super(texture);
		_water = water;
		_isActive = false;
	}
	
	public void update (float delta) {
		float x = getX() + getWidth()/2;
		float y = getY();
		
		// Inactive once its top edge is below y = 0.
		if(getHeight() + y < 0) {
			_isActive = false;
			return;
		}
		
		float surfaceLevel = _water.getSurfaceLevel(x);
		boolean overSurface = y > surfaceLevel;
		
		// falls fast in the air, slowly under water
		float acc = overSurface ? 1 : 0.05f;
		_velocityY -= acc;
		
		translateY(_velocityY);
		rotate(_rotationVelocity);
		
		if(!overSurface && !_splashed) {
			// The splash is placed at the tap's y, not at the rock's current height.
			_water.splash(x, _startY);
			_splashed = true;
			_velocityY *= 0.5f;
			_rotationVelocity *= 0.5f;
		}
	}
	
	public void start (float x, float y) {
		// Size 50 varied by up to 30%, so between 35 and 65.
		float size = getRandom(SIZE, SIZE_VARIATION_PERCENTAGE);
		setSize(size, size);
		setOrigin(size/2, size/2);
		setX(x - getWidth()/2);
		_startY = y;
		setY(y - getHeight()/2);
		
		setRotation(MathUtils.random(0f, 359f));
		_rotationVelocity = getRandom(ROTATION_VELOCITY, ROTATION_VELOCITY_VARIATION_PERCENTAGE);
		_rotationVelocity *= MathUtils.randomBoolean() ? 1 : -1;
		
		// Starts already falling at 8 units per update.
		_velocityY = -8;
		
		_isActive = true;
		_splashed = false;
	}
	
	public boolean isActive () {
		return _isActive;
	}
	
	private float getRandom (float base, float percentageVariation) {
		// Uniform in base ± base × percentage; e.g. base 5 with 0.3 gives 3.5 to 6.5.
		return base + (MathUtils.random(-percentageVariation, percentageVariation) * base);
	}

	public void setActive (boolean isActive) {
		_isActive = isActive;
	}
}
