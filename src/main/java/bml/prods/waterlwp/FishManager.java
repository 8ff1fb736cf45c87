/*
 * Owns a pool of 20 fish built from two spritesheets. Each sheet is cut into a 6×4 grid whose
 * rows, from 3 down to 0, are passed as move-left, move-right, stop-left and stop-right. update
 * advances the active fish. Every 2 to 3 seconds (scaled by setFishAmmount) it starts a random
 * idle fish. The setters write static fields that Fish reads when it starts.
 */
package bml.prods.waterlwp;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class FishManager 
{
	public final Texture _texture;
	public final Texture _texture2;
	private ArrayList<Fish> _fishes;
	private ArrayList<Fish> _temp;
	private float _timeToSpawnNew;
	/**
	 * Static and not final, so setFishAmmount changes the delay for every manager and for all
	 * later spawns.
	 */
	private static float SPAWN_MIN_DELAY = 2f;
	private static float SPAWN_MAX_DELAY = 3f;
	public static final int MAX_FISHES = 20;
	public static final float FISH_SIZE_VARIATION_PERCENTAGE = 0.2f;
	public static float TIME_UNTIL_NEXT_BUBBLE = 3f;
	public static float TIME_UNTIL_NEXT_BUBBLE_VARIATION_PERCENTAGE = 0.3f;
	public static float FISH_SIZE = 1f;
	
	public FishManager(BubbleManager bubbleManager)
	{
		_texture = new Texture(Gdx.files.getFileHandle("spritesheet.png", Files.FileType.Internal));
		_texture2 = new Texture(Gdx.files.getFileHandle("spritesheet2.png", Files.FileType.Internal));		
		// Each cell is one sixth of the texture width and one quarter of its height, giving rows
		// ss1[0] to ss1[3].
		TextureRegion[][] ss1 = TextureRegion.split(_texture, _texture.getWidth() / 6, _texture.getHeight() / 4);
		TextureRegion[][] ss2 = TextureRegion.split(_texture2, _texture2.getWidth() / 6, _texture2.getHeight() / 4);
		
		_fishes = new ArrayList<Fish>(MAX_FISHES);
		// create max fishes
		for (int i = 0; i < MAX_FISHES; i += 2)
		{
			Fish f = new Fish(ss1[3], ss1[2], ss1[1], ss1[0], bubbleManager);
			_fishes.add(f);
			
			// Only the first 4 of the 6 cells in each stop row of the second sheet are used.
			Fish f1 = new Fish(ss2[3], ss2[2], Arrays.copyOf(ss2[1], 4), Arrays.copyOf(ss2[0], 4), bubbleManager);
			_fishes.add(f1);
		}
		
		_temp = new ArrayList<Fish>();
		setTimeToSpawnNew();
	}
	
	public void update(float delta)
	{
		for (Fish f : _fishes)
		{
			if (f.isActive())
			{
				f.update(delta);
			}
		}
		
		// time to spawn new fish?
		_timeToSpawnNew -= delta;		
		// The timer is reset even when no fish is idle, so a full pool just skips that spawn.
		if (_timeToSpawnNew <= 0)
		{
			Fish f = getInactiveFish();
			if (f != null)
			{
				f.start();
			}
			setTimeToSpawnNew();
		}
	}

	public void draw(SpriteBatch batch)
	{
		for (Fish f : _fishes)
		{
			if (f.isActive())
			{
				f.draw(batch);
			}
		}
	}

	// return a random inactive fish, null if none available
	private Fish getInactiveFish()
	{
		// _temp is reused between calls, and a random pick among all idle fish varies which sheet
		// appears.
		_temp.clear();
		for (Fish f : _fishes)
		{
			if (! f.isActive())
			{
				_temp.add(f);
			}
		}
		
		return _temp.isEmpty() ? null : _temp.get(MathUtils.random(0, _temp.size() - 1));
	}
	
	private void setTimeToSpawnNew()
	{
		_timeToSpawnNew = MathUtils.random(SPAWN_MIN_DELAY, SPAWN_MAX_DELAY);
	}

	public void resize() {
		for (Fish fish : _fishes)
		{
			fish.setActive(false);
		}
	}

	public void setFishAmmount(float mult) 
	{
		// For example, mult 0.5 gives a delay of 1 to 1.5 s, so fish appear twice as often.
		SPAWN_MIN_DELAY = 2f * mult;
		SPAWN_MAX_DELAY = 3f * mult;
	}

	public void setFishSize(float mult) 
	{
		// Fish reads this only in start, so fish already swimming keep their size.
		FISH_SIZE = mult;
	}

	public void setBubbleAmount(float mult) 
	{
		// The default is 3 s, and the variation is reset to 30%, for example 1.5 ± 0.45 s when
		// mult is 0.5.
		TIME_UNTIL_NEXT_BUBBLE = 3f * mult;
		TIME_UNTIL_NEXT_BUBBLE_VARIATION_PERCENTAGE = 0.3f;
	}
}
