package com.telletia.infra.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.telletia.infra.application.AppGenManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * @class AppGenUtils
 * 		  This is a class that contain some static methods that supply various auxiliary utilities
 * 		  such as: validations, drawing utils, etc..  
 *
 */

public abstract class AppGenUtils {
	public static final int BUTTON_CENTER = Integer.MAX_VALUE;
	private static Rect textBounds = new Rect();
	/**
	 * Characters rejected by both checkEmailFormat and isProper, including tab, carriage return
	 * and newline.
	 */
	private static String iChars = "*|,\":<>[]{}`';()&$#%^" + "\t\r\n";
	public static String LOG_URL = "http://log.example/Default.aspx";
	private static BitmapFactory.Options options = new BitmapFactory.Options();
	
	protected static boolean isVibrationEnabled = false;
	protected static boolean isNotificationsEnabled = true;

	/**
	 * This method validates that the email string is following the proper format:
	 * 
	 * @param email
	 * @return
	 */
	public static boolean checkEmailFormat(String email) {
		String at;
		String dot;
		String space;
		int latIndex;
		int lastIndex;
		boolean valid = false;

		if (email != null) {
			for (int i = 0; i < email.length(); i++) {
				if (iChars.indexOf(email.charAt(i)) != -1) { // invalid	character
					return valid;
				}
			}

			at = "@";
			dot = ".";
			space = " ";
			latIndex = email.indexOf(at);
			lastIndex = email.length() - 1;

			if (email.indexOf(at) != -1 && email.indexOf(at) != 0 && email.indexOf(at) != lastIndex
					&& email.indexOf(dot) != -1 && email.indexOf(dot) != 0	&& email.indexOf(dot) != lastIndex
					&& email.indexOf(at, (latIndex + 1)) == -1 && !dot.equals(email.substring(latIndex - 1, latIndex))
					&& !dot.equals(email.substring(latIndex + 1, latIndex + 2))
					&& email.indexOf(dot, latIndex + 2) != -1 && email.indexOf(space) == -1) {
				valid = true;
			}
			return valid;
		} else {
			return valid;
		}
	}
	/**
	 * This method validates that the input string is following in a proper way
	 * and contains no illegal characters
	 * 
	 * @param String
	 *            strIn
	 * @return boolean valid
	 */
	public static boolean isProper(String strIn) {
		boolean valid = true;
		// A null string throws; an empty string counts as proper.
		for (int i = 0; i < strIn.length(); i++) {
			if (iChars.indexOf(strIn.charAt(i)) != -1) {
				valid = false;
				return valid;
			}
		}
		return valid;
	}
	/**
	 * this method validates that the input string is having only numericals
	 * characters
	 * 
	 * @param String
	 *            strIn
	 * @return boolean valid
	 */
	public static boolean isNumeric(String strIn) {
		boolean valid = true;
		// Only ASCII '0' to '9' pass, so signs and decimal points fail; an empty string returns
		// true.
		for (int i = 0; i < strIn.length(); i++) {
			if (strIn.charAt(i) < '0' || strIn.charAt(i) > '9') {
				valid = false;
				return valid;
			}
		}
		return valid;
	}

	public static String parseNewLine(String text) {
		int indexOf = 0;
		if (text != null) {
			// replace swaps every literal backslash-n at once, so the loop ends after one pass.
			// "a\\nb" becomes "a", newline, "b".
			while ((indexOf = text.indexOf("\\n", indexOf)) != -1) {
				text = text.replace("\\n", "\n");
			}
		}
		return text;
	}

