/*
 * Simulates and draws the water surface as a row of springs, one every 15 px across the width,
 * where each spring's length is the surface height in pixels. resize must run before update or
 * render: it sizes the springs, arrays and mesh, then setWaterLine puts the springs at rest at the
 * water line and resizes the fish, rock and bubble managers. Each update may splash on
 * accelerometer changes, steps every spring, spreads waves to neighbours and rebuilds the mesh.
 * splash pushes one spring and starts a blob splash through SplashManager. The static water-line
 * fields are written by setWaterLine and shared.
 */
package bml.prods.waterlwp;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;

import java.util.ArrayList;

public class Water
{
    // How detailed we want the water to be?
    private static final int STEP_BETWEEN_SPRINGS = 15;
    /**
     * Recomputed by every resize from the screen width.
     */
    private static int SPRING_COUNT;
    private static int TOTAL_VERTICES;
    private static int TOTAL_INDICES;
    // Water constant for local Spring accelerations
    private static final float SPRING_K = 0.09f;
    // Water dampening coefficient, very low so that waves bounce back
    private static final float SPRING_DAMPENING = 0.01f;
    /**
     * Fraction of the height difference passed between neighbouring springs in each spreading
     * pass.
     */
    private static final float WAVE_SPREAD = 0.1f;

    /**
     * With a 1920 px screen at 0.5, setWaterLine gives WATER_LINE_PX 960 and a maximum
     * displacement of 15% of that, 144 px.
     */
    public static float WATER_LINE_PERCENTAGE = 0.5f;
    public static int WATER_LINE_PX;
    public static final float WATER_LINE_MAX_DISPLACEMENT_PERCENTAGE = 0.15f;
    public static int WATER_LINE_MAX_DISPLACEMENT_PX;

    public static final Color LIGHT_BLUE = new Color(0.16f, 0.4f, 0.7f, 0.6f);
    private static final Color MIDNIGHT_BLUE = new Color(0.0f, 0.03f, 0.1f, 0.85f);
    /**
     * Packed into float bits because the mesh stores colour as a single ColorPacked float.
     */
    private static final float LIGHT_BLUE_FLOAT = LIGHT_BLUE.toFloatBits();
    private static final float MIDNIGHT_BLUE_FLOAT = MIDNIGHT_BLUE.toFloatBits();

    public final Texture _normalMap = new Texture(Gdx.files.getFileHandle("clouds.png", Files.FileType.Internal));
    private float _lastChaosValue = 0;
    /**
     * Minimum frame-to-frame change in summed accelerometer magnitude that triggers a splash;
     * setAccelerometerSensivity rewrites it.
     */
    private float _accelerometerThreshold = 5;
    private boolean _accelerometerEnabled = false;

    private Camera _camera;
    private LiveWallpaperScreen _screen;
    private float _time;
    private ShaderProgram _waterShader;
    private SplashManager _splashManager;
    private Mesh _mesh;
    private float[] _vertices;
    private short[] _indices;
    /**
     * Running average of computeMovement, sent to the shader as "movement".
     */
    private float _movement;

    private ArrayList<Spring> _springs;
    private float _deepColor;
    private float _shallowColor;
    private boolean _showFoam;

    public Water(Camera c, LiveWallpaperScreen screen)
    {
        _camera = c;
        _screen = screen;
        _time = 0;

        _waterShader = new ShaderProgram(
                Gdx.files.internal("shaders/water.vert"),
                Gdx.files.internal("shaders/water.frag"));
        if (!_waterShader.isCompiled()) {
            Gdx.app.log("Error compiling shader!", _waterShader.getLog());
            Gdx.app.exit();
        }

        _splashManager = new SplashManager(_screen);

        _normalMap.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);

        _movement = 0;

        _springs = new ArrayList<Spring>();

