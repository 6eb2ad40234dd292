/*
 * Callbacks reporting success or failure for a zip file and a location.
 */
package com.mitanor;

public interface DecompressListener
{
	void onDecompressListenerSuccess(String zipFile, String location);

	void onDecompressListenerFail(String zipFile, String location);
}
