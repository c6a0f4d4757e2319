/*
 * Picks one of five screen-size buckets for the device and loads raw image resources named with
 * that bucket's suffix. It falls back to the nearest other suffix when that variant is missing.
 * init() reads a saved width and height from the store; initBmpRM() or adjustOnSizeChange() then
 * compare the size with a fixed table of bucket sizes to choose screenRes. getResBitmap() and the
 * drawable helpers turn a base name into a URI through the static ResolutionException overrides
 * and a suffix search, load it through the ContentResolver, and keep it in the cache when asked.
 * Static helpers scale bitmaps and recycle the source.
 */
package com.telletia.infra.ui.manager;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.utils.BitmapCashManager;
import com.telletia.infra.utils.DataStoredGenManager;
import com.telletia.infra.utils.MyLog;

import java.lang.reflect.Method;

public class BmpResourceManager {

	/******************************************************************************
	 ********************************ENUMS*****************************************
	 ******************************************************************************/
	public enum ScreenResolution {
		/**
		 * Declared from smallest to largest; ordinals index SCREEN_RES_INFO and RES_SUFFIX, and
		 * the suffix search and interval checks depend on this order.
		 */
		SMALL, MEDIUM, LARGE, X_LARGE, XX_LARGE;
	}

	/**
	 * Decides whether a dimension above a bucket's size still belongs to it: SMALL up to the next
	 * bucket, BIG never, AUTOFIT only while it is nearer this bucket than the next.
	 */
	public enum ResolutionRull {
		AUTOFIT, BIG, SMALL
	}

	/**
	 * MIN makes scaleFactorCalc pick the smaller axis factor; NONE and MAX pick the larger one,
	 * and resizeBitmap(int, int) stretches to the exact size for NONE.
	 */
	public enum KeepRatio {
		NONE, MIN, MAX
	}

	/******************************************************************************
	 ***************************PUBLIC STATIC VARIABLES****************************
	 ******************************************************************************/
	public static final int IGNORE_DIMEN = -1;
	/**
	 * Store keys holding the measured size as decimal strings; both must be present for init() to
	 * use them.
	 */
	public static final String DB_SCREEN_HEIGHT_ID = "ACTUAL_screenHeight";
	public static final String DB_SCREEN_WIDTH_ID = "ACTUAL_screenWidth";

	/**
	 * Reference size of each bucket, indexed by ordinal, rebuilt for the current orientation on
	 * every forced init.
	 */
	public static ScreenResInfo[] SCREEN_RES_INFO;

	/******************************************************************************
	 *************************** STATIC PRIVATE *************************************
	 ******************************************************************************/
	private static final String PACKAGE_NAME = "[package]";
	/**
	 * The placeholder token is swapped for the real package name in getUri().
	 */
	private static final String GEN_RES_URI = "android.resource://" + PACKAGE_NAME + "/raw/";
	/**
	 * One suffix per ScreenResolution, in ordinal order.
	 */
	private static final String[] RES_SUFFIX = { "_s", "_m", "_l", "_xl", "_xxl" };
	private static final int DEFAULT_DENSITY = 160;

	/**
	 * Static, so it outlives dispose(); resUriBuilder() reads both of its arrays on every load.
	 */
	private static ResolutionException resolutionException;
	private static BmpResourceManager instance;
	/**
	 * Once true, the saved size wins and adjustOnSizeChange() stops recomputing.
	 */
	private static boolean isWidthHeightInDb = false;

	/******************************************************************************
	 ***************************** PRIVATE *******************************************
	 ******************************************************************************/
	private ContentResolver contentResolver;
	/**
	 * Bucket chosen by initBmpRM(); null until the first init, which is what lets the public
	 * initBmpRM() run its selection once.
	 */
	private ScreenResolution screenRes;
	private String packageName;
	private boolean isLandscape;
	private DataStoredGenManager db = null;
	/**
	 * Set only from the store or by saveUpdateWidthHeight(); stays 0 until one of them runs.
	 */
	private int screenWidth = 0, screenHeight = 0;

	private BitmapCashManager cache;
	/**
	 * Read only while a bucket is being selected, so changing it later needs a forced re-init to
	 * take effect.
	 */
	public ResolutionRull resolutionRule = ResolutionRull.AUTOFIT;

