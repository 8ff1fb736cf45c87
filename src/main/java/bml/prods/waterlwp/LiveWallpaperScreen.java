/*
 * Runs one frame of the water scene per render call: it applies any queued background, advances
 * water, fish, rocks and bubbles, draws them in layers, then sleeps to cap the frame rate. The
 * screen builds and owns every scene component and shares them between each other. The water goes
 * to the rock and bubble managers, and the bubble manager goes to the fish manager. resize must
 * run with a non-zero size before the first render, because it creates the off-screen buffer that
 * draw uses.
 */
package bml.prods.waterlwp;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

public class LiveWallpaperScreen implements Screen {
	private static final int FPS_LOCK = 30;
	/**
	 * Integer division gives 33 ms, so the real cap is about 30.3 frames per second.
	 */
	private static final long FPS_DELAY = 1000/FPS_LOCK;
	
	private long diff;
	/**
	 * Marks the end of the previous sleep, so the next diff covers that frame's update and draw;
	 * e.g. a 20 ms frame then sleeps 13 ms.
	 */
	private long start = System.currentTimeMillis();

	private Game _game;

	private OrthographicCamera _camera;
	private Viewport _viewport;
	
	private SpriteBatch _spriteBatch;
	
	private FrameBuffer _fishesFrameBuffer;
	private SplashesRTT _splashesRTT;
	
	private Water _water;
	private BubbleManager _bubbleManager;
	private FishManager _fishManager;
	private RockManager _rockManager;
	private Background _background;
	
	/**
	 * Zero until the first resize, so a first call with 0 by 0 returns early and leaves the frame
	 * buffer null.
	 */
	private int _lastWidth;
	private int _lastHeight;
	
	private FileHandle _newFileHandle;
	 
	public LiveWallpaperScreen (Game game) {
		_game = game;
		
		_camera = new OrthographicCamera();
		_viewport = new ScreenViewport(_camera);
		_spriteBatch = new SpriteBatch();
		
		Gdx.input.setInputProcessor(new InputProcessor(this));
		
		_water = new Water(_camera, this);
		_splashesRTT = new SplashesRTT();
		_bubbleManager = new BubbleManager(_water);
		_fishManager = new FishManager(_bubbleManager);
		_rockManager = new RockManager(_water);
		_background = new Background();
		
		_newFileHandle = null;
	}
	
	private void draw(float delta) {
		// Background and rocks go straight to the screen first.
		_spriteBatch.begin();
		_background.draw(_spriteBatch);
		_rockManager.draw(_spriteBatch);
		_spriteBatch.end();
		
		// The fish layer is drawn into its own buffer. It is cleared to fully transparent each
		// frame so only this frame's rocks, fish and bubbles remain, and rocks appear in both
		// passes.
		_fishesFrameBuffer.begin();
		Gdx.gl.glClearColor(0, 0, 0, 0);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		_spriteBatch.begin();
		_rockManager.draw(_spriteBatch);
		_fishManager.draw(_spriteBatch);
		_bubbleManager.draw(_spriteBatch);
		_spriteBatch.end();
		
		// Ending with the viewport's bounds restores the screen viewport for the splash and water
		// drawing that follows.
		_fishesFrameBuffer.end(_viewport.getScreenX(), _viewport.getScreenY(), _viewport.getScreenWidth(), _viewport.getScreenHeight());
		
		_water.renderSplashesToRTT(_splashesRTT);
		_splashesRTT.drawFullScreen();
		
		_water.render();
	}
	
	private void update(float delta) {
		_water.update(delta);
		_fishManager.update(delta);
		_rockManager.update(delta);
		_bubbleManager.update(delta);
	}
	
	// Caps the frame rate at FPS_LOCK by sleeping out the rest of the frame time
	private void sleep() {
		diff = System.currentTimeMillis() - start;
		if(diff<FPS_DELAY) {
			try {
				Thread.sleep(FPS_DELAY - diff);
			} catch (InterruptedException e) { }
		}	
		start = System.currentTimeMillis();
	}
	
	@Override
	public void render (float delta) {
		// Texture loading happens here on the render thread, where the GL context lives, because
		// changeBackground can arrive from the settings listener. Only the last handle queued
		// before a frame is loaded.
		if(_newFileHandle != null) {
			_background.setTextureFromImage(_newFileHandle);
			_newFileHandle = null;
		}
		
		update(delta);
		draw(delta);
		sleep();
	}
	
	@Override
	public void resize(int width, int height) {
		// Repeated calls with the same size return here, so the frame buffer and component layouts
		// are not rebuilt.
		if(width == _lastWidth && height == _lastHeight) return;
		
		// Centres the camera before its projection and view matrices are copied into the batch
		// below.
		_viewport.update(width, height, true);
		_water.updateCamera(_camera);
		
		_spriteBatch.setProjectionMatrix(_camera.projection);
		_spriteBatch.setTransformMatrix(_camera.view);

		_water.resize(width, height);
		_splashesRTT.resize(width, height);
		_background.resize(width, height);
		_fishManager.resize();
		_rockManager.resize();
		_bubbleManager.resize();
		
		if(_fishesFrameBuffer!=null)
			_fishesFrameBuffer.dispose();
		_fishesFrameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, false);
		
		_lastWidth = width;
		_lastHeight = height;
	}
	
	@Override
	public void resume() {
		
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public void show() {
		
	}

	@Override
	public void hide() {
		
	}
	
	public void onTouch (float x, float y) {
		float surface = _water.getSurfaceLevel(x);
		// Above the water surface at x, a tap drops a rock; at or below it, the water splashes.
		if(y>surface) {
			_rockManager.placeRock(x, y);
		} else {
			_water.splash(x, y);
		}
	}
	
	public OrthographicCamera getCamera() {
		return _camera;
	}
	
	public FrameBuffer getFishesRTT() {
		return _fishesFrameBuffer;
	}
	
	public SplashesRTT getSplashesRTT() {
		return _splashesRTT;
	}
	
	public Viewport getViewport() {
		return _viewport;
	}
	
	public Background getBackground() {
		return _background;
	}
	
	public FishManager getFishManager() {
		return _fishManager;
	}
	
	public RockManager getRockManager() {
		return _rockManager;
	}
	
	public BubbleManager getBubbleManager() {
		return _bubbleManager;
	}
	
	public Water getWater() {
		return _water;
	}
	
	public void changeBackground(FileHandle fh) {
		// Applied at the start of the next render.
		_newFileHandle = fh;
	}
	
}
