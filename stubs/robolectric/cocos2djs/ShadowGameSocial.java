/*
 * Stand-in for the game's native library cocos2djs (C++/JavaScript, not here), as a Robolectric
 * shadow: the account hand-over and the login failure report. The game keeps no app secret here.
 */
package cocos2djs;

import com.mitanor.goodlucky.GameSocial;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GameSocial.class)
public class ShadowGameSocial
{
	@Implementation
	protected static void nativeBeginInsertAccountData()
	{
		NativeGame.record("nativeBeginInsertAccountData");
	}

	@Implementation
	protected static String nativeGetAppSecretData()
	{
		NativeGame.record("nativeGetAppSecretData");
		return "";
	}

	@Implementation
	protected static void nativeInsertAccountData(String key, String value)
	{
		NativeGame.record("nativeInsertAccountData", key, value);
	}

	@Implementation
	protected static void nativeEndInsertAccountData()
	{
		NativeGame.record("nativeEndInsertAccountData");
	}

	@Implementation
	protected static void nativeDidFailLoad(String info)
	{
		NativeGame.record("GameSocial.nativeDidFailLoad", info);
	}
}
