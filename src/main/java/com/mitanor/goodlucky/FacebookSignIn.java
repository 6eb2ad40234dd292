/*
 * Connects the game to Facebook through a Fragment whose static fields are shared with the other
 * game classes. onCreate builds a session callback and a UiLifecycleHelper around the activity
 * given to setContext. When the session opens, the user's profile is fetched and passed to
 * GameSocial, and when it closes a toast is shown. The static share methods try the native share
 * dialog first and otherwise fall back to a web feed dialog that needs an open session. setContext
 * must run before onCreate or any share call, because all of them use mActivity.
 */
package com.mitanor.goodlucky;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.util.List;

public class FacebookSignIn extends Fragment {
	 
     private static final String TAG = "MainFragment";
     /**
      * These are static so that GameSocial and the static share methods can reach the helper and
      * callback built by whichever instance last ran onCreate.
      */
     public static UiLifecycleHelper uiHelper;
     public static Session.StatusCallback callback;
     
     public static  String UserId = "";
     public static  String UserName = "";
     public static  String pwd = "";
     public static  String email = "";
     public static  String appkey = "";
     public static boolean isSend = false;
 	 public static int total = 0;
 	 
 	  /**
 	   * This is set by setContext and used for every toast, dialog and the lifecycle helper.
 	   */
 	  private static Activity mActivity = null;
 	  /**
 	   * It holds the most recent Graph request, and each new request overwrites it.
 	   */
 	  private static Request request;
 	  

     public static void setContext(Activity activity) {
    	 mActivity = activity;
     }
     
     @Override
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         
         callback = new Session.StatusCallback() {
        	    @Override
        	    public void call(Session session, SessionState state,
        	            Exception exception) {
        	        onSessionStateChange(session, state, exception);
        	    }
        	};
        	