	/**
	 * This method validate that the input string is having a format of numeric
	 * and validating the string for its size
	 * 
	 * @param String
	 *            countryIn
	 * @param String
	 *            mobileIn
	 * @return
	 * @throws Exception
	 */
	public static String checkAndCreateMobileNumber(String countryIn,
			String mobileIn) throws Exception {
		String mobilePhone;

		// Needed because isNumeric accepts an empty string.
		if (mobileIn.length() == 0) {
			throw new IllegalArgumentException();
		}

		if (!AppGenUtils.isNumeric(mobileIn)) {
			throw new IllegalArgumentException();
		}
		if (!AppGenUtils.isNumeric(countryIn)) {
			throw new IllegalArgumentException();
		}
		// Parsing drops leading zeros: country "44" with mobile "07700900123" gives
		// "447700900123". More than 19 digits throws NumberFormatException.
		long number = Long.parseLong(mobileIn);

		// An empty country code passes isNumeric and matches every prefix, so mobileIn is returned
		// as is.
		if (mobileIn.startsWith(countryIn)) {
			mobilePhone = mobileIn;
		} else {
			mobilePhone = countryIn + number;
		}
		// The combined number must have at least 6 digits.
		if (mobilePhone.length() < 6) {
			throw new IllegalArgumentException();
		}
		return mobilePhone;
	}
	/**
	 * This returns for us a shorten number of big number number the notation is
	 * K -- for thousands , and M -- for Millions
	 * 
	 * @param value
	 *            the value that need to be transformed to short notation string
	 * @return Short notation formmating from string
	 */
	public static String getShortNumberString(int value) {
		// The one decimal is truncated, not rounded: 1,250,000 gives "1.2M", 1,999 gives "1.9K",
		// 1,050 gives "1.0K". Values under 1000, negatives included, are returned unchanged.
		String result;
		if (value >= 1000000) {
			String retVal = Integer.toString(value / 1000000);
			int mod = value % 1000000;
			if (mod > 0) {
				retVal += "." + (int) (mod / 100000.0);
			}
			result = retVal + "M";
		} else if (value >= 1000) {
			String retVal = Integer.toString((int) (value / 1000.0));
			int mod = (int) (value % 1000.0);
			if (mod > 0) {
				retVal += "." + (int) (mod / 100.0);
			}
			result = retVal + "K";
		} else {
			result = Integer.toString(value);
		}
		return result;
	}
	/**
	 * This returns the proper divider notation of form 1,000,000
	 * 
	 * @param value
	 * @return
	 */
	public static String getNumberDividerFormat(long value) {
		StringBuffer sb = new StringBuffer(Long.toString(value));
		// Inserts a comma every three digits from the right: 1234567 gives "1,234,567".
		for (int i = sb.length() - 3; i > (value < 0 ? 1 : 0); i -= 3) {
			sb.insert(i, ',');
		}
		return sb.toString();
	}
	/**
	 * This does a very basic string template engine conversion
	 * 
	 * @param template
	 *            the template we want to fill
	 * @param hash
	 *            the hashmap of string values which translate to string vlues.
	 * @return
	 */
	public static String changeTemplate(String template,
			HashMap<String, String> hash) {
		String text = template;
		// Each key replaces its "{key}" placeholder. Placeholders with no key stay in the text.
		// HashMap order is unspecified, so whether a placeholder inside a value gets filled can
		// vary.
		for (Map.Entry<String, String> entry : hash.entrySet()) {
			String key = entry.getKey();
			String templateKey = "{" + key + "}";
			text = text.replace(templateKey, entry.getValue());
		}
		return text;
	}

	/**
	 * Draw a region
	 * 
	 * @param canvas The canvas which we paint on
	 * @param image  The bitmap source image
	 * @param xSrc
	 * @param ySrc
	 * @param widthSrc
	 * @param heightSrc
	 * @param xDest
	 * @param yDest
	 * @param anchor
	 * @param paint The brush for the canvas
	 */
	public static void drawRegion(Canvas canvas, Bitmap image, float xSrc,
			float ySrc, float widthSrc, float heightSrc, float xDest,
			float yDest, int anchor, Paint paint) {
		float imgPosY = yDest;
		float imgPosX = xDest;
		// anchor bits: 1 = horizontal center, 8 = right, 2 = vertical center, 32 = bottom
		if ((anchor & 1) == 1) {
			imgPosX += (widthSrc / 2.0f);
		} else if ((anchor & 8) == 8) {
			imgPosX += widthSrc;
		}
		if ((anchor & 2) == 2) {
			imgPosY += (heightSrc / 2.0f);
		} else if ((anchor & 32) == 32) {
			imgPosY += heightSrc;
		}

		// The clip is the destination rectangle, and the bitmap is shifted by the source offset,
		// so only the source region shows. restoreToCount removes the clip again.
		int saveCount = canvas.save();
		canvas.clipRect(imgPosX, imgPosY, imgPosX + widthSrc, imgPosY
				+ heightSrc);
		canvas.drawBitmap(image, imgPosX - xSrc, imgPosY - ySrc, paint);
		canvas.restoreToCount(saveCount);
	}