	/******************************************************************************
	 **************************************Constructers****************************
	 ******************************************************************************/
	private BmpResourceManager() {
		MyLog.printLog(this, "START BMP_RESOURCE_MANAGER");
		cache = new BitmapCashManager();
	}

	/**
	 * Lazily creates the shared instance; after dispose() the next call builds a fresh one whose
	 * db is null again.
	 */
	public static BmpResourceManager getInstance() {
		if (instance == null) {
			instance = new BmpResourceManager();
		}
		return instance;
	}

	/******************************************************************************
	 *************************************** SET/GET ******************************
	 ******************************************************************************/
	public boolean init(String packageName, ContentResolver contentResolver, DataStoredGenManager db) {
		boolean isInit = false;
		// A non-null db marks the manager as initialised, so later calls return false and change
		// nothing.
		if (this.db == null) {
			isInit = true;
		}
		if (isInit) {
			this.db = db;
			this.packageName = packageName;
			this.contentResolver = contentResolver;

			// Also copies the saved size into screenWidth and screenHeight when both keys exist.
			isWidthHeightInDb = checkIfWidthHeightInDb(db);
			if (isWidthHeightInDb) {
				// Forces reselection from the saved size, using whatever orientation flag the
				// instance holds at this point.
				initBmpRM(screenWidth, screenHeight, isLandscape, true);
			}

		}
		return isInit;
	}

	public void setContentResolver(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}

	/**
	 * Selects a bucket only if none is chosen yet; later calls just record the orientation.
	 */
	public void initBmpRM(float screenWidth, float screenHeight, boolean isLandscape) {
		initBmpRM(screenWidth, screenHeight, isLandscape, false);
	}

	private void initBmpRM(float screenWidth, float screenHeight, boolean isLandscape, boolean isForceInit) {
		this.isLandscape = isLandscape;

		// Create all Screen Info Resolutions and initialize screenRes
		if (screenRes == null || isForceInit) {
			// Widths and heights swap between orientations, so the table must match isLandscape
			// before any interval check.
			SCREEN_RES_INFO = createScreenResInfo(isLandscape);

			ScreenResolution selectedResolutionWidth = null;
			ScreenResolution selectedResolutionHeigth = null;
			float selectedWidthScaleFactor, selectedHeigthScaleFactor;

			// Takes the first bucket from SMALL upward whose interval accepts the width, falling
			// back to XX_LARGE; the factor is the width over that bucket's width.
			if (isResolutionCompatible(ScreenResolution.SMALL, screenWidth, true)) {
				selectedResolutionWidth = ScreenResolution.SMALL;
				selectedWidthScaleFactor = screenWidth / SCREEN_RES_INFO[ScreenResolution.SMALL.ordinal()].screen_width;
			}
			else if (isResolutionCompatible(ScreenResolution.MEDIUM, screenWidth, true)) {
				selectedResolutionWidth = ScreenResolution.MEDIUM;
				selectedWidthScaleFactor = screenWidth / SCREEN_RES_INFO[ScreenResolution.MEDIUM.ordinal()].screen_width;
			}
			else if (isResolutionCompatible(ScreenResolution.LARGE, screenWidth, true)) {
				selectedResolutionWidth = ScreenResolution.LARGE;
				selectedWidthScaleFactor = screenWidth / SCREEN_RES_INFO[ScreenResolution.LARGE.ordinal()].screen_width;
			}
			else if (isResolutionCompatible(ScreenResolution.X_LARGE, screenWidth, true)) {
				selectedResolutionWidth = ScreenResolution.X_LARGE;
				selectedWidthScaleFactor = screenWidth / SCREEN_RES_INFO[ScreenResolution.X_LARGE.ordinal()].screen_width;
			}
			else {
				selectedResolutionWidth = ScreenResolution.XX_LARGE;
				selectedWidthScaleFactor = screenWidth / SCREEN_RES_INFO[ScreenResolution.XX_LARGE.ordinal()].screen_width;
			}

			// Same search on the height. Landscape 600x360 under AUTOFIT: 600 is past 400 and
			// nearer 480 than 400, so SMALL fails; it fits 480..854 and picks MEDIUM at 1.25.
			// Height 360 fits 320..480 and also picks MEDIUM.
			if (isResolutionCompatible(ScreenResolution.SMALL, screenHeight, false)) {
				selectedResolutionHeigth = ScreenResolution.SMALL;
				selectedHeigthScaleFactor = screenHeight / SCREEN_RES_INFO[ScreenResolution.SMALL.ordinal()].screen_height;
			}
			else if (isResolutionCompatible(ScreenResolution.MEDIUM, screenHeight, false)) {
				selectedResolutionHeigth = ScreenResolution.MEDIUM;
				selectedHeigthScaleFactor = screenHeight / SCREEN_RES_INFO[ScreenResolution.MEDIUM.ordinal()].screen_height;
			}
			else if (isResolutionCompatible(ScreenResolution.LARGE, screenHeight, false)) {
				selectedResolutionHeigth = ScreenResolution.LARGE;
				selectedHeigthScaleFactor = screenHeight / SCREEN_RES_INFO[ScreenResolution.LARGE.ordinal()].screen_height;
			}
			else if (isResolutionCompatible(ScreenResolution.X_LARGE, screenHeight, false)) {
				selectedResolutionHeigth = ScreenResolution.X_LARGE;
				selectedHeigthScaleFactor = screenHeight / SCREEN_RES_INFO[ScreenResolution.X_LARGE.ordinal()].screen_height;
			}
			else {
				selectedResolutionHeigth = ScreenResolution.XX_LARGE;
				selectedHeigthScaleFactor = screenHeight / SCREEN_RES_INFO[ScreenResolution.XX_LARGE.ordinal()].screen_height;
			}

			if (selectedResolutionWidth == selectedResolutionHeigth) {
				screenRes = selectedResolutionWidth;
			}
			else {
				// When the axes disagree the axis whose factor is nearer 1 wins: width LARGE at
				// 0.9 against height MEDIUM at 1.2 gives 0.1 <= 0.2, so LARGE; a tie goes to the
				// width.
				if (Math.abs(1 - selectedWidthScaleFactor) <= Math.abs(1 - selectedHeigthScaleFactor)) {
					screenRes = selectedResolutionWidth;
				}
				else {
					screenRes = selectedResolutionHeigth;
				}
			}
		}
	}

