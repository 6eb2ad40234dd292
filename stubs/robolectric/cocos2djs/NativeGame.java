/*
 * Stand-in for the game's native library cocos2djs (C++/JavaScript, not here), as a Robolectric
 * shadow: every native call of the project's classes is recorded here, in order, as "name(arg,
 * ...)", so that a test or a run can read what the game was told.
 */
package cocos2djs;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NativeGame
{
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	static void record(String method, Object... args)
	{
		StringBuilder call = new StringBuilder(method).append('(');
		for (int i = 0; i < args.length; i++)
			call.append(i == 0 ? "" : ", ").append(args[i]);
		calls.add(call.append(')').toString());
	}

	static String md5Hex(byte[] data)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			return String.format("%032x", new BigInteger(1, digest));
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
