/*
 * Keeps a fixed pool of 100 bubbles that share one texture. Instead of allocating new bubbles,
 * placeBubble restarts an idle one, and update and draw visit only active bubbles. When every
 * bubble is in use, new requests are dropped.
 */
package bml.prods.waterlwp;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.ArrayList;
import java.util.Iterator;

public class BubbleManager 
{
	private static final int MAX_BUBBLES = 100;
	public final Texture _texture;
	
	private Water _water;
	private ArrayList<Bubble> _bubbles;
	
	public BubbleManager(Water water)
	{
		_texture = new Texture(Gdx.files.getFileHandle("bubble.png", Files.FileType.Internal));	
		
		_water = water;
		_bubbles = new ArrayList<Bubble>(MAX_BUBBLES);
		
		// buffering
		for (int i = 0; i < MAX_BUBBLES; i++)
		{
			Bubble bubble = new Bubble(_texture, water);
			
			_bubbles.add(bubble);
		}
	}
	
	public void update(float delta)
	{
		for (Bubble bubble : _bubbles)
		{
			if (bubble.isActive())
			{
				bubble.update(delta);
			}
		}
	}
	
	public void draw(SpriteBatch batch)
	{
		for (Bubble bubble : _bubbles)
		{
			if (bubble.isActive())
			{
				bubble.draw(batch);
			}
		}
	}	

	private Bubble getInactiveBubble() 
	{
		Bubble bubble;
		// A linear scan from the front, so lower-index bubbles are reused first. The result is
		// null only when all 100 are active.
		for (Iterator<Bubble> iterator = _bubbles.iterator(); iterator.hasNext();)
		{
			bubble = iterator.next();
			
			if (! bubble.isActive())
			{
				return bubble;
			}
		}
		
		return null;
	}
	
	public void placeBubble(float x, float y, float vel)
	{
		Bubble bubble = getInactiveBubble();
		// A null result means the pool is exhausted, and the request is ignored.
		if (bubble != null)
		{
			bubble.start(x, y, vel);
		}
	}

	/**
	 * After resize no bubble is drawn or updated until placeBubble starts it again.
	 */
	public void resize() 
	{
		for (Bubble bubble : _bubbles)
		{
			bubble.setActive(false);
		}
	}
}
