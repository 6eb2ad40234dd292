/*
 * Stand-in for the game's native library cocos2djs (C++/JavaScript, not here), as a Robolectric
 * shadow: the downloader's native calls. nativeCampareMD5 really compares the file's MD5 with the
 * given hex (0 when they are equal, ignoring case; 1 when not; -1 when the file can't be read).
 */
package cocos2djs;

import com.mitanor.DreamFileDownloader.DreamFileDownloader;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DreamFileDownloader.class)
public class ShadowDreamFileDownloader
{
	@Implementation
	protected static void nativeDownloadInit(String path)
	{
		NativeGame.record("nativeDownloadInit", path);
	}

	@Implementation
	protected static int nativeCampareMD5(String localFile, String md5)
	{
		int result;
		try
		{
			result = NativeGame.md5Hex(Files.readAllBytes(Paths.get(localFile))).equalsIgnoreCase(md5) ? 0 : 1;
		}
		catch (IOException e)
		{
			result = -1;
		}
		NativeGame.record("nativeCampareMD5", localFile, md5);
		return result;
	}

	@Implementation
	protected static void nativeNotifyStartDownload(String url)
	{
		NativeGame.record("nativeNotifyStartDownload", url);
	}

	@Implementation
	protected static void nativeNotifyDownloadProgress(String url, int completeSize, int fileSize)
	{
		NativeGame.record("nativeNotifyDownloadProgress", url, completeSize, fileSize);
	}

	@Implementation
	protected static void nativeNotifyDownloadSuccess(String url, String localFile)
	{
		NativeGame.record("nativeNotifyDownloadSuccess", url, localFile);
	}

	@Implementation
	protected static void nativeNotifyDownloadFail(String url)
	{
		NativeGame.record("nativeNotifyDownloadFail", url);
	}

	@Implementation
	protected static void nativeNotifyDecompressListenerSuccess(String zipFile, String location)
	{
		NativeGame.record("nativeNotifyDecompressListenerSuccess", zipFile, location);
	}

	@Implementation
	protected static void nativeNotifyDecompressListenerFail(String zipFile, String location)
	{
		NativeGame.record("nativeNotifyDecompressListenerFail", zipFile, location);
	}
}
