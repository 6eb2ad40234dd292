/*
 * Runs a store purchase and reports its outcome back to the game. init fills a catalog that maps
 * product ids to JSON holding a gold amount and a price. payItem reads the gold amount from that
 * catalog, saves it and the user id in static fields, opens the Dungeons screen and calls
 * Dungeons.buy. Later, doPayin or doPayFailure report through notifyPayResult using those saved
 * fields, so the report always reflects the most recent payItem call.
 */
package com.mitanor.goodlucky;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.android.vending.billing.Dungeons;
import com.mitanor.InAppPay;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GamePaymen extends InAppPay {

	public static native String nativeSetVerification(String orderId, String itemId, String usedId, String purchaseToken);

	private static Activity mContext = null;
	private static boolean mLanded = false;
	private static String mUsedId = "";
	private static String mItemId = null;
	
	/**
	 * This is filled by init, and each value is a JSON string such as { "gold": 6000, "price":
	 * 0.99 }.
	 */
	private static HashMap<String, String> mItemList = new HashMap<String, String>(); 
	private static InAppPay mInAppPay = new InAppPay();
	
    /**
     * This must run before payItem, which uses mContext to start the store screen, and calling it
     * again overwrites the same nine entries.
     */
    public static void init(Activity context) {
		mContext = context;
		
		// 填入 Items
        mItemList.put("gold_6000_google", "{ \"gold\": 6000, \"price\": 0.99 }");
        mItemList.put("gold_12000_google", "{ \"gold\": 12000, \"price\": 1.99  }");
        mItemList.put("gold_18000_google", "{ \"gold\": 18000, \"price\": 2.99  }");
        mItemList.put("gold_30000_google", "{ \"gold\": 30000, \"price\": 4.99  }");
        mItemList.put("gold_60000_google", "{ \"gold\": 60000, \"price\": 9.99  }");
        mItemList.put("gold_120000_google", "{ \"gold\": 120000, \"price\": 19.99  }");
        mItemList.put("gold_180000_google", "{ \"gold\": 180000, \"price\": 29.99  }");
        mItemList.put("gold_300000_google", "{ \"gold\": 300000, \"price\": 49.99  }");
        mItemList.put("gold_600000_google", "{ \"gold\": 600000, \"price\": 99.99  }");

	}
    
    // 設置商品項目
    public void payItem(WebView view, String id, float price, int usedId, String mydata) {
		
		super.payItem(view, id, price, usedId);
		
		String Gold = null;
		String Price = null;
		
        // 依照 ItemID 取得對印商品
        String itemInfo = mItemList.get(id);

        // An unknown id or a parse failure leaves Gold null, and the exception is swallowed so
        // that the purchase still goes ahead.
        if ( itemInfo != null )
        {
        	JSONObject jsonObj = null;
        	
        	try {
        		
            	jsonObj = new JSONObject(itemInfo);

            	if (jsonObj != null) {
                    // getString turns the numeric values into text, so 6000 becomes "6000".
                    Gold		= jsonObj.getString("gold");
                    Price		= jsonObj.getString("price");

            	}
                
            } catch (Exception  e) { 
            	
            }
        	
        }
        
        // For id "gold_12000_google" and usedId 42, mUsedId becomes "42" and mItemId becomes
        // "12000", which is the gold amount rather than the product id.
        mUsedId = String.valueOf(usedId);
        mItemId = Gold;

        // Dungeons is opened on the UI thread, while buy is called right away on the current
        // thread without waiting for that screen.
        mContext.runOnUiThread(new Runnable(){
            public void run(){
        		Intent myintent = new Intent();
        		myintent.setClass(mContext, Dungeons.class);
        		mContext.startActivity(myintent);
        		
            }
        });
        
		// The SKU is built from the gold amount, so "gold_6000_google" buys "gold_6000".
		Dungeons.buy("gold_" + Gold, mydata);

    }
    
    
    /**
     * This packs the purchase fields together with the stored user id and a signature from
     * nativeSetVerification, then reports them with status 5 under the gold amount saved by the
     * last payItem.
     */
    public static void doPayin(String itemId, String orderId, String developerPayload, String purchaseToken) {
    	
		JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.put("mUsedId", mUsedId);
			jsonObject.put("itemId", itemId);
			jsonObject.put("orderId", orderId);
			jsonObject.put("developerPayload", developerPayload);
			jsonObject.put("purchaseToken", purchaseToken);
			
			jsonObject.put("sign", nativeSetVerification(orderId, itemId, mUsedId, purchaseToken ));
			
			mInAppPay.notifyPayResult(mItemId, 5, jsonObject.toString());
			
		} catch (JSONException e) {
			// A JSON failure only prints the stack trace, so no result is reported for that
			// purchase.
			e.printStackTrace();
		}

    }
    
    public static void doPayFailure() {
    	// This reports status 0 with no payload for the item of the last payItem.
    	mInAppPay.notifyPayResult(mItemId, 0, null);
    }
}
