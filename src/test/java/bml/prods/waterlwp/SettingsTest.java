package bml.prods.waterlwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import com.badlogic.gdx.Gdx;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import bml.prods.iabutils.IabHelper;
import bml.prods.iabutils.Purchase;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = {Wallpaper.ShadowAndroidGraphics.class, Wallpaper.ShadowEngine.class})
public class SettingsTest
{
	// The application's default preferences: the settings screen writes PREF_BACKGROUND here and
	// the tests read "type" from them.
	private final SharedPreferences _settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	private ActivityController<LiveWallpaperSettings> _controller;

	private LiveWallpaperSettings open(Intent intent)
	{
		_controller = Robolectric.buildActivity(LiveWallpaperSettings.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return _controller.get();
	}

	@After
	public void close()
	{
		// Destroying unregisters the activity's receiver and tears down IABManager; OWNED is
		// static and outlives the test, so it is emptied for the next one.
		_controller.destroy();
		IabHelper.OWNED.clear();
	}

	@Test
	public void aFreeUserGetsTheFreeSettings()
	{
		// With OWNED empty the inventory holds no purchase, so only the free screen's preferences
		// are loaded.
		LiveWallpaperSettings settings = open(null);
		assertNotNull(settings.findPreference("PREF_UNLOCK"));
		assertNull(settings.findPreference("PREF_COLOR_DEEP"));
		assertNull(settings.findPreference("PREF_BACKGROUND_CHOOSE"));
	}

	@Test
	public void anOwnedPurchaseUpgradesToFullUntilRevertedToFree()
	{
		// An owned full_version shows up in the inventory, and the test then expects "type" to
		// read FULL and the free screen to finish and start its replacement.
		IabHelper.OWNED.put("full_version", new Purchase("full_version"));
		LiveWallpaperSettings free = open(null);
		assertEquals("FULL", _settings.getString("type", null));
		assertTrue(free.isFinishing());

		// Kept because open replaces _controller and close destroys only the newer one.
		ActivityController<LiveWallpaperSettings> first = _controller;
		LiveWallpaperSettings full = open(shadowOf(free).getNextStartedActivity());
		assertNotNull(full.findPreference("PREF_COLOR_DEEP"));
		assertNull(full.findPreference("PREF_UNLOCK"));

		IABManager.getInstance().revertToFree();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("FREE", _settings.getString("type", null));
		assertTrue(IabHelper.OWNED.isEmpty());
		assertTrue(full.isFinishing());
		first.destroy();
	}

	@Test
	public void anUnlockTapEndsUnpaid()
	{
		// The settings screen starts a purchase only from its broadcast receiver, so the wallpaper
		// service is created alongside it.
		new Wallpaper();
		LiveWallpaperSettings settings = open(null);
		// Clears earlier logs so the match below can only come from this tap.
		ShadowLog.clear();
		((CheckBoxPreference) settings.findPreference("PREF_UNLOCK")).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("main").stream().anyMatch(log -> log.msg.startsWith("Purchase failed")));
		assertFalse(IABManager.getInstance().hasFullVersion());
		// The default "FREE" lets this pass whether "type" was left unset or written as FREE.
		assertEquals("FREE", _settings.getString("type", "FREE"));
	}

	@Test
	public void aPickedImageBecomesTheBackgroundAndACancelledPickChangesNothing()
	{
		// Stored before opening so the full screen, the one with PREF_BACKGROUND_CHOOSE, is
		// loaded.
		_settings.edit().putString("type", "FULL").commit();
		Wallpaper wallpaper = new Wallpaper();
		LiveWallpaperSettings settings = open(null);
		ShadowActivity activity = shadowOf(settings);
		Uri image = Uri.parse("content://images/own");
		// The picker's URI is answered with the back2.jpg asset's bytes, which onActivityResult
		// copies into the app's files.
		shadowOf(settings.getContentResolver()).registerInputStream(image, Gdx.files.internal("back2.jpg").read());

		Intent pick = choose(settings);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		activity.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
		String path = _settings.getString("PREF_BACKGROUND", null);
		assertTrue(path.startsWith(settings.getFilesDir().getPath()));
		// The wallpaper picks up the stored path on its next frame.
		wallpaper.frames(1);
		assertEquals(path, wallpaper.backgroundPath());

		// A cancelled pick with no data leaves the stored path as it was.
		activity.receiveResult(choose(settings), Activity.RESULT_CANCELED, null);
		assertEquals(path, _settings.getString("PREF_BACKGROUND", null));
	}

	private Intent choose(LiveWallpaperSettings settings)
	{
		CheckBoxPreference choose = (CheckBoxPreference) settings.findPreference("PREF_BACKGROUND_CHOOSE");
		// Toggled rather than set to true, so every call changes the stored value and the change
		// is reported again.
		choose.setChecked(!choose.isChecked());
		shadowOf(Looper.getMainLooper()).idle();
		// The picker intent started with REQUEST_IMAGE; receiveResult hands its result back to
		// onActivityResult.
		return shadowOf(settings).getNextStartedActivityForResult().intent;
	}
}