	public static void drawRegion(Canvas canvas, Bitmap image, float xSrc,
			float ySrc, float widthSrc, float heightSrc, float xDest,
			float yDest, Paint paint) {
		// 20 sets none of the bits 1, 2, 8 or 32, so the region is drawn at xDest, yDest as given.
		drawRegion(canvas, image, xSrc, ySrc, widthSrc, heightSrc, xDest, yDest, 20, paint);
	}

	public static void drawStreachedImage(Canvas canvas, Bitmap image,
			float xSrc, float ySrc, float widthSrc, float heightSrc,
			float xDest, float yDest, float widthDest, float heightDest,
			Paint paint) {

		// The source region is repeated, not scaled, across the destination, with partial tiles
		// cut from the remainders.
		float imagesPerH = (float) Math.floor(heightDest / heightSrc);
		float lastImageH = (heightDest % heightSrc);
		float yDestTemp = yDest;
		float imagesPerW = (float) Math.floor(widthDest / widthSrc);
		float lastImageW = (widthDest % widthSrc);
		float indexHeight;
		float indexWidth;

		for (indexHeight = 0; indexHeight < imagesPerH; indexHeight++) {
			for (indexWidth = 0; indexWidth < imagesPerW; indexWidth++) {
				drawRegion(canvas, image, xSrc, ySrc, widthSrc, heightSrc,
						xDest + indexWidth * widthSrc, yDestTemp, paint);
			}
			if (lastImageW > 0) {
				drawRegion(canvas, image, xSrc, ySrc, lastImageW, heightSrc,
						xDest + imagesPerW * widthSrc, yDestTemp, paint);
			}
			yDestTemp += heightSrc;
		}
		if (lastImageH > 0) {
			for (indexWidth = 0; indexWidth < imagesPerW; indexWidth++) {
				drawRegion(canvas, image, xSrc, ySrc, widthSrc, lastImageH,
						xDest + indexWidth * widthSrc, yDestTemp, paint);
			}
			if (lastImageW > 0) {
				drawRegion(canvas, image, xSrc, ySrc, lastImageW, lastImageH,
						xDest + imagesPerW * widthSrc, yDestTemp, paint);
			}
		}
	}

