package com.telletia.infra.utils;

import android.media.AudioManager;
import android.media.SoundPool;

import com.telletia.infra.application.AppGenManager;

import java.util.ArrayList;
import java.util.HashMap;

public class SoundManager {

	private SoundPool soundPool;
	public boolean loaded = false;
	private HashMap<Integer, Integer> soundsIds;
	private ArrayList<Integer> activeSounds;
	int activeSoundsBufferSize ;
	int streams ; 
	
	/**
	 * Static, so enabling or disabling sound applies to every SoundManager at once.
	 */
	private static boolean isSoundEnabled = true;

	public SoundManager(int streams)
	{
		soundPool = new SoundPool(streams, AudioManager.STREAM_MUSIC, 0);
		soundsIds = new HashMap<Integer, Integer>();
		activeSoundsBufferSize = streams;
		activeSounds = new ArrayList<Integer>();
		activeSounds.ensureCapacity(activeSoundsBufferSize);
		this.streams = streams;
	}
	

	/**
	 * the constructor must have an array of all the needed sounds
	 * @param streams - the number of different sounds that can be played together
	 */
	public SoundManager(int[] rids,final int streams ) {
		this(streams);
		for (int i = 0; i < rids.length; i++) 
			loadSound(rids[i]);
	}
	
	/**
	 * the constructor must have an array of all the needed sounds
	 * @param streams - the number of different sounds that can be played together
	 */
	public SoundManager(int[] rids,final int streams , int activeSoundsBufferSize) {
		this(streams);
		// Overrides the buffer size set from streams; capacity was already reserved for streams
		// entries.
		this.activeSoundsBufferSize =activeSoundsBufferSize;
		for (int i = 0; i < rids.length; i++) 
			loadSound(rids[i]);
		
	}
	

	
	public void loadSound(int fid) 
	{
		int uniqId = soundPool.load(AppGenManager.getInstance(), fid, 1);
		soundsIds.put(fid, uniqId);
	}
	
	public boolean unloadSound(int fid) 
	{
		// fid must have been loaded, otherwise unboxing the missing id throws.
		boolean returnValue = soundPool.unload(soundsIds.get(fid));
		soundsIds.remove(fid);
		return returnValue;
	}
	
	public int play(int fid)
	{
		return play(fid, 0);
	}
	/**
	 * plays a sound
	 * @param fid -the rid of the file
	 * @param loop
	 * @return the player id
	 */
	public int play(int fid, int loop)
	{
		int sterId = 0;
		if(isSoundEnabled && soundPool != null)
		{
			 sterId = soundPool.play(soundsIds.get(fid), 0.99f, 0.99f , 0, loop, 1f);
			if(sterId ==0)
				MyLog.printLog(this, "cant play a sound !!!!!!!! " + fid );
			// Keeps only the newest activeSoundsBufferSize stream ids, dropping the oldest; at
			// zero the list is never trimmed. Failed plays still add id 0.
			if (activeSounds.size() == activeSoundsBufferSize && activeSoundsBufferSize > 0)
			{
				activeSounds.remove(0);
			}
			activeSounds.add(sterId);
		}
			
		return sterId;
	}

	/**
	 * 
	 * @param playerId
	 * @param resetMediaTime - if TRUE, after the player will stop his time be cleared
	 */
	public void stopPlayer(int playerId, boolean resetMediaTime) {

		if(resetMediaTime)
		{
			if(soundPool != null)
			soundPool.stop(playerId);
		}
		else
		{
			if(soundPool != null)
			soundPool.pause(playerId);
		}
	}
	
	public void unloadAll()
	{
		for (int soundID : soundsIds.values()) 
		{
			soundPool.unload(soundID);
		}	
	}

	/**
	 * After this soundPool is null; play and stopPlayer check for it, the other methods do not.
	 */
	public void onDispose() {
	    soundPool.release();
	    soundPool =null;
	    soundsIds.clear();
	}
	
	/**
	 * Stops only streams still tracked in activeSounds, then empties it.
	 */
	public void emergencyStop()
	{
		while (activeSounds.size() > 0)
			soundPool.stop(activeSounds.remove(0));
	}

	///----------------getters & setters -------------------
	public static boolean isSoundEnabled() {
		return isSoundEnabled;
	}
	public static void setSoundEnabled(boolean isSoundEnabled) {
		SoundManager.isSoundEnabled = isSoundEnabled;
	}
	
	
	
}
