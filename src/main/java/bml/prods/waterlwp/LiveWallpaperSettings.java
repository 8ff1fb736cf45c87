/*
 * The wallpaper's settings screen. It shows the free or the full settings as IABManager says, and
 * while it lives it answers the two broadcasts that LiveWallpaperAndroid sends: an unlock starts
 * the purchase, and a background choice lets the user pick an image, which is copied into the
 * app's files and stored by path under PREF_BACKGROUND for the wallpaper to load.
 */
package bml.prods.waterlwp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LiveWallpaperSettings extends PreferenceActivity
{
	private static final int REQUEST_IMAGE = IABManager.REQUEST_CODE + 1;
	
	private BroadcastReceiver _receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("bml.prods.startpurchase")) {
				IABManager.getInstance().makePurchase();
			} else {
				Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
				pick.setType("image/*");
				startActivityForResult(pick, REQUEST_IMAGE);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		IABManager.getInstance().init(this);
		addPreferencesFromResource(IABManager.getInstance().hasFullVersion() ? R.xml.prefs_full : R.xml.prefs);
		
		IntentFilter filter = new IntentFilter("bml.prods.startpurchase");
		filter.addAction("bml.prods.changeBackground");
		if(Build.VERSION.SDK_INT >= 33) registerReceiver(_receiver, filter, RECEIVER_NOT_EXPORTED);
		else registerReceiver(_receiver, filter);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode != REQUEST_IMAGE) {
			IABManager.getInstance().onActivityResult(requestCode, resultCode, data);
		} else if(resultCode == RESULT_OK && data != null && data.getData() != null) {
			// A new name each time, so the stored path changes and the wallpaper hears of it.
			File file = new File(getFilesDir(), "background" + System.currentTimeMillis());
			try(InputStream in = getContentResolver().openInputStream(data.getData()); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				for(int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
			} catch (IOException e) {
				Log.d("main", "Background image not copied: " + e);
				return;
			}
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// The image picked before is no longer shown.
			String previous = prefs.getString("PREF_BACKGROUND", "");
			if(previous.startsWith(getFilesDir().getPath())) new File(previous).delete();
			prefs.edit().putString("PREF_BACKGROUND", file.getAbsolutePath()).commit();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		unregisterReceiver(_receiver);
		IABManager.getInstance().destroy();
		super.onDestroy();
	}
}
