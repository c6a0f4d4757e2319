/*
 * Keeps one MusicMediaPlayer per raw resource id in a singleton, with play, loop, seek and stop
 * operations keyed by id. The map has its own lock. Loading a resource replaces any existing
 * player for it. An error reported by a player triggers a reload, up to a retry limit, after which
 * the player is disposed. Looping resources are kept in a watch list, and whenever any loaded
 * player completes, the player of every watched resource is started again. Disabling music
 * releases all players, and loads are skipped until music is enabled again.
 */
package com.telletia.infra.utils.mediaplayer;

import android.media.MediaPlayer;

import com.telletia.infra.utils.MyLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class StreamPlayer
{
	public static final StreamPlayer instance = new StreamPlayer();
	
	/**
	 * How stop(int, StopAction) ends a player. STOP stops it, and MusicMediaPlayer prepares it
	 * again. PAUSE keeps its position. DISPOSE releases it and removes it from the map.
	 */
	public enum StopAction
	{
		STOP,
		PAUSE,
		DISPOSE		
	}
	
	private Object synMediaMap = new Object();
	private Object synLooperWatchers = new Object();
	
	private HashMap<Integer, MusicMediaPlayer> mediaMap;
	private ArrayList<Integer> loopWatchers;
	
	/**
	 * Retry limit. The first error (count 0) reloads with count 1, the second reloads with count
	 * 2, and the third disposes the player, so a resource is loaded at most three times.
	 */
	private static final int MAX_ERROR_RETRYS = 2;
	
	/**
	 * Static, so it gates every load on the shared instance. Because it starts false, nothing
	 * loads until setMusicEnabled(true) is called.
	 */
	private static boolean isMusicEnabled = false;
	
	private StreamPlayer()
	{
		mediaMap = new HashMap<Integer, MusicMediaPlayer>();
		loopWatchers = new ArrayList<Integer>();
	}
	
	public void load(int resourceId)
	{
		load(resourceId, 0);
	}
		
	private void load(int resourceId, int errorCount)
	{
		if (!isMusicEnabled) return; // nothing is loaded while music is disabled
		
		boolean wasStarted = false;
		
		synchronized(synMediaMap)
		{
			MusicMediaPlayer originalMpPlayer = mediaMap.get(resourceId);
			if (originalMpPlayer != null)
			{
				// Remembers whether the old player had been started, so the replacement can resume
				// playing.
				wasStarted = originalMpPlayer.started;
				try
				{
					// The listener is cleared first, so the player being released no longer routes
					// errors into onError.
					originalMpPlayer.setOnErrorListener(null);
					originalMpPlayer.release();
					synchronized(synMediaMap)
					{
						// The key keeps a null value until the new player is stored, and
						// getMusicMediaPlayer returns null for it meanwhile.
						mediaMap.put(resourceId, null);
					}
				}
				catch (Exception e)
				{
					MyLog.printException(this, e);
				}
			}
		}
		
		MusicMediaPlayer mp;

		try
		{
			// Construction prepares synchronously, so this call blocks until the resource is
			// ready. If it fails, the id keeps its null entry and no retry happens.
			mp =  new MusicMediaPlayer(resourceId);
		}
		catch (IllegalArgumentException e)
		{
			MyLog.printException(this, e);
			return;
		}
		catch (SecurityException e)
		{
			MyLog.printException(this, e);
			return;
		}
		catch (IllegalStateException e)
		{
			MyLog.printException(this, e);
			return;
		}
		catch (IOException e)
		{
			MyLog.printException(this, e);
			return;			
		}
		catch (Exception e)
		{
			MyLog.printException(this, e);
			return;						
		}
		
		synchronized(synMediaMap)
		{
			mediaMap.put(resourceId, mp);
		}
		
		// The listener carries this load's error count, so each reload caused by an error raises
		// the count by one.
		mp.setOnErrorListener(new ErrorListener(resourceId, errorCount));
		
		// Playing resumes only when the replaced player had been started. play restarts from
		// position 0.
		if (wasStarted)
			play(resourceId, mp);
		
		// Replaces the completion listener set in the MusicMediaPlayer constructor, so completion
		// runs validateMedia instead.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				validateMedia();
			}
		});
	}

	/**
	 * Restarts the player of each watched looping resource. On every step the size is re-checked
	 * under the lock, because the list may shrink between iterations, while the start itself runs
	 * outside the lock. A failed start is treated as a first error and goes through the retry
	 * path.
	 */
	private void validateMedia()
	{
		int resourceId;
		
		for (int i = 0; i < loopWatchers.size(); i++)
		{
			synchronized (synLooperWatchers)
			{
				if (i >= loopWatchers.size()) return;
				resourceId = loopWatchers.get(i);
			}
			
			MusicMediaPlayer mp = getMusicMediaPlayer(resourceId);
			if (mp != null)
			{
				try
				{
					mp.start();
				}
				catch (Exception e)
				{
					MyLog.printException(this, e);
					onError(resourceId, 0);
				}
			}
		}
	}
	
	private class ErrorListener implements MediaPlayer.OnErrorListener
	{
		private int resourceId;
		public int counter;
		
		public ErrorListener(int resourceId, int errorCount)
		{
			this.resourceId = resourceId;
			this.counter = errorCount;
		}
		
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra)
		{
			StreamPlayer.this.onError(resourceId, counter);
			
			// Returning true marks the error as handled, so MediaPlayer does not also call the
			// completion listener.
			return true;
		}
	}
	
	void onError(int resourceId, int errorCount)
	{
		if (errorCount < MAX_ERROR_RETRYS)
			load(resourceId, errorCount+1);
		else
		{
			stop(resourceId, StopAction.DISPOSE);
		}
	}
	
	public void play(int resourceId)
	{
		MusicMediaPlayer mp = getMusicMediaPlayer(resourceId);
		if(mp!=null)
			play(resourceId, mp);
	}
	
	/**
	 * Makes sure the resource is loaded, watched if it loops, and started. load does nothing while
	 * music is disabled, so mp can still be null after it.
	 */
	public void validatateIsplaying(int resourceId)
	{
		MusicMediaPlayer mp = getMusicMediaPlayer(resourceId);
		if(mp==null)
		{
			load(resourceId);
			mp = getMusicMediaPlayer(resourceId);
		}
		checkToAddToLoopingWatch(resourceId, mp);
		if (mp != null)
		{
			try
			{
				mp.start();
			}
			catch (Exception e)
			{
				if (mp != null)
					mp.sendErrorToListener();
			}
		}
	}

	private MusicMediaPlayer getMusicMediaPlayer(int resourceId)
	{
		synchronized(synMediaMap)
		{
			MusicMediaPlayer mp = mediaMap.get(resourceId);
			
			return mp;
		}
	}
	
	public void play(int resourceId, float leftVolume, float rightVolume)
	{
		MusicMediaPlayer mp = getMusicMediaPlayer(resourceId);
		
		if (mp != null)
		{
			mp.setVolume(leftVolume, rightVolume);
			play(resourceId, mp);
		}
	}
	
	public void setLooping(int resourceId, boolean isLooping)
	{
		MusicMediaPlayer mp = getMusicMediaPlayer(resourceId);		
		if (mp != null)
		{
			// Turning looping off removes the resource from the watch list, so later completions
			// no longer restart it.
			if (mp.isLooping() && !isLooping)
				removeFromLoopingWatchers(resourceId);

			try
			{
				mp.setLooping(isLooping);
			}
			catch (Exception e)
			{
				mp.sendErrorToListener();
			}
			
			// Only a playing player is added here. A player set to loop while stopped is added on
			// its next play.
			if (mp.isPlaying())
				checkToAddToLoopingWatch(resourceId, mp);
		}
	}

	private void removeFromLoopingWatchers(int resourceId)
	{
		// On every step the lock is taken again and the size re-checked, since the list may change
		// between iterations.
		for (int i = 0; i < loopWatchers.size(); i++)
		{
			synchronized(synLooperWatchers)
			{
				if (i >= loopWatchers.size()) break;
				
				if (loopWatchers.get(i) == resourceId)
				{
					loopWatchers.remove(i);
				}
			}
		}
	}

	public boolean isPlaying(int resourceId)
	{
		MusicMediaPlayer mp = getMusicMediaPlayer(resourceId);
		
		if (mp == null) return false;
		
		return mp.isPlaying();
	}
	
	/**
	 * Each play restarts from the beginning. Exceptions are reported through the player's error
	 * listener, which leads into the reload path.
	 */
	private void play(int resourceId, MusicMediaPlayer mp)
	{
		if (mp != null)
		{
			checkToAddToLoopingWatch(resourceId, mp);
			
			try
			{
				mp.seekTo(0);
				mp.start();
			}
			catch (Exception e)
			{
				mp.sendErrorToListener();
			}
		}
	}

	/**
	 * Adds the id at most once and only for a looping player. The duplicate scan locks per
	 * element, and the add takes the lock separately.
	 */
	private void checkToAddToLoopingWatch(int resourceId, MusicMediaPlayer mp)
	{
		if (mp != null && mp.isLooping())
		{
			for (int i = 0; i < loopWatchers.size(); i++) 
			{
				synchronized(synLooperWatchers)
				{
					if (i >= loopWatchers.size()) return;
					
					if (loopWatchers.get(i) == resourceId)
					{
						return;
					}
				}
			}
			
			synchronized (synLooperWatchers)
			{
				loopWatchers.add(resourceId);
			}
		}
	}

	public void seekTo(int resourceId, int msec) throws IllegalStateException
	{
		MusicMediaPlayer mp = getMusicMediaPlayer(resourceId);
		if (mp != null)
		{
			mp.seekTo(msec);
		}
	}
	
	public void stop(int resourceId, StopAction stopAction)
	{
		MusicMediaPlayer mp = getMusicMediaPlayer(resourceId);		
		if (mp != null)
		{
			// Leaving the watch list first means the stopped resource is not restarted when
			// another player completes.
			if (mp.isLooping())
				removeFromLoopingWatchers(resourceId);
			
			switch (stopAction)
			{
			case STOP:
				mp.stop();
				break;
			case PAUSE:
				mp.pause();
				break;
			case DISPOSE:
				// After DISPOSE the id has no entry, so play does nothing until load is called
				// again.
				mp.release();
				synchronized(synMediaMap)
				{
					mediaMap.remove(resourceId);					
				}
				break;
			}
		}
	}
	
	public void dispose()
	{
		// Every player is released while the map lock is held, then both collections are emptied.
		synchronized(synMediaMap)
		{
			for (MusicMediaPlayer mp : mediaMap.values())
			{
				if (mp != null)
					mp.release();
			}
			
			mediaMap.clear();
		}
		synchronized(synLooperWatchers)
		{
			loopWatchers.clear();
		}
	}

	public static boolean isMusicEnabled()
	{
		return isMusicEnabled;
	}

	public static void setMusicEnabled(boolean isMusicEnabled)
	{
		StreamPlayer.isMusicEnabled = isMusicEnabled;
		// Disabling releases every loaded player. Enabling loads nothing, so callers must call
		// load again.
		if(!isMusicEnabled)
			instance.dispose();
	}
}
