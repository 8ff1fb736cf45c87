/*
 * Holds the offscreen framebuffer that splashes are drawn into, plus a full-screen quad that
 * composites it back over the scene. resize must run before getFrameBuffer or drawFullScreen is
 * used, because the buffer is null until then. drawFullScreen binds the buffer's colour texture to
 * unit 0 and draws the quad with the splashesQuad shader, tinted by the current colour and
 * alpha-blended.
 */
package bml.prods.waterlwp;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public class SplashesRTT
{
    /**
     * Four vertices of x, y in the range -1 to 1 followed by u, v in the range 0 to 1. The corners
     * go bottom-left, top-left, top-right, bottom-right, so the texture maps one-to-one onto the
     * quad.
     */
    private static final float[] _vertices = new float[] {
            -1, -1, 0, 0,
            -1,  1, 0, 1,
            1,  1, 1, 1,
            1,  -1, 1, 0
    };
    /**
     * Two triangles, (0,3,1) and (1,3,2), split the quad along the diagonal from top-left to
     * bottom-right.
     */
    private static final short[] _indices = new short[] { 0, 3, 1, 1, 3, 2 };

    private FrameBuffer _frameBuffer;
    /**
     * Starts as the shared Water.LIGHT_BLUE object; setColor replaces the reference.
     */
    private Color _color = Water.LIGHT_BLUE;

    private final ShaderProgram _shader;
    private final Mesh _mesh;

    public SplashesRTT()
    {
        _shader = new ShaderProgram(
                Gdx.files.internal("shaders/splashesQuad.vert"),
                Gdx.files.internal("shaders/splashesQuad.frag"));
        if (!_shader.isCompiled()) {
            Gdx.app.log("Error compiling shader!", _shader.getLog());
            Gdx.app.exit();
        }

        // Static mesh sized for exactly four vertices and six indices, with two position floats
        // and two texture floats per vertex, matching the arrays above.
        _mesh = new Mesh(true, 4, 6,
                new VertexAttribute(Usage.Position, 2, "position"),
                new VertexAttribute(Usage.TextureCoordinates, 2, "texCoord"));
        _mesh.setVertices(_vertices);
        _mesh.setIndices(_indices);
    }

    public void resize(int width, int height)
    {
        if(_frameBuffer != null)
            _frameBuffer.dispose();
        // The old buffer is disposed before replacement. Integer division makes it a quarter size:
        // a 1080x1920 screen gets a 270x480 buffer.
        _frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, width/4, height/4, false);
    }

    public FrameBuffer getFrameBuffer()
    {
        return _frameBuffer;
    }

    public void drawFullScreen()
    {
        // Blending is switched on only around this draw and switched off again afterwards.
        Gdx.gl.glEnable(Gdx.gl.GL_BLEND);
        Gdx.gl.glBlendFunc(Gdx.gl.GL_SRC_ALPHA, Gdx.gl.GL_ONE_MINUS_SRC_ALPHA);
        _shader.begin();
        _frameBuffer.getColorBufferTexture().bind(0);
        _shader.setUniformf("color", _color);
        _mesh.render(_shader, Gdx.gl.GL_TRIANGLES);
        _shader.end();
        Gdx.gl.glDisable(Gdx.gl.GL_BLEND);
    }

    public void setColor(Color c)
    {
        _color = c;
    }
}