        _deepColor = MIDNIGHT_BLUE_FLOAT;
        _shallowColor = LIGHT_BLUE_FLOAT;
        _showFoam = true;
    }

    public void resize(int width, int height)
    {
        if(_springs != null)
            _springs.clear();
        if(_mesh != null)
            _mesh.dispose();
        // Width 1080 gives 72 springs, 144 vertices and 426 indices. Each vertex holds 8 floats: 2
        // position, 1 packed colour, 2 background UV, 2 fish UV and 1 foam height.
        SPRING_COUNT = MathUtils.floor(width / (float)STEP_BETWEEN_SPRINGS);
        TOTAL_VERTICES = SPRING_COUNT*2;
        TOTAL_INDICES = (SPRING_COUNT-1)*6;
        _vertices = new float[TOTAL_VERTICES*(2+1+2+2+1)];
        _indices = new short[TOTAL_INDICES];
        // Not static, because updateMesh rewrites every vertex on each update.
        _mesh = new Mesh(false, TOTAL_VERTICES, TOTAL_INDICES,
                new VertexAttribute(Usage.Position, 2, "position"),
                new VertexAttribute(Usage.ColorPacked, 4, "color"),
                new VertexAttribute(Usage.TextureCoordinates, 2, "texCoordBackground"),
                new VertexAttribute(Usage.TextureCoordinates, 2, "texCoordFishes"),
                new VertexAttribute(Usage.Generic, 1, "height"));
        initIndices();

        // These springs stay all zero until setWaterLine below resets them.
        for(int i=0; i<SPRING_COUNT; i++)
            _springs.add(new Spring());
        setWaterLine(WATER_LINE_PERCENTAGE);
    }

    /**
     * Builds a strip as a triangle list: index steps up twice and back once, giving (0,1,2),
     * (1,2,3), (2,3,4) and so on. Vertices alternate bottom and top for each spring, so each pair
     * of springs gets two triangles, and the last triangle ends at vertex TOTAL_VERTICES-1.
     */
    private void initIndices()
    {
        short index = 0;
        for(int i=0; i<_indices.length; i+=3)
        {
            _indices[i] = index++;
            _indices[i+1] = index++;
            _indices[i+2] = index--;
        }
        _mesh.setIndices(_indices);
    }

    /**
     * For each spring this writes a bottom vertex at y=0 (deep colour, foam 0) and a top vertex at
     * the spring's length (shallow colour, foam 1 when foam is shown).
     */
    private void updateMesh()
    {
        int index = 0;
        Background b = _screen.getBackground();
        float w = Gdx.graphics.getWidth();
        float h = Gdx.graphics.getHeight();
        for(int i=0; i<SPRING_COUNT; i++)
        {
            Spring s = _springs.get(i);
            float length = s.getActualLength();

            float x;
            // Pins the last column to the right edge. At width 1000 there are 66 springs, so the
            // last one would sit at 975 but is drawn at 1000.
            if(i == SPRING_COUNT-1)
            {
                x = w;
            }
            else
            {
                x = i * STEP_BETWEEN_SPRINGS;
            }
            float uBack = b.getU(x);
            float vBack;
            // Fish coordinates are screen fractions, so the fish framebuffer lines up with the
            // surface: x=540 on a 1080 px width gives u=0.5.
            float uFishes = x / w;
            float vFishes;

            vBack = b.getV(0);
            vFishes = 0;
            _vertices[index++] = x;
            _vertices[index++] = 0;
            _vertices[index++] = _deepColor;
            _vertices[index++] = uBack;
            _vertices[index++] = vBack;
            _vertices[index++] = uFishes;
            _vertices[index++] = vFishes;
            // Height for foam
            _vertices[index++] = 0;

            vBack = b.getV(length);
            vFishes = length / h;
            _vertices[index++] = x;
            _vertices[index++] = length;
            _vertices[index++] = _shallowColor;
            _vertices[index++] = uBack;
            _vertices[index++] = vBack;
            _vertices[index++] = uFishes;
            _vertices[index++] = vFishes;
            _vertices[index++] = _showFoam ? 1 : 0;
        }
        _mesh.setVertices(_vertices);
    }

    public void render()
    {
        _waterShader.begin();

        _screen.getBackground().getTexture().bind(0);
        _normalMap.bind(1);
        _screen.getFishesRTT().getColorBufferTexture().bind(2);
        _waterShader.setUniformMatrix("projView", _camera.combined);
        _waterShader.setUniformi("background", 0);
        _waterShader.setUniformi("normalMap", 1);
        _waterShader.setUniformi("fishes", 2);
        _waterShader.setUniformf("time", _time);
        _waterShader.setUniformf("movement", _movement);
        _mesh.render(_waterShader, Gdx.gl.GL_TRIANGLES);
        _waterShader.end();

        // Texture.bind(2) left unit 2 active; switching back means later binds without a unit land
        // on unit 0.
        Gdx.gl.glActiveTexture(Gdx.gl.GL_TEXTURE0);
    }

    public void renderSplashesToRTT(SplashesRTT fsq)
    {
        _splashManager.drawToRTT(fsq);
    }

    public void update(float delta)
    {
        if(_accelerometerEnabled)
        {
            float accelX = Math.abs(Gdx.input.getAccelerometerX());
            float accelY = Math.abs(Gdx.input.getAccelerometerY());
            float accelZ = Math.abs(Gdx.input.getAccelerometerZ());
            // The sum of the absolute values of the three axes. A splash fires only when it
            // changes by more than the threshold since the last frame.
            float chaos = accelX+accelY+accelZ;
            // Max is around 25.
            if(Math.abs(chaos - _lastChaosValue) > _accelerometerThreshold)
            {
                float x = MathUtils.random(0f, Gdx.graphics.getWidth());
                // With WATER_LINE_PX 960 and chaos 12.5, strength is 480 and y is 480, so splash
                // adds velocity 96 and uses splash strength 0.5.
                float strength = chaos / 25f * WATER_LINE_PX;
                float y = WATER_LINE_PX - strength;
                splash(x, y);
            }
            _lastChaosValue = chaos;
        }

        // Wrapping keeps the shader time bounded between 0 and 40.
        _time = (_time+delta)%40;

        float mov = computeMovement();
        _movement += mov;
        // Averages the old value with the new sample: 0.2 and 0.6 give 0.4.
        _movement /= 2.0f;

        // Update spring forces first
        for(Spring s : _springs)
            s.update();

        int i;
        float[] leftDeltas = new float[SPRING_COUNT];
        float[] rightDeltas = new float[SPRING_COUNT];

        // Four spreading passes per frame. The first loop computes every delta from lengths it has
        // not yet changed and adds them to the neighbours' velocities. The second loop adds the
        // same deltas to the neighbours' lengths. A spring 10 px above its left neighbour
        // therefore gives that neighbour +1 velocity and +1 length per pass.
        for(int j=0; j<4; j++)
        {
            // Calculate change in velocity for each neighbour
            for(i=0; i<SPRING_COUNT; i++)
            {
                Spring s = _springs.get(i);

                if(i > 0)
                {
                    Spring left = _springs.get(i - 1);
                    leftDeltas[i] = WAVE_SPREAD * (s.getActualLength() - left.getActualLength());
                    left.addVelocity(leftDeltas[i]);
                }

                if(i < SPRING_COUNT - 1)
                {
                    Spring right = _springs.get(i + 1);
                    rightDeltas[i] = WAVE_SPREAD * (s.getActualLength() - right.getActualLength());
                    right.addVelocity(rightDeltas[i]);
                }
            }

            // Apply neighbours' change in velocity to their positions
            for(i=0; i<SPRING_COUNT; i++)
            {
                if(i > 0)
                {
                    _springs.get(i-1).addActualLength(leftDeltas[i]);
                }
                if(i < SPRING_COUNT -1)
                {
                    _springs.get(i+1).addActualLength(rightDeltas[i]);
                }
            }
        }

        updateMesh();

        _splashManager.update(delta);
    }

    // Use this method to create waves without any minimum size
    private void splashNoBlobs(float x, float y)
    {
        Spring spring = getSpring(x);
        float velocity = y - WATER_LINE_PX;
        spring.addVelocity(velocity);
    }

    public void splash(float x, float y)
    {
        // surface is read before the push, and addVelocity leaves the length unchanged, so the
        // blobs start at the current height.
        Spring spring = getSpring(x);
        float surface = spring.getActualLength();
        float velocity = WATER_LINE_PX - y;
        spring.addVelocity(0.2f * velocity);

        float strength;
        // Below surface, we'll use distance with the lowest point of the water surface (screen height)
        if(y > WATER_LINE_PX)
            strength = (y-WATER_LINE_PX)/(Gdx.graphics.getHeight()*0.7f);
        // Above surface we use the distance with the highest point of the water surface, which is 0
        else
            strength = (WATER_LINE_PX-y)/(WATER_LINE_PX);
        _splashManager.startSplash(x, surface, strength);
    }

    private Spring getSpring(float x)
    {
        // Maps x proportionally onto the springs: x=540 of 1080 with 72 springs picks index 36.
        int springIndex = MathUtils.floor(SPRING_COUNT * x / Gdx.graphics.getWidth());
        return _springs.get(springIndex);
    }

    public float getSurfaceLevel(float x)
    {
        return getSpring(x).getActualLength();
    }

    /**
     * Samples every eighth spring (0, 8, 16, ...) and divides their mean distance from the water
     * line by 30% of the maximum displacement, clamped to [0.2, 1]. With a maximum of 144, a mean
     * of 21.6 gives 0.5.
     */
    private float computeMovement()
    {
        float sum = 0;
        int count = 0;
        int i;
        for(i=0; i<SPRING_COUNT; i+=8)
        {
            float diff = Math.abs(_springs.get(i).getActualLength() - WATER_LINE_PX);
            sum += diff;
            count++;
        }
        return MathUtils.clamp((sum/count)/(WATER_LINE_MAX_DISPLACEMENT_PX*0.3f), 0.2f, 1);
    }

    public void updateCamera(Camera c)
    {
        _splashManager.updateCamera(c);
    }

    /**
     * Springs are reset to rest at the new line before the fish, rock and bubble managers are
     * resized.
     */
    public void setWaterLine(float level)
    {
        WATER_LINE_PERCENTAGE = level;
        WATER_LINE_PX = (int) (Gdx.graphics.getHeight() * level);
        WATER_LINE_MAX_DISPLACEMENT_PX = (int) (WATER_LINE_PX * WATER_LINE_MAX_DISPLACEMENT_PERCENTAGE);
        for(Spring s : _springs)
            s.reset(SPRING_K, WATER_LINE_PX, SPRING_DAMPENING,
                    WATER_LINE_MAX_DISPLACEMENT_PX);
        _screen.getFishManager().resize();
        _screen.getRockManager().resize();
        _screen.getBubbleManager().resize();
    }

    public void setDeepColor(Color c)
    {
        // Stored packed; the next updateMesh writes it into the deep-colour vertices.
        _deepColor = c.toFloatBits();
    }

    public void setShallowColor(Color c)
    {
        _shallowColor = c.toFloatBits();
    }

    public void showFoam(boolean f)
    {
        _showFoam = f;
    }

    public void setAccelerometerSensivity(float s)
    {
        // Sensitivity s maps to threshold (100-s)/10 with a floor of 1: s=50 gives 5, the default,
        // and s=95 or more gives 1.
        _accelerometerThreshold = MathUtils.clamp((100-s)/10, 1, Float.MAX_VALUE);
    }

    public void setAccelerometer(boolean b)
    {
        _accelerometerEnabled = b;
    }
}