	// Returns true if it succeeded in adjust
	public boolean adjustOnSizeChange(int actualScreenWidth, int actualScreenHeight, boolean isLandscape) {
		// Zero or negative sizes are rejected as not yet measured.
		if (actualScreenWidth > 0 && actualScreenHeight > 0) {
			// A size whose shape contradicts the orientation is refused, e.g. landscape with
			// 480x800; a square passes in either orientation.
			if ((isLandscape && actualScreenHeight > actualScreenWidth) || (!isLandscape && actualScreenHeight < actualScreenWidth)) {
				return false;
			}
			if (isWidthHeightInDb) {
				return true;
			}
			// Only a changed size is saved and triggers a forced reselection; an unchanged one
			// returns true without work.
			if (screenWidth != actualScreenWidth || screenHeight != actualScreenHeight) {
				saveUpdateWidthHeight(actualScreenWidth, actualScreenHeight);
				initBmpRM(actualScreenWidth, actualScreenHeight, isLandscape, true);
			}
			return true;
		}
		return false;
	}

	public void setResourceResolutionException(ResolutionException resolutionException) {
		// A null argument is replaced by an object with null arrays, which resUriBuilder() treats
		// as no overrides.
		if (resolutionException == null) {
			BmpResourceManager.resolutionException = new ResolutionException(null, null);
		}
		else {
			BmpResourceManager.resolutionException = resolutionException;
		}
	}

