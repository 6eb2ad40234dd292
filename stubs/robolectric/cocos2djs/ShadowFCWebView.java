/*
 * Stand-in for the game's native library cocos2djs (C++/JavaScript, not here), as a Robolectric
 * shadow: the web views' reports to the game. The game lets every page load.
 */
package cocos2djs;

import com.mitanor.goodlucky.FCWebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FCWebView.class)
public class ShadowFCWebView
{
	@Implementation
	protected static boolean nativeShouldStartLoadWithUrl(String idi, String url)
	{
		NativeGame.record("nativeShouldStartLoadWithUrl", idi, url);
		return true;
	}

	@Implementation
	protected static void nativeDidFailLoad(String idi)
	{
		NativeGame.record("FCWebView.nativeDidFailLoad", idi);
	}

	@Implementation
	protected static void nativeDidFinishLoad(String idi)
	{
		NativeGame.record("nativeDidFinishLoad", idi);
	}

	@Implementation
	protected static void nativeCloseWebview(String idi)
	{
		NativeGame.record("nativeCloseWebview", idi);
	}
}
