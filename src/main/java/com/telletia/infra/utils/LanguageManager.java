/*
 * Loads one language's text file and image assets, comparing the versions stored in the app's
 * key-value database with the requested ones, and reports progress, readiness and failure as
 * LanguageEvents through a lazily created EventDispatcher. startLoadingLanguageAssets records the
 * request and starts a background thread that runs loadText and then, only if the text succeeded,
 * loadGraphics. Images are requested from UrlBitmapFactory, and its callbacks onGettingBitmap and
 * onBitmapFactoryError track a status byte per file in resLoaded. A one-second timer counts
 * seconds with no image arriving and fails the load after 20, posting loading toasts to a Handler
 * every 8 seconds. Nothing about the text is committed until the caller answers LANGUAGE_READY
 * with approvePendingLanguage, which saves the text and versions, dispatches TEXT_LOADED and
 * resets the manager so that isWorking allows a new load.
 */
package com.telletia.infra.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.events.EventDispatcher;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.IEventDispatcher;
import com.telletia.infra.events.IEventListener;
import com.telletia.infra.protocol.LanguageEvent;
import com.telletia.infra.protocol.LanguageEvent.MicroEvents;
import com.telletia.infra.protocol.dataobjects.LanguageData;
import com.telletia.infra.utils.UrlBitmapFactory.BitmapFactoryBundle;
import com.telletia.infra.utils.UrlBitmapFactory.BitmapFactoryBundle.DownloadMode;
import com.telletia.infra.utils.UrlBitmapFactory.UrlBitmapFactoryListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the listener for its own image downloads and as an event source, forwarding every
 * IEventDispatcher call to the dispatcher field.
 */
public class LanguageManager implements UrlBitmapFactoryListener, IEventDispatcher
{
	//TODO add duplication protection mechanism
	private LanguageManager mThis = null;
	
	/**
	 * Static, so the constructor of any instance replaces it for all instances; its indexes line
	 * up with resLoaded and with the EXTRA_RES_NUMBER extra sent with each download.
	 */
	public static String[] fileNames;
	/**
	 * Holds the text bytes from loadText until approvePendingLanguage writes them to disk and
	 * passes them out with TEXT_LOADED.
	 */
	private byte[] textData = null;
	/**
	 * Set only once every image is present, then written to the database by
	 * approvePendingLanguage; -1 after a reset.
	 */
	private int pendingLangId = -1;
	private int pendingGraphicsVersion = -1;
	private LanguageData language;
	/**
	 * Guards startLoadingLanguageAssets; it is cleared only by resetLanguageManagaer, so it is
	 * still set after both success and failure until the caller resets.
	 */
	private boolean isWorking;
	private boolean toastRequired;
	/**
	 * One status byte per entry of fileNames; a freshly allocated array is all zeros, which is
	 * IMAGE_STATUS_PENDING.
	 */
	private byte[] resLoaded;
	IEventListener progressListener;
	IEventListener textLoadedListener;
	Timer responseTimer;
	/**
	 * Incremented by the timer thread and zeroed by each arriving image, both under syncObject.
	 */
	private int noConnectionSecondsCounter = 0;
	/**
	 * Created in the constructor, so the toasts it shows run on the thread that built this
	 * manager.
	 */
	private Handler mHandler;
	Object syncObject;
	private Thread loadingThread;

	// Config constants 
	private static final int MAX_NO_CONNECTION_SECONDS = 20;
	/**
	 * With a one-second tick, MAX_NO_CONNECTION_SECONDS means 20 seconds with no image arriving
	 * before the load fails.
	 */
	private static final int TIMER_INTERVAL_SECONDS = 1;
	/**
	 * The text file counts for 10 percent; the remaining 90 is divided between the images by
	 * getImageProgress.
	 */
	private static final int TEXT_FILE_PROGRESS_PERCENTAGE = 10;
	/**
	 * Toasts fire on the ticks where the counter is a multiple of 8, that is at 8 and 16 seconds;
	 * 20 fails first.
	 */
	private static final int TOAST_INTERVAL_SECONDS = 8;
	private static final int MSG_SHOW_LOADING_TOAST = 10;
	