	/**
	 * The interval runs from this bucket's dimension to the next bucket's; for XX_LARGE both ends
	 * are equal, so nothing above it is accepted and the caller's fallback applies.
	 */
	private boolean isResolutionCompatible(ScreenResolution checkedScreenResolution, float screenDimenion, boolean isWidth) {
		boolean isCompatible = true;

		int intervalStart, intervalEnd;

		if (isWidth) {
			intervalStart = BmpResourceManager.SCREEN_RES_INFO[checkedScreenResolution.ordinal()].screen_width;
			intervalEnd = BmpResourceManager.SCREEN_RES_INFO[checkedScreenResolution.ordinal() + 1 < ScreenResolution.values().length ? checkedScreenResolution.ordinal() + 1 : checkedScreenResolution.ordinal()].screen_width;
		}
		else {
			intervalStart = BmpResourceManager.SCREEN_RES_INFO[checkedScreenResolution.ordinal()].screen_height;
			intervalEnd = BmpResourceManager.SCREEN_RES_INFO[checkedScreenResolution.ordinal() + 1 < ScreenResolution.values().length ? checkedScreenResolution.ordinal() + 1 : checkedScreenResolution.ordinal()].screen_height;
		}

		// A dimension at or below the bucket's own size always fits, so SMALL accepts every screen
		// up to 400 wide in landscape.
		if (screenDimenion <= intervalStart) {
			isCompatible = true;
		}
		else {
			switch (resolutionRule) {
			case SMALL:
				isCompatible = screenDimenion < intervalEnd;
				break;
			case BIG:
				isCompatible = false;
				break;
			case AUTOFIT:
				// Portrait width 400 against MEDIUM 320..480: 80 <= 80 and 400 < 480, so accepted;
				// at 401 the distance test fails.
				if (screenDimenion - intervalStart <= intervalEnd - screenDimenion && screenDimenion < intervalEnd) {
					isCompatible = true;
				}
				else {
					isCompatible = false;
				}
				break;

			}
		}
		return isCompatible;
	}

	/******************************************************************************
	 ******************************** Public Utils ********************************
	 ******************************************************************************/

	public BitmapDrawable getResDrawable(String resourceName, float scaleToWidth, float scaleToHeight) {
		if (resourceName == null) {
			return null;
		}
		Bitmap image;
		BitmapDrawable drawable = null;

		// Loaded without caching, so recycling the unscaled bitmap below cannot invalidate a
		// cached entry.
		image = getResBitmap(resourceName, false);
		if (image != null) {
			if (scaleToWidth != 1 || scaleToHeight != 1) {
				// Each axis rounds on its own: a 101px width at 0.5 gives round(50.5) = 51.
				Bitmap scaledImg = Bitmap.createScaledBitmap(image, Math.round(image.getWidth() * scaleToWidth), Math.round(image.getHeight() * scaleToHeight), true);
				image.recycle();
				image = scaledImg;
			}
		}
		if (image != null) {
			setBitmapDensity(image);
			drawable = new BitmapDrawable(image);
		}
		return drawable;
	}

	// setDensity is looked up by reflection since it only exists from SDK 4 on
	private static boolean setBitmapDensity(Bitmap image) {
		boolean alreadySet = true;
		boolean isSetDensityExist = Integer.parseInt(Build.VERSION.SDK) >= 4;
		if (isSetDensityExist) {
			try {
				Method method;
				method = Bitmap.class.getMethod("setDensity", new Class[] {int.class});
				method.invoke(image, DEFAULT_DENSITY);
			}
			catch (Throwable e) {
				// Any failure, including a missing method, is logged and reported as false instead
				// of being thrown.
				MyLog.printException(getInstance(), e);
				alreadySet = false;
			}
		}
		return alreadySet;
	}

	/**
	 * Unlike getResDrawable, no scaling is applied and a cached bitmap may be shared by several
	 * drawables.
	 */
	public BitmapDrawable getResBitmapDrawable(String resourceName, boolean isCacheable) {
		Bitmap b = getResBitmap(resourceName, isCacheable);
		BitmapDrawable bd = null;
		if (b != null) {
			bd = new BitmapDrawable(b);
		}
		return bd;
	}

	public Bitmap getResBitmap(String resourceName, boolean isCacheable) {

		// A null name fails at once instead of producing a URI ending in "null".
		if (resourceName == null) {
			throw new NullPointerException("ResourceName can't be null");
		}

		Bitmap bmpImg = null;
		boolean isInCache = false;

		if (isCacheable) {
			bmpImg = cache.getBitmap(resourceName);
			if (bmpImg != null) {
				// A cached bitmap recycled by some caller is reported as an error instead of being
				// handed out.
				if (bmpImg.isRecycled()) {
					throw new RuntimeException("trying to use recycled cacheable: " + resourceName);
				}
				isInCache = true;
			}
		}
		// Load failures surface as NullPointerException from createBitmapFromResource(), not as a
		// null result.
		if (bmpImg == null) {
			bmpImg = createBitmapFromResource(resourceName);
		}
		if (bmpImg != null) {
			// Only newly loaded bitmaps are added, so a cache hit is not stored twice under the
			// same name.
			if (isCacheable && !isInCache) {
				cache.addBitmap(resourceName, bmpImg);
			}
			// Density is reapplied even to cached bitmaps.
			setBitmapDensity(bmpImg);
		}

		return bmpImg;
	}

