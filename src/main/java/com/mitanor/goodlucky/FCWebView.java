/*
 * Static registry that maps identifier strings to DreamWebView instances, through which native
 * code creates, shows, hides, navigates and removes web views. Static entry points post their work
 * to the UI thread with runOnUiThread and create a view on first use through newWebview.
 * DreamWebView calls back here for link filtering, removal after errors and the back key, and the
 * native methods ask native code about links or report finished loads and closes. init must run
 * first, because every posting method and newWebview use mContext.
 */
package com.mitanor.goodlucky;

import android.app.Activity;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Iterator;

public class FCWebView
{
	private static Activity mContext = null;
	
	protected WebViewClient client;
	
	
	/**
	 * One entry per identifier, read and changed mostly from UI-thread runnables.
	 */
	protected static HashMap<String,DreamWebView> instanceMap = new HashMap<String,DreamWebView>(); 
	
	public static void init(Activity context)
    {
        mContext = context;
    }
	
	/**
	 * Returns the registered view or creates and registers one, so it must run on the UI thread.
	 * Calling it twice with the same idi gives the same instance.
	 */
	public static DreamWebView newWebview(String idi)
	{
		DreamWebView newview = instanceMap.get(idi);
		if(newview == null)
		{
			newview = new DreamWebView(mContext,idi);
			Log.i("webview","DreamWebView newview: " + idi);
			instanceMap.put(idi,newview);
		}
		return newview;
	}
		
		/**
		 * Returns true at once, before the posted removal runs; an unknown idi makes the runnable
		 * do nothing.
		 */
		public static boolean removeWebview(final String idi)
		{
			mContext.runOnUiThread(new Runnable()
			{
				public void run()
				{
					DreamWebView view = instanceMap.get(idi);
					if(view != null)
					{
						view.close();
						Log.w("webview","close view: " + idi);
						instanceMap.remove(idi);

					}
				}
				
			});
			
			return true;
		}
		
		public static DreamWebView getWebview(String idi)
		{
			return instanceMap.get(idi);
		}
		
		
		/**
		 * 取值为float正浮点型0~1.0
		 * 设置Edge
		 * @param leftAndRight
		 * @param topAndBottom
		 */
		public static void showWithEdge(final String url, final float leftAndRight, final float topAndBottom,final String identification)
		{
			System.out.println("url = "+url+" leftAndRight = "+leftAndRight+" topAndBottom = "+topAndBottom+" identification = "+identification);
			mContext.runOnUiThread(new Runnable()
			{
				public void run()
				{
					Log.i("dream","newWebview showWithEdge: " + identification);
					DreamWebView view = newWebview(identification);
					// The margin applies on both sides: leftAndRight 0.1 gives width 1 - 0.2 = 0.8
					// of the screen.
					view.setRect(leftAndRight, topAndBottom, 1 - leftAndRight * 2, 1 - topAndBottom * 2);
					
					view.webcallUrl(url);
					
					
				}
			});
		}
		
		public static void show(final String url,final int width,final int height,final String identification)
		{
			mContext.runOnUiThread(new Runnable()
			{
				public void run()
				{
					Log.i("dream","newWebview show: " + identification);
					// The view keeps its current size; a newly created one fills the layout.
					DreamWebView view = newWebview(identification);
					view.webcallUrl(url);
				}	
			});
		}
		
		
		public static void setHide(final String identification,final boolean hidden)
		{
			mContext.runOnUiThread(new Runnable()
			{
				public void run()
				{
					Log.i("dream","newWebview setHide: " + identification);
					// An unknown identifier first gets a new view, which is then shown or hidden.
					DreamWebView view = newWebview(identification);
					view.setWebViewVisible(!hidden);
				}	
			});
		}
		/**
		 * Called by DreamWebView when a load fails; removal happens later on the UI thread.
		 */
		public static void removeFromParent(String idi)
		{
			removeWebview(idi);
		}

