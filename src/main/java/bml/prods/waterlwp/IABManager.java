/*
 * Process-wide singleton that tracks whether the full version is owned. init runs setup once: it
 * reads the cached version type from the default SharedPreferences, creates the billing helper and
 * starts setup asynchronously. A successful setup queries the inventory while the user is FREE. A
 * successful query marks setup finished, then either upgrades if the purchase exists or replays a
 * purchase requested earlier. makePurchase called before that point is only remembered.
 * upgradeToFull saves FULL and restarts the activity when the state changes. Purchase results
 * reach the helper only if the activity forwards them through onActivityResult.
 */
package bml.prods.waterlwp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import bml.prods.iabutils.IabHelper;
import bml.prods.iabutils.IabResult;
import bml.prods.iabutils.Inventory;
import bml.prods.iabutils.Purchase;

public class IABManager implements IabHelper.OnIabSetupFinishedListener, IabHelper.QueryInventoryFinishedListener, IabHelper.OnIabPurchaseFinishedListener
{	
	private static final String VERSION_TYPE = "type";
	private static final String SKU_FULL = "full_version";
	public static final int REQUEST_CODE = 0;
	
	public enum VersionType { FULL, FREE };
	
	private IabHelper _iabHelper;
	private VersionType _versionType;
	private SharedPreferences _sharedPreferences;
	private Purchase _proPurchase;
	private Activity _activity;
	
	/**
	 * Static, but the constructor sets it back to false, so a new instance created after destroy
	 * runs setup again.
	 */
	private static boolean _inited;
	private static IABManager _instance = null;
	private boolean _toMakePurchase;
	private boolean _setupFinished;
	
	public static IABManager getInstance()
	{
		if (_instance == null)
		{			
			_instance = new IABManager();
		}
		return _instance;
	}
	
	private IABManager()
	{
		_inited = false;
		_toMakePurchase = false;
		_setupFinished = false;
	}
	
	public void init(final Activity activity)
	{
		// The activity is replaced on every call, even when setup is skipped, so restarts and
		// purchase flows use the latest activity.
		_activity = activity;
	
		// only make init once in the application life
		if (! _inited)
		{	
			_sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
			// When nothing is saved the version defaults to FREE. valueOf throws
			// IllegalArgumentException if the stored text is not an enum name.
			_versionType = VersionType.valueOf(_sharedPreferences.getString(VERSION_TYPE, VersionType.FREE.toString()));
			
			_iabHelper = new IabHelper(_activity.getBaseContext(), "YOUR_BASE64_LICENSE_KEY");	            	
			_iabHelper.enableDebugLogging(true);
			_iabHelper.startSetup(IABManager.this);
			
			_setupFinished = false;
			
			_inited = true;
		}
	}
	
	public void destroy()
	{
		if (_iabHelper != null)
		{	
			_iabHelper.dispose();
		}		
		_iabHelper = null;
		_instance = null;
	}
	
	public boolean hasFullVersion()
	{
		// Requires init to have run, since _versionType is set only there.
		return _versionType.equals(VersionType.FULL);
	}
	
	
	private void upgradeToFull()
	{
		VersionType previous = _versionType;
		_versionType = VersionType.FULL;
		_sharedPreferences.edit().putString(VERSION_TYPE, _versionType.toString()).commit();
		
		// Restarting only on a real change means confirming an already-owned purchase does not
		// restart the activity again.
		if (!previous.equals(VersionType.FULL))
		{
			restartActivity();
		}
	}

	private void restartActivity()
	{
		// Finishes the activity and starts a new one of the same class.
		// overridePendingTransition(0, 0) and FLAG_ACTIVITY_NO_ANIMATION suppress the transition
		// animations.
		Intent intent = new Intent(_activity, _activity.getClass());
		_activity.overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		_activity.finish();
		_activity.overridePendingTransition(0, 0);
		_activity.startActivity(intent);
	}
	
	public void makePurchase()
	{		
		String payload = "";
		
		// _setupFinished becomes true only after a successful inventory query; until then the
		// request is stored in _toMakePurchase.
		if (_setupFinished)
		{
			_iabHelper.launchPurchaseFlow(_activity, SKU_FULL, REQUEST_CODE, IABManager.this, payload);
		}
		else
		{
			_toMakePurchase = true;
		}
	}
	
	@Override
	public void onIabSetupFinished(IabResult result)
	{
		// On failure nothing else runs, so _setupFinished stays false and purchase requests stay
		// stored.
		if (! result.isSuccess())
		{
			Log.d("main", "In-app Billing setup failed: " + result);
		}
		else 
		{
			Log.d("main", "In-app Billing is set up OK");
			
			// in the case that user is free, check if he paid
			if (_versionType.equals(VersionType.FREE))
			{
				_iabHelper.queryInventoryAsync(IABManager.this);   
			}
		}
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inv)
	{
		Log.d("main", "Query inventory finished.");
		if (result.isFailure()) 
		{
			Log.d("main", "Query inventory error: " + result.getMessage());
			// if error, assume user has free version
			_versionType = VersionType.FREE;
		}
		else
		{
			Log.d("main", "Query inventory was successful.");
			
			// check if is pro purchased
			_proPurchase = inv.getPurchase(SKU_FULL);
			
			// Set before the replayed purchase so the makePurchase call below launches the flow
			// instead of deferring again.
			_setupFinished = true;
			
			if (_proPurchase != null)
			{
				upgradeToFull();
				
			}
			else if (_toMakePurchase)
			{
				makePurchase();
			}
		}
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase info) 
	{
		Log.d("main", "Purchase finished: " + result + ", purchase: " + info);
		
		if (result.isFailure()) 
		{
			Log.d("main", "Purchase failed." + result.getMessage());
		}
		else
		{
			// Any other successful SKU is ignored.
			if (info.getSku().equals(SKU_FULL)) 
			{
				// bought the full 'license', congrats
				Log.d("main", "Purchase is premium upgrade. Congratulating user."); 
				
				upgradeToFull();
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// REQUEST_CODE is the code given to launchPurchaseFlow; the helper uses the forwarded
		// result to call onIabPurchaseFinished.
		_iabHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	// go back to the free version and consume the full version purchase
	public void revertToFree()
	{
		// FREE is saved at once. The restart happens only in the consume callback, so with no
		// recorded purchase the activity is not restarted.
		_versionType = VersionType.FREE;
		_sharedPreferences.edit().putString(VERSION_TYPE, _versionType.toString()).commit();
		if (_proPurchase != null)
		{
			_iabHelper.consumeAsync(_proPurchase, new IabHelper.OnConsumeFinishedListener(){
				@Override
				public void onConsumeFinished(Purchase purchase, IabResult result) 
				{
					// called when consume finished
					Log.d("consumeAsync", "result: " + result.getMessage());
					restartActivity();
				}
			});
		}
	}
}
