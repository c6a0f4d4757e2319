package com.telletia.infra.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telletia.infra.application.AppGenManager;

/**
 * Downloads images over HTTP on a small pool of background threads. The listener is called on
 * the download thread; callers move to the UI thread themselves.
 * SAVE_DB keeps the bytes in the app's private file named after the data id and a DB row under
 * the data id holding that file name, so a later createBitmap of the same data id decodes the
 * saved file instead of downloading.
 */
public class UrlBitmapFactory
{
	/** Relative URLs are resolved against this (GameSettings' BaseDownloadUrl). */
	public static String baseUrl = "";

	private static final int THREADS = 2;
	private static final int TIMEOUT = 20000;

	private static UrlBitmapFactory instance;

	private ThreadPoolExecutor pool;
	private final AtomicLong order = new AtomicLong();

	public interface UrlBitmapFactoryListener
	{
		public void onGettingBitmap(BitmapFactoryBundle message);

		public void onBitmapFactoryError(String error, BitmapFactoryBundle message);
	}

	public static class BitmapFactoryBundle
	{
		public enum DownloadMode
		{
			/** Download only. */
			NONE,
			/** Download and keep the bytes (file + DB row under the data id). */
			SAVE_DB,
			/** Download ahead of every queued request. */
			IGNORE_PRIORITY
		}

		/** The decoded image, set before onGettingBitmap; null if createImage is false or decoding failed. */
		public Bitmap outBitmap;

		private final String url;
		private final UrlBitmapFactoryListener listener;
		private final DownloadMode downloadMode;
		private String dataId;
		private boolean createImage = true;
		private boolean lowPriority;
		private Hashtable<String, Object> extras;

		public BitmapFactoryBundle(String url, UrlBitmapFactoryListener listener, DownloadMode downloadMode)
		{
			this.url = url;
			this.listener = listener;
			this.downloadMode = downloadMode;
			this.dataId = url;
		}

		public String getURL()
		{
			return url;
		}

		public UrlBitmapFactoryListener getListener()
		{
			return listener;
		}

		public DownloadMode getDownloadMode()
		{
			return downloadMode;
		}

		public String getDataId()
		{
			return dataId;
		}

		public void setDataId(String dataId)
		{
			this.dataId = dataId;
		}

		/** With false only the bytes are fetched (and saved); no Bitmap is made. */
		public void setCreateImage(boolean createImage)
		{
			this.createImage = createImage;
		}

		/** Low-priority requests wait behind all other queued requests. */
		public void setLowPriority(boolean lowPriority)
		{
			this.lowPriority = lowPriority;
		}

		public void addExtra(String key, Object value)
		{
			if (extras == null)
				extras = new Hashtable<String, Object>();
			extras.put(key, value);
		}

		public Object getExtra(String key)
		{
			return extras != null ? extras.get(key) : null;
		}
	}

	private UrlBitmapFactory()
	{
		changeConnectorState();
	}

	public static synchronized UrlBitmapFactory getInstance()
	{
		if (instance == null)
			instance = new UrlBitmapFactory();
		return instance;
	}

	/** True for a URL without a scheme, which is resolved against baseUrl. */
	public static boolean isRelativeUrl(String url)
	{
		return url != null && url.indexOf("://") < 0;
	}

	/**
	 * Returns the saved image of a SAVE_DB request if there is one (no callback then). Otherwise
	 * queues the download and returns null; the listener hears of the result.
	 */
	public Bitmap createBitmap(BitmapFactoryBundle message)
	{
		if (message.downloadMode == BitmapFactoryBundle.DownloadMode.SAVE_DB && message.createImage)
		{
			String fileName = AppGenManager.getInstance().getDB().getStringValue(message.dataId);
			if (fileName != null)
			{
				try
				{
					InputStream in = AppGenManager.getInstance().openFileInput(fileName);
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap != null)
						return bitmap;
				}
				catch (Exception e)
				{
					MyLog.printException(this, e, "createBitmap() can't read the saved " + fileName);
				}
			}
		}

		ThreadPoolExecutor p = pool;
		if (p == null)
		{
			deliverError("UrlBitmapFactory is disposed", message);
		}
		else
		{
			p.execute(new Download(message));
		}
		return null;
	}

	/** Starts the download threads again if onDispose stopped them. */
	public synchronized void changeConnectorState()
	{
		if (pool == null)
		{
			pool = new ThreadPoolExecutor(THREADS, THREADS, 0, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>());
		}
	}

	/** Stops the download threads and drops the queued requests. */
	public synchronized void onDispose()
	{
		if (pool != null)
		{
			pool.shutdownNow();
			pool = null;
		}
	}

	private void deliverError(String error, BitmapFactoryBundle message)
	{
		MyLog.printLog(this, "download failed", message.url, error);
		if (message.listener != null)
			message.listener.onBitmapFactoryError(error, message);
	}

	private byte[] download(String address) throws Exception
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		try
		{
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw new Exception("HTTP " + code + " for " + address);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			in.close();
			return out.toByteArray();
		}
		finally
		{
			conn.disconnect();
		}
	}

	private void save(BitmapFactoryBundle message, byte[] data) throws Exception
	{
		// A file name may not hold a path separator; the data ids of the callers that read the
		// file themselves (themes, languages) have none, so for them the name is the data id.
		String fileName = message.dataId.replace('/', '_');
		OutputStream out = AppGenManager.getInstance().openFileOutput(fileName, Context.MODE_PRIVATE);
		out.write(data);
		out.close();
		AppGenManager.getInstance().getDB().update(message.dataId, fileName);
	}

	/** One queued request: IGNORE_PRIORITY first, low priority last, otherwise in order of arrival. */
	private class Download implements Runnable, Comparable<Download>
	{
		private final BitmapFactoryBundle message;
		private final int rank;
		private final long seq = order.incrementAndGet();

		Download(BitmapFactoryBundle message)
		{
			this.message = message;
			rank = message.downloadMode == BitmapFactoryBundle.DownloadMode.IGNORE_PRIORITY ? 0 : message.lowPriority ? 2 : 1;
		}

		public int compareTo(Download other)
		{
			return rank != other.rank ? rank - other.rank : Long.signum(seq - other.seq);
		}

		public void run()
		{
			byte[] data;
			try
			{
				data = download(isRelativeUrl(message.url) ? baseUrl + message.url : message.url);
				if (message.downloadMode == BitmapFactoryBundle.DownloadMode.SAVE_DB)
					save(message, data);
			}
			catch (Exception e)
			{
				MyLog.printException(this, e, "download of " + message.url);
				deliverError(e.toString(), message);
				return;
			}
			if (message.createImage)
				message.outBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (message.listener != null)
				message.listener.onGettingBitmap(message);
		}
	}
}
