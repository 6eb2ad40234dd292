package com.mitanor;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Hands a purchase's result back to the page that asked for it. The page is kept in a static
 * field because the answer comes through another instance than the one that took the order.
 */
public class InAppPay
{
	private static WebView mPayView = null;

	public void payItem(WebView view, String id, float price, int usedId)
	{
		mPayView = view;
	}

	/** Runs payResult(itemId, code, info) in the page, on its UI thread. */
	public void notifyPayResult(String itemId, int code, String info)
	{
		final WebView view = mPayView;
		if (view == null)
			return;
		final String script = "javascript:payResult(" + quote(itemId) + "," + code + "," + quote(info) + ")";
		view.post(new Runnable()
		{
			public void run()
			{
				view.loadUrl(script);
			}
		});
	}

	private static String quote(String value)
	{
		return value == null ? "null" : JSONObject.quote(value);
	}
}
