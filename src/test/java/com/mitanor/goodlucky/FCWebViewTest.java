/*
 * Tests FCWebView's registry of web views, each kept under an id string, on a started app. The
 * tests cover sizing by edge fractions, asset pages for paths beginning with "/", refusing links
 * that match an open view, closing, and hand-off from other threads to the UI thread. They also
 * cover the in-page recharge answered through payResult. The after-step clears Dungeons.answerPaid
 * so a paid answer set by one test never reaches the next.
 */
package com.mitanor.goodlucky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.vending.billing.Dungeons;
import com.mitanor.GoodLuckyGameCenterEn.GoodluckyActivity;
import com.mitanor.GoodLuckyGameCenterEn.GoodluckyActivityTest;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import cocos2djs.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class FCWebViewTest
{
	private GoodluckyActivity activity;

	@Before
	public void startApp()
	{
		activity = GoodluckyActivityTest.start().get();
	}

	@After
	public void unpaid()
	{
		Dungeons.answerPaid = false;
	}

	private static ShadowWebView shadowWeb(String idi)
	{
		// Fails with a NullPointerException when no view is registered under the id.
		return shadowOf(FCWebView.getWebview(idi).getWebview());
	}

	@Test
	public void showWithEdgeOpensAViewOfThatShareWithTheLoadingDialog()
	{
		FCWebView.showWithEdge("http://127.0.0.1/news.html", 0.1f, 0.25f, "news");
		WebView view = FCWebView.getWebview("news").getWebview();
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// Edges come off both sides: 0.1 leaves 1 − 2 × 0.1 = 0.8 of the width and 0.25 leaves 0.5
		// of the height, so 1000 pixels wide gives 800.
		assertEquals((int) (dm.widthPixels * 0.8f), params.width);
		assertEquals((int) (dm.heightPixels * 0.5f), params.height);
		assertTrue(view.isShown());
		assertEquals("http://127.0.0.1/news.html", shadowWeb("news").getLastLoadedUrl());

		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// The progress percent is written into the loading dialog's message.
		shadowWeb("news").getWebChromeClient().onProgressChanged(view, 40);
		assertEquals("玩命加载中40%...", shadowOf(loading).getMessage());

		// Finishing the page closes the dialog and tells the game with the view's id.
		shadowWeb("news").getWebViewClient().onPageFinished(view, "http://127.0.0.1/news.html");
		assertFalse(loading.isShowing());
		assertTrue(NativeGame.calls.contains("nativeDidFinishLoad(news)"));

		// A load error removes the view from the registry and from the layout.
		shadowWeb("news").getWebViewClient().onReceivedError(view, -2, "lookup failed", "http://127.0.0.1/news.html");
		assertNull(FCWebView.getWebview("news"));
		assertFalse(view.isAttachedToWindow());
	}

	@Test
	public void slashPagesComeFromTheAssets()
	{
		// A path starting with "/" is read from the assets and loaded as data with the asset base,
		// never as a URL.
		FCWebView.show("/help.html", 0, 0, "help");
		ShadowWebView.LoadDataWithBaseURL page = shadowWeb("help").getLastLoadDataWithBaseURL();
		assertEquals("file:///android_asset/", page.baseUrl);
		assertTrue(page.data.contains("game help"));
		assertNull(shadowWeb("help").getLastLoadedUrl());

		// A missing asset loads nothing at all.
		FCWebView.loadUrl("/absent.html", "absent");
		assertNull(shadowWeb("absent").getLastLoadDataWithBaseURL());
		assertNull(shadowWeb("absent").getLastLoadedUrl());

		// a view the game only showed, then filled through loadLocalUrl, has no loading dialog
		FCWebView.setHide("local", false);
		new FCWebView().loadLocalUrl("/help.html", "local");
		WebView local = FCWebView.getWebview("local").getWebview();
		// Progress and finish must work without a dialog, and finish is still reported.
		shadowWeb("local").getWebChromeClient().onProgressChanged(local, 50);
		shadowWeb("local").getWebViewClient().onPageFinished(local, "file:///android_asset/help.html");
		assertTrue(NativeGame.calls.contains("nativeDidFinishLoad(local)"));
	}

	@Test
	public void linksOverlappingAnOpenViewAreRefusedOthersAskTheGame()
	{
		FCWebView.showWithEdge("http://127.0.0.1/shop/index.html", 0, 0, "shop");
		// A URL on the open view's page, with a query or without its scheme, is refused for
		// another id without asking the game.
		assertFalse(FCWebView.shouldStartLoadWithUrl("other", "http://127.0.0.1/shop/index.html?tab=2"));
		assertFalse(FCWebView.shouldStartLoadWithUrl("other", "127.0.0.1/shop"));
		assertFalse(NativeGame.calls.toString().contains("nativeShouldStartLoadWithUrl"));

		WebView view = FCWebView.getWebview("shop").getWebview();
		// A link clicked inside a view returns false and is passed to the game with the view's id
		// and URL.
		assertFalse(shadowWeb("shop").getWebViewClient().shouldOverrideUrlLoading(view, "http://127.0.0.1/news.html"));
		assertTrue(NativeGame.calls.contains("nativeShouldStartLoadWithUrl(shop, http://127.0.0.1/news.html)"));
	}

	@Test
	public void removeAndCloseAllCloseTheViews()
	{
		FCWebView.showWithEdge("http://127.0.0.1/a.html", 0, 0, "a");
		FCWebView.showWithEdge("http://127.0.0.1/b.html", 0, 0, "b");
		FCWebView.showWithEdge("http://127.0.0.1/c.html", 0, 0, "c");
		WebView a = FCWebView.getWebview("a").getWebview();
		// removeWebview unregisters, detaches and destroys the view, yet the game gets no close
		// call for it, as checked below.
		assertTrue(FCWebView.removeWebview("a"));
		assertNull(FCWebView.getWebview("a"));
		assertFalse(a.isAttachedToWindow());
		assertTrue(shadowOf(a).wasDestroyCalled());

		FCWebView.setHide("b", true);
		WebView b = FCWebView.getWebview("b").getWebview();
		assertFalse(b.isShown());
		// closeAllView also closes hidden views and tells the game each closed id.
		FCWebView.closeAllView();
		assertFalse(b.isAttachedToWindow());
		assertTrue(shadowOf(b).wasDestroyCalled());
		assertTrue(NativeGame.calls.contains("nativeCloseWebview(b)"));
		assertTrue(NativeGame.calls.contains("nativeCloseWebview(c)"));
		assertFalse(NativeGame.calls.contains("nativeCloseWebview(a)"));
		assertNull(FCWebView.getWebview("b"));
	}

	@Test
	public void theGameThreadsCallsRunOnTheUiThread() throws Exception
	{
		FCWebView.showWithEdge("http://127.0.0.1/a.html", 0, 0, "a");
		Throwable[] failure = new Throwable[1];
		// Calls come from a plain thread; any throwable is kept so it fails the test here instead
		// of being lost on that thread.
		Thread game = new Thread(() -> {
			try
			{
				FCWebView.loadUrl("http://127.0.0.1/b.html", "b");
				FCWebView.sendJavascript("refresh()", "a");
			}
			catch (Throwable t)
			{
				failure[0] = t;
			}
		});
		game.start();
		game.join();
		// Idling runs what the calls posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(failure[0]);
		assertEquals("http://127.0.0.1/b.html", shadowWeb("b").getLastLoadedUrl());
		assertEquals("javascript:refresh()", shadowWeb("a").getLastLoadedUrl());
	}

	@Test
	public void instanceCallsReachTheirView()
	{
		FCWebView.showWithEdge("http://127.0.0.1/a.html", 0, 0, "a");
		FCWebView web = new FCWebView();
		// On an existing view loadLocalUrl loads the asset as a file URL, unlike show, which loads
		// its content.
		web.loadLocalUrl("/help.html", "a");
		assertEquals("file:///android_asset/help.html", shadowWeb("a").getLastLoadedUrl());
		web.loadHtmlString("http://127.0.0.1/", "<p>hi</p>", "a");
		assertEquals("<p>hi</p>", shadowWeb("a").getLastLoadDataWithBaseURL().data);
		FCWebView.sendJavascript("refresh()", "a");
		assertEquals("javascript:refresh()", shadowWeb("a").getLastLoadedUrl());
		web.reload("a");
		web.stopLoading("a");
		shadowWeb("a").setCanGoBack(true);
		assertTrue(web.canGoBack("a"));
		web.goBack("a");
		web.goForward("a");
		// reload and goBack must each reach the view exactly once.
		assertEquals(1, shadowWeb("a").getReloadInvocations());
		assertEquals(1, shadowWeb("a").getGoBackInvocations());
		// An unknown id answers false instead of failing.
		assertFalse(web.canGoBack("none"));
		assertFalse(web.canGoForward("none"));
	}

	/** Drives the page's recharge link and answers the payResult the page then gets. */
	private String recharge()
	{
		// The fcweb: link with its JSON order must be taken by the view, start the Dungeons
		// activity and, after idling, leave payResult as the page's last load.
		FCWebView.showWithEdge("http://127.0.0.1/pay.html", 0, 0, "pay");
		WebView view = FCWebView.getWebview("pay").getWebview();
		String link = "fcweb:{\"id\":\"android_rechargeNew\",\"data\":{\"itemName\":\"gold_6000_google\",\"userId\":7,\"str\":\"x\"}}";
		assertTrue(shadowWeb("pay").getWebViewClient().shouldOverrideUrlLoading(view, link));
		assertEquals(Dungeons.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idle();
		return shadowWeb("pay").getLastLoadedUrl();
	}

	@Test
	public void rechargeBuysTheGoldAndAnswersThePage() throws Exception
	{
		// Unpaid, the page gets code 0 and null info for the item id read from the item name.
		assertEquals("javascript:payResult(\"6000\",0,null)", recharge());

		Dungeons.answerPaid = true;
		String paid = recharge();
		String prefix = "javascript:payResult(\"6000\",5,";
		assertTrue(paid, paid.startsWith(prefix) && paid.endsWith(")"));
		// The info argument is a quoted JSON string, so it is first read as a string and then
		// parsed.
		JSONObject info = new JSONObject((String) new JSONTokener(paid.substring(prefix.length(), paid.length() - 1)).nextValue());
		assertEquals("7", info.getString("mUsedId"));
		assertEquals("gold_6000", info.getString("itemId"));
		assertEquals("x", info.getString("developerPayload"));
		// The game must be sent the order id, item id, user id and purchase token.
		String call = "nativeSetVerification(" + info.getString("orderId") + ", gold_6000, 7, " + info.getString("purchaseToken") + ")";
		assertTrue(NativeGame.calls.contains(call));
		assertEquals(32, info.getString("sign").length());
	}
}
