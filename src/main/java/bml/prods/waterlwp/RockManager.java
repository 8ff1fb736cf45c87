/*
 * Keeps a fixed pool of ten Rock objects, built once with one shared texture and the Water. update
 * and draw reach only rocks that report themselves active, placeRock reuses the first inactive
 * rock, and resize deactivates all of them. When all ten are active, placeRock does nothing.
 */
package bml.prods.waterlwp;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.ArrayList;
import java.util.Iterator;

public class RockManager
{
    /**
     * Size of the pool, fixed at construction, so at most this many rocks can be active at once.
     */
    private static final int MAX_ROCKS = 10;

    /**
     * Loaded once and handed to every Rock the constructor creates.
     */
    public final Texture _texture = new Texture(Gdx.files.getFileHandle("rock.png", Files.FileType.Internal));
    private Water _water;
    private ArrayList<Rock> _rocks;

    public RockManager(Water w)
    {
        _water = w;
        _rocks = new ArrayList<Rock>(MAX_ROCKS);
        for(int i=0; i<MAX_ROCKS; i++)
        {
            Rock r = new Rock(_texture, w);
            _rocks.add(r);
        }
    }

    public void update(float delta)
    {
        for(Rock r : _rocks)
        {
            if(r.isActive())
            {
                r.update(delta);
            }
        }
    }

    public void draw(SpriteBatch batch)
    {
        for(Rock r : _rocks)
        {
            if(r.isActive())
                r.draw(batch);
        }
    }

    /**
     * Scans in list order and returns the first rock that is not active, or null when every rock
     * is active.
     */
    private Rock getInactiveRock()
    {
        Rock rock;
        for(Iterator<Rock> iterator = _rocks.iterator(); iterator.hasNext(); )
        {
            rock = iterator.next();
            if (!rock.isActive())
                return rock;
        }
        return null;
    }

    /**
     * Requests made while the whole pool is busy are dropped.
     */
    public void placeRock(float x, float y)
    {
        Rock r = getInactiveRock();
        if(r != null)
            r.start(x, y);
    }

    /**
     * Water.setWaterLine calls this, so every rock is deactivated whenever the water line changes.
     */
    public void resize()
    {
        for(Rock rock : _rocks)
        {
            rock.setActive(false);
        }
    }
}
