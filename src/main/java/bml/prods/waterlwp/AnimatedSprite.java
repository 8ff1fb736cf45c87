package bml.prods.waterlwp;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * libgdx-utils' AnimatedSprite with the keep-size switch that Fish uses: a sprite that keeps its
 * size does not take each frame's region size.
 */
public class AnimatedSprite extends net.dermetfan.gdx.graphics.g2d.AnimatedSprite
{
	public AnimatedSprite(Animation<TextureRegion> animation)
	{
		super(animation);
	}

	public void setKeepSize(boolean keep)
	{
		setUseFrameRegionSize(!keep);
	}
}