	private Bitmap createBitmapFromResource(String resourceName) {
		Uri path = resUriBuilder(resourceName);
		if (path == null) {
			// Null here means no suffix variant of the name exists as a raw resource.
			throw new NullPointerException("File not found " + resourceName);
		}
		try {
			return MediaStore.Images.Media.getBitmap(contentResolver, path);
		}
		catch (Exception e) {
			// The original cause is dropped; only the resource name goes into the message.
			throw new NullPointerException("Failed opening file " + resourceName);
		}
	}

	// Creates a 1px bitmap so the game can keep running, while logging the
	// missing resource
	private Bitmap testBitmap(String resourceName) {
		// Logs the missing name and returns a 1x1 ALPHA_8 bitmap.
		MyLog.printException(this, new Exception("Resource not founded " + resourceName));
		return Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
	}

	private Uri resUriBuilder(String resourceName) {

		ScreenResolution adjustedScreenRes = screenRes;

		// Check if we have need to set new defaulte Resolution for
		// applecation(for all resources)
		if (resolutionException.screenAdjustment != null) {
			for (ResolutionAdjustment resAdjust : resolutionException.screenAdjustment) {
				// Global overrides: the first entry whose fromResolution is the chosen bucket
				// replaces it for every resource.
				if (resAdjust.fromResolution.equals(screenRes)) {
					adjustedScreenRes = resAdjust.toResolution;
					break;
				}
			}
		}

		// Check if we have need to set new defaulte Resolution for this
		// specific resource
		boolean specificExeptionBeenFound = false;

		if (resolutionException.specificResAdjustment != null) {
			// Per-resource overrides match on the name and on the chosen bucket before any global
			// override, and they replace the global result.
			outer: for (SpecificResAdjustment specificAdjust : resolutionException.specificResAdjustment) {
				if (specificAdjust.resourceName.equals(resourceName)) {
					for (ResolutionAdjustment resolutionAdjust : specificAdjust.resolutionsAdjust) {
						if (resolutionAdjust.fromResolution == screenRes) {
							adjustedScreenRes = resolutionAdjust.toResolution;
							specificExeptionBeenFound = true;
							break outer;
						}
					}
				}
			}
		}

		// If need to use specific resolution we do not aply any algorithm for
		// searching alternative resource
		if (specificExeptionBeenFound) {
			// A per-resource override is strict: only that exact variant is accepted, otherwise
			// null.
			return (isExist(resourceName + RES_SUFFIX[adjustedScreenRes.ordinal()]) ? getUri(resourceName, RES_SUFFIX[adjustedScreenRes.ordinal()]) : null);
		}

		if (!isExist(resourceName + RES_SUFFIX[adjustedScreenRes.ordinal()])) {
			int adjustPosition = adjustedScreenRes.ordinal(), i;

			// Without a per-resource override, missing variants are sought first in larger buckets
			// and then in smaller ones: from LARGE with "_l" missing, the order is "_xl", "_xxl",
			// "_m", "_s".
			for (i = adjustPosition; i < RES_SUFFIX.length; i++) {
				if (isExist(resourceName + RES_SUFFIX[i])) {
					return getUri(resourceName, RES_SUFFIX[i]);
				}
			}
			for (i = adjustPosition - 1; i >= 0; i--) {
				if (isExist(resourceName + RES_SUFFIX[i])) {
					return getUri(resourceName, RES_SUFFIX[i]);
				}
			}
			return null;
		}

		return getUri(resourceName, RES_SUFFIX[adjustedScreenRes.ordinal()]);

	}

	private Uri getUri(String resourceName, String resSurfix) {
		String resUri = GEN_RES_URI.replace(PACKAGE_NAME, packageName);
		resUri += resourceName + resSurfix;
		return Uri.parse(resUri);
	}

