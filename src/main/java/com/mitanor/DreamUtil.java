package com.mitanor;

import android.os.Environment;

import java.io.File;

public class DreamUtil
{
	/** Makes the folder and its parents. */
	public static void createPath(String path)
	{
		new File(path).mkdirs();
	}

	/** The external storage directory's path when it is mounted, else an empty string. */
	public static String getSDPath()
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			return Environment.getExternalStorageDirectory().getPath();
		}
		return "";
	}
}
