/*
 * Runs the whole wallpaper through the Wallpaper harness. A test changes preferences, taps, swipes
 * or sends sensor events, advances 33 ms frames, and then reads the water's surface levels, the
 * background's position and texture file, or the last vec4 uniform. With WATER_LINE_PERCENTAGE at
 * 0.5 and a 960 px high screen, a column at rest reads 480, so any other level marks a splash. Two
 * tests build a Fish or a Spring directly instead.
 */
package bml.prods.waterlwp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = {Wallpaper.ShadowAndroidGraphics.class, Wallpaper.ShadowEngine.class})
public class WallpaperTest
{
	private final Context _context = RuntimeEnvironment.getApplication();
	private final SharedPreferences _settings = PreferenceManager.getDefaultSharedPreferences(_context);

	@Test
	public void fishSwimInAndBlowBubblesThatPopAtTheSurface()
	{
		Wallpaper wallpaper = new Wallpaper();
		// The background is scaled to the screen's full 960 px height.
		assertEquals(960f, wallpaper.screen().getBackground().getHeight(), 0.001f);
		// Values are stored as strings, as the settings screen writes them.
		_settings.edit().putString("WATER_LINE", "10").putString("FISH_AMOUNT", "0.01").putString("BUBBLE_AMOUNT", "0.01").commit();
		try {
			int frames = 0;
			while (wallpaper.calm() && frames++ < 300) wallpaper.frames(1);
			assertFalse("no bubble reached the surface", wallpaper.calm());
		} finally {
			// Puts both amounts back to 1 whether or not the assertion held.
			wallpaper.screen().getFishManager().setFishAmmount(1);
			wallpaper.screen().getFishManager().setBubbleAmount(1);
		}
	}

	@Test
	public void aFishStopsFacingItsWayAndSwimsOn()
	{
		LiveWallpaperScreen screen = new Wallpaper().screen();
		Texture texture = screen.getFishManager()._texture;
		// The sheet is six frames wide and four rows high; the rows go to Fish in reverse order.
		TextureRegion[][] rows = TextureRegion.split(texture, texture.getWidth() / 6, texture.getHeight() / 4);
		Fish fish = new Fish(rows[3], rows[2], rows[1], rows[0], screen.getBubbleManager());
		fish.start();
		// The start side picks the direction: a fish placed right of x 0 is expected to face left
		// and use rows[3], otherwise rows[2].
		boolean left = fish.getX() > 0;
		for (int i = 0; i < 10; i++) fish.update(0.05f);
		assertSame(left ? rows[3] : rows[2], fish.getAnimation().getKeyFrames());

		// A 31 s step is expected to switch to the matching row of the other pair, and a further 7
		// s to switch back.
		fish.update(31);
		assertSame(left ? rows[1] : rows[0], fish.getAnimation().getKeyFrames());
		fish.update(7);
		assertSame(left ? rows[3] : rows[2], fish.getAnimation().getKeyFrames());
	}

	@Test
	public void aTapInTheWaterSplashesIt()
	{
		Wallpaper wallpaper = new Wallpaper();
		wallpaper.frames(1);
		Water water = wallpaper.screen().getWater();
		// 480 is half of the 960 px height, the rest level for a 50 percent water line.
		assertEquals(480f, water.getSurfaceLevel(270), 0.001f);
		// Screen y runs down, so 800 lies below the line at 480 and lands in the water.
		wallpaper.tap(270, 800);
		wallpaper.frames(1);
		assertTrue(water.getSurfaceLevel(270) > 480f);
	}

	@Test
	public void aTapAboveTheWaterDropsARockThatSplashesWhereItEnters()
	{
		Wallpaper wallpaper = new Wallpaper();
		wallpaper.frames(1);
		// y 100 is above the water line, so the tap drops a rock rather than splashing.
		wallpaper.tap(270, 100);
		int frames = 0;
		while (wallpaper.screen().getWater().getSurfaceLevel(270) == 480f && frames++ < 60) wallpaper.frames(1);
		// Between 11 and 59 frames, about 0.36 s to 1.95 s at 33 ms a frame, so the splash comes
		// after a fall and not at the tap.
		assertTrue("the rock fell for " + frames + " frames", frames > 10 && frames < 60);
	}

	@Test
	public void pageSwipesPanTheBackground()
	{
		Wallpaper wallpaper = new Wallpaper();
		wallpaper.frames(1);
		// -210 is halfway between 0 and the full swipe's -420.
		assertEquals(-210f, wallpaper.screen().getBackground().getX(), 0.001f);
		// An x offset of 1 with step 0.25 is the last page, and xPixels -420 is the pan it asks
		// for.
		wallpaper.engine.onOffsetsChanged(1f, 0f, 0.25f, 0f, -420, 0);
		wallpaper.frames(1);
		assertEquals(-420f, wallpaper.screen().getBackground().getX(), 0.001f);
	}