	/*
	 * Check if resource exist in project.
	 */
	private boolean isExist(String resourceName) {
		// getIdentifier returns 0 when no raw resource of that name exists in the application
		// package.
		int resId = AppGenManager.getInstance().getResources().getIdentifier(resourceName, "raw", AppGenManager.getInstance().getPackageName());
		return resId != 0;
	}

	public ScreenResolution getScreenRes() {
		return screenRes;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	/**
	 * Every entry grows in both dimensions from SMALL to XX_LARGE, which the interval checks rely
	 * on.
	 */
	private static ScreenResInfo[] createScreenResInfo(boolean isLandScape) {

		ScreenResInfo[] ScrInfo = new ScreenResInfo[ScreenResolution.values().length];

		for (ScreenResolution scrRes : ScreenResolution.values())
		{
			switch (scrRes)
			{
			case SMALL:
				if (isLandScape) {
					ScrInfo[scrRes.ordinal()] = new ScreenResInfo(400, 240);
				}
				else {
					ScrInfo[scrRes.ordinal()] = new ScreenResInfo(240, 400);
				}
				break;
			case MEDIUM:
				if (isLandScape) {
					ScrInfo[scrRes.ordinal()] = new ScreenResInfo(480, 320);
				}
				else {
					ScrInfo[scrRes.ordinal()] = new ScreenResInfo(320, 480);
				}
				break;
			case LARGE:
				if (isLandScape) {
					ScrInfo[scrRes.ordinal()] = new ScreenResInfo(854, 480);
				}
				else {
					ScrInfo[scrRes.ordinal()] = new ScreenResInfo(480, 854);
				}
				break;
			case X_LARGE:
				if (isLandScape) {
					ScrInfo[scrRes.ordinal()] = new ScreenResInfo(1024, 640);
				}
				else {
					ScrInfo[scrRes.ordinal()] = new ScreenResInfo(640, 1024);
				}
				break;
			case XX_LARGE:
				if (isLandScape) {
					ScrInfo[scrRes.ordinal()] = new ScreenResInfo(1280, 800);
				}
				else {
					ScrInfo[scrRes.ordinal()] = new ScreenResInfo(800, 1280);
				}
				break;
			}
		}
		return ScrInfo;

	}

	/******************************************************************************
	 ********************************** FACTORIES *********************************
	 ******************************************************************************/
	public static ResolutionAdjustment adjustmentFactory(ScreenResolution fromResolution, ScreenResolution toResolution) {
		return new ResolutionAdjustment(fromResolution, toResolution);
	}

	/**
	 * The varargs become the array of bucket mappings tried in order for that one resource.
	 */
	public static SpecificResAdjustment specificFactory(String resourceName, ResolutionAdjustment... resolutionsAdjust) {
		return new SpecificResAdjustment(resourceName, resolutionsAdjust);

	}

	/******************************************************************************
	 ********************************** Utils **************************************
	 ******************************************************************************/
	public static float scaleFactorCalc(float srcWidth, float srcHeight, float destWidth, float destHeight, KeepRatio keepRatio) {
		// Scale needed on each axis to reach the destination size
		float scaleWidth = destWidth / srcWidth;
		float scaleHeight = destHeight / srcHeight;
		// Source 200x100 into 100x100 gives factors 0.5 and 1.0: MIN returns 0.5 so the image fits
		// inside, NONE and MAX return 1.0 so it covers the target.
		if (keepRatio != KeepRatio.MAX && keepRatio != KeepRatio.NONE) {
			return (scaleWidth < scaleHeight ? scaleWidth : scaleHeight);
		}
		else {
			return (scaleWidth < scaleHeight ? scaleHeight : scaleWidth);
		}
	}

	public static Bitmap resizeBitmap(Bitmap bitmapOrg, float widthFactor) {
		Bitmap resizedBitmap;

		// A factor of exactly 1 returns the same bitmap untouched; any other factor recycles the
		// input, so callers must switch to the returned one.
		if (bitmapOrg == null || widthFactor == 1) {
			return bitmapOrg;
		}
		else {
			Matrix matrix = new Matrix();
			// Both axes use the same factor, keeping the aspect ratio.
			matrix.postScale(widthFactor, widthFactor);
			resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix, true);
			bitmapOrg.recycle();

			setBitmapDensity(resizedBitmap);
			return resizedBitmap;
		}

	}

