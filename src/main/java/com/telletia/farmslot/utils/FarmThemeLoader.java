/*
 * Downloads and stores the image set of each farm theme, keyed by farm id and theme version, and
 * reports progress as events. startLoadingThemes records the farms, orders them with
 * setLoadingPriorities and starts a background thread that compares each farm's stored version
 * with its wanted one, clears outdated images and requests missing ones from UrlBitmapFactory. The
 * download callbacks onGettingBitmap and onBitmapFactoryError mark images in the per-farm status
 * grid resLoaded, retry a failed image once, and save the version only when every image of a farm
 * is present. Events go through a lazily created EventDispatcher to the listener given to
 * setListetener, so startLoadingThemes must run before any listener is added.
 */
package com.telletia.farmslot.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telletia.farmslot.application.AppManager;
import com.telletia.farmslot.protocol.dataobjects.FarmData;
import com.telletia.infra.events.EventDispatcher;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.IEventDispatcher;
import com.telletia.infra.events.IEventListener;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.UrlBitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FarmThemeLoader implements UrlBitmapFactory.UrlBitmapFactoryListener, IEventDispatcher {
	
	
	/**
	 * Extras attached to every download request so the callbacks can find the image column, the
	 * farm row and the version to save.
	 */
	public static final String EXTRA_RES_NUMBER = "Farm Theme Resource"; 
	public static final String EXTRA_FARM_ID = "Extra Farm Id"; 
	public static final String EXTRA_THEME_VERSION = "Extra Theme Version";
	
	public static String tableId = "NO_TABLE_ID";
	
	/**
	 * Image index is the position here, 28 entries; each is stored under getFarmThemeKey(id) + "_"
	 * + name and downloaded from themeUrl + name.
	 */
	public static final String[] fileNames = new String[] {	
		"game_bg.jpg", "payout.jpg",
		"icon0.png","icon1.png","icon2.png","icon3.png","icon4.png","icon5.png","icon6.png","icon7.png","icon8.png","icon9.png","icon10.png",
		"animation_cow_0.png","animation_cow_1.png","animation_cow_2.png",
		"animation_scarecrow_0.png","animation_scarecrow_1.png","animation_scarecrow_2.png","animation_scarecrow_3.png","animation_scarecrow_4.png",
		"animation_sheep_0.png","animation_sheep_1.png","animation_sheep_2.png","animation_sheep_3.png",
		"animation_wildbarn_0.png","animation_wildbarn_1.png","animation_wildbarn_2.png"};
	
	
	/**
	 * Offsets into fileNames, e.g. DB_IMAGE_ICON_BASE + 10 = 12 is icon10.png and
	 * DB_IMAGE_ANIM_SHEEP_BASE + 2 = 23 is animation_sheep_2.png.
	 */
	public static final int DB_IMAGE_GAME_BG = 0;
	public static final int DB_IMAGE_PAYOUT = 1;
	public static final int DB_IMAGE_ICON_BASE = 2;
	public static final int DB_IMAGE_ANIM_COW_BASE = 13;
	public static final int DB_IMAGE_ANIM_SCARECROW_BASE = 16;
	public static final int DB_IMAGE_ANIM_SHEEP_BASE = 21;
	public static final int DB_IMAGE_ANIM_WILDBARN_BASE = 25;
	
	/**
	 * Same prefix that getFarmThemeKey builds inline.
	 */
	public static final String KEY_FARM_ID = "Farm Theme ";
	
	
	/**
	 * Per-image states kept in resLoaded; PENDING is 0, so a freshly allocated grid starts with
	 * every image pending.
	 */
	private static final byte IMAGE_STATUS_PENDING = 0;
	private static final byte IMAGE_STATUS_LOADED = 1;
	private static final byte IMAGE_STATUS_FAILED = 2;
	
	
	/**
	 * Set by startLoadingThemes and cleared only by resetThemeLoader; while true, further start
	 * calls are ignored.
	 */
	private boolean isWorking;
	/**
	 * Rows follow the order of farms, columns follow fileNames.
	 */
	private byte[][] resLoaded;
	private FarmData[] farms;
	/**
	 * Farm indexes in loading order, padded with -1 at the end for farms that are not loaded.
	 */
	private static int[] filePriorities;
	/**
	 * Listener passed to download requests from inside the anonymous Thread, where this would name
	 * the thread.
	 */
	private FarmThemeLoader mThis;
	private Thread loadingThread;
	
	private EventDispatcher dispatcher;
	
	
	
	
	//
	//   file indexes at which the loading message changes
	//
	public final int[] messageIndexes = {0,3,9,14,20,25};
	/**
	 * Message k applies to file indexes from messageIndexes[k] up to messageIndexes[k+1] - 1; the
	 * last one covers 25 to the end.
	 */
	public final String[] loadingMesssages = { "Checking the weather", "Waking up the cows", "Feeding the sheep", "Chasing off the birds", "Feeling very lucky", "Almost there..." };
	
	/**
	 * Index into loadingMesssages for the latest downloaded image, -1 before any image and after a
	 * theme completes; lastMessageIndex holds the value before it, so a reader can tell whether
	 * the message changed.
	 */
	public int messageIndex;
	public int lastMessageIndex;
	

	
	
	
	public FarmThemeLoader() {
		mThis = this;
	}
	
	
	/**
	 * Reads the stored image through openFileInput under the same name the downloads use; returns
	 * null when the file is missing or cannot be read, after logging and posting the error.
	 */
	public Bitmap getSavedImage (String farmId, int imageId, Context context) {
	    
		Bitmap loadImg = null; 	
	    String fileName = "" + getFarmThemeKey(farmId) + "_" + fileNames[imageId];
	    try {
	    	BufferedInputStream bis = new BufferedInputStream(context.openFileInput(fileName) , 8192);
	    	loadImg = BitmapFactory.decodeStream(bis);
	    	bis.close();
	    	
	    } catch (FileNotFoundException fnfe) {
	    	MyLog.printException(this, fnfe, "problem at openFileInput");
	    	AppManager.getInstance().getApi().postErrorToServer(fnfe, "Failed to open (Buffered) FileInputStream for image " + imageId + " in farm " + farmId);
	    	
	    } catch (IOException ioe) {
	    	MyLog.printException(this, ioe, "FarmThemeLoader - problem at read from DB, FarmId =" + farmId + ", image Id =" + imageId);
	    	AppManager.getInstance().getApi().postErrorToServer(ioe, "Failed to decode/close (Buffered) FileInputStream for image " + imageId + " in farm " + farmId);
	    }
	    return loadImg;
	    
	}

	
	
	
	
	
	/**
	 * The dispatcher exists only after the first call here, so setListetener and the dispatcher
	 * methods below depend on it.
	 */
	public void startLoadingThemes(FarmData[] fld) {
		
		if (dispatcher == null) {
			dispatcher = new EventDispatcher(this);
			dispatcher.setIdentity("FarmThemeDispatcher");
		}
			
		
		if (!isWorking) {
			messageIndex = -1;
			lastMessageIndex = -1;
			isWorking = true;
			
			farms = fld;
		
			// set loading priority of the farms...
			filePriorities = setLoadingPriorities(farms);
			
			// A new grid, all pending, sized to the farms of this run.
			resLoaded = new byte[farms.length][fileNames.length];
			MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~~~ Farm theme loader initiated");
			loadThemesResources(filePriorities);
		} 
	}
	
	
	/**
	 * The version byte is stored under this key and each image under this key plus "_" and its
	 * file name.
	 */
	private static String getFarmThemeKey(String farmId) {
		return "Farm Theme " + farmId;
	}
	

	
	
	/**
	 * Reads the first stored byte, or -1 when the theme has never been saved.
	 */
	public int getThemeVersion(String farmId) {
		byte[] val = AppManager.getInstance().getDB().getByteArrayValue(getFarmThemeKey(farmId));
		return val == null ? -1 : val[0];
	}
	
	/**
	 * True only when a version is stored and equals themeVersion.
	 */
	public static boolean isThemeLoaded(String themeId, int themeVersion) {
		boolean isLoaded = false;
		byte[] result = AppManager.getInstance().getDB().getByteArrayValue(getFarmThemeKey(themeId));
		if (result != null && result[0] == themeVersion) {
			isLoaded = true;
		}
		return isLoaded;
	}
	
	
	/**
	 * Stores the version as one byte, so it reads back through a signed cast, e.g. 200 reads back
	 * as -56. Storing it marks the theme as complete.
	 */
	public void setThemeWithVersion(String farmId, int themeVersion) {
		AppManager.getInstance().getDB().update(getFarmThemeKey(farmId), new byte[] { (byte)themeVersion});
	}
	

	
	private void loadThemesResources(final int[] priorities) {
		// the thread keeps the arrays of the run that started it
		final FarmData[] runFarms = farms;
		final byte[][] runResLoaded = resLoaded;

		loadingThread = new Thread() {
			@Override
			public void run() {
				// Walks farms in priority order; -1 slots fill the tail of the array.
				for (int k = 0; k < priorities.length; k++) {
					// skip slots that have no active farm
					if (priorities[k] < 0) { 
						MyLog.printLog(this, "xxxxxxxxxxxxxxxxx skipping farm (not active)");
						continue; 
					} else {
						MyLog.printLog(this, "xxxxxxxxxxxxxxxxx loading farm " + priorities[k]);
					}
						
					FarmData fd = runFarms[priorities[k]];
					int currentVersion = getThemeVersion(fd.id);
					MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~~~ Checking farm [id " + fd.id + " ver " + fd.themeVersion + "]. current version = " + currentVersion);
					// stored version matches - theme is ready
					if (currentVersion == fd.themeVersion) {
						MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~~~ Farm available, sending event...");
						dispatchEvent(new ThemeLoadedEvent(ThemeLoadedEvent.MicroEvents.THEME_READY, fd.id, fd.themeVersion));
					} else {				
						if (fd.isActive) { // only load active farms
							MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~~~ Loading farm " + fd.id);
							// check for previous version and delete files...
							if (currentVersion >= 0) {
								MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~~~ Deleting existing version");
								// first delete id
								AppManager.getInstance().getDB().delete(getFarmThemeKey(fd.id));

								
								
								// then delete the images 
								int j;
								for (j = 0; j < fileNames.length; j++) {
									AppManager.getInstance().getDB().delete(getFarmThemeKey(fd.id) + "_" + fileNames[j]);
								}
								
								// the farm has been updated - the avatar has to be reloaded
								dispatchEvent(new ThemeLoadedEvent(ThemeLoadedEvent.MicroEvents.RELOAD_AVATAR, fd.id, fd.themeVersion));
							}
							
							MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~~~ Loading new version...");
							// load images...
							int i;
							boolean allImagesExist = true;
							boolean[] imageExists = new boolean[fileNames.length];
							// The existing images are marked before any request is made, so a quick
							// download never finds its farm waiting for an image that is already stored.
							for (i = 0; i < fileNames.length; i++) {
								imageExists[i] = AppManager.getInstance().getDB().containsKey(getFarmThemeKey(fd.id) + "_" + fileNames[i]);
								if (imageExists[i]) {
									//
									// mark as loaded resource so you won't have to wait for another image from this theme ID
									//   find farm matching ID of this image.
									for (int m = 0; m < runFarms.length; m++) {
										if (runFarms[m].id.equals(fd.id)) {
											runResLoaded[m][i] = IMAGE_STATUS_LOADED;
											break;
										}
									}
								}
							}
							for (i = 0; i < fileNames.length; i++) {
								
								if (imageExists[i]) {
									MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~~~Image - " + fd.themeUrl + fileNames[i] + " already exists - skipping");
								} else {
									allImagesExist = false;
									MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~~~ Requesting image - " + fd.themeUrl + fileNames[i]);
									// Saved to the DB without building a bitmap, at low priority;
									// the result arrives in onGettingBitmap or
									// onBitmapFactoryError.
									UrlBitmapFactory.BitmapFactoryBundle message = new UrlBitmapFactory.BitmapFactoryBundle(fd.themeUrl + fileNames[i], mThis, UrlBitmapFactory.BitmapFactoryBundle.DownloadMode.SAVE_DB);
									message.setDataId(getFarmThemeKey(fd.id) + "_" + fileNames[i]);
									message.setCreateImage(false);
									message.setLowPriority(true);
									message.addExtra(EXTRA_RES_NUMBER, new Integer(i));
									message.addExtra(EXTRA_FARM_ID, new String(fd.id));
									message.addExtra(EXTRA_THEME_VERSION, new Integer(fd.themeVersion));
									UrlBitmapFactory.getInstance().createBitmap(message);
								}
							} // eo file loop //
							
							// No request was made, so no callback will arrive to save the version;
							// it is saved and reported here instead.
							if (allImagesExist) {
								// update DB with new theme version since all of the images exist...
								setThemeWithVersion(fd.id, fd.themeVersion);
								
								MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~~~ All images exist after all! re-saving theme");
								dispatchEvent(new ThemeLoadedEvent(ThemeLoadedEvent.MicroEvents.THEME_READY, fd.id, fd.themeVersion));
							}

						} // eo loading farm's resources (if active)
					}
				}
			}
		};

		loadingThread.start();
	}
	

	
	
	
	@Override
	public void onBitmapFactoryError(String error, UrlBitmapFactory.BitmapFactoryBundle message) {
		// Uses the fields farms and resLoaded of the current run and stops at the first farm with
		// the id.
		Integer resNumber = (Integer) message.getExtra(EXTRA_RES_NUMBER);
		String loadedId = (String) message.getExtra(EXTRA_FARM_ID);
		int j,version = (Integer) message.getExtra(EXTRA_THEME_VERSION);
		for (j = 0; j < farms.length; j++) {
			if (farms[j].id.equals(loadedId)) {
				// First error for this image: it is marked failed, its stored entry is deleted and
				// the same URL is requested again at normal priority. Any later error for an image
				// that is no longer pending is reported with IMAGE_FAILED. That image then never
				// becomes LOADED unless a retry succeeds, so the farm gets no THEME_READY.
				if (resLoaded[j][resNumber.intValue()] == IMAGE_STATUS_PENDING) {
					
					//
					//   mark as failed and request the image again
					resLoaded[j][resNumber.intValue()] = IMAGE_STATUS_FAILED;
					
					AppManager.getInstance().getDB().delete(getFarmThemeKey(farms[j].id) + "_" + fileNames[resNumber.intValue()]);
					
					UrlBitmapFactory.BitmapFactoryBundle reMessage = new UrlBitmapFactory.BitmapFactoryBundle(message.getURL(), message.getListener(), message.getDownloadMode());
					reMessage.setDataId(getFarmThemeKey(farms[j].id) + "_" + fileNames[resNumber.intValue()]);
					reMessage.setCreateImage(false);
					reMessage.setLowPriority(false);
					reMessage.addExtra(EXTRA_RES_NUMBER, new Integer(resNumber.intValue()));
					reMessage.addExtra(EXTRA_FARM_ID, new String(farms[j].id));
					reMessage.addExtra(EXTRA_THEME_VERSION, new Integer(farms[j].themeVersion));
					UrlBitmapFactory.getInstance().createBitmap(reMessage);
					
					MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~~~ Loading failed! RE-Requesting image - " + farms[j].themeUrl + fileNames[resNumber.intValue()] + " !!!");
				} else { // failed twice!!
					MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~~~ Loading failed TWICE! Aborting...");
					AppManager.getInstance().getApi().postErrorToServer("Farm Theme-Loader Error! Unable to load image [" + farms[j].themeUrl + fileNames[resNumber.intValue()] + "]");
					dispatchEvent(new ThemeLoadedEvent(ThemeLoadedEvent.MicroEvents.IMAGE_FAILED, loadedId, version));
				}
				break;
			}
		}	
	}
	


	@Override
	public void onGettingBitmap(UrlBitmapFactory.BitmapFactoryBundle message) {
		try {
			Integer resNumber = (Integer) message.getExtra(EXTRA_RES_NUMBER);
			// Responses without an image index carry no theme image and are ignored.
			if (resNumber != null) {
			
				String loadedId = (String) message.getExtra(EXTRA_FARM_ID);
				int j;
				for (j = 0; j < farms.length; j++) {
					if (farms[j].id.equals(loadedId)) {
						// Also overwrites FAILED, so a successful retry counts toward completion.
						resLoaded[j][resNumber.intValue()] = IMAGE_STATUS_LOADED;
						break;
					}
				}
	
				// allResourcesLoaded needs every column of the farm's row to be LOADED, including
				// images that were already stored before this run.
				if (allResourcesLoaded(farms[j].id)) {
					// going to dispatch a THEME_READY event
					int loadedVersion = (Integer) message.getExtra(EXTRA_THEME_VERSION);
					MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~~~ Finished loading farm " + loadedId + " with version " + loadedVersion + ". Sending event!");
					
					
					//------------------------------------
					//
					//   IMPORTANT!!!  this should only be set when all the resource are loaded.
					//                 otherwise the theme will be considered ready without all of its images.
					
					setThemeWithVersion(loadedId, loadedVersion);
					
					//--------------------------------------
					
					// no more images to load - reset the message indexes
					lastMessageIndex = -1;
					messageIndex = -1;
					
					dispatchEvent(new ThemeLoadedEvent(ThemeLoadedEvent.MicroEvents.THEME_READY, loadedId, loadedVersion));
				} else {
					// remember the previous message index
					lastMessageIndex = messageIndex;
					
					
					// find the message index matching this file index (resNumber)
					int val = resNumber.intValue();
					// Finds the range that holds val, e.g. val 10 fails 0..3 and 3..9, then fits
					// 9..14, giving 2, "Feeding the sheep"; val 26 fits no range and the loop ends
					// at 5, "Almost there...".
					messageIndex = 0;
					while (messageIndex < messageIndexes.length - 1) {
						// first one is special...
						if (messageIndex == 0) {
							if (val < messageIndexes[0]) {
								messageIndex = -1;
								break;
							}
						}
						if (val >= messageIndexes[messageIndex] &&
							val < messageIndexes[messageIndex+1]) {
							break;
						} else {
							messageIndex++;
						}
					}
					//------------------------------
					
					dispatchEvent(new ThemeLoadedEvent(ThemeLoadedEvent.MicroEvents.IMAGE_READY, "another image", resNumber));
				}
			} 
		} catch (Exception e) {
			// Any exception here, including a bad cast of an extra, is logged and the image is
			// left as it was marked.
			MyLog.printException(this, e, "httpDataReceiver() Problem setting image:" + message.getDataId());
		}
	}
	
	
	
	
	
	
	/**
	 * Checks every farm row whose id matches; returns true when no farm has the id.
	 */
	private boolean allResourcesLoaded(String id) {
		for (int j = 0; j < farms.length; j++) {
			if (farms[j].id.equals(id)) {
				for (int k = 0; k < fileNames.length; k++) {
					if (resLoaded[j][k] != IMAGE_STATUS_LOADED) return false;
				}
			}
		}
		
		return true;
	}
	
	
	
	
	
	
	
	/**
	 * Active open farms come first in reverse index order, then active closed farms in forward
	 * order, and inactive farms are left out. E.g. farm 0 open, 1 closed, 2 open and 3 inactive
	 * gives [2, 0, 1, -1].
	 */
	private int[] setLoadingPriorities(FarmData[] fld) {
		int[] priorities = new int[fld.length];
		for (int i = 0; i < fld.length; i++) priorities[i] = -1;
		
		//
		//  give priority to unlocked and active farms (in opposite order)
		int j = 0;
		for (int i = fld.length - 1; i >= 0; i--) {
			FarmData fd = fld[i];
			if (fd.isActive && fd.isOpen) {
				priorities[j] = i;
				MyLog.printLog(this, "xxxxxxxxxxxxxxxxxxx loading priority " + j + " = " + i);
				j++;
			}
		}
		
		for (int i = 0; i < fld.length; i++) {
			FarmData fd = fld[i];
			if (fd.isActive && !fd.isOpen) {
				priorities[j] = i;
				MyLog.printLog(this, "xxxxxxxxxxxxxxxxxxx loading priority " + j + " = " + i);
				j++;
			}
		}
		
		return priorities;
	}
	
	
	
	
	
	
	/**
	 * The running thread and requested downloads continue and keep updating state; only the
	 * listener set through setListetener stops hearing them.
	 */
	public void resetThemeLoader() {
		// stop sending events to the active listener
		removeActiveListener();
		// allow startLoadingThemes to run again
		isWorking = false;
		
	}
	
	
	
	// removes event listeners from "myListener" 
	private void removeActiveListener() {
		// myListener keeps its value after removal, so removing it again later is repeated on the
		// same listener.
		if (myListener != null) {
			removeEventListener(ThemeLoadedEvent.MicroEvents.IMAGE_READY, myListener);
			removeEventListener(ThemeLoadedEvent.MicroEvents.THEME_READY, myListener);
			removeEventListener(ThemeLoadedEvent.MicroEvents.IMAGE_FAILED, myListener);
			removeEventListener(ThemeLoadedEvent.MicroEvents.RELOAD_AVATAR, myListener);
		}

	}
	
	
	
	
	IEventListener myListener;
	/**
	 * Registers one listener for all four event types, after removing the previous one, so only
	 * the latest listener hears these events.
	 */
	public void setListetener(IEventListener listener)
	{
		if (listener == null)
			throw new IllegalArgumentException("FarmThemeLoader listener must not be null!");
		// remove listeners from previous listener...
		if (myListener != null) removeActiveListener();
		addEventListener(ThemeLoadedEvent.MicroEvents.IMAGE_READY, listener);
		addEventListener(ThemeLoadedEvent.MicroEvents.THEME_READY, listener);
		addEventListener(ThemeLoadedEvent.MicroEvents.IMAGE_FAILED, listener);
		addEventListener(ThemeLoadedEvent.MicroEvents.RELOAD_AVATAR, listener);
		myListener = listener;
	}
	
	
	
	
	
	/**
	 * These delegate to the dispatcher created in startLoadingThemes.
	 */
	@Override
	public String getIdentity() {
		return dispatcher.getIdentity();
	}

	@Override
	public void setIdentity(String id) {
		dispatcher.setIdentity(id);
	}

	@Override
	public void addEventListener(Enum type, IEventListener listener) {
		dispatcher.addEventListener(type, listener);
	}

	@Override
	public boolean removeEventListener(Enum type, IEventListener listener) {
		return dispatcher.removeEventListener(type, listener);
	}

	@Override
	public void dispatchEvent(EventListener event) {
		dispatcher.dispatchEvent(event);
	}

	@Override
	public void removeAllListeners() {
		dispatcher.removeAllListeners();
	}
	
	
	
	
}
