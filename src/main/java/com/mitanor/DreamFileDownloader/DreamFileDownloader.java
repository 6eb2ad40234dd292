/*
 * Tracks one Downloader per URL in a shared static map, saves files under a write directory set by
 * init, and passes download and decompress events to native code on the GL thread. Archives that
 * finish downloading or pass the MD5 check are added to a list. Named entries are looked up in
 * that list in the order the archives were added, and audio entries are copied out to temporary
 * .mp3 files. Every path is built by joining mWritePath and a name as plain strings, so init must
 * run before any other call.
 */
package com.mitanor.DreamFileDownloader;

import android.app.Activity;
import android.util.Log;

import com.mitanor.DecompressListener;
import com.mitanor.DreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.cocos2dx.lib.Cocos2dxActivity;

public class DreamFileDownloader
{
	/**
	 * Return codes of checkDownloadedfile: 0 means the file exists and its MD5 matches.
	 */
	private static final int CHECK_RET_OK = 0;
	private static final int CHECK_RET_LOCAL_FILE_NOT_EXISTS = 1;
	private static final int CHECK_RET_MD5_NOT_FIT = 2;

	private static Activity mContext = null;
	/**
	 * Keyed by URL. An entry is removed when its download succeeds or fails, or when clearHistory
	 * drops all entries.
	 */
	private static Map<String, Downloader> mDownloaders = new HashMap<String, Downloader>();
	private static NativeDownloaderListener mListener = new NativeDownloaderListener();
	/**
	 * Archive paths that getInputStreamFromZip searches, in the order they were added; addZip
	 * keeps out duplicates.
	 */
	private static List<String> mZipList = new ArrayList<String>();
	/**
	 * Must end with a path separator, because file names are appended to it directly.
	 */
	public static String mWritePath = null;

	private static native void nativeDownloadInit(String path);
	private static native int nativeCampareMD5(String localFile,String md5);

	static native void nativeNotifyStartDownload(String url);
    static native void nativeNotifyDownloadProgress(String url,int completeSize,int fileSize);
    static native void nativeNotifyDownloadSuccess(String url,String localFile);
    static native void nativeNotifyDownloadFail(String url);
    static native void nativeNotifyDecompressListenerSuccess(String zipFile,String location);
    static native void nativeNotifyDecompressListenerFail(String zipFile,String location);

    /**
     * Linear scan with null-aware equality, so adding the same path twice keeps a single entry at
     * its first position.
     */
    private static void addZip(String file)
    {
    	for(String str:mZipList)
    	{
    		if(str == null ? file == null : str.equals(file))
    			return;
    	}
    	mZipList.add(file);
    }
    
	/**
	 * Creates the directory before the native side is told about it.
	 */
	public static void init(Activity context,String writePath)
	{
		mContext = context;
		mWritePath = writePath;
		DreamUtil.createPath(mWritePath);
		nativeDownloadInit(writePath);
	}

    /**
     * The path is relative to mWritePath, e.g. "res.zip" with "/sdcard/com.mitanor/" checks
     * "/sdcard/com.mitanor/res.zip". A non-zero native result is a mismatch, and then the
     * records of every download are dropped, not just this one.
     */
    public static int checkDownloadedfile(String localfile,String md5)
    {
    	localfile = mWritePath + localfile;
    	File file = new File(localfile);
    	if(!file.exists())
    		return CHECK_RET_LOCAL_FILE_NOT_EXISTS;
    	if(0 != nativeCampareMD5(localfile,md5))
    	{
    	    clearHistory();
    		return CHECK_RET_MD5_NOT_FIT;
    	}
    	// Only files that exist and match their MD5 become searchable for zip entries.
    	addZip(localfile);
		return CHECK_RET_OK;
    }

    public static boolean downloadFile(String url,String localFile)
    {
    	boolean ret = true;
    	if(localFile == null || localFile.length() == 0)
    		localFile = mWritePath + url.substring(url.lastIndexOf("/") + 1);
    	int threadNum = 1;
        // A Downloader that already exists for this URL is reused, and the localFile of the new
        // call is ignored.
        Downloader downloader = mDownloaders.get(url);
        if(downloader == null)
        {
        	downloader = new Downloader(url, localFile, threadNum, mContext,mListener);
        	mDownloaders.put(url, downloader);
        }

		// A download that is already running is left alone, and the call reports true.
		if(downloader.isdownloading() == false)
		{
			downloader.getDownloaderInfors();
			ret = downloader.download();
		}
		return ret;
    }
    
    /**
     * Returns true even when no downloader exists for the URL. The map entry is kept after
     * cancelling.
     */
    public static boolean cancelDownloadFile(String url)
    {
    	Downloader downloader = mDownloaders.get(url);
        if(downloader != null)
        {
        	downloader.cancelDownload();
        }
        return true;
    }

    /**
     * Each downloader deletes its record and resets before the map is emptied in a single clear
     * after the loop, so the map is not changed during iteration.
     */
    public static void clearHistory()
    {
        Iterator<Map.Entry<String, Downloader>> iter = mDownloaders.entrySet().iterator();
		while(iter.hasNext())
		{
			Map.Entry<String, Downloader> entry = iter.next();
			Downloader downloader = entry.getValue();
			if(downloader != null)
			{
				downloader.delete(entry.getKey());
				downloader.reset();
			}
		}
        mDownloaders.clear();
    }

