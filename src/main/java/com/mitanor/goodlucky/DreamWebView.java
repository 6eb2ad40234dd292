/*
 * Wraps one Android WebView per identifier and puts each into a full-screen RelativeLayout that
 * all instances share. The first constructor call creates that layout, adds it over the activity's
 * content and starts a 500 ms redraw timer. Links the page opens are filtered in
 * shouldOverrideUrlLoading: "fcweb:" links carrying a recharge JSON command go to GamePaymen, and
 * other new URLs must pass FCWebView.shouldStartLoadWithUrl. Page finish, load errors, the back
 * key and touches on a hidden view are reported to FCWebView and its native callbacks under mIdi.
 * webcallUrl loads an asset page or a remote URL and opens a progress dialog, which
 * onProgressChanged updates and onPageFinished dismisses.
 */
package com.mitanor.goodlucky;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.mitanor.GoodLuckyGameCenterEn.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class DreamWebView
{
	private WebView webview = null;
	/**
	 * Shared by every instance and created only by the first constructor call; nothing here sets
	 * it back to null, so later instances add their WebView to the same layout.
	 */
	private static RelativeLayout mLayout = null;
	/**
	 * Screen metrics captured together with the shared layout; setRect scales its fractions by
	 * these pixel sizes.
	 */
	private static DisplayMetrics mDm = null;
	private Activity context;
	private String mIdi;
	/**
	 * Last URL requested through webcallUrl, loadLocalUrl or loadHtmlString, and empty until then.
	 * shouldOverrideUrlLoading does no filtering when the decoded link equals it, and
	 * FCWebView.shouldStartLoadWithUrl matches new links against it.
	 */
	private String mUrl;
    /**
     * Each webcallUrl call replaces it after dismissing the previous dialog; onPageFinished and
     * close dismiss it.
     */
    private ProgressDialog loadingDialog;
	private boolean	mVisible = false;
	
	// Periodically redraws the shared layout while it is visible
	private static Handler mHandler = new Handler()
	{
		// Built with the no-argument Handler constructor, so it runs on the looper of the thread
		// that initialised the class. It handles only message code 1000, which RedrawTask sends,
		// and it redraws only while the shared layout is visible.
		public void handleMessage(Message msg)  
		{  
		    switch (msg.what)  
		    {  
		        case 1000:
				{
					if (mLayout != null)
					{
						if (mLayout.getVisibility() == View.VISIBLE)
						{
							mLayout.invalidate();
							mLayout.refreshDrawableState();
						}
					}
					break;
				}
		    }  
		    super.handleMessage(msg);  
		}
	};
	
	/**
	 * One timer for all instances; only the first constructor schedules a task on it, so there is
	 * a single redraw tick for all views.
	 */
	private static Timer timer = new Timer();
	
	/**
	 * Runs on the Timer's own thread and touches no view; it only posts code 1000 so that mHandler
	 * does the redraw on its looper thread.
	 */
	private class RedrawTask extends TimerTask
	{
		public RedrawTask()
		{
		}
		
		@Override
		public void run()
		{
			Message message = new Message();
			message.what = 1000;
			mHandler.sendMessage(message);
		}
		
	}
	
	// Swallows a touch-up that follows the previous one within the double-tap timeout
	private class WebViewImp extends WebView
	{
			/**
			 * Time of the previous ACTION_UP in milliseconds; it starts at 0, so the first tap
			 * always goes through.
			 */
			private long preTouchTime = 0;
		
			public WebViewImp(Context context)
			{
				super(context);
			}

			@Override
			public boolean dispatchTouchEvent(MotionEvent ev)
			{
				if(ev.getAction() == MotionEvent.ACTION_UP)
				{
					long currentTouchTime = System.currentTimeMillis();
					// If the timeout were 300 ms, ups at 1000 and 1200 ms would see the second one
					// consumed without dispatch. preTouchTime is still updated, so a third up at
					// 1400 ms is swallowed too.
					if(currentTouchTime - preTouchTime <= ViewConfiguration.getDoubleTapTimeout()) {
						preTouchTime = currentTouchTime;
						return true;
					}
					preTouchTime = currentTouchTime;
				}
				return super.dispatchTouchEvent(ev);
			}
	}
	
	
	/**
	 * Creates views and calls addContentView, so it must run on the UI thread; FCWebView's show,
	 * loadUrl and setHide reach it from inside runOnUiThread.
	 */
	public DreamWebView(Activity mcontext,String idi)
	{
		context = mcontext;
		mIdi = idi;
		mUrl = "";
		
		// Only the first instance builds the shared layout, registers its back-key handler and
		// starts the redraw timer.
		if (mLayout == null)
		{
			mDm = new DisplayMetrics();
		    mcontext.getWindowManager().getDefaultDisplay().getMetrics(mDm);
		
			mLayout = new RelativeLayout(mcontext);
			ViewGroup.LayoutParams flayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT); 
			mLayout.setLayoutParams(flayoutParams);
			
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT); 
			// addContentView lays the layout over the activity's existing content instead of
			// replacing it.
			context.addContentView(mLayout,layoutParams);
			
			mLayout.setOnKeyListener(new RelativeLayout.OnKeyListener()
			{
				public boolean onKey(View v, int keyCode, KeyEvent event)  
				{  
				    boolean ret =false;  
				    switch(keyCode)
				    {  
				        case KeyEvent.KEYCODE_BACK:  
				        {
							// Back on the shared layout closes every registered view through
							// FCWebView.closeAllView and consumes the key.
							FCWebView.closeAllView();
				            ret = true;  
				            break; 
						}
				    }  
				    return ret;  
				}
			});
			
			// First run after 1 ms, then every 500 ms; nothing in this class cancels it.
			timer.scheduleAtFixedRate(new RedrawTask(), 1, 500);
		}
		
		webview = new WebViewImp(mcontext);
		ViewGroup.LayoutParams flayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT); 
		webview.setLayoutParams(flayoutParams);
		
		WebSettings websettings = webview.getSettings();

		websettings.setJavaScriptEnabled(true);
		websettings.setSupportZoom(false);
		websettings.setUseWideViewPort(true);
	    websettings.setDomStorageEnabled(true);
		websettings.setDatabaseEnabled(true);
		String dir =context.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath(); 
		websettings.setDatabasePath(dir); 

		websettings.setAppCacheEnabled(true);
		 // 1024 * 1024 * 8 = 8,388,608 bytes of app cache.
		 websettings.setAppCacheMaxSize(1024 * 1024 * 8);
		 websettings.setCacheMode(WebSettings.LOAD_DEFAULT); 

				String appCacheDir = context.getApplicationContext().
									    getDir("cache", 
												Context.MODE_PRIVATE).getPath(); 
				websettings.setAppCachePath(appCacheDir);
		 websettings.setAllowFileAccess(true); 
		websettings.setLoadWithOverviewMode(true);
		
		
		webview.setScrollContainer(true);
		webview.requestFocus(View.FOCUS_DOWN);
        webview.setVerticalScrollBarEnabled(false); 
        webview.setHorizontalScrollBarEnabled(false);
        // The listener is attached only if the view already carries an animation; when that
        // animation ends, the shared layout is redrawn.
        if(webview.getAnimation() != null)
        {
        	webview.getAnimation().setAnimationListener(new Animation.AnimationListener()
        	{

				public void onAnimationEnd(Animation animation)
				{
					mLayout.invalidate();
				}

				public void onAnimationRepeat(Animation animation)
				{
				}

				public void onAnimationStart(Animation animation)
				{
				}
        	});

    	}
		
		webview.setOnTouchListener(new WebView.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
	            { 
	                case MotionEvent.ACTION_DOWN: 
	                { 
	                	// A touch-down while this view is GONE asks native code to close this
	                	// identifier and consumes the event.
	                	if(webview.getVisibility() == View.GONE)
	                	{
	                		FCWebView.nativeCloseWebview(mIdi);
	                		return true;
	                	}
	                	
	                    // Focus is requested so the page can take keyboard input; returning false
	                    // leaves normal WebView touch handling in place.
	                    if (!v.hasFocus())
	                    { 
	                        v.requestFocus();
	                    } 
	                    break;
	                } 
					case MotionEvent.ACTION_UP: 
	                {                 
						if (!v.hasFocus())
						{ 
							v.requestFocus();
						} 
						break; 
	                } 
	            } 
	           return false;
			}
		});
		
		webview.setOnKeyListener(new WebView.OnKeyListener()
		{
		
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				 switch(keyCode)
				 {  
		        	case KeyEvent.KEYCODE_BACK:  
		        	{
						// Native code is told to close this identifier, but the listener returns
						// false, so the key event is not consumed here.
						FCWebView.nativeCloseWebview(mIdi);
						break;
					}
				 }
				 
				return false;
			}
			
		});
		
		
		webview.setWebViewClient(new WebViewClient()
		{
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Links are percent-decoded before any comparison; if decoding throws, the raw
				// link is used.
				String decodedUrl = url;
				try
				{
					decodedUrl = URLDecoder.decode(url);
				}
				catch (IllegalArgumentException e)
				{
					// not percent-encoded text: the link is taken as it is
				}
				// A load of the URL this view itself requested skips all filtering and goes to the
				// default handling.
				if (!decodedUrl.equals(mUrl))
				{
					Log.i("dream","FCWebView.nativeShouldStartLoadWithUrl " + decodedUrl);
					// "fcweb:" links carry a JSON command after the first '{'
					if (decodedUrl.indexOf("fcweb:") == 0)
					{
						// Everything from the first '{' to the end is parsed as JSON; for example,
						// fcweb:pay{"id":"x"} yields {"id":"x"}.
						int jsonStart = decodedUrl.indexOf("{");
						if(jsonStart >= 0 && jsonStart < decodedUrl.length())
						{
							String link = decodedUrl.substring(jsonStart, decodedUrl.length());
							JSONObject jsonObj;
							try
							{
								jsonObj = new JSONObject(link);
								
								String id = jsonObj.getString("id");
								
								// The id is matched ignoring case. itemName, userId and str are
								// read from data and passed with price 0 to GamePaymen.payItem,
								// and returning true keeps the WebView from navigating. A missing
								// key throws JSONException, which is printed, and the link then
								// falls through to the general check below.
								if(id != null && id.equalsIgnoreCase("android_rechargeNew"))
								{
									JSONObject dataJsonObj = jsonObj.getJSONObject("data");
									
									if (dataJsonObj != null)
									{
										String itemName = dataJsonObj.getString("itemName");
										int userId = dataJsonObj.getInt("userId");
										float price = 0;
										String extra = dataJsonObj.getString("str");
										
										GamePaymen gp = new GamePaymen();
										gp.payItem(view, itemName, price, userId, extra);
									}
									
									return true;
								}
							
								
							} catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
					}
					// All other links are blocked (true) when FCWebView.shouldStartLoadWithUrl
					// refuses them. This includes fcweb links with another id or with unparsable
					// JSON.
					if (!FCWebView.shouldStartLoadWithUrl(mIdi,decodedUrl))
					{
						return true;
					}
				}
				// The undecoded link is passed on, not decodedUrl.
				return super.shouldOverrideUrlLoading(view, url);
			}
			public void onPageFinished(WebView view, String url)
			{
				if (loadingDialog != null)
					loadingDialog.dismiss();
				// The dialog is dismissed before native code is told that loading finished.
				FCWebView.nativeDidFinishLoad(mIdi);
			}
			
			public void onReceivedError(WebView view, int errorCode,String description,String failingUrl)
			{
				// Any load error removes this whole view: FCWebView closes it on the UI thread and
				// drops it from its map.
				FCWebView.removeFromParent(mIdi);
			}
		});
		
		webview.setWebChromeClient(new WebChromeClient()
		{
			public void onProgressChanged(WebView view, int newProgress)
			{
				if (loadingDialog != null)
					loadingDialog.setMessage(context.getResources().getString(R.string.crazyLoading)+newProgress+"%"+"...");
				super.onProgressChanged(view, newProgress);
			}
		});
		
		// A new view starts GONE until webcallUrl shows it. The shared layout is made visible
		// again because close hides it once its last child is gone.
		setWebViewVisible(false);

		mLayout.addView(webview);
		mLayout.setVisibility(View.VISIBLE);
		Log.i("dream","new webview: "+ mIdi);
	}
	
	/**
	 * Returns true if the path exists or a single-level mkdir created it; missing parent folders
	 * are not created.
	 */
	private static boolean isExist(String path)
	{
		boolean result = false;
		File file = new File(path);
		if (!file.exists())
		{
			file.mkdir();
			result = file.exists();
		}
		else
		{
			result = true;
		}
		return result;
	}
	
	public WebView getWebview()
	{
		return webview;
	}
	public RelativeLayout getlayout()
	{
		return mLayout;
	}
	public String getUrl()
	{
		return mUrl;
	}
	
	public void setWebViewVisible(boolean visibility)
	{
		mVisible = visibility;
		// GONE rather than INVISIBLE, so a hidden view takes no space in the layout.
		webview.setVisibility( mVisible ? View.VISIBLE:View.GONE);
	}
	
	public void setviewPosition(int x,int y,int width,int height)
	{
	}
	
	
	/**
	 * Width and height are fractions of the screen; for example, width 0.8 on a 1080 px wide
	 * screen gives (int) 864.0 = 864 px.
	 */
	public void setRect(float x, float y, float width, float height)
	{
		
		ViewGroup.LayoutParams flayoutParams = webview.getLayoutParams(); 
		flayoutParams.width = (int) (mDm.widthPixels * width);
		flayoutParams.height = (int) (mDm.heightPixels * height);
		webview.setLayoutParams(flayoutParams);
	}

    /**
     * Copies the stream one byte at a time until read returns -1, then decodes the bytes with the
     * platform default charset. On IOException it logs and returns "".
     */
    private String readStream(InputStream inputStream)
    {
    	try
    	{
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			int i = inputStream.read();
			while(i != -1)
			{
				bo.write(i);
				i = inputStream.read();
			}
			inputStream.close();
			return bo.toString();
		} catch (IOException e)
		{
			Log.e("wenview",e.getMessage());
			return "";
		}
    }
	
	
	/**
	 * mUrl is set first so that shouldOverrideUrlLoading lets this URL through unfiltered. urlstr
	 * must be non-empty, since charAt(0) throws StringIndexOutOfBoundsException on "".
	 */
	public void webcallUrl(String urlstr)
	{
		mUrl = urlstr;
		setWebViewVisible(true);
		
		Log.i("dream","webcallUrl = :" + mUrl);
		mVisible = true;
		// A leading '/' means the page is loaded from the assets
		if (mUrl.charAt(0) == '/')
		{
			AssetManager asset = context.getAssets();
			String path = mUrl.substring(1);
			InputStream stream = null;
			try
			{
				stream = asset.open(path);
			} catch (IOException e)
			{
				Log.e("wenview",e.getMessage());
			}
			if (stream != null)
			{
				String htmlContext = readStream(stream);
				try
				{
					webview.loadDataWithBaseURL("file:///android_asset/",htmlContext,"text/html","UTF-8",null);
				}
				 catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			webview.loadUrl(mUrl);
			// Colour 0 is fully transparent, so the page background shows through.
			webview.setBackgroundColor(0);
			webview.getSettings().setLoadsImagesAutomatically(true);
		}
		if (loadingDialog != null)
			loadingDialog.dismiss();
		// Each call opens a new indeterminate dialog that the user can cancel.
		loadingDialog = ProgressDialog.show(context, null, "玩命加载中...", true, true);
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}
	
	public void sendJavascript(String script)
	{
		// The script runs in the current page by loading it as a javascript: URL.
		webview.loadUrl("javascript:" + script);
	}
	
	public void loadLocalUrl(String url)
	{
		mUrl = url;
		webview.loadUrl("file:///android_asset" + url);
	}

	public void loadHtmlString(String baseUrl,String data)
	{
		mUrl = baseUrl;
		// A null MIME type and encoding leave the choice to WebView; mUrl records the base URL,
		// not the content.
		webview.loadDataWithBaseURL(baseUrl, data, null, null,null);

	}

	
	public void reload()
	{
		webview.reload();
	}
	
	public void stopLoading()
	{
		webview.stopLoading();
	}
	
	public void goBack()
	{
		webview.goBack();
	}
	
	public void goForward()
	{
		webview.goForward();
	}
	
	public Boolean canGoBack()
	{
		return webview.canGoBack();
	}

	public Boolean canGoForward()
	{
		return webview.canGoForward();
	}
	
	/**
	 * Dismisses the dialog, clears history and cache, detaches the WebView and destroys it, so
	 * this instance must not be used afterwards. FCWebView's map is left unchanged, and callers
	 * remove the entry themselves.
	 */
	public void close()
	{
		if (loadingDialog != null)
			loadingDialog.dismiss();
		webview.destroyDrawingCache(); 
		webview.clearHistory();
		webview.clearCache(true);
		mLayout.removeView(webview);
		webview.removeAllViews();
		webview.destroy();
        // Once the last WebView has left the shared layout, the layout is hidden so that it stops
        // covering the game.
        if ( mLayout.getChildCount() == 0 )
		{
			mLayout.setVisibility(View.GONE);
		}
	}
}
