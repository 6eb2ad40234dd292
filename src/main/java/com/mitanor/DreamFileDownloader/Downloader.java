/*
 * Fetches one URL into a presized local file, one thread per unfinished byte range, each sending
 * an HTTP Range request and writing at its own offset. getDownloaderInfors must run before
 * download(), and the long arrays it puts in mInfos are then shared with the threads. Each chunk
 * goes through the synchronized onBytes, which stores that range's progress and notifies the
 * listener. In onThreadEnd the first failure cancels the rest and the last success finishes the
 * run. mState is set under the instance lock and makes callbacks of paused, failed or finished
 * runs do nothing.
 */
package com.mitanor.DreamFileDownloader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads one URL into a local file over HTTP in threadNum ranges. Each range's record (start,
 * end, bytes done) is kept in a SQLite table, so a cancelled download resumes where it stopped.
 */
public class Downloader
{
	private static final String DATABASE = "download.db";
	private static final String TABLE = "download_info";
	/**
	 * One row per range of a URL; complete_size counts the bytes of that range already written,
	 * and rows are matched by url plus thread_id.
	 */
	private static final String SCHEMA = "CREATE TABLE IF NOT EXISTS " + TABLE
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, start_pos INTEGER,"
			+ " end_pos INTEGER, complete_size INTEGER, url TEXT)";

	private static final int INIT = 1;
	private static final int DOWNLOADING = 2;
	private static final int PAUSE = 3;

	private final String mUrl;
	private final String mLocalFile;
	private final int mThreadNum;
	private final Context mContext;
	private final DownloaderListener mListener;

	/**
	 * Volatile so isdownloading can read it without the lock; every write happens under the lock.
	 */
	private volatile int mState = INIT;
	private int mFileSize = 0;
	private int mCompleteSize = 0;
	private int mRunning = 0;
	/**
	 * Each entry is {thread id, start, inclusive end, bytes done}; it is null before
	 * getDownloaderInfors and after reset, which makes download() fail.
	 */
	private List<long[]> mInfos = null;
	private final List<DownloadThread> mThreads = new ArrayList<DownloadThread>();

	public Downloader(String url, String localFile, int threadNum, Context context, DownloaderListener listener)
	{
		mUrl = url;
		mLocalFile = localFile;
		mThreadNum = threadNum;
		mContext = context;
		mListener = listener;
	}

	private SQLiteDatabase openDatabase()
	{
		SQLiteDatabase db = mContext.openOrCreateDatabase(DATABASE, Context.MODE_PRIVATE, null);
		db.execSQL(SCHEMA);
		return db;
	}

	/**
	 * Loads this URL's records (thread id, start, end, bytes done); for a new download, asks the
	 * server for the size, creates the local file of that size and saves one record per range.
	 */
	public void getDownloaderInfors()
	{
		mInfos = new ArrayList<long[]>();
		mFileSize = 0;
		mCompleteSize = 0;
		SQLiteDatabase db = openDatabase();
		try
		{
			Cursor cursor = db.rawQuery("SELECT thread_id, start_pos, end_pos, complete_size FROM " + TABLE
					+ " WHERE url=? ORDER BY thread_id", new String[] { mUrl });
			while (cursor.moveToNext())
			{
				long[] info = { cursor.getLong(0), cursor.getLong(1), cursor.getLong(2), cursor.getLong(3) };
				mInfos.add(info);
				// Ends are inclusive, so a range 0–99 adds 100 bytes; the sum over all ranges
				// gives the file size.
				mFileSize += info[2] - info[1] + 1;
				mCompleteSize += info[3];
			}
			cursor.close();
			// Stored ranges are reused only when the local file still has exactly that length; a
			// missing file reads as length 0 and falls through to a fresh start.
			if (!mInfos.isEmpty() && new File(mLocalFile).length() == mFileSize)
				return;
			db.delete(TABLE, "url=?", new String[] { mUrl });
			mInfos.clear();
			mCompleteSize = 0;
			mFileSize = requestFileSize();
			// A non-200 answer or an unknown length leaves mInfos empty, so download() reports
			// failure.
			if (mFileSize <= 0)
				return;
			RandomAccessFile file = new RandomAccessFile(mLocalFile, "rwd");
			file.setLength(mFileSize);
			file.close();
			// Example: 10 bytes over 3 threads gives range 3 and the ranges 0–2, 3–5 and 6–9; the
			// last range takes the remainder.
			int range = mFileSize / mThreadNum;
			for (int i = 0; i < mThreadNum; i++)
			{
				long end = (i == mThreadNum - 1) ? mFileSize - 1 : (long) (i + 1) * range - 1;
				long[] info = { i, (long) i * range, end, 0 };
				mInfos.add(info);
				ContentValues values = new ContentValues();
				values.put("thread_id", info[0]);
				values.put("start_pos", info[1]);
				values.put("end_pos", info[2]);
				values.put("complete_size", 0);
				values.put("url", mUrl);
				db.insert(TABLE, null, values);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			mFileSize = 0;
		}
		finally
		{
			db.close();
		}
	}

	/**
	 * Asks once with a 5-second connect timeout and yields the Content-Length for a 200 answer,
	 * else -1; the connection is closed either way.
	 */
	private int requestFileSize() throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
		try
		{
			connection.setConnectTimeout(5000);
			return connection.getResponseCode() == HttpURLConnection.HTTP_OK ? connection.getContentLength() : -1;
		}
		finally
		{
			connection.disconnect();
		}
	}

