/*
 * Billing stand-in: one owned product, known by its SKU.
 */
package bml.prods.iabutils;

public class Purchase
{
	private final String _sku;

	public Purchase(String sku)
	{
		_sku = sku;
	}

	public String getSku()
	{
		return _sku;
	}

	@Override
	public String toString()
	{
		return "Purchase: " + _sku;
	}
}