	/**
	 * @param
	 * 		g The canvas in which you want to draw the button
	 * @param
	 *  	buttonLeft The left part of the button
	 * @param 	
	 * 		buttonCenter The streaching center part of the button
	 * @param 
	 * 		buttonRight The right part of the button
	 * @param 
	 * 		button_x x position of the button
	 * @param 
	 * 		button_y y position of the button
	 * @param 
	 * 		button_w width of the button
	 * @param 
	 * 		buttonAnchor
	 * @param 
	 * 		text The text the button contains
	 * @param 
	 * 		strX the x position of the text
	 * @param 
	 * 		strY the y position of the text
	 * @param 
	 * 		paint contains the brush colors of the button
	 */
	public static void drawButton(Canvas g, Bitmap buttonLeft,
			Bitmap buttonCenter, Bitmap buttonRight, float button_x,
			float button_y, float button_w, int buttonAnchor, String text,
			float strX, float strY, Paint paint) {

		if (button_w <= 0) {
			return;
		}

		// Button height comes from the left cap; the center bitmap is tiled across the width left
		// between both caps.
		float buttonH = buttonLeft.getHeight();
		float buttonLeftWidth = buttonLeft.getWidth();
		float buttonRightWidth = buttonRight.getWidth();

		// These anchor bits shift the button left and up, the reverse of drawRegion, which shifts
		// right and down.
		if ((buttonAnchor & 8) == 8) {
			button_x -= button_w;
		} else if ((buttonAnchor & 1) == 1) {
			button_x -= button_w / 2.f;
		}
		if ((buttonAnchor & 32) == 32) {
			button_y -= buttonH;
		} else if ((buttonAnchor & 2) == 2) {
			button_y -= buttonH / 2.f;
		}

		g.drawBitmap(buttonLeft, button_x, button_y, paint);
		g.drawBitmap(buttonRight, button_x + button_w - buttonRightWidth,
				button_y, paint);
		float h_dest = buttonH;
		float w_dest = button_w - (buttonLeftWidth + buttonRightWidth);

		drawStreachedImage(g, buttonCenter, 0, 0, buttonCenter.getWidth(),
				buttonH, button_x + buttonLeftWidth, button_y, w_dest, h_dest,
				paint);

		if (text != null) {
			paint.getTextBounds(text, 0, text.length(), textBounds);

			float textHeight = textBounds.bottom - textBounds.top;
			float textWidth = paint.measureText(text);

			// Passing BUTTON_CENTER centers the text; otherwise strX is an offset from the
			// button's left edge. A 200-wide button with 80-wide text centers it at 60.
			float textPosX = button_x
					+ (strX == Integer.MAX_VALUE ? ((button_w - textWidth) / 2.0f)
							: strX);
			float textPosY = button_y
					+ (strY == Integer.MAX_VALUE ? ((buttonH - textHeight) / 2.0f)
							: strY);

			// textY - textBounds.top == textPosY, where textY is the real Y
			// position for the drawText method in canvas
			textPosY -= textBounds.top;
			g.drawText(text, textPosX, textPosY, paint);
		}
	}
	/**
	 * This method used to push error messages to the log server and that way
	 * avoid loosing data during development or release.
	 * 
	 * @param logUrl
	 *            The url the error is posted to
	 * @param t
	 *            The throwable from which we will capture the stacktrace
	 * @param data
	 *            Any special data which we want to pass along
	 * @param extra
	 * @param identifierText
	 *            Sent as the version name
	 * @Param Synchronic should we execute the log on the calling thread or in a different
	 * 	      thread
	 */

	public static void postErrorToServer(final String logUrl, final Throwable t,
			final String data, final String extra, final String identifierText,
			boolean Synchronic) {

		// Read here, before any new thread starts, so the log names the caller's thread.
		final String currentThreadName = Thread.currentThread().getName();

		// The synchronous path runs the HTTP post on the calling thread and blocks until it ends.
		if (Synchronic) {
			postErrorToServer(logUrl, t, data, extra, identifierText,
					currentThreadName);
		} else {
			new Thread() {
				public void run() {
					postErrorToServer(logUrl, t, data, extra, identifierText,
							currentThreadName);
				}
			}.start();
		}

	}