		protected void initClient()
		{
			// Loads every link without "tel:" in the same view, and returns true for all links, so
			// the default handling never runs.
			client = new WebViewClient()
			{
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					if (url.indexOf("tel:") < 0)
					{
						view.loadUrl(url);
					}
					return	true;
				}
			};
		}
		
		protected WebView webView;
		protected  LinearLayout root;
		protected String identification;
		
		
		public static void setEdgeInserts(int leftAndrights, int topAndbottom,int p3, int p4,String identification)
		{
			
		}
		public void setEdgeInserts(int leftAndrights, int topAndbottom,int p3, int p4)
		{
			
		}
		
		public static void loadUrl(final String url,final String identification)
		{
			mContext.runOnUiThread(new Runnable()
			{
				public void run()
				{
					Log.i("dream","newWebview loadUrl: " + identification);
					DreamWebView view = newWebview(identification);
					view.webcallUrl(url);
				}
			});
		}
		
		public void loadUrl(String url)
		{
		}
		/**
		 * Unlike the static methods, this and the instance methods below run on the caller's
		 * thread and do nothing for an unknown identifier.
		 */
		public void loadLocalUrl(String url,String identification)
		{
			DreamWebView view = getWebview(identification);
			if(view != null)
			{
				view.loadLocalUrl(url);
			}
		}
		
		public void loadHtmlString(String baseUrl, String data,String identification)
		{
			DreamWebView view = getWebview(identification);
			if(view != null)
			{
				view.loadHtmlString(baseUrl, data);
			}
		}
		
		public void reload(String identification)
		{
			DreamWebView view = getWebview(identification);
			if(view != null)
			{
				view.reload();
			}	}
		
		public void stopLoading(String identification)
		{
			DreamWebView view = getWebview(identification);
			if(view != null)
			{
				view.stopLoading();
			}	}
		
		public void goBack(String identification)
		{
			DreamWebView view = getWebview(identification);
			if(view != null)
			{
				view.goBack();
			}	}
		
		public void goForward(String identification)
		{
			DreamWebView view = getWebview(identification);
			if(view != null)
			{
				view.goForward();
			}	}
		
		/**
		 * Returns false when no view is registered under the identifier.
		 */
		public Boolean canGoBack(String identification)
		{
			DreamWebView view = getWebview(identification);
			if(view != null)
			{
				return view.canGoBack();
			}	
			
			return false;
		}
		
		public Boolean canGoForward(String identification)
		{
			DreamWebView view = getWebview(identification);
			if(view != null)
			{
				return view.canGoForward();
			}	
			
			return false;
		}
		
		public static void sendJavascript(final String script,final String identification)
		{
			mContext.runOnUiThread(new Runnable()
			{
				public void run()
				{
					DreamWebView view = getWebview(identification);
					if(view != null)
					{
				
				
						view.sendJavascript(script);
					}
				}
			});
		}

		
		public void setScalesPageToFit(Boolean val)
		{
		}
		
		public static void notifyKeyboardState(boolean bShow)
		{
			
			// When the keyboard hides, each registered WebView asks for focus again.
			if(!bShow)
			{
				Iterator<String> iter = instanceMap.keySet().iterator();
				while(iter.hasNext())
				{
					DreamWebView v  = instanceMap.get(iter.next());
					if(v != null)
					{
						v.getWebview().requestFocus();
					}
				}
			}
		}

		// Blocks loading a URL that overlaps one already held by an open view
		public static boolean shouldStartLoadWithUrl(String idi, String url)
		{
			Iterator<String> iter = instanceMap.keySet().iterator();
			while(iter.hasNext())
			{
				DreamWebView v  = instanceMap.get(iter.next());
				if(v != null)
				{
					if( v.getUrl().contains(url)  || url.contains(v.getUrl()))
					{
						return false;
					}
				}
			}
			
			// Native code decides only when no registered view matched.
			return nativeShouldStartLoadWithUrl(idi,url);
		}

		/**
		 * Closes each view, tells native code about each identifier, then clears the map, all in
		 * one UI-thread runnable.
		 */
		public static void closeAllView()
		{
			mContext.runOnUiThread(new Runnable()
			{
				public void run()
				{
					Iterator<String> iter = instanceMap.keySet().iterator();
					while(iter.hasNext())
					{
						String idi = iter.next();
						instanceMap.get(idi).close();
						nativeCloseWebview(idi);
					}	

					instanceMap.clear();
				}
			});
		}
		
		/**
		 * Implemented in native code; its result lets DreamWebView allow or block a link.
		 */
		private static native boolean nativeShouldStartLoadWithUrl(String idi, String url);
		
		public static native void  nativeDidFailLoad(String idi);
		public static native void  nativeDidFinishLoad(String idi);
		public static native void  nativeCloseWebview(String idi);
}
