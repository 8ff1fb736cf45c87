/*
 * A fish that enters from one side of the screen and swims across. It alternates between a
 * swimming state and a stopped state, each with its own looping animation. While swimming,
 * velocity is reset to the impulse whenever the move animation shows its last frame, and it decays
 * 4% per update. A sine wave bobs the fish around its start depth. At random intervals it asks
 * BubbleManager for a bubble near its head. Its size and bubble timing come from FishManager's
 * static settings at the moment start runs. Leaving the screen fully marks it inactive.
 */
package bml.prods.waterlwp;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

public class Fish extends AnimatedSprite 
{
	private static final float TIME_UNTIL_NEXT_STOP = 20f;
	private static final float TIME_UNTIL_NEXT_STOP_VARIATION_PERCENTAGE = 0.5f;
	private static final float TIME_TO_STOP = 5f;
	private static final float TIME_TO_STOP_VARIATION_PERCENTAGE = 0.3f;
	private static final float IMPULSE = 4f;
	private static final float IMPULSE_VARIATION_PERCENTAGE = 0.5f;
	private static final float MOVEMENT_FREQUENCY = 0.2f;
	private static final float FREQUENCY_VARIATION_PERCENTAGE = 0.5f;
	private static final int MOVEMENT_AMPLITUDE = 10;
	private static final float AMPLITUDE_VARIATION_PERCENTAGE = 0.5f;
	
	private TextureRegion[] _stopLeft;
	private TextureRegion[] _stopRight;
	private TextureRegion[] _moveLeft;
	private TextureRegion[] _moveRight;
	private int _frameCount;
	
	private float _velocity;
	private float _impulse;
	private float _acumTime;
	private float _startY;
	private float _timeUntilNextBubble;
	private int _amplitude;
	private float _frequency;
	
	private float _timeToStop;
	private float _timeUntilNextStop;
	private boolean _isStopped;
	private boolean _isActive;
	private BubbleManager _bubbleManager;
	
	public Fish(TextureRegion[] moveLeft, TextureRegion[] moveRight, TextureRegion[] stopLeft, TextureRegion[] stopRight, BubbleManager bubbleManager)
	{
		// The zero-duration animation is a placeholder; start calls moveFish, which replaces it
		// before the fish swims.
		super(new Animation(0.0f, moveLeft));
		
		_moveLeft = moveLeft;
		_moveRight = moveRight;
		_stopLeft = stopLeft;
		_stopRight = stopRight;
		// The last-frame index of the move animation, used to time each swim stroke.
		_frameCount = moveLeft.length;
		
		_isStopped = false;
		_bubbleManager = bubbleManager;			
		
		this.setAutoUpdate(false);
		this.setKeepSize(true);
	}

	@Override
	public void update(float delta)
	{
		super.update(delta);
		
		// if outside bounds, hide
		if ((this.getX() + this.getWidth() < 0) || (this.getX() > Gdx.graphics.getWidth()))
		{
			_isActive = false;
		}
		else
		{
			_acumTime += delta;
			// Wraps the time into one period of 1/_frequency, for example 5 s at 0.2 Hz. The sine
			// is unchanged because it repeats each period.
			_acumTime %= 1.0f / _frequency;
			
			// state machine
			if (_isStopped)
			{
				_timeToStop -= delta;
				
				if (_timeToStop <= 0)
				{
					// Multiplying by 0.96 never changes the sign of the velocity, so the fish
					// resumes in the direction it was drifting.
					moveFish(_velocity < 0);
				}
			}
			else
			{
				// Every update that lands on the last frame resets the velocity to the impulse, so
				// one stroke can refresh it more than once.
				if (this.getAnimation().getKeyFrameIndex(this.getTime()) == _frameCount - 1)
				{
					_velocity = _impulse;
				}
				
				_timeUntilNextStop -= delta; 
				
				if (_timeUntilNextStop <= 0)
				{
					stopFish();
				}
			}
			
			// euler method
			_velocity *= 0.96f;
			// Movement is in pixels per update; delta drives only the timers.
			this.translateX(_velocity);
			
			// dy = sin(2π·f·t)·amplitude, so with amplitude 10 the fish bobs ±10 px around
			// _startY.
			float dy = MathUtils.sin(_acumTime * _frequency * 2f * MathUtils.PI) * _amplitude;
			this.setY(_startY + dy);
			
			_timeUntilNextBubble -= delta;
			
			if (_timeUntilNextBubble <= 0)
			{
				// A negative impulse means the fish is heading left, so the bubble leaves 5 px
				// inside the left edge; otherwise 5 px inside the right edge.
				float x = this.getX() + (_impulse < 0 ? 5f : getWidth() - 5f);
				// If the point is off screen, the timer is not reset and stays at or below zero,
				// so the fish tries again on every update until the point is visible.
				if (x > 0 && x < Gdx.graphics.getWidth())
				{
					float y = this.getY() + this.getHeight() / 2f - 10f;
					_bubbleManager.placeBubble(x, y, _velocity);
					
					_timeUntilNextBubble = getRandom(FishManager.TIME_UNTIL_NEXT_BUBBLE, FishManager.TIME_UNTIL_NEXT_BUBBLE_VARIATION_PERCENTAGE);
				}
			}
		}
	}