	@Test
	public void shakingSplashesOnlyPastTheSensitivityThreshold()
	{
		SensorManager sensors = (SensorManager) _context.getSystemService(Context.SENSOR_SERVICE);
		// Added before the wallpaper starts so that its listener can register on this sensor.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		Wallpaper wallpaper = new Wallpaper();
		// Sensitivity 0 gives the highest threshold, 10, as the message below states.
		_settings.edit().putBoolean("PREF_ACCEL_ENABLED", true).putString("PREF_ACCEL_SENSIVITY", "0").commit();
		wallpaper.frames(1);

		shake(sensors, accelerometer, 3f, 5f);
		wallpaper.frames(1);
		// x 3 plus y 5 makes a change of 8, which stays under the threshold.
		assertTrue("a change of 8 is below sensitivity 0's threshold of 10", wallpaper.calm());

		_settings.edit().putString("PREF_ACCEL_SENSIVITY", "100").commit();
		shake(sensors, accelerometer, 5f, 5f);
		wallpaper.frames(1);
		assertFalse(wallpaper.calm());
	}

	private void shake(SensorManager sensors, Sensor accelerometer, float x, float y)
	{
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {x, y, 0f}).setTimestamp(1).build());
	}

	@Test
	public void storedSettingsApplyAtStartAndChangesLive()
	{
		// Written to the game's named preferences before the service is built, so these values
		// must take effect at start.
		_context.getSharedPreferences(LiveWallpaperGame.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString("WATER_LINE", "60").putString("PREF_BACKGROUND", "back2.jpg").commit();
		Wallpaper wallpaper = new Wallpaper();
		wallpaper.frames(1);
		// 576 is 60 percent of 960.
		assertEquals(576f, wallpaper.screen().getWater().getSurfaceLevel(270), 0.001f);
		assertEquals("back2.jpg", wallpaper.backgroundPath());

		// The colour is stored as the decimal form of the int: alpha 0x80 over pure red.
		_settings.edit().putString("WATER_LINE", "35").putString("PREF_COLOR_SHALLOW", String.valueOf(0x80FF0000)).commit();
		wallpaper.frames(1);
		// 336 is 35 percent of 960, applied on the next frame without a restart.
		assertEquals(336f, wallpaper.screen().getWater().getSurfaceLevel(270), 0.001f);
		// The ARGB value is split into RGBA floats: 0xFF gives 1, 0x00 gives 0, and alpha 0x80
		// gives 128/255.
		assertArrayEquals(new float[] {1f, 0f, 0f, 128 / 255f}, wallpaper.uniform4f, 0.001f);
	}

	@Test
	public void theBackgroundFallsBackToBackJpg() throws Exception
	{
		Wallpaper wallpaper = new Wallpaper();
		File image = File.createTempFile("own", ".jpg");
		// A copy outside the assets, reached by absolute path.
		Gdx.files.internal("back2.jpg").copyTo(Gdx.files.absolute(image.getPath()));

		_settings.edit().putString("PREF_BACKGROUND", image.getPath()).commit();
		wallpaper.frames(1);
		assertEquals(image.getPath(), wallpaper.backgroundPath());

		// A path to a missing file falls back to the bundled back.jpg.
		_settings.edit().putString("PREF_BACKGROUND", image.getPath() + ".gone").commit();
		wallpaper.frames(1);
		assertEquals("back.jpg", wallpaper.backgroundPath());

		// Both edits land before the next frame, so the removal, not the valid path put just
		// before it, decides what loads.
		_settings.edit().putString("PREF_BACKGROUND", image.getPath()).commit();
		_settings.edit().remove("PREF_BACKGROUND").commit();
		wallpaper.frames(1);
		assertEquals("back.jpg", wallpaper.backgroundPath());
	}

	@Test
	public void aSpringStaysWithinItsDisplacement()
	{
		// The asserts show the length held within 10 of 100, however hard the spring is pushed.
		Spring spring = new Spring(0.09f, 100f, 0.01f, 10f);
		spring.addVelocity(1000f);
		spring.update();
		// A push of 1000 stops at 100 + 10.
		assertEquals(110f, spring.getActualLength(), 0.001f);
		spring.addVelocity(-5000f);
		spring.update();
		// An opposite push of 5000 stops at 100 - 10.
		assertEquals(90f, spring.getActualLength(), 0.001f);
	}
}
