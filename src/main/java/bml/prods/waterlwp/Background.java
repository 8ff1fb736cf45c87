package bml.prods.waterlwp;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Scaling;

public class Background extends Sprite 
{
	public Background()
	{
		super(new Texture(Gdx.files.getFileHandle("back.jpg", Files.FileType.Internal)));
	}
	
	public void resize(int width, int height)
	{
		// according to image size and viewport size, we scale the background image to fill the screen
		Vector2 s = Scaling.fill.apply(this.getTexture().getWidth(), this.getTexture().getHeight(), width, height);
		this.setSize(s.x, s.y);
		
		// center the image in the screen
		float difx = (width - s.x);
		float dify = (height - s.y);
		
		this.setPosition(difx / 2f, dify / 2f);
	}

	public void offset(float value) 
	{
		float difx = (Gdx.graphics.getWidth() - this.getWidth());		
		this.setX(difx * value);
	}
	
	public float getU(float x)
	{
		return (x - this.getX()) / (this.getWidth());
	}
	
	public float getV(float y)
	{
		return 1f - (y - this.getY()) / (this.getHeight());
	}

	// set the texture from the user image
	public void setTextureFromImage(FileHandle fh) {
		this.getTexture().dispose();
		this.setTexture(new Texture(fh));
		// rescale
		this.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}
}
