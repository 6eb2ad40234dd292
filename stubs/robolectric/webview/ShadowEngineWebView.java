/*
 * Stand-in for the WebView engine (Chromium, not here), as a Robolectric shadow: Robolectric's
 * WebView has no engine behind it, so its requestFocus answered false; the engine's view
 * delegate hands focus requests to the view itself, and so does this shadow. Robolectric's
 * loadUrl also skipped WebView's own check that it is called on the view's thread; it runs here.
 */
package webview;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Rect;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(WebView.class)
public class ShadowEngineWebView extends ShadowWebView
{
	@RealObject
	private WebView realWebView;

	@Implementation
	protected boolean requestFocus(int direction, Rect previouslyFocusedRect)
	{
		return reflector(ViewGroupReflector.class, realWebView).requestFocus(direction, previouslyFocusedRect);
	}

	@Implementation
	protected void loadUrl(String url)
	{
		reflector(WebViewReflector.class, realWebView).checkThread();
		super.loadUrl(url);
	}

	@ForType(WebView.class)
	interface WebViewReflector
	{
		void checkThread();
	}

	@ForType(ViewGroup.class)
	interface ViewGroupReflector
	{
		@Direct
		boolean requestFocus(int direction, Rect previouslyFocusedRect);
	}
}