	/** Starts a thread for every unfinished range; false, after telling of the failure, when it can't start. */
	public boolean download()
	{
		if (mInfos == null || mFileSize <= 0 || mInfos.isEmpty())
		{
			mListener.onDownloadFail(this, mUrl);
			return false;
		}
		// Threads start inside the lock, so their synchronized callbacks wait until every thread
		// exists and mRunning is set.
		synchronized (this)
		{
			mState = DOWNLOADING;
			mThreads.clear();
			mListener.onStartDownload(this, mUrl);
			for (long[] info : mInfos)
			{
				// Only ranges with bytes left get a thread: start 0, end 99 with 100 done gives
				// 100 > 99, so that range is skipped.
				if (info[1] + info[3] <= info[2])
					mThreads.add(new DownloadThread(info));
			}
			mRunning = mThreads.size();
			if (mRunning == 0)
				finishDownload();
			for (DownloadThread thread : mThreads)
				thread.start();
		}
		return true;
	}

	public boolean isdownloading()
	{
		return mState == DOWNLOADING;
	}

	/** Stops the threads; the records stay, so the next download resumes from them. */
	public void cancelDownload()
	{
		List<DownloadThread> threads;
		synchronized (this)
		{
			mState = PAUSE;
			// The list is copied under the lock but cancelled outside it, so cancel() can join
			// threads that are waiting for the lock in onBytes or onThreadEnd.
			threads = new ArrayList<DownloadThread>(mThreads);
		}
		for (DownloadThread thread : threads)
			thread.cancel();
	}

	public void delete(String url)
	{
		SQLiteDatabase db = openDatabase();
		db.delete(TABLE, "url=?", new String[] { url });
		db.close();
	}

	public void reset()
	{
		cancelDownload();
		synchronized (this)
		{
			mState = INIT;
			mInfos = null;
			mFileSize = 0;
			mCompleteSize = 0;
		}
	}

	/**
	 * Runs only under the lock; the rows stay, so a later getDownloaderInfors on the complete file
	 * lets download() finish again without fetching.
	 */
	private void finishDownload()
	{
		mState = INIT;
		mListener.onDownloadSuccess(this, mUrl, mLocalFile);
	}

	private synchronized void onBytes(DownloadThread thread, long[] info, int count)
	{
		// Chunks that arrive after a pause, failure or cancel are not counted, so a resume fetches
		// them again.
		if (mState != DOWNLOADING || thread.mCancelled)
			return;
		info[3] += count;
		mCompleteSize += count;
		// Progress is stored after every chunk of at most 4096 bytes, so a stop loses at most one
		// chunk's count.
		SQLiteDatabase db = openDatabase();
		db.execSQL("UPDATE " + TABLE + " SET complete_size=? WHERE thread_id=? AND url=?",
				new Object[] { info[3], info[0], mUrl });
		db.close();
		mListener.onDownloadProgress(this, mUrl, mCompleteSize, mFileSize);
	}

	private synchronized void onThreadEnd(DownloadThread thread, boolean failed)
	{
		if (mState != DOWNLOADING || thread.mCancelled)
			return;
		// The first failure ends the run; cancel() sees the lock held and skips its join, since
		// the other threads would block on this lock, and their later callbacks return early.
		if (failed)
		{
			mState = INIT;
			for (DownloadThread other : mThreads)
				other.cancel();
			mListener.onDownloadFail(this, mUrl);
		}
		else if (--mRunning == 0)
		{
			finishDownload();
		}
	}

	private class DownloadThread extends Thread
	{
		private final long[] mInfo;
		private volatile boolean mCancelled = false;
		private volatile HttpURLConnection mConnection = null;

		DownloadThread(long[] info)
		{
			mInfo = info;
		}

		void cancel()
		{
			mCancelled = true;
			HttpURLConnection connection = mConnection;
			if (connection != null)
				connection.disconnect();
			// No wait while this downloader's lock is held: the thread may be waiting for it.
			if (this != Thread.currentThread() && !Thread.holdsLock(Downloader.this))
			{
				try
				{
					join(5000);
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
				}
			}
		}

		@Override
		public void run()
		{
			boolean failed = false;
			RandomAccessFile file = null;
			try
			{
				// Resumes past the bytes already stored: start 1000 with 300 done asks for
				// bytes=1300 up to the end.
				long from = mInfo[1] + mInfo[3];
				mConnection = (HttpURLConnection) new URL(mUrl).openConnection();
				mConnection.setConnectTimeout(5000);
				mConnection.setRequestProperty("Range", "bytes=" + from + "-" + mInfo[2]);
				// A cancel that ran before mConnection was set had nothing to disconnect; this
				// check stops the thread before it connects.
				if (mCancelled)
					return;
				InputStream in = mConnection.getInputStream();
				// A 200 answer would carry the file from byte 0, which written at from would
				// misplace the data, so anything but 206 fails.
				if (mConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
					throw new IOException("no partial content for range " + from + "-" + mInfo[2]);
				file = new RandomAccessFile(mLocalFile, "rwd");
				file.seek(from);
				byte[] buffer = new byte[4096];
				int length;
				// cancel() disconnects the connection, so a blocked read throws instead of
				// waiting; that failure is then ignored because mCancelled is set.
				while (!mCancelled && (length = in.read(buffer)) != -1)
				{
					file.write(buffer, 0, length);
					onBytes(this, mInfo, length);
				}
				if (!mCancelled && mInfo[1] + mInfo[3] <= mInfo[2])
					throw new IOException("connection closed before the range ended");
			}
			catch (IOException e)
			{
				failed = true;
				if (!mCancelled)
					e.printStackTrace();
			}
			finally
			{
				if (file != null)
				{
					try
					{
						file.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				if (mConnection != null)
					mConnection.disconnect();
				// Called last, after the file is closed, so by the time success is reported every
				// thread has closed its handle.
				onThreadEnd(this, failed);
			}
		}
	}
}
