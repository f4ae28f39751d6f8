/*
 * Bridges HttpCallback's three hooks to an OnRequestManagerResponseListener, forwarding success,
 * error message and invalid token as they are, and skipping each call when the listener is null.
 */
package com.galtarel.shamir.services.network;

import com.galtarel.shamir.services.network.interfaces.OnRequestManagerResponseListener;

class SimpleHttpCallback<T> extends HttpCallback<T>
{
	private final OnRequestManagerResponseListener<T> mResponseListener;

	SimpleHttpCallback(OnRequestManagerResponseListener<T> responseListener)
	{
		mResponseListener = responseListener;
	}

	@Override
	void internalOnResponse(T response)
	{
		if(mResponseListener != null)
		{
			mResponseListener.onRequestSucceed(response);
		}
	}

	@Override
	void internalOnError(String errorMsg)
	{
		if(mResponseListener != null)
		{
			mResponseListener.onRequestFailed(errorMsg);
		}
	}

	@Override
	void onInvalidToken()
	{
		if(mResponseListener != null)
		{
			mResponseListener.onInvalidToken();
		}
	}
}
