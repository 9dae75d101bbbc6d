/*
 * Runs one cache upload on its own named thread: run calls uploadCache, which passes the stored
 * context and cache kind to TmcCacheFiles.uploadCache.
 */
package com.tortafen.navi;

import android.content.Context;

public class TmcCacheUploadThread extends Thread
{

	Context context;
	TmcCacheFiles.TmcType cacheKind;

	public TmcCacheUploadThread(Context ctx,
			TmcCacheFiles.TmcType kind)
	{
		setName("TmcCacheUploadThread");
		context = ctx;
		cacheKind = kind;
	}

	@Override
	public void run()
	{
		super.run();
		uploadCache();
	}

	synchronized void uploadCache()
	{
		TmcCacheFiles.uploadCache(context,
				cacheKind);
	}

}
