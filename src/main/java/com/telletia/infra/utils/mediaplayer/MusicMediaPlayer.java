/*
 * Wraps MediaPlayer around a raw resource so that start() may be called before preparation has
 * finished. A start requested while the player is not ready is recorded, and onPrepared carries it
 * out. One shared lock guards the ready flag and the pending-start flag. The constructor opens and
 * prepares the resource synchronously, and stop() prepares it again so the player can be
 * restarted.
 */
package com.telletia.infra.utils.mediaplayer;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.telletia.infra.application.AppGenManager;

import java.io.IOException;

public class MusicMediaPlayer extends MediaPlayer
{
	/**
	 * Lock shared by start, stop and PreparedListener.onPrepared, so the ready check and the
	 * pending-start flag always change together.
	 */
	Object synObject = new Object();
	private PreparedListener preparedListener;
	private OnErrorListener onErrorListener;
	/**
	 * Set by start() and cleared on completion. StreamPlayer reads it to decide whether a reloaded
	 * player should resume playing.
	 */
	public boolean started;
	
	public MusicMediaPlayer(int resourceId) throws IllegalArgumentException, IllegalStateException, IOException
	{
		super();
		
		AssetFileDescriptor afd = AppGenManager.getInstance().getResources().openRawResourceFd(resourceId);
		
		if (afd == null) throw new IllegalArgumentException("resourceId not found");
		
		this.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
	    
	    afd.close();
	    
	    preparedListener = new PreparedListener();
	      
	    setOnPreparedListener(preparedListener);
	    
	    setOnCompletionListener(new OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				started = false;
			}
		});
	    
	    prepare();
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener)
	{
		super.setOnErrorListener(listener);
		// Kept so that sendErrorToListener can report failures that surface as exceptions rather
		// than through the platform's error callback.
		onErrorListener = listener;
	}

	public void sendErrorToListener()
	{
		if (onErrorListener != null)
			onErrorListener.onError(this, 0, 0);
	}

	@Override
	public void stop() throws IllegalStateException
	{
		synchronized(synObject)
		{
			// Cleared before super.stop(), so a start() that arrives during re-preparation is
			// deferred until onPrepared.
			preparedListener.ready = false;
			preparedListener.startPlaying = false;
		}
		super.stop();
		// Prepare again so that onPrepared runs and a later start() can play.
		try
		{
			prepare();
		}
		catch (IOException e)
		{
			sendErrorToListener();
		}
	}

	
	@Override
	public void start() throws IllegalStateException
	{
		started = true;
		synchronized(synObject)
		{
			// When the player is not yet prepared, only the request is stored. onPrepared then
			// calls start() again with ready true, which reaches super.start(); the lock is
			// reentrant, so that nested call does not block.
			if (preparedListener.ready)
				super.start();
			else
				preparedListener.startPlaying = true;
		}
	}

	private class PreparedListener implements OnPreparedListener
	{
		public boolean ready = false;
		public boolean startPlaying = false;
		
		@Override
		public void onPrepared(MediaPlayer mp)
		{
			synchronized(synObject)
			{
				ready = true;
				if (startPlaying)
					start();
			}
		}
	}
}