	// Language files keys
	public static final String EXTRA_RES_NUMBER = "Language Resource";
	/**
	 * Extras attached to each download request so the callbacks know which file, language id and
	 * graphics version it belongs to.
	 */
	public static final String EXTRA_LANGUAGE_ID = "Extra Language Id";
	public static final String EXTRA_LANGUAGE_VERSION = "Extra Language Version";
	/**
	 * Database keys and file names are built by prefixing the language id to these suffixes, so
	 * each language keeps its own records.
	 */
	private static final String KEY_LANGUAGE_ASSET = "_Language_Asset_";
	private static final String KEY_LANGUAGE_TEXT_FILE = "_Language_Text_File";
	private static final String KEY_TEXT_VERSION = "_Language_Text_Version";
	private static final String KEY_GRAPHICS_VERSION = "_Language_Graphics_Version";
	private static final String KEY_LOCALE = "_Selected_Locale";
	
	/**
	 * Values stored in resLoaded; PENDING is 0 so new arrays start pending, and FAILED marks a
	 * file that has already used its one retry.
	 */
	private static final byte IMAGE_STATUS_PENDING = 0;
	private static final byte IMAGE_STATUS_LOADED = 1;
	private static final byte IMAGE_STATUS_FAILED = 2;

	/**
	 * Passed as the third LanguageEvent argument with LANGUAGE_FAILED to tell text failures from
	 * image failures.
	 */
	public static final int FAILURE_TYPE_TEXT = 0;
	public static final int FAILURE_TYPE_IMAGE = 1;
	
	private EventDispatcher dispatcher;
	
	////////////////////////////////////////////
	///////////// IO ///////////////////////////
	///////////////////////////////////////////
	
	/**
	 * 
	 * @param imageName - name of the image file to load
	 * @return The loaded image, or null if it could not be read
	 */
	public BitmapDrawable getSavedImage(String imageName) 
	{
		BitmapDrawable loadImg = null;
		// Uses the same name that loadGraphics sets as the data id of each download; needs
		// language to be set by an earlier startLoadingLanguageAssets call.
		String fileName = language.id + KEY_LANGUAGE_ASSET + imageName;
		MyLog.printLog(this, "~~~~~~~~~~~~~~~~~ trying to load the local image " + imageName);
		
		try 
		{
			BufferedInputStream bis = new BufferedInputStream(AppGenManager.getInstance().openFileInput(fileName), 8192);
			// A missing file is logged and yields null; a stream that cannot be decoded gives a
			// null bitmap to BitmapDrawable.
			loadImg = new BitmapDrawable(BitmapFactory.decodeStream(bis));
			bis.close();
		} 
		catch (FileNotFoundException e) 
		{
			MyLog.printException(this, e, "problem at openFileInput");
		}
		catch (IOException e)
		{
			MyLog.printException(this, e, "LanguageManager - problem reading from DB, image =" + imageName);
		}
		
		return loadImg;
	}
	
	////////////////////////////////////////////////
	////////////// Language Loading //////////////
	///////////////////////////////////////////////
	
