/*
 * One burst of Blob objects drawn from a fixed pool of twenty that share one texture. startSplash
 * reinitialises the first N blobs and counts them as active. Each Blob is given this Splash, and
 * decrementActives lowers the count. Once the count is zero or below, the owning SplashManager's
 * count is lowered too, and isActive turns false so the manager can reuse this splash.
 */
package bml.prods.waterlwp;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;

import java.util.LinkedList;

public class Splash
{
    public static final int MAX_BLOBS = 20;

    private final Texture BLOB_TEXTURE = new Texture(Gdx.files.getFileHandle("metaball.png", Files.FileType.Internal));

    private SplashManager _manager;
    private LinkedList<Blob> _blobs;
    /**
     * Counts the blobs started by the last startSplash that have not yet reported back through
     * decrementActives.
     */
    private int _activeCount;

    public Splash(LiveWallpaperScreen s, SplashManager m)
    {
        _manager = m;
        _blobs = new LinkedList<Blob>();
        for(int i=0; i<MAX_BLOBS; i++)
        {
            _blobs.add(new Blob(s, BLOB_TEXTURE, this));
        }
        _activeCount = 0;
    }

    // Strength from 0 to 1
    public void startSplash(float x, float y, float strength)
    {
        // Resetting the count is harmless here because SplashManager only restarts splashes whose
        // count is already zero.
        _activeCount = 0;
        strength = MathUtils.clamp(strength, .35f, 1f);

        // Strength picks how many blobs from the front of the pool are used: 0.2 is clamped to
        // 0.35, giving 7 blobs; 0.5 gives 10; 1 gives all 20.
        int numberOfBlobs = (int)(MAX_BLOBS * strength);
        // Minimum number of blobs
        numberOfBlobs = Math.max(7, numberOfBlobs);
        for(int i=0; i<numberOfBlobs; i++)
        {
            Blob b = _blobs.get(i);
            b.init(x, y, strength);
            _activeCount++;
        }
    }

    public void draw(SpriteBatch batch)
    {
        for(Blob b : _blobs)
        {
            if(b.isActive())
            {
                b.draw(batch);
            }
        }
    }

    public void update(float delta)
    {
        for(Blob b : _blobs)
        {
            if(b.isActive())
            {
                b.update(delta);
            }
        }
    }

    /**
     * At or below zero this also lowers the manager's count, which is what lets SplashManager skip
     * update and drawing when nothing is left.
     */
    public void decrementActives()
    {
        _activeCount--;
        if(_activeCount <= 0)
            _manager.decrementActives();
    }

    public boolean isActive()
    {
        return _activeCount > 0;
    }
}