	/**
	 * Returns a stream from the first archive that holds the entry. Archives that fail to open or
	 * lack the entry are closed and skipped. If opening the entry fails in the archive that holds
	 * it, null is returned without trying later archives. The caller must close the returned
	 * stream to release the archive.
	 */
	private static InputStream getInputStreamFromZip(String name)
	{
		InputStream in = null;
		for(String zipPath:mZipList)
		{
			ZipFile zipFile = null;
			try
			{
				zipFile = new ZipFile(zipPath);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			if(zipFile == null)
				continue;
			ZipEntry entry = zipFile.getEntry(name);
			if(entry == null)
			{
				closeZip(zipFile);
				continue;
			}
			// A final copy lets the anonymous stream close the archive it came from.
			final ZipFile archive = zipFile;
			try
			{
				// Closing the entry's stream closes its archive too.
				in = new FilterInputStream(zipFile.getInputStream(entry))
				{
					@Override
					public void close() throws IOException
					{
						super.close();
						archive.close();
					}
				};
			}
			catch (IOException e)
			{
				e.printStackTrace();
				closeZip(zipFile);
				in = null;
			}
			return in;
		}
		return null;
	}

	private static void closeZip(ZipFile zipFile)
	{
		try
		{
			zipFile.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the entry to a new file in the default temp directory and returns it; the caller must
	 * delete it. The copy loop stops when read returns 0 or -1. try-with-resources skips closing a
	 * null resource, so a missing entry simply returns null, as does any IOException.
	 */
	public static File getMp3FileFromZip(String name)
	{
		try (InputStream in = getInputStreamFromZip(name))
		{
		if(in != null)
		{
			File tempMp3 = File.createTempFile("_AUDIO_", ".mp3");
			try (FileOutputStream os = new FileOutputStream(tempMp3))
			{
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) > 0)
				{
					os.write(buf, 0, len);
				}
			}
			return tempMp3;
		}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same copy as getMp3FileFromZip, but returns an open stream on the temp file, which the
	 * caller must close. The file itself is left on disk.
	 */
	public static FileInputStream getMp3FromZip(String name)
	{
		try (InputStream in = getInputStreamFromZip(name))
		{
			if(in != null)
			{
				File tempMp3 = File.createTempFile("_AUDIO_", ".mp3");
				try (FileOutputStream os = new FileOutputStream(tempMp3))
				{
					byte[] buf = new byte[4096];
					int len;
					while ((len = in.read(buf)) > 0)
					{
						os.write(buf, 0, len);
					}
				}
				return new FileInputStream(tempMp3);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Each callback queues its native notification on the GL renderer thread, so native code runs
	 * there and not on the calling thread.
	 */
	public static class NativeDownloaderListener implements DownloaderListener,DecompressListener
	{
	    @Override
	    public void onStartDownload(final Downloader downloader,final String url)
	    {
			Cocos2dxActivity.mGLSurfaceView.queueEvent(new Runnable()
			{
				@Override
				public void run()
				{
					nativeNotifyStartDownload(url);
				}
			});
		}
	
		@Override
		public void onDownloadProgress(final Downloader downloader,final String url, final int completeSize, final int fileSize)
		{
			Cocos2dxActivity.mGLSurfaceView.queueEvent(new Runnable()
			{
				@Override
				public void run()
				{
					nativeNotifyDownloadProgress(url,completeSize,fileSize);
				}
			});
		}
	    @Override
	    public void onDownloadSuccess(final Downloader downloader,final String url,final String localFile)
	    {
			Cocos2dxActivity.mGLSurfaceView.queueEvent(new Runnable()
			{
				@Override
				public void run()
				{
	                nativeNotifyDownloadSuccess(url,localFile);
				}
			});

	    	// Runs at once on the calling thread, while the native notification runs later. The
	    	// record is deleted and the entry removed, so the next downloadFile for this URL
	    	// builds a new Downloader.
	    	Downloader downloadingDownloader = mDownloaders.get(url);
	    	downloadingDownloader.delete(url);
	    	downloadingDownloader.reset();
	    	mDownloaders.remove(url);
	        Log.i("DreamFileDownloader", "download file ok: "+url);
	        // Makes the downloaded archive searchable by getInputStreamFromZip.
	        addZip(localFile);
	    }
	
	    @Override
	    public void onDownloadFail(final Downloader downloader,final String url)
	    {
			Cocos2dxActivity.mGLSurfaceView.queueEvent(new Runnable()
			{
				@Override
				public void run()
				{
	                nativeNotifyDownloadFail(url);
				}
			});

	    	Downloader downloadingDownloader = mDownloaders.get(url);
	    	downloadingDownloader.delete(url);
	    	downloadingDownloader.reset();
	    	mDownloaders.remove(url);
	    }
		/**
		 * Decompress events are only passed on to native code and change no Java state.
		 */
		@Override
		public void onDecompressListenerSuccess(final String zipFile, final String location)
		{
			Cocos2dxActivity.mGLSurfaceView.queueEvent(new Runnable()
			{
				@Override
				public void run()
				{
					nativeNotifyDecompressListenerSuccess(zipFile,location);
				}
			});
		}
		@Override
		public void onDecompressListenerFail(final String zipFile, final String location)
		{
			Cocos2dxActivity.mGLSurfaceView.queueEvent(new Runnable()
			{
				@Override
				public void run()
				{
					nativeNotifyDecompressListenerFail(zipFile,location);
				}
			});
		}
	}	
}