	private static void postErrorToServer(final String logUrl,
			final Throwable t, final String data, final String extra,
			final String identifierText, final String currentThreadName) {
		String stacktrace = "NO StackTrace";
		if (t != null) {
			Writer result = new StringWriter();
			PrintWriter printWriter = new PrintWriter(result);
			t.printStackTrace(printWriter);
			stacktrace = result.toString();

			printWriter.close();
		}

		TelephonyManager tm = (TelephonyManager) AppGenManager.getInstance()
				.getSystemService(Context.TELEPHONY_SERVICE);
		
		String ua = "BRAND=" + Build.BRAND + "  DEVICE=" + Build.DEVICE
				+ "  MODEL=" + Build.MODEL + "  VERSION.RELEASE="
				+ Build.VERSION.RELEASE
				+ (tm != null ? "  Network Operator="
						+ tm.getNetworkOperatorName() : "");

		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(logUrl);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();

		StringBuffer sb = new StringBuffer();
		// Data holds the data, the date, the thread name and the stack trace, each on its own
		// line.
		sb.append((data == null ? "NO DATA" : data) + "\n");
		Date date = new Date();
		sb.append(date.toString() + "\n");
		sb.append("currentThreadName: "
				+ (currentThreadName == null ? "NO THREAD" : currentThreadName)
				+ "\n");
		sb.append(stacktrace);
		nvps.add(new BasicNameValuePair("Data", sb.toString()));
		// Extra is sent only when given; VersionName and UserAgent are always sent.
		if (extra != null) {
			nvps.add(new BasicNameValuePair("Extra", extra));
		}
		nvps.add(new BasicNameValuePair("VersionName", identifierText));
		nvps.add(new BasicNameValuePair("UserAgent", ua));
		MyLog.printLog("AppGenUtils", "postErrorToServer!!!");
		for (NameValuePair nvp : nvps) {
			MyLog.printLog(AppGenUtils.class.getSimpleName(), nvp.getName()
					+ "=" + nvp.getValue());
		}

		// Network and encoding failures are only logged; the caller never sees them.
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			httpClient.execute(httpPost);
		} catch (Exception ee) {
			MyLog.printException("AppUtils", ee);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * This method is used to calculate the new Size of an image with a ratio
	 * 
	 * @param res
	 * @param getWidth
	 * @param resourceId
	 * @param size
	 * @return
	 */

	@SuppressWarnings("deprecation")
	public static int getSizeWithAspectRatio(Resources res, boolean getWidth,
			int resourceId, float size) {
		int result = 0;
		if (size <= 0) {
			return result;
		}

		// Reads only the dimensions without decoding pixels. The flag is reset because options is
		// shared with scaleImage.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resourceId, options);
		options.inJustDecodeBounds = false;
		float ratio;
		// size is the known other dimension: a 200x100 image with size 50 and getWidth true gives
		// ratio 0.5, so the width is 100.
		if (getWidth) {
			ratio = size / options.outHeight;
			result = Math.round(options.outWidth * ratio);
		} else {
			ratio = size / options.outWidth;
			result = Math.round(options.outHeight * ratio);
		}
		return result;
	}

	@SuppressWarnings("deprecation")
	public static int getSizeWithAspectRatio(boolean getWidth, Bitmap b,
			float size) {
		int result = 0;
		if (b == null || size <= 0) {
			return result;
		}
		float ratio;

		if (getWidth) {
			ratio = size / b.getHeight();
			result = Math.round(b.getWidth() * ratio);
		} else {
			ratio = size / b.getWidth();
			result = Math.round(b.getHeight() * ratio);
		}
		return result;
	}

	public static int[] getScreenSize(WindowManager manager) {
		Display display = manager.getDefaultDisplay();

		// Index 0 is the width and index 1 the height.
		int[] size = { display.getWidth(), display.getHeight() };
		return size;
	}

	public static BitmapDrawable scaleImage(Resources res, int resId,
			float width, float height) {
		if (width <= 0 || height <= 0) {
			return null;
		}

		// Decodes at the resource's own pixel size, not scaled for screen density, before resizing
		// to width x height.
		options.inScaled = false;
		Bitmap bMap = BitmapFactory.decodeResource(res, resId, options);
		Bitmap bMapScaled = null;
		if (bMap != null) {
			bMapScaled = Bitmap.createScaledBitmap(bMap, Math.round(width),
					Math.round(height), true);
			// The full-size decode is released once the scaled copy exists (createScaledBitmap
			// returns the decode itself when the size already fits); if decoding failed, the
			// drawable wraps null.
			if (bMapScaled != bMap) bMap.recycle();
		}
		return new BitmapDrawable(bMapScaled);
	}

	public static void createHomeScreenShortcut(String className,
			int appNameResid, int iconResId) {

		// The Shortcut_Created flag is stored before the shortcut broadcast is sent; the bonus is
		// claimed only afterwards.
		AppGenManager.getInstance().getDB().update("Shortcut_Created", new byte[]{(byte) 1});
		
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);

		shortcutIntent.setClassName(AppGenManager.getInstance(), className);
		
		Intent addIntent = new Intent();
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, AppGenManager
				.getInstance().getString(appNameResid));
		addIntent.putExtra(
				Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(AppGenManager.getInstance()
						.getBaseContext(), iconResId));

		addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		AppGenManager.getInstance().sendBroadcast(addIntent);
		AppGenManager.getInstance().getApi().claimHomeScreenShortcutBonus();
	}

	/**
	 * This method returns if vibration is enabled
	 * 
	 * @return boolean value
	 */
	public static boolean isVibrationEnabled() {
		return isVibrationEnabled;
	}

	public static boolean isNotificationsEnabled() {
		return isNotificationsEnabled;
	}
	
}
