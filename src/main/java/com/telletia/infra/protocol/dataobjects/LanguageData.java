/*
 * Parses one language description from a StringProtocol message, where each field comes from
 * keyPrefix plus a fixed name. GameSettingsGenData builds one under its "Culture." sub-prefix. Any
 * exception from st aborts construction, and toString(StringBuffer) appends labelled lines ending
 * in a "----" separator.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

public class LanguageData extends DataObject {
	
	/**
	 * The display name of the language
	 */
	public String displayName;
	
	/**
	 * The ISO name of the language, read from the "LocaleName" key
	 */
	public String isoName;
	
	/**
	 * Read from the "LocaleId" key.
	 */
	public int id;	
	
	/**
	 * The language text file version 
	 */
	public int textVersion;	
	
	/**
	 * The language graphics version 
	 */
	public int graphicsVersion;
	
	/**
	 * The URL of the language graphics icon.
	 */
	public String graphicsUrl;	
	
	/**
	 * The URL of the language text file
	 */
	public String textFileUrl;
	
	/**
	 * Read from the "LoadingMessage" key.
	 */
	public String loadingMessage;
	
	/**
	 * Read from the "ChangeLanguageMessage" key.
	 */
	public String changeLanguageMsg;
	
	/**
	 * Read from the "ErrorMessage" key.
	 */
	public String langErrorMsg;	
	
	/**
	 * With keyPrefix "Settings.Culture.", the display name is read from
	 * "Settings.Culture.DisplayName". graphicsUrl is read with false, while every other key here
	 * is read with true.
	 */
	public LanguageData(StringProtocol st, String keyPrefix, EnumWrapperGen wrapper) throws Exception 
	{
		super(st, keyPrefix, wrapper);
		
		this.displayName 	= st.getKeyString(keyPrefix + "DisplayName", true);
		this.isoName 		= st.getKeyString(keyPrefix + "LocaleName", true);
		this.id 	= st.getKeyInt(keyPrefix + "LocaleId", true);
		this.textVersion 	= st.getKeyInt(keyPrefix + "TextVersion", true);
		this.graphicsVersion 	= st.getKeyInt(keyPrefix + "GraphicsVersion", true);
		this.graphicsUrl 		= st.getKeyString(keyPrefix + "GraphicsUrl", false);
		this.textFileUrl 		= st.getKeyString(keyPrefix + "TextFileUrl", true);
		
		this.loadingMessage = st.getKeyString(keyPrefix + "LoadingMessage", true);
		
		this.displayName = st.getKeyString(keyPrefix + "DisplayName", true);
		this.id = st.getKeyInt(keyPrefix + "LocaleId", true);
		this.graphicsUrl = st.getKeyString(keyPrefix + "GraphicsUrl", false);
		this.changeLanguageMsg = st.getKeyString(keyPrefix + "ChangeLanguageMessage", true);
		this.langErrorMsg = st.getKeyString(keyPrefix + "ErrorMessage", true);
	}

	@Override
	public void toString(StringBuffer sb) {
		sb.append("language display name = " + this.displayName);
		sb.append("\n");
		sb.append("language IDO name = " + this.isoName);
		sb.append("\n");
		sb.append("language id = " + this.id);
		sb.append("\n");
		sb.append("language display name = " + this.displayName);
		sb.append("\n");
		sb.append("language id = " + this.id);
		sb.append("\n");
		sb.append("language flag URL = " + this.graphicsUrl);
		sb.append("\n");
		sb.append("language change message = " + this.changeLanguageMsg);
		sb.append("\n");
		sb.append("language text version = " + this.textVersion);
		sb.append("\n");
		sb.append("language graphics version = " + this.graphicsVersion);
		sb.append("\n");
		sb.append("language flag URL = " + this.graphicsUrl);
		sb.append("\n");
		sb.append("language text file URL = " + this.textFileUrl);
		sb.append("\n");
		sb.append("language loading message = " + this.loadingMessage);
		sb.append("\n");
		sb.append("error message = " + this.langErrorMsg);
		sb.append("\n");
		sb.append("----\n");
	}
}