         // The helper is built with mActivity rather than getActivity(), so setContext must
         // already have been called, and the saved state is passed on so that the helper can
         // restore a session.
         uiHelper = new UiLifecycleHelper(mActivity, callback);
         uiHelper.onCreate(savedInstanceState);
         appkey = "YOUR_FACEBOOK_APP_ID";
     }

     @Override
     public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	 // Forwarding the result lets the helper finish a login or a tracked share dialog, and any
    	 // resulting state change comes back through callback.
    	 uiHelper.onActivityResult(requestCode, resultCode, data);
    	 Session.getActiveSession();
     }
     
     
     public void onSessionStateChange(Session session, SessionState state,Exception exception) {
     	Log.i(TAG, "facebook onSessionStateChange");
     	// An opened state triggers a profile fetch, while a state that is neither opened nor
     	// closed, such as opening, is only logged.
     	if (state.isOpened()) {
             Log.i(TAG, "Logged in...");
             makeMeRequest(session);
         } else if (state.isClosed()) {
             Log.i(TAG, "Logged out...");
             Toast.makeText(mActivity, "請重新登入", 1000).show();
         }
     }
     
 	  public void makeMeRequest(final Session session) {
 	        request = Request.newMeRequest(session,
 	                new Request.GraphUserCallback() {
 	                    @Override
 	                    public void onCompleted(final GraphUser user, Response response) {
 	                        // Ignore responses for a session that is no longer active
 	                        if (session == Session.getActiveSession()) {
 	                            if (user != null) {
 	                            	// The user is handed to GameSocial on the UI thread, and
 	                            	// GameSocial writes it into the native account data.
 	                            	mActivity.runOnUiThread(new Runnable(){
 	                                    public void run(){
 	                                    	GameSocial.getUserInfo(user);
 	                                    	Toast.makeText(mActivity,"facebook账号读取成功", Toast.LENGTH_SHORT).show();
 	                                    	
 	                                    }
 	                                });
 	                            }
 	                            else {
 	                            	Toast.makeText(mActivity,"無法獲取用戶信息", Toast.LENGTH_SHORT).show();
 	                            }
 	                        }
 	                    }
 	                });
 	        // The request runs in the background, and the callback above fires once the profile
 	        // response arrives.
 	        request.executeAsync();
 	    } 
 	  
 	  
      public void makeMeFriendsRequest(final Session session) {
    		  request = Request.newMyFriendsRequest(session,
 	                new Request.GraphUserListCallback() {
 	                    @Override
 	                    public void onCompleted(final List<GraphUser> friends, Response response) {
 	                    }
 	                });
 	        request.executeAsync();
         
    	  
 	 }
     
      public static void sendRequestDialog(String content, String img, String url) {
    	  if (FacebookDialog.canPresentShareDialog(mActivity,FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
    		  FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(mActivity).setLink(url)
    				  .setDescription(content).setPicture(img).build();
    		  // Tracking the pending call through uiHelper sends the dialog's result back through
    		  // onActivityResult.
    		  uiHelper.trackPendingDialogCall(shareDialog.present());
    	  }
    	  else {
    		  // The web fallback needs an open session, and without one only a toast is shown. On
    		  // this path the url argument is not passed on, because WebShare posts its own fixed
    		  // link.
    		  Session session = Session.getActiveSession();
    			if(session == null || session.isOpened() == false) {
    				Toast.makeText(mActivity,"请先登陆facebokk账号", Toast.LENGTH_SHORT).show();
    				return;
    			}
    		  WebShare(content,img);
    	  }
      }
      
      
      //网页分享
	    public static void WebShare(String content, String img) { 
	    	// The feed parameters take the description and picture from the caller, and the link
	    	// is always the same.
	    	Bundle params = new Bundle();
			params.putString("description", content);
			params.putString("link", "https://developers.facebook.com/android");
			params.putString("picture", img);

			WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(mActivity,Session.getActiveSession(),params))
					.setOnCompleteListener(new WebDialog.OnCompleteListener() {

						@Override
						public void onComplete(Bundle values,FacebookException error) {
							// There are four outcomes: no error with a post_id counts as posted,
							// no error without a post_id or a FacebookOperationCanceledException
							// counts as cancelled, and any other error is reported as a failure.
							if (error == null) {
								// When the story is posted, echo the success
								// and the post Id.
								final String postId = values.getString("post_id");
								if (postId != null) {
									Toast.makeText(mActivity,"Posted story, id: "+ postId,Toast.LENGTH_SHORT).show();
								} else {
									// User clicked the Cancel button
									Toast.makeText(mActivity.getApplicationContext(), "Publish cancelled", Toast.LENGTH_SHORT).show();
								}
							} else if (error instanceof FacebookOperationCanceledException) {
								// User clicked the "x" button
								Toast.makeText(mActivity.getApplicationContext(), "Publish cancelled",Toast.LENGTH_SHORT).show();
							} else {
								// Generic, ex: network error
								Toast.makeText(mActivity.getApplicationContext(), "Error posting story",	Toast.LENGTH_SHORT).show();
							}
						}
					})
					.build();
			feedDialog.show();  
			
		}  
	    
     private static boolean isSubsetOf(List<String> subset, List<String> superset) {
         return false;
     }

     private static String deleteIt(String source) {
  		   // Only plain spaces are removed, not tabs or other whitespace, so "a b c" becomes
  		   // "abc".
  		   return source.replaceAll(" ", "");
   	}

     private static Request.Callback requestCallback = new Request.Callback() {
 		
 		@Override
 		public void onCompleted(Response response) {
 			// This only logs whether the response carried an error.
 			if(response.getError() == null) {
 				Log.v("dream", "share to success~~~~~~~~~~~~");
 	    		
 			}else {
 				Log.v("dream", "share to fail~~~~~~~~~~~~");
 				
 			}
 		}
 	};
     
	public static void shareToFacebook(String text, boolean requestPublishPermission) {
		    Session session = Session.getActiveSession();
			if(session.isOpened()) {
				
			}
	}
 
}
