/*
 * Billing stand-in: the purchases owned when the stand-in IabHelper was asked.
 */
package bml.prods.iabutils;

import java.util.HashMap;
import java.util.Map;

public class Inventory
{
	private final Map<String, Purchase> _purchases;

	Inventory(Map<String, Purchase> purchases)
	{
		_purchases = new HashMap<String, Purchase>(purchases);
	}

	public Purchase getPurchase(String sku)
	{
		return _purchases.get(sku);
	}
}