	// Construction
	public LanguageManager(String[] fileNames)
	{
		mThis = this;
		// Written to the static field, so the list passed last applies to every instance.
		LanguageManager.fileNames = fileNames;
		syncObject = new Object();
		
		// Handler() binds to the looper of the constructing thread, so the constructor must run on
		// a thread that has one, typically the main thread.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch(msg.what){
				
				case MSG_SHOW_LOADING_TOAST:
					
					// Shows the loading message of whichever language is currently being loaded.
					Toast.makeText(AppGenManager.getInstance().getApplicationContext(), language.loadingMessage, Toast.LENGTH_LONG).show();	
					break;
				}
			}
		};
	}
	
	/**
	 * One method to deliver the request to the rest of the class
	 */
	public void startLoadingLanguageAssets(LanguageData ld, boolean activateToast)
	{
		//TODO: give return value
		// Are we already working on a language resources?
		MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~~~ isWorking? " + isWorking);
		// A call made while a load is running is ignored without any signal to the caller.
		if (!isWorking)
		{
			toastRequired = activateToast;
			isWorking = true;
			language = ld;
			// Allocated per load so every file starts as PENDING; its length must match fileNames.
			resLoaded = new byte[fileNames.length];
			
			MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~~~ Language loader initiated");
			
			// A null language fails at once as a text failure; isWorking stays true, so
			// resetLanguageManagaer must run before another load is accepted.
			if (ld == null)
			{
				// The dispatcher is created lazily, so it must exist before dispatchEvent is
				// called.
				setDispatcher();
				dispatchEvent(new LanguageEvent(LanguageEvent.MicroEvents.LANGUAGE_FAILED, null, FAILURE_TYPE_TEXT, null));
			}
			else
			{
				setDispatcher();
				loadLanguageResources();
			}
		}
	}
	
	/**
	 * This method will access the Database persistent layer and bring
	 * back the currently saved text version
	 * 
	 * @param language The requested language
	 * @return The saved version, or -1 if none is saved
	 */
	public int getTextVersion(LanguageData language)
	{
		String strVal = AppGenManager.getInstance().getDB().getStringValue(language.id + KEY_TEXT_VERSION);
		 // No stored value gives -1; a stored value that is not a number makes parseInt throw
		 // NumberFormatException.
		 return strVal == null ? -1 : Integer.parseInt(strVal);
	}
	
	/**
	 * This method will access the Database persistent layer and bring
	 * back the currently saved graphics version
	 * 
	 * @param language The requested language
	 * @return The currently saved version, or -1 if none is saved
	 */
	public int getGraphicsVersion(LanguageData language)
	{
		String val = AppGenManager.getInstance().getDB().getStringValue(language.id + KEY_GRAPHICS_VERSION);
		return val == null ? -1 : Integer.parseInt(val);
	}
	
	/**
	 * will remove the text version from the database
	 * @param id
	 */
	public void removeTextVersion(int id)
	{
		AppGenManager.getInstance().getDB().delete(id + KEY_TEXT_VERSION);
	}
	
	/**
	 * Stored as a decimal string, which getTextVersion parses back.
	 */
	public void setTextVersion(int id, int version)
	{
		AppGenManager.getInstance().getDB().update(id + KEY_TEXT_VERSION, ""+version);
	}
	
	public void removeGraphicsVersion(int id)
	{
		AppGenManager.getInstance().getDB().delete(id + KEY_GRAPHICS_VERSION);
	}
	
	public void setGraphicsVersion(int id, int version)
	{
		AppGenManager.getInstance().getDB().update(id + KEY_GRAPHICS_VERSION, ""+version);
	}
	
	/*
	 * Loads the text and then the graphics on a background thread
	 */
	private void loadLanguageResources()
	{
		// Network and file work run off the calling thread, so every event from this load is
		// dispatched on this background thread or on the timer and download callback threads.
		loadingThread = new Thread()
		{
			public void run() 
			{
				// Graphics are checked only after the text is in memory, so a text failure never
				// starts the timer or any download.
				if (loadText()) 
				{
					loadGraphics();
				}
			};
		};
		loadingThread.start();
	}
	
	/**
	 * Check for upto-date text
	 */
	private boolean loadText()
	{
		boolean success = false;
		boolean needToSave = false;
		
		MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~ checking text version(id=" +
				language.id + "): mine=" + getTextVersion(language) + 
				", requested=" + language.textVersion);
		
		// Matching versions trust the local file; for example stored 4 and requested 4 reads the
		// file, while stored 3 or nothing stored (-1) against 4 downloads instead.
		if (getTextVersion(language) == language.textVersion)
		{
			MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~ version ok. loading local file.");
			//text up to date - load local file, or request from server if that fails
			textData = loadExistingTextFile(language);
			
			if (textData != null)
			{
				MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~ text file loaded (locally). dispatching event");
				dispatchEvent(new LanguageEvent(LanguageEvent.MicroEvents.PROGRESS_REPORT, language.isoName, TEXT_FILE_PROGRESS_PERCENTAGE, null));
				success = true;
			}
			else 
			{
				MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~ failed reading the local file, reload from server");
				// The stored version is dropped before downloading so it cannot keep pointing at a
				// file that failed to read; approvePendingLanguage writes it back after a save.
				removeTextVersion(language.id);
				textData = loadTextFileFromServer(language);	
				// needToSave only marks that the bytes came from the server; the actual write
				// happens in approvePendingLanguage.
				needToSave = true;
			}
		}
		else
		{
			MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~ text not up to date. loading text from server");
			//text not up to date. request from server
			removeTextVersion(language.id);
			textData = loadTextFileFromServer(language);
			needToSave = true;
		}
		
		// Both success paths report the 10 percent text progress exactly once before returning
		// true.
		if (textData != null && needToSave)
		{
			MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~ text file loaded (from the server). dispatching event");
			dispatchEvent(new LanguageEvent(LanguageEvent.MicroEvents.PROGRESS_REPORT, language.isoName, TEXT_FILE_PROGRESS_PERCENTAGE, null));
			success = true;
		}
		else if (textData == null)
		{
			MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~ failed reading text file from the server");
			// Reported with FAILURE_TYPE_TEXT; loadText returns false, so loadGraphics never runs.
			dispatchEvent(new LanguageEvent(LanguageEvent.MicroEvents.LANGUAGE_FAILED, language.isoName, FAILURE_TYPE_TEXT, null));
		}
		
		return success;
	}
	
	/**
	 * Check for upto-date graphics
	 * TODO: Get rid of the DB commit! Somehow...
	 */
	private void loadGraphics() 
	{
		// -1 when no graphics version has been stored for this language.
		int currentVersion = getGraphicsVersion(language);
		MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~~~ Checking language " + 
				language.isoName + " for version " + 
				language.graphicsVersion + ". current version = " + currentVersion);
		
		// Equal versions skip the timer and downloads and report LANGUAGE_READY at once; only a
		// difference starts the download path.
		if (currentVersion != language.graphicsVersion) 
		{
			// create NO CONNECTION timer
            responseTimer = new Timer();
            
            //TODO: add exeption handling here !!!!!!!!!
            
            responseTimer.scheduleAtFixedRate(new TimerTask() 
    	    {
                // scheduleAtFixedRate with delay 0 and a 1000 ms period ticks immediately, so the
                // counter is 1 on the first run.
                @Override
                public void run() 
                {
                	synchronized (syncObject) 
                	{
	                	noConnectionSecondsCounter++;
	                	MyLog.printLog(this, "noConnectionSecondsCounter = " + noConnectionSecondsCounter);
                	}
                	
                	// Compared for equality, so the failure fires once at 20; resetTimer then
                	// cancels further ticks and the event carries FAILURE_TYPE_IMAGE.
                	if (noConnectionSecondsCounter == MAX_NO_CONNECTION_SECONDS)
                	{
                		MyLog.printLog(this, "noConnectionSecondsCounter - limit reached, sending LANGUAGE_FAILED");
                		resetTimer();
                		dispatchEvent(new LanguageEvent(LanguageEvent.MicroEvents.LANGUAGE_FAILED, language.isoName, FAILURE_TYPE_IMAGE, null));
                	}
                	else if (toastRequired && noConnectionSecondsCounter > 0 && noConnectionSecondsCounter % TOAST_INTERVAL_SECONDS == 0)
                	{
                		MyLog.printLog(this, "noConnectionSecondsCounter - activating toast");
                		activateLoadingToast();
                	}                		
                }

                
            }, 0, 1000*TIMER_INTERVAL_SECONDS);
			
			
			MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~~~ Loading language " + language.isoName + " from the server");
			//load language
			if (currentVersion > 0)
			{
				MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~~~ Deleting existing version");
				removeGraphicsVersion(language.id);
				
				for (int i = 0; i < fileNames.length; i++) 
					AppGenManager.getInstance().getDB().delete(language.id + KEY_LANGUAGE_ASSET + fileNames[i]);
			}
			
			MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~~~ Loading new version...");
			
			boolean allImagesExist = true;
			// Each file already having a database record is marked LOADED and not downloaded;
			// every missing one is requested with its index, so callbacks can mark the right slot.
			for (int i = 0; i < fileNames.length; i++) 
			{
				if (!AppGenManager.getInstance().getDB().containsKey(language.id + KEY_LANGUAGE_ASSET + fileNames[i])) 
				{
					allImagesExist = false;
					MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~~~ Requesting image - " + language.graphicsUrl + fileNames[i]);
					// SAVE_DB mode with this data id stores the download under the same key
					// checked by containsKey above, and setCreateImage(false) asks for no Bitmap
					// to be built.
					BitmapFactoryBundle message = new BitmapFactoryBundle(language.graphicsUrl + fileNames[i], this, DownloadMode.SAVE_DB);
					
					message.setDataId(language.id + KEY_LANGUAGE_ASSET + fileNames[i]);
					message.setCreateImage(false);
					message.addExtra(EXTRA_RES_NUMBER, new Integer(i));
					message.addExtra(EXTRA_LANGUAGE_ID, new String("" + language.id));
					message.addExtra(EXTRA_LANGUAGE_VERSION, new Integer(language.graphicsVersion));
					UrlBitmapFactory.getInstance().createBitmap(message);
				}
				else 
				{
					MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~~~Image - " + language.graphicsUrl + fileNames[i] + " already exists - skipping");
					resLoaded[i] = IMAGE_STATUS_LOADED;
				}
			}
			
			// When nothing needed downloading, the pending values are set so
			// approvePendingLanguage still records the version, and the timer is cancelled because
			// no image will reset it.
			if (allImagesExist)
			{
				//////// ALERT ///////////
				///// no need to save to DB - all the required images exist !!!!!!!!!!!
				pendingGraphicsVersion = language.graphicsVersion;
		        pendingLangId = language.id;
		        MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~~~ All images exist after all! re-saving theme");
		        resetTimer();
		        dispatchEvent(new LanguageEvent(LanguageEvent.MicroEvents.LANGUAGE_READY, language.isoName, language.id, null));
				return;
			}
			
			// Shows the first toast right away; the timer adds more every 8 seconds while images
			// are outstanding.
			if (toastRequired)
				activateLoadingToast();
		}
		else 
		{
			MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~~~ Language available, sending event...");
			dispatchEvent(new LanguageEvent(LanguageEvent.MicroEvents.LANGUAGE_READY, language.isoName, language.id, null));
		}
	}

	/**
	 * Asset Failed to load!
	 * -Try to reload
	 * -Inform Controller we failed
	 */
	@Override
	public void onBitmapFactoryError(String errorMsg, BitmapFactoryBundle message) 
	{
		// The extras set in loadGraphics come back with the failed request; keys are rebuilt from
		// language.id, not from loadedId.
		Integer resNumber = (Integer)message.getExtra(EXTRA_RES_NUMBER);
		String loadedId = (String)message.getExtra(EXTRA_LANGUAGE_ID);
		int version = ((Integer)message.getExtra(EXTRA_LANGUAGE_VERSION)).intValue();
		
		// A file gets one retry: its first failure finds PENDING, marks it FAILED and re-requests
		// it; a second failure finds FAILED and aborts the whole load, for example file 2 failing
		// twice sends LANGUAGE_FAILED with FAILURE_TYPE_IMAGE.
		if (resLoaded[resNumber.intValue()] == IMAGE_STATUS_PENDING)
		{
			resLoaded[resNumber.intValue()] = IMAGE_STATUS_FAILED;
			// Any record saved under this key is deleted before the retry, so the re-download
			// starts from an empty slot.
			AppGenManager.getInstance().getDB().delete(language.id + KEY_LANGUAGE_ASSET + fileNames[resNumber.intValue()]);
			
			// The retry reuses the URL, listener and download mode of the failed request and
			// copies its extras.
			BitmapFactoryBundle reMessage = new BitmapFactoryBundle(message.getURL(),
					message.getListener(), message.getDownloadMode());
			
			reMessage.setDataId(language.id + KEY_LANGUAGE_ASSET + fileNames[resNumber.intValue()]);
			reMessage.setCreateImage(false);
			reMessage.addExtra(EXTRA_RES_NUMBER, new Integer(resNumber.intValue()));
			reMessage.addExtra(EXTRA_LANGUAGE_ID, loadedId);
			reMessage.addExtra(EXTRA_LANGUAGE_VERSION, new Integer(version));
			UrlBitmapFactory.getInstance().createBitmap(reMessage);
			
			MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~~~ Loading failed! RE-Requesting image - " + language.graphicsUrl + fileNames[resNumber.intValue()] + " !!!");
		}
		else 
		{
			MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~~~ Loading failed TWICE! Aborting...");
			resetTimer();
			dispatchEvent(new LanguageEvent(LanguageEvent.MicroEvents.LANGUAGE_FAILED, language.isoName, FAILURE_TYPE_IMAGE, null));
		}
	}	
	
	/**
	 * Asset loaded successfully.
	 * Saves changes and check if Language is READY
	 */
	@Override
	public void onGettingBitmap(BitmapFactoryBundle message) 
	{
		//////////////////////////////////
		/// Some racing conditions exist here !!!!!!!!!!!!
		/// 1. What if noConnectionSecondsCounter reached
		/// its peak right here?????????????????????
		/// 2. What if several images return at the same time???????????????
		
		try 
		{
			Integer resNumber = (Integer) message.getExtra(EXTRA_RES_NUMBER);
			if (resNumber != null)
			{
				String loadedId = (String) message.getExtra(EXTRA_LANGUAGE_ID);
				// A successful retry turns FAILED into LOADED, so a later failure of the same file
				// would again take the retry branch.
				resLoaded[resNumber.intValue()] = IMAGE_STATUS_LOADED;
				
				//clear the no connection counter
				synchronized (syncObject)
				{
					// Zeroing restarts the 20-second window from the latest arrival rather than
					// from the start of the load.
					noConnectionSecondsCounter = 0;
				}
				MyLog.printLog(this, "noConnectionSecondsCounter = 0 (image received)");

				// True only when every slot is LOADED, so this image completes the set only if it
				// is the last outstanding one.
				if (allGraphicResourcesLoaded()) 
				{
					// inform all we're ready with the language loading
					int loadedVersion = ((Integer)message.getExtra(EXTRA_LANGUAGE_VERSION)).intValue();
					MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~~~ Finished loading language " + loadedId + " with version " + loadedVersion + ". Sending event!");
					
					// this is the last resource handled and all are loaded succesfully
					pendingGraphicsVersion = language.graphicsVersion;
			        pendingLangId = language.id;
			        
					resetTimer();
					dispatchEvent(new LanguageEvent(LanguageEvent.MicroEvents.LANGUAGE_READY, language.isoName, language.id, null));
				}
				else
				{
					// still more assets to load. report progress
					dispatchEvent(new LanguageEvent(LanguageEvent.MicroEvents.PROGRESS_REPORT, loadedId, getImageProgress(), null));
				}
			}
		} 
		catch (Exception e) 
		{
			MyLog.printException(this, e, "httpDataReceiver() Problem setting image:" + message.getDataId());
		}
	}

	/**
	 * 
	 * @return True if all language resources have loaded successfully
	 * False if otherwise
	 */
	private boolean allGraphicResourcesLoaded()
	{
		// With an empty fileNames this returns true.
		for (int i = 0; i < fileNames.length; i++) 
		{
			if (resLoaded[i] != IMAGE_STATUS_LOADED)
				return false;
		}
		
		return true;
	}
	
	////////////////////////////////////////////////////
	////////////////// Event Sender ////////////////////
	////////////////////////////////////////////////////
	
	public void approvePendingLanguage()
	{
		// Meant to follow LANGUAGE_READY: it writes the pending graphics version, the text file
		// and its version, and the locale, sends TEXT_LOADED with the bytes and resets for the
		// next load.
		setGraphicsVersion(pendingLangId, pendingGraphicsVersion);
			
		// The text version is stored only when the file write succeeded, so a stored version
		// always has its file written in this step.
		if (saveLanguageFile(textData))
			setTextVersion(language.id, language.textVersion);
		
		saveLocaleIdForApp(""+language.id);
		
		//inform all we've got the text file on disk
		dispatchEvent(new LanguageEvent(LanguageEvent.MicroEvents.TEXT_LOADED, language.isoName, language.id, textData));
		
		// Resetting clears isWorking and the progress listener but keeps the text listener,
		// language and textData.
		resetLanguageManagaer();
	}
	
	/**
	 * Stops the timer, detaches the progress listener and clears the flags and pending values so
	 * startLoadingLanguageAssets accepts a new request.
	 */
	public void resetLanguageManagaer()
	{
		MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~~~ RESET LANGUAGE MANAGER...");
		resetTimer();
		removeProgressListener();
		isWorking = false;
		toastRequired = false;
		pendingGraphicsVersion = -1;
        pendingLangId = -1;
        noConnectionSecondsCounter = 0;
	}
	
	/**
	 * These methods delegate to dispatcher, which exists only after setDispatcher has run and is
	 * cleared again by onDispose.
	 */
	@Override
	public String getIdentity()
	{
		return dispatcher.getIdentity();
	}

	@Override
	public void setIdentity(String id)
	{
		dispatcher.setIdentity(id);
	}

	@Override
	public void addEventListener(Enum type, IEventListener listener)
	{
		dispatcher.addEventListener(type, listener);
	}

	@Override
	public boolean removeEventListener(Enum type, IEventListener listener)
	{
		return dispatcher.removeEventListener(type, listener);
	}

	@Override
	public void dispatchEvent(EventListener event)
	{
		dispatcher.dispatchEvent(event);
	}

	@Override
	public void removeAllListeners()
	{
		dispatcher.removeAllListeners();
	}
	
	/**
	 * Replaces any previous progress listener, then registers the new one for PROGRESS_REPORT,
	 * LANGUAGE_READY and LANGUAGE_FAILED.
	 */
	public void setProgressListener(IEventListener listener)
	{
		setDispatcher();
		// Removing first detaches the old listener before progressListener is overwritten and the
		// old reference is lost.
		removeProgressListener();
		
		progressListener = listener;
		addEventListener(MicroEvents.PROGRESS_REPORT, progressListener);
		addEventListener(MicroEvents.LANGUAGE_READY, progressListener);
		addEventListener(MicroEvents.LANGUAGE_FAILED, progressListener);
	}
	
	public void removeProgressListener()
	{
		// Before the first setDispatcher there is nothing to remove from.
		if (dispatcher != null)
		{
			removeEventListener(MicroEvents.PROGRESS_REPORT, progressListener);
			removeEventListener(MicroEvents.LANGUAGE_READY, progressListener);
			removeEventListener(MicroEvents.LANGUAGE_FAILED, progressListener);		
		}
	}
	
	/**
	 * The text listener receives only TEXT_LOADED, which approvePendingLanguage sends.
	 */
	public void setTextListener(IEventListener listener)
	{
		setDispatcher();
		removeTextListener();
		
		textLoadedListener = listener;
		addEventListener(MicroEvents.TEXT_LOADED, textLoadedListener);
	}
	
	public void removeTextListener()
	{
		if (dispatcher != null)
			removeEventListener(MicroEvents.TEXT_LOADED, textLoadedListener);		
	}
	
	/**
	 * Creates the dispatcher once; later calls keep the same dispatcher and its listeners.
	 */
	private void setDispatcher()
	{
		if (dispatcher == null)
		{
			dispatcher = new EventDispatcher(this);
			dispatcher.setIdentity("LanguageManager");
		}			
	}
	
	/**
	 * Keyed by package name, so one locale id is stored per application rather than per language.
	 */
	public String getLocaleKeyForDb()
	{
		return AppGenManager.getInstance().getPackageName() + KEY_LOCALE;
	}
	
	public void saveLocaleIdForApp(String localeId)
	{
		MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~ trying to save LOCALE " + localeId);
		AppGenManager.getInstance().getDB().update(getLocaleKeyForDb(), localeId);
	}
	
	public String getSavedLocaleId()
	{
		MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~ LOCALE requested from DB. found " + AppGenManager.getInstance().getDB().getStringValue(getLocaleKeyForDb()));
		return AppGenManager.getInstance().getDB().getStringValue(getLocaleKeyForDb());
	}
	
	////////////////////////////////
	//// Text Loading
	///////////////////////////////
	
	/**
	 * Store the text file data on disk
	 * @param data The byte array received by the network
	 * @return True - saved successfully, False - failed
	 */
	private boolean saveLanguageFile(byte[] data) 
	{
		// Writes the bytes to a private app file named after the language id and records that name
		// in the database; null data returns false without touching disk.
		boolean saved = false;
		
		if (data != null)
		{
			// Same name that loadExistingTextFile opens, so the saved file is what the next
			// matching-version load reads.
			String fileName = language.id + KEY_LANGUAGE_TEXT_FILE;
			MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~ trying to save file " + fileName + ".");
			
			BufferedOutputStream bos;
			try 
			{
				// An existing file with this name is overwritten.
				bos = new BufferedOutputStream(AppGenManager.getInstance().openFileOutput(fileName, Context.MODE_PRIVATE),8192);
			} 
			catch (Exception e)
			{
				MyLog.printException(this, e, "problem at openFileOutput");
				return saved;
			}
	
			try 
			{
				bos.write(data,0,data.length);
				bos.flush();
				bos.close();
				
				//add text file record to the database
				AppGenManager.getInstance().getDB().update(language.id + KEY_LANGUAGE_TEXT_FILE, fileName);
			}
			catch (Exception e) 
			{
				MyLog.printException(this, e, "problem at write");
				// On a failed write the stream is closed and false is returned, so
				// approvePendingLanguage does not store the text version.
				try { bos.close(); } catch (IOException e1) {}
				return saved;
			}
			
			try {
				// Logging the content is wrapped so that an error there cannot change the result.
				MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~ file " + fileName + " saved. content = " +  new String(data, "UTF-8"));
			} catch (Throwable e1) {}
			saved = true;
		}
		
		return saved;
	}
	
	/**
	 * Reads the locally stored text file of the given language
	 * @return The file content, or null if nothing could be read
	 */
	private byte[] loadExistingTextFile(LanguageData language)
	{
		// Returns the whole file, or null when the file is missing, empty or unreadable from the
		// first byte.
		byte[] ret = (byte[])null;
		String fileName = language.id + KEY_LANGUAGE_TEXT_FILE;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		BufferedInputStream bis = null;
		try 
		{
			// A missing file leaves bis null, which leads to the null result below.
			bis = new BufferedInputStream(AppGenManager.getInstance().openFileInput(fileName), 8192);
		} 
		catch (FileNotFoundException e) 
		{
			MyLog.printException(this, e, "problem at openFileInput");
		}

		int count;
		byte[] buffer = new byte[1024];
		if (bis != null)
		{
			try
			{
				// Reads in 1024-byte chunks until read returns -1.
				while ( (count = bis.read(buffer)) >= 0)
				{
					baos.write(buffer, 0, count);
				}
				
				bis.close();
			}
			catch (Exception e) 
			{
				MyLog.printException(this, e, "problem at read from DB");
				// Bytes read before an error stay in baos, so a partly read file is still returned
				// if it yielded anything.
				try { bis.close(); } catch (IOException e1) {}
			}
		}
		else
		{
			MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~ error opening local language file " + fileName);
		}
		
		// An empty file is treated like a missing one, so loadText drops the version and downloads
		// the text.
		if (baos.size() > 0)
		{
			ret = baos.toByteArray();
			MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~ read " + ret.length + " bytes");
		}
		else
		{
			MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~ didn't read anything....");
		}
		
		return ret;
	}
	
	/**
	 * This network method will fetch the requested text file from the server,
	 * retrying once if the first attempt returns nothing
	 */
	public byte[] loadTextFileFromServer(LanguageData language)
	{
		// At most two attempts: a null or empty first result waits one second and tries once more,
		// and the second result is returned as is.
		String url = language.textFileUrl;
		MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~ reading from url = " + url);
		byte[] ret = postHttpConnection(url);
		
		if (ret == null || ret.length == 0)
		{
			try {Thread.sleep(1000);} catch (Throwable e) {}
			ret = postHttpConnection(url);
		}
		
		return ret;
	}
	
	/**
	 * Fetches the URL with the default request method and returns the body, or null for any
	 * non-200 status, an empty body or an exception.
	 */
	private byte[] postHttpConnection(String url)
	{
		byte[] data = (byte[])null;
		HttpURLConnection ucon;
		ucon = null;
		InputStream is = null;

		byte[] buffer = new byte[10*1024];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try
		{
			URL url1 = new URL(url);
			ucon = (HttpURLConnection) url1.openConnection();
			// Only a connect timeout of 3000 ms is set here.
			ucon.setConnectTimeout(3000);
			
			int responseCode = ucon.getResponseCode();
			// Any other status, including redirects that were not followed, returns null without
			// reading the body.
			if (responseCode == 200)
			{
				
				is = ucon.getInputStream();

				baos.reset();
				
				int count = 0;
				
				while (true)		
				{
					count = is.read(buffer);
					if (count == -1)
						break;

					baos.write(buffer, 0, count);
				}

				// An empty body leaves data null so callers treat it like a failed request.
				if (baos.size() > 0) {
					data = baos.toByteArray();
				}

			}
		}
		catch (Exception ex)
		{
			MyLog.printException(this, ex, "postHttpConnection");
		}
		finally
		{
			// Runs on both success and failure so the stream and connection are released in every
			// case.
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					MyLog.printException(this, e);
				}
			}

			if (ucon != null)
			{
				ucon.disconnect();
			}

		}

		try
		{
			baos.close();
		}
		catch (IOException ex)
		{
			MyLog.printException(this, ex);
		}
		
		
		return data;
	}
	
	/**
	 * units: percentage
	 * @return The amount of progress achieved by loading (the missing) graphics for the selected language
	 */
	private int getImageProgress()
	{
		// Integer division; for example 4 files give (100 - 10) / 4 = 22.
		int percentage = (100 - TEXT_FILE_PROGRESS_PERCENTAGE) / fileNames.length;
		return percentage;
	}
	
	/**
	 * Drops every listener and the dispatcher, clears queued toast messages and stops the timer;
	 * the dispatcher methods cannot be used after this until setDispatcher runs again.
	 */
	public void onDispose()
	{
		if (dispatcher != null)
		{
			dispatcher.removeAllListeners();
			dispatcher = null;
		}
		
		if (mHandler != null)
		{
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		
		resetTimer();
	}
	
	private void activateLoadingToast()
	{
		// Posted to the Handler because it is called from the timer and loading threads, while the
		// toast has to be shown on the Handler's thread.
		mHandler.sendEmptyMessage(MSG_SHOW_LOADING_TOAST);
	}
	
	/**
	 * Cancels and purges the timer and nulls it, so repeated calls do nothing and the next
	 * loadGraphics creates a new one.
	 */
	private void resetTimer()
	{
		if (responseTimer != null)
        {
            responseTimer.cancel();
            responseTimer.purge();
            responseTimer = null;
        }
	}
}
