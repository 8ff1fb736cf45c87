/*
 * Billing stand-in: the outcome of a call to the stand-in IabHelper.
 */
package bml.prods.iabutils;

public class IabResult
{
	private final int _response;
	private final String _message;

	public IabResult(int response, String message)
	{
		_response = response;
		_message = message;
	}

	public String getMessage()
	{
		return _message;
	}

	public boolean isSuccess()
	{
		return _response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	@Override
	public String toString()
	{
		return "IabResult: " + _message + " (response: " + _response + ")";
	}
}
