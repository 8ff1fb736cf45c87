package bml.prods.waterlwp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.FileTextureData;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

/**
 * The wallpaper as Android starts it: the service, its engine and the engine's surface. Android
 * has no GL here, so the test does the GL thread's part with a GL stand-in that answers ids,
 * "compiled", "linked" and "complete", through the backend's own onSurfaceChanged and onDrawFrame.
 */
class Wallpaper
{
	static final int WIDTH = 540;
	static final int HEIGHT = 960;

	final LiveWallpaperAndroid service;
	final AndroidLiveWallpaperService.AndroidWallpaperEngine engine;
	private final GL10 _gl;
	private int _ids;
	/** The last vec4 uniform set: the splashes' colour. */
	float[] uniform4f;

	Wallpaper()
	{
		// The process outlives a test, and the water line is kept in a static.
		Water.WATER_LINE_PERCENTAGE = 0.5f;
		service = Robolectric.buildService(LiveWallpaperAndroid.class).create().get();
		engine = (AndroidLiveWallpaperService.AndroidWallpaperEngine) service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onResume();

		Object gl = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {GL20.class, GL10.class}, (proxy, method, args) -> {
			String name = method.getName();
			if (name.equals("glGetString")) return "OpenGL ES 2.0";
			if (name.equals("glUniform4f")) uniform4f = new float[] {(Float) args[1], (Float) args[2], (Float) args[3], (Float) args[4]};
			if (name.equals("glCheckFramebufferStatus")) return GL20.GL_FRAMEBUFFER_COMPLETE;
			if (name.endsWith("InfoLog")) return "";
			if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
				int pname = (Integer) args[1];
				((IntBuffer) args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
			}
			if (method.getReturnType() == int.class) return name.startsWith("glGen") || name.startsWith("glCreate") ? ++_ids : 0;
			if (method.getReturnType() == boolean.class) return false;
			return null;
		});
		_gl = (GL10) gl;
		graphics().setGL20((GL20) gl);
		graphics().onSurfaceChanged(_gl, WIDTH, HEIGHT);
	}

	AndroidGraphics graphics()
	{
		return (AndroidGraphics) service.getLiveWallpaper().getGraphics();
	}

	LiveWallpaperScreen screen()
	{
		return (LiveWallpaperScreen) ((LiveWallpaperGame) Gdx.app.getApplicationListener()).getScreen();
	}

	/** Frames 33 ms apart on Robolectric's clock. */
	void frames(int count)
	{
		for (int i = 0; i < count; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
			graphics().onDrawFrame(_gl);
		}
	}

	/** Whether every column of the water is at rest at the water line. */
	boolean calm()
	{
		for (int x = 0; x < WIDTH; x += 15)
			if (screen().getWater().getSurfaceLevel(x) != Water.WATER_LINE_PX) return false;
		return true;
	}

	/** The file of the background's texture. */
	String backgroundPath()
	{
		return ((FileTextureData) screen().getBackground().getTexture().getTextureData()).getFileHandle().path();
	}

	/** A tap at screen pixels, y down, as the engine gets it. */
	void tap(float x, float y)
	{
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** EGL can't load here; the GL stand-in is handed in instead. */
	@Implements(AndroidGraphics.class)
	public static class ShadowAndroidGraphics
	{
		@Implementation
		protected boolean checkGL20()
		{
			return true;
		}
	}

	/** No system attached the engine. */
	@Implements(WallpaperService.Engine.class)
	public static class ShadowEngine
	{
		@Implementation
		protected boolean isPreview()
		{
			return false;
		}
	}
}