	public static Bitmap resizeBitmap(Bitmap bitmapOrg, int destWidth, int destHeight, KeepRatio keepRatio) {

		// At least one target dimension is needed to derive a factor.
		if (destWidth == IGNORE_DIMEN && destHeight == IGNORE_DIMEN) {
			throw new IllegalArgumentException("Illegal Params : destWidth and destHeight can not both be IGNORE_DIMEN");
		}

		Bitmap returnBitmap;

		if (bitmapOrg == null) {
			return null;
		}
		int width = bitmapOrg.getWidth();
		int height = bitmapOrg.getHeight();
		float scaleFactor;

		// With one axis ignored the other sets a uniform factor: 200x100 with height 50 gives 0.5
		// and a 100x50 result.
		if (destWidth == IGNORE_DIMEN) {
			scaleFactor = (float) destHeight / height;
			returnBitmap = resizeBitmap(bitmapOrg, scaleFactor);
		}
		else if (destHeight == IGNORE_DIMEN) {
			scaleFactor = (float) destWidth / width;
			returnBitmap = resizeBitmap(bitmapOrg, scaleFactor);
		}
		else {
			// NONE stretches to exactly the requested size and may change the aspect ratio.
			if (keepRatio == KeepRatio.NONE) {
				returnBitmap = Bitmap.createScaledBitmap(bitmapOrg, destWidth, destHeight, true);
				setBitmapDensity(returnBitmap);
				bitmapOrg.recycle();
			}
			else {
				scaleFactor = scaleFactorCalc(width, height, destWidth, destHeight, keepRatio);
				returnBitmap = resizeBitmap(bitmapOrg, scaleFactor);
			}
		}
		return returnBitmap;
	}

	private boolean checkIfWidthHeightInDb(DataStoredGenManager db) {
		if (db == null || !db.containsKey(DB_SCREEN_HEIGHT_ID) || !db.containsKey(DB_SCREEN_WIDTH_ID)) {
			return false;
		}
		// Throws NumberFormatException if a stored value is not a decimal integer.
		screenWidth = Integer.parseInt(db.getStringValue(DB_SCREEN_WIDTH_ID));
		screenHeight = Integer.parseInt(db.getStringValue(DB_SCREEN_HEIGHT_ID));
		return true;
	}

	private boolean saveUpdateWidthHeight(int screenWidth, int screenHeight) {
		if (screenWidth > 0 && screenHeight > 0) {

			// The fields change even if the store writes below fail.
			this.screenWidth = screenWidth;
			this.screenHeight = screenHeight;

			// If the width update returns false the height update is skipped.
			return db.update(DB_SCREEN_WIDTH_ID, screenWidth + "") && db.update(DB_SCREEN_HEIGHT_ID, screenHeight + "");
		}
		return false;
	}

	/*
	 * Dispose current inner screen size manager settings
	 */
	public void dispose() {
		// Only the cache and the instance are reset; the static bucket table, overrides and
		// saved-size flag remain.
		cache.dispose();
		instance = null;
	}

	/******************************************************************************
	 ***************************PUBLIC STATIC CLASSES****************************
	 ******************************************************************************/
	public static class SpecificResAdjustment {
		public String resourceName;
		public ResolutionAdjustment[] resolutionsAdjust;

		public SpecificResAdjustment(String resourceName, ResolutionAdjustment[] resolutionsAdjust) {
			super();
			this.resourceName = resourceName;
			this.resolutionsAdjust = resolutionsAdjust;
		}

	}

	public static class ResolutionAdjustment {
		/**
		 * Maps the chosen bucket to the bucket whose suffix should be loaded instead.
		 */
		public ScreenResolution fromResolution, toResolution;

		public ResolutionAdjustment(ScreenResolution fromResolution, ScreenResolution toResolution) {
			super();
			this.fromResolution = fromResolution;
			this.toResolution = toResolution;
		}

	}

	public static class ScreenResInfo {
		public int screen_width, screen_height;

		public ScreenResInfo(int screen_width, int screen_height) {
			super();
			this.screen_width = screen_width;
			this.screen_height = screen_height;
		}
	}
}
