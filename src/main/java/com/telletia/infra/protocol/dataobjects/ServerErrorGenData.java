/*
 * Abstract base for server error replies. It reads title, message, URL and an error code name,
 * builds buttons through the application's API, then reads extra fields for two codes.
 * Registration errors carry a counted list of invalid field numbers, and Redirect errors carry an
 * address and port. Subclasses may override parseButtons, which the constructor calls after the
 * code is known.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.utils.AppGenUtils;

public abstract class ServerErrorGenData extends DataObject
{
	public enum ErrorCodes
	{
		Registration,
		General,
		Login,
		ReLogin,
		UnSupported,
		OtherClientLogin,
		FacebookLogin,
		ValidateFacebook,
		Redirect,
		UnknownApplicationError
	}
	
	/**
	 * Numbers that may appear in invalidFields for a Registration error.
	 */
	public static final int INVALID_FIELD_SCREEN_NAME = 1;
	public static final int INVALID_FIELD_PASSWORD = 2;
	public static final int INVALID_FIELD_EMAIL = 3;
	public static final int INVALID_FIELD_GENDER = 4;
	public static final int INVALID_FIELD_COUNTRY = 5;
	
	public ButtonGenData[] buttons;	
	public String title;
	public String message;
	public String url;
	public ErrorCodes code;
	public int[] invalidFields;
	public String redirectAddress;
	public int redirectPort;
	
	public ServerErrorGenData(StringProtocol st, String prefix, EnumWrapperGen ewg) throws Exception 
	{
		super(st, prefix, ewg);
		
		title = st.getKeyString(prefix + "Title", false);
		title = AppGenUtils.parseNewLine(title);
		message = st.getKeyString(prefix + "Message", false);
		if (message != null)
			message = AppGenUtils.parseNewLine(message);
		url = st.getKeyString(prefix + "Url", false);
		// valueOf throws IllegalArgumentException when "~Code" names no constant of ErrorCodes, so
		// an unknown code makes construction fail.
		code = ErrorCodes.valueOf(st.getKeyString(prefix + "~Code", true));
		
		parseButtons(st, prefix);
		
		if (code == ErrorCodes.Registration)
		{
			String key = prefix + "InvalidFields";
			// The count is read with 0 as its third argument; with a count of 3 the numbers come
			// from "InvalidFields0", "InvalidFields1" and "InvalidFields2", with no dot before the
			// index.
			int c = st.getKeyInt(key + "." + "~Count", false, 0);
			invalidFields = new int[c];
			for (int i = 0; i < invalidFields.length; i++)
				invalidFields[i] = st.getKeyInt(key + i, true);
		} else if (code == ErrorCodes.Redirect)
		{
			redirectAddress = st.getKeyString(prefix + "Address", false);
			redirectPort = st.getKeyInt(prefix + "Port", false);
		}
		
	}

	protected void parseButtons(StringProtocol st, String prefix) throws Exception
	{
		String key = prefix + "Buttons";
		int c = st.getKeyInt(key + "." + "~Count", true);
		buttons = new ButtonGenData[c];
		for (int i = 0; i < buttons.length; i++)
		{	
			// Each button is created by the API under the prefixes "Buttons0.", "Buttons1." and so
			// on.
			buttons[i] = AppGenManager.getInstance().getApi().createButton(st, key + i + ".");
		}
	}



	@Override
	public void toString(StringBuffer sb)
	{
		super.toString(sb);
		
		sb.append("code = " + code);
		sb.append("\n");
		sb.append("title = " + title);
		sb.append("\n");
		sb.append("message = " + message);
		sb.append("\n");
		sb.append("url = " + url);
		sb.append("\n");
		printObjectArray(sb, "buttons", buttons);
		printIntArray(sb, "invalidFields", invalidFields);
		sb.append("redirectAddress = " + redirectAddress);
		sb.append("\n");
		sb.append("redirectPort = " + redirectPort);
		sb.append("\n");
		
		
		sb.append("----\n");
	}
}
