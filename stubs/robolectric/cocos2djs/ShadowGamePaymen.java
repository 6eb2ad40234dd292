/*
 * Stand-in for the game's native library cocos2djs (C++/JavaScript, not here), as a Robolectric
 * shadow: the purchase's sign is the MD5 hex of the four arguments joined with '|'.
 */
package cocos2djs;

import com.mitanor.goodlucky.GamePaymen;

import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GamePaymen.class)
public class ShadowGamePaymen
{
	@Implementation
	protected static String nativeSetVerification(String orderId, String itemId, String usedId, String purchaseToken)
	{
		NativeGame.record("nativeSetVerification", orderId, itemId, usedId, purchaseToken);
		String joined = orderId + "|" + itemId + "|" + usedId + "|" + purchaseToken;
		return NativeGame.md5Hex(joined.getBytes(StandardCharsets.UTF_8));
	}
}