	public void start() 
	{
		// With FISH_SIZE 1 and 20% variation the scale is 0.8 to 1.2. The width and height are
		// truncated to whole pixels.
		float scale = getRandom(FishManager.FISH_SIZE, FishManager.FISH_SIZE_VARIATION_PERCENTAGE);
		
		int w = (int)(this.getRegionWidth() * scale);
		int h = (int)(this.getRegionHeight() * scale);
		this.setSize(w, h);
		
		// calculate random depth and put it
		float y = MathUtils.random(0, Water.WATER_LINE_PX - this.getHeight() - Water.WATER_LINE_MAX_DISPLACEMENT_PX);
		boolean moveLeft = MathUtils.randomBoolean(); 
		// A left-moving fish starts at the right edge and a right-moving one starts one width to
		// the left of the screen, so each enters from off screen.
		this.setPosition(moveLeft ? Gdx.graphics.getWidth() : -this.getWidth(), y);
		
		_startY = y;
		_velocity = 0;
		
		moveFish(moveLeft);
		 
		// random frequency for wave movement
		_frequency = getRandom(MOVEMENT_FREQUENCY, FREQUENCY_VARIATION_PERCENTAGE);
		// 10 ± 50% gives 5 to 15, truncated to an int.
		_amplitude = (int)getRandom(MOVEMENT_AMPLITUDE, AMPLITUDE_VARIATION_PERCENTAGE);
		
		_isActive = true;
		
		_timeUntilNextBubble = getRandom(FishManager.TIME_UNTIL_NEXT_BUBBLE, FishManager.TIME_UNTIL_NEXT_BUBBLE_VARIATION_PERCENTAGE);
	}
	
	private void stopFish()
	{
		_timeToStop = getRandom(TIME_TO_STOP, TIME_TO_STOP_VARIATION_PERCENTAGE); 
		// The side is chosen from the sign of the velocity; the stop animation plays at 0.15 s per
		// frame.
		Animation a = new Animation(0.15f, _velocity < 0.0 ? _stopLeft : _stopRight);
		this.setAnimation(a);
		a.setPlayMode(Animation.PlayMode.LOOP);
		_isStopped = true;
	}

	private void moveFish(boolean moveLeft)
	{
		_impulse = getRandom(IMPULSE, IMPULSE_VARIATION_PERCENTAGE);
		// The duration uses the unsigned impulse (2 to 6). 0.3 - 0.15·2 is already 0, so the max
		// always yields 0.1 s per frame.
		Animation a = new Animation(Math.max(0.1f, 0.3f + _impulse * -0.15f), (moveLeft ? _moveLeft : _moveRight));		
		a.setPlayMode(Animation.PlayMode.LOOP);
		this.setAnimation(a);
		// The direction sign is applied only after the animation speed is computed, so both
		// directions get the same timing.
		_impulse = (moveLeft ? -1 : 1) * _impulse;
		
		_timeUntilNextStop = getRandom(TIME_UNTIL_NEXT_STOP, TIME_UNTIL_NEXT_STOP_VARIATION_PERCENTAGE);
		_isStopped = false;
	}
	
	public boolean isActive()
	{
		return _isActive;
	}
	
	private float getRandom(float base, float percentageVariation)
	{
		return MathUtils.random(-percentageVariation, percentageVariation) * base + base;
	}

	public void setActive(boolean state) 
	{
		_isActive = state;
	}
}
