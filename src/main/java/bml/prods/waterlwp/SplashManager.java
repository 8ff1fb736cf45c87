/*
 * Owns a pool of fifteen Splash objects, the blob shader and a private SpriteBatch. startSplash
 * activates the first inactive splash and counts it; each Splash lowers that count through
 * decrementActives when its blobs finish. update and drawToRTT do nothing while the count is zero.
 * drawToRTT draws every active splash into the SplashesRTT framebuffer and then restores the
 * screen viewport. updateCamera must be called before drawing so the batch has the camera's
 * matrices.
 */
package bml.prods.waterlwp;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.LinkedList;

public class SplashManager
{
    /**
     * Upper bound on simultaneous splashes; once all are active, startSplash ignores new requests.
     */
    private static final int MAX_SPLASHES = 15;

    private LiveWallpaperScreen _screen;
    private LinkedList<Splash> _splashes;
    /**
     * Raised by startSplash and lowered by Splash callbacks; isAnyActive reads it to gate update
     * and drawing.
     */
    private int _activeCount;
    private ShaderProgram _blobShader;
    private SpriteBatch _spriteBatch;

    public SplashManager(LiveWallpaperScreen s)
    {
        _screen = s;
        _splashes = new LinkedList<Splash>();
        for(int i=0; i<MAX_SPLASHES; i++)
        {
            _splashes.add(new Splash(s, this));
        }
        _activeCount = 0;

        _blobShader = new ShaderProgram(
                                        Gdx.files.internal("shaders/blob.vert"),
                                        Gdx.files.internal("shaders/blob.frag"));
        if (!_blobShader.isCompiled()) {
            Gdx.app.log("Error compiling shader!", _blobShader.getLog());
            Gdx.app.exit();
        }

        _spriteBatch = new SpriteBatch();
    }

    // [0, 1]
    public void startSplash(float x, float y, float strength)
    {
        for(Splash s : _splashes)
        {
            if(!s.isActive())
            {
                s.startSplash(x, y, strength);
                _activeCount++;
                break;
            }
        }
    }

    public boolean isAnyActive()
    {
        return _activeCount > 0;
    }

    public void decrementActives()
    {
        _activeCount--;
    }

    public void updateCamera(Camera c)
    {
        // Projection and view are set separately rather than combined, so the batch applies the
        // camera's view as its transform.
        _spriteBatch.setProjectionMatrix(c.projection);
        _spriteBatch.setTransformMatrix(c.view);
    }

    public void drawToRTT(SplashesRTT fsq)
    {
        if(isAnyActive())
        {
            fsq.getFrameBuffer().begin();
            // Clearing to transparent black first keeps earlier frames' blobs from piling up in
            // the framebuffer.
            Gdx.gl.glClearColor(0, 0, 0, 0);
            Gdx.gl.glClear(Gdx.gl.GL_COLOR_BUFFER_BIT);

            _spriteBatch.setShader(_blobShader);
            // With GL_ONE as the destination factor, overlapping blobs add their colour together
            // rather than covering one another.
            _spriteBatch.setBlendFunction(Gdx.gl.GL_SRC_ALPHA, Gdx.gl.GL_ONE);
            _spriteBatch.begin();
            for (Splash s : _splashes)
            {
                if (s.isActive())
                {
                    s.draw(_spriteBatch);
                }
            }
            _spriteBatch.end();

            // Ending with the viewport's screen rectangle restores the GL viewport to the visible
            // area. This matters because the framebuffer is only a quarter of the screen size.
            Viewport v = _screen.getViewport();
            fsq.getFrameBuffer().end(
                    v.getScreenX(),
                    v.getScreenY(),
                    v.getScreenWidth(),
                    v.getScreenHeight());
        }
    }

    public void update(float delta)
    {
        if(isAnyActive())
            for(Splash s : _splashes)
                if(s.isActive())
                    s.update(delta);
    }
}
