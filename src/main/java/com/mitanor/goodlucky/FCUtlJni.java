/*
 * Static helpers that native game code calls to build device identifiers from the telephony device
 * ID and ANDROID_ID, open a URL in another app, and send text messages. The identifier and URL
 * methods use the activity from Cocos2dxHelper.getActivity(), not the one init stores.
 */
package com.mitanor.goodlucky;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxHelper;

public class FCUtlJni
{
	private static Activity mContext = null;
	private static String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	private static boolean mStatus = false;
	private static String mContent = "";
	private static boolean mSendSmsBool = false;
	
    public static void init(Activity context)
    {
        mContext = context;
    }

    /**
     * Joins the two identifiers with "-", for example "123-abc". The "" + prefix turns a null
     * identifier into the text "null".
     */
    public static String getUUID()
    {
    	Activity con = Cocos2dxHelper.getActivity();    	   	
    	TelephonyManager tm = (TelephonyManager)con.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);    	
    	String tmDevice = "" + tm.getDeviceId();    	    	   	
    	String androidId = "" + Settings.Secure.getString(con.getContentResolver(), Settings.Secure.ANDROID_ID);    	
    	String uniqueId = tmDevice+"-"+androidId;
    	System.out.println("uniqueId = "+uniqueId+" tmDevice = "+tmDevice+" androidId = "+androidId);
    	return uniqueId;
    }
    
    /**
     * Same as getUUID but with no separator, so "123" and "abc" give "123abc".
     */
    public static String getDeviceUUID()
    {
    	Activity con = Cocos2dxHelper.getActivity();    	   	
    	TelephonyManager tm = (TelephonyManager)con.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);    	
    	String tmDevice = "" + tm.getDeviceId();    	    	   	
    	String androidId = "" + Settings.Secure.getString(con.getContentResolver(), Settings.Secure.ANDROID_ID);    	
    	String uniqueId = tmDevice+androidId;
    	System.out.println("uniqueId = "+uniqueId+" tmDevice = "+tmDevice+" androidId = "+androidId);
    	return uniqueId;
    }
    
    /**
     * Always returns true; if no app can handle the intent, startActivity throws
     * ActivityNotFoundException.
     */
    public static boolean openUrl(String url)
    {
    	Uri uri = Uri.parse(url);
    	Intent it = new Intent(Intent.ACTION_VIEW, uri);
    	Activity con = Cocos2dxHelper.getActivity();
    	con.startActivity(it);
    	return true;
    }
    
    /**
     * Returns true when both arguments are non-empty and sending was started. No sent or delivery
     * intents are passed, so true does not confirm delivery.
     */
    public static boolean SendSms(String phoneNumber, String content)
    {
    	mSendSmsBool = false;
    	if(!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(content))
    	{
    		    sendSMS(phoneNumber, content);
    		    
    		    mSendSmsBool = true;
    		    return mSendSmsBool;
    	}
    	else
    	{
    		mSendSmsBool = false;
    		return mSendSmsBool;
    	}
    }
    
    // Messages longer than 70 characters are split into several parts
    private static void sendSMS(String phoneNumber,String message)
    {  
    	SmsManager sms = SmsManager.getDefault();
    	 
    	// divideMessage splits the text into parts that fit one message each, and every part is
    	// sent on its own.
    	if (message.length() > 70){  
    	 
    	ArrayList<String> msgs = sms.divideMessage(message);  
    	 
    	for(String msg : msgs){  
    	sms.sendTextMessage(phoneNumber, null, msg, null, null);                    
    	}     
    	}else{  
    	sms.sendTextMessage(phoneNumber, null, message, null, null);     
    	}    
   }   
}
