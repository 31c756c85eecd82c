package com.torlavik.socialapp.net;

/**
 * Callback for a finished network request; ref carries the raw response text, or null when the
 * request failed, and result then the error message.
 */
public abstract class INetCallBack{
	public abstract void onComplete(final Object ref, final String result);
}
