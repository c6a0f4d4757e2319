/*
 * Builds a snapshot of server-sent client configuration from a StringProtocol key/value message,
 * where each key is the caller's keyPrefix plus a fixed name. The parsing constructor reads the
 * settings one after another. Optional keys fall back to the constants below, and some keys are
 * read only when an earlier flag enables them. A nested LanguageData is built under the "Culture."
 * sub-prefix, and a final sweep collects every "Extra." entry into a private map. Callers read the
 * public fields directly, look up extras through getExtraGameSettings, and dump everything through
 * toString(StringBuffer).
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.utils.AppGenUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is used to pass <b>Configuration</b> data from the server to client.
 * <p>It includes different settings like the facebook application id, statistics app key etc.</p>
 * <p>Settings are passed as key/values in the specific message.</p>
 * <p>Some settings are mandatory and some are optional - if they don't exist, default value is used.</p>
 * <p>Keys starting with "Extra." are collected as extra game settings.</p>
 */
public abstract class GameSettingsGenData extends DataObject {

	/**
	 * Fallback for iMMaxMessageLength when the IMMaxMessageLength key is absent.
	 */
	public static final int DEFAULT_IM_MAX_MESSAGE_LENGTH = 140;
	/**
	 * Fallback for facebookLoginDays when the FacebookLoginDays key is absent.
	 */
	public static final int DEFAULT_FACEBOOK_LOGIN_DAYS = 14;
	
	/**
	 * Fallback for the outgoing-message thresholds read near the end of the parsing constructor.
	 */
	public static final long DEFAULT_MESSAGE_THRESHOLD_CLIENT = 2000;
	/**
	 * Fallback for messageThresholdServerProcessing when its key is absent.
	 */
	public static final long DEFAULT_MESSAGE_THRESHOLD_SERVER = 1000;
	
	/**
	 * Extra settings keyed by what follows keyPrefix + "Extra.". It stays null until the first
	 * matching entry is found, so null means no extras were sent.
	 */
	private HashMap<String, String> extraGameSettings;
	
	/**
	 * Appended to keyPrefix in parseExtraGameSettings to pick out extra settings.
	 */
	private final String EXTRA_PREFIX = "Extra.";
	
	/**
	 * A URL for the download service.
	 */
	public String baseDownloadUrl;
	public float translationVersion;
	/**
	 * Defaults to 1.0 when GoodsVersion is absent, while translationVersion above has no fallback.
	 */
	public float goodsVersion;
	/**
	 * Logger URL, read from the "LoggerUrl" key.
	 */
	public String logerUrl;
	/**
	 * Timeout for server response.
	 */
	public int messageTimeOut;
	/**
	 * Specify if user is allowed to continue offering payment methods
	 */
	public boolean suggestPaymentAlternatives;
	/**
	 * Specify if Zong payment is active
	 */
	public boolean zongActive;
	/**
	 * A URL to start download of the update to the device
	 */
	public String versionDownloadUri;
	/**
	 * Read from the "HelpUrl" key.
	 */
	public String helpLink;
	
	/**
	 * Gates the reading of rateUsText and rateUsTitle in the constructor.
	 */
	public boolean rateUsActive;
	
	public boolean rateUsLoterryActive;
	
	public String shareTitle;
	public String shareMailSubject;
	/** 
	 * Download URI used when the client shares the game.
	 */
	public String shareDownloadUri;
	/**
	 * Define which method should be used when credit card payment finishes and needs clearance (default 2).
	 */
	public int creditCardClearanceMethod;
	public String rateUsText;
	public String rateUsTitle;
	
	/**
	 * Indicates whether facebook connect is enabled.
	 */
	public boolean facebookActive;
	/**
	 * The facebook application id; null if not set.
	 */
	public String facebookApplicationId;
	public boolean trustFacebookConnect;
	
	/**
	 * Indicates whether facebook SSO feature is active or not
	 */
	public boolean facebookSingleSignOn;
	
	/**
	 * How many days back for facebook single sign on
	 */
	public int facebookLoginDays;
	
	/**
	 * Indicates whether chat is enabled.
	 */
	public boolean chatActive;
	
	public boolean restoreInAppActive;
	public boolean composeMessagesActive;
	/**
	 * Defaults to DEFAULT_IM_MAX_MESSAGE_LENGTH (140) when absent.
	 */
	public int iMMaxMessageLength;
	
	/**
	 * Indicates whether invite friend is enabled.
	 */
	public boolean inviteFriendsActive;
	
	/**
	 * Indicates whether to show guest registration button
	 */
	public boolean guestRegistrationActive;
	/**
	 * App key used for statistics.
	 */
	public String statisticsAppKey;
	
	public long messageThresholdServerProcessing;
	
	public long messageThresholdClientOut;
	
	public long messageThresholdServerOut;
	
	/**
	 * When false, the constructor skips the nested language and activeLanguage stays null.
	 */
	public boolean multiLanguageActive;
	
	/**
	 * Built from the keys under keyPrefix + "Culture.". For example, with keyPrefix "Settings."
	 * its display name comes from "Settings.Culture.DisplayName".
	 */
	public LanguageData activeLanguage;
	
	/**
	 * Leaves every field at its Java default (null, 0 or false) and extraGameSettings null, so
	 * getExtraGameSettings returns null for any key.
	 */
	public GameSettingsGenData() {}
	
	/**
	 * Reads each setting from st under keyPrefix. With keyPrefix "Settings.", the first value
	 * comes from "Settings.BaseDownloadUrl". Calls passing true with no fallback read the
	 * mandatory settings, and calls passing false supply the default used when the key is missing.
	 * Any exception from st aborts construction.
	 */
	public GameSettingsGenData(StringProtocol st, String keyPrefix, EnumWrapperGen wrapper) throws Exception 
	{
		// The base class is initialised from the same message and prefix before any setting is
		// read.
		super(st, keyPrefix, wrapper);
		this.baseDownloadUrl = st.getKeyString(keyPrefix + "BaseDownloadUrl", true);
		this.translationVersion = st.getKeyFloat(keyPrefix + "TranslationVersion", true);
		this.goodsVersion = st.getKeyFloat(keyPrefix + "GoodsVersion", false, 1f);
		this.logerUrl = st.getKeyString(keyPrefix + "LoggerUrl", true);
		this.messageTimeOut = st.getKeyInt(keyPrefix + "MessageTimeOut", true);
		this.zongActive = st.getKeyBoolean(keyPrefix + "ZongActive", false, true);
		this.helpLink = st.getKeyString(keyPrefix + "HelpUrl", true);
		// An absent key yields an empty string rather than null.
		this.versionDownloadUri = st.getKeyString(keyPrefix + "VersionDownloadUri", false, "");
		this.rateUsActive = st.getKeyBoolean(keyPrefix + "RateUsActive", true);
		this.suggestPaymentAlternatives = st.getKeyBoolean(keyPrefix + "SuggestPaymentAlternatives", false, false);
		this.rateUsLoterryActive = st.getKeyBoolean(keyPrefix + "RateUsLoterryActive", false, false);
		this.shareTitle = st.getKeyString(keyPrefix + "ShareTitle", true);
		this.shareMailSubject = st.getKeyString(keyPrefix + "ShareMailSubject", true);
		this.shareDownloadUri = st.getKeyString(keyPrefix + "ShareDownloadUri", true);
		this.creditCardClearanceMethod = st.getKeyInt(keyPrefix + "CreditCardClearanceMethod", false, 2);
		
		// With RateUsActive false, neither key is read and both fields stay null.
		if (this.rateUsActive) {
			this.rateUsText = st.getKeyString(keyPrefix + "RateUsText", true);
			// The stored text is the result of AppGenUtils.parseNewLine, not the raw protocol
			// value.
			this.rateUsText = AppGenUtils.parseNewLine(this.rateUsText);
			
			this.rateUsTitle = st.getKeyString(keyPrefix + "RateUsTitle", true);
			this.rateUsTitle = AppGenUtils.parseNewLine(this.rateUsTitle);
		}
		
		this.facebookActive = st.getKeyBoolean(keyPrefix + "FacebookActive", false, true);
		this.facebookApplicationId = st.getKeyString(keyPrefix + "FacebookApplicationId", false, null);
		this.trustFacebookConnect = st.getKeyBoolean(keyPrefix + "TrustFacebookConnect", false, true);
		this.facebookSingleSignOn = st.getKeyBoolean(keyPrefix + "FacebookSingleSignOn", false, true);
		this.facebookLoginDays = st.getKeyInt(keyPrefix + "FacebookLoginDays", false, DEFAULT_FACEBOOK_LOGIN_DAYS);
		this.chatActive = st.getKeyBoolean(keyPrefix + "ChatActive", false, true);
		this.restoreInAppActive = st.getKeyBoolean(keyPrefix + "RestoreInAppActive", false, false);
		this.composeMessagesActive = st.getKeyBoolean(keyPrefix + "ComposeMessagesActive", false, true);
		this.iMMaxMessageLength = st.getKeyInt(keyPrefix + "IMMaxMessageLength", false, DEFAULT_IM_MAX_MESSAGE_LENGTH);
		this.inviteFriendsActive = st.getKeyBoolean(keyPrefix + "InviteFriendsActive", false, true);
		this.guestRegistrationActive = st.getKeyBoolean(keyPrefix + "GuestRegistrationActive", false, true);
		// The flag only gates the app key and is not kept. When it is false or absent,
		// statisticsAppKey stays null and its key is never read.
		boolean statisticsActive = st.getKeyBoolean(keyPrefix + "StatisticsActive", false, false);
		if(statisticsActive) {
			this.statisticsAppKey = st.getKeyString(keyPrefix + "StatisticsAppKey", true);
		}
		
		this.messageThresholdServerProcessing	= st.getKeyLong(keyPrefix + "MessageThresholdServerProcessing", false, DEFAULT_MESSAGE_THRESHOLD_SERVER);
		this.messageThresholdClientOut			= st.getKeyLong(keyPrefix + "MessageThresholdClientOut", false, DEFAULT_MESSAGE_THRESHOLD_CLIENT);
		this.messageThresholdServerOut 			= st.getKeyLong(keyPrefix + "MessageThresholdServerOut", false, DEFAULT_MESSAGE_THRESHOLD_CLIENT);
		
		this.multiLanguageActive = st.getKeyBoolean(keyPrefix + "MultiLanguageActive", false, false);
		// LanguageData then reads its own keys under the "Culture." sub-prefix, so enabling this
		// adds those keys to what the message must carry.
		if (this.multiLanguageActive) {
			String activeLanguagePrefix = keyPrefix + "Culture";
			this.activeLanguage = new LanguageData(st, activeLanguagePrefix + ".", wrapper);
		}
		
		// Runs last and scans every entry of st, including entries already read above.
		this.parseExtraGameSettings(st, keyPrefix);
	}

	/**
	 * Copies each entry whose key starts with keyPrefix + "Extra." into extraGameSettings with
	 * that prefix stripped. With keyPrefix "Settings.", the entry "Settings.Extra.Theme" = "dark"
	 * is stored as "Theme" -> "dark", and "Settings.Extra.A.B" keeps its inner dot as "A.B".
	 */
	private void parseExtraGameSettings(StringProtocol st, String keyPrefix) throws Exception {
		String extraPrefix = keyPrefix + EXTRA_PREFIX;
		
		for (Map.Entry<String, String> entry : st.entrySet()) {
			if (entry.getKey().startsWith(extraPrefix)) {
				// Created lazily so that a message with no extras leaves the field null.
				if (this.extraGameSettings == null) {
					this.extraGameSettings = new HashMap<String, String>();
				}
				this.extraGameSettings.put(entry.getKey().substring(extraPrefix.length()), entry.getValue());
			}
		}
	}

	/**
	 * Takes the stripped key, e.g. "Theme". Returns null both when no extras were received and
	 * when the key is unknown.
	 */
	public String getExtraGameSettings(String key) {
		return (this.extraGameSettings != null ? this.extraGameSettings.get(key) : null);
	}

	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("baseDownloadUrl = " + this.baseDownloadUrl);
		sb.append("\n");
		sb.append("translationVersion = " + this.translationVersion);
		sb.append("\n");
		sb.append("goodsVersion = " + this.goodsVersion);
		sb.append("\n");
		sb.append("logerUrl = " + this.logerUrl);
		sb.append("\n");
		sb.append("messageTimeOut = " + this.messageTimeOut);
		sb.append("\n");
		sb.append("suggestPaymentAlternatives = " + this.suggestPaymentAlternatives);
		sb.append("\n");
		sb.append("zongActive = " + this.zongActive);
		sb.append("\n");
		sb.append("versionDownloadUri = " + this.versionDownloadUri);
		sb.append("\n");
		sb.append("helpLink = " + this.helpLink);
		sb.append("\n");
		sb.append("rateUsActive = " + this.rateUsActive);
		sb.append("\n");
		sb.append("rateUsLoterryActive = " + this.rateUsLoterryActive);
		sb.append("\n");
		sb.append("facebookActive = " + this.facebookActive);
		sb.append("\n");
		sb.append("facebookApplicationId = " + this.facebookApplicationId);
		sb.append("\n");
		sb.append("trustFacebookConnect = " + this.trustFacebookConnect);
		sb.append("\n");
		sb.append("facebookSingleSignOn = " + this.facebookSingleSignOn);
		sb.append("\n");
		sb.append("facebookLoginDays = " + this.facebookLoginDays);
		sb.append("\n");
		sb.append("chatActive = " + this.chatActive);
		sb.append("\n");
		sb.append("shareTitle = " + this.shareTitle);
		sb.append("\n");
		sb.append("shareMailSubject = " + this.shareMailSubject);
		sb.append("\n");
		sb.append("shareDownloadUri = " + this.shareDownloadUri);
		sb.append("\n");
		sb.append("composeMessagesActive = " + this.composeMessagesActive);
		sb.append("\n");
		sb.append("rateUsText = " + this.rateUsText);
		sb.append("\n");
		sb.append("rateUsTitle = " + this.rateUsTitle);
		sb.append("\n");
		sb.append("inviteFriendsActive = " + this.inviteFriendsActive);
		sb.append("\n");
		sb.append("guestRegistrationActive = " + this.guestRegistrationActive);
		sb.append("\n");
		sb.append("statisticsAppKey = " + this.statisticsAppKey);		
		sb.append("\n");
		// Prints only whether any extra was received; the entries themselves follow via
		// extraGameSettingsToString.
		sb.append("extraSettingsExist = " + (this.extraGameSettings != null));		
		sb.append("\n");
		sb.append("messageThresholdServerProcessing = " + this.messageThresholdServerProcessing);
		sb.append("\n");
		sb.append("messageThresholdClientOut = " + this.messageThresholdClientOut);
		sb.append("\n");
		sb.append("messageThresholdServerOut = " + this.messageThresholdServerOut);
		sb.append("\n");
		sb.append("restoreInAppActive = " + this.restoreInAppActive);
		sb.append("\n");
		sb.append("multiLanguageActive = " + this.multiLanguageActive);
		sb.append("\n");
		// The nested language block, when present, is appended right after this label on the same
		// line, before the newline.
		sb.append("activeLanguage = " + this.activeLanguage);
		if (this.activeLanguage != null) {
			this.activeLanguage.toString(sb);
		}
		sb.append("\n");
		extraGameSettingsToString(sb);
		sb.append("----\n");
	}

	/**
	 * Appends one "key = value" line per extra, using the stripped keys, and appends nothing when
	 * there are none. HashMap iteration leaves the order of these lines unfixed.
	 */
	private void extraGameSettingsToString(StringBuffer sb) {
		if (this.extraGameSettings != null && !this.extraGameSettings.isEmpty()) {
			for (Map.Entry<String, String> entry : this.extraGameSettings.entrySet()) {
				sb.append(entry.getKey() + " = " + entry.getValue());
				sb.append("\n");
			}
		}
	}
	
	/**
	 * True only when both facebookActive and guestRegistrationActive are false. Both default to
	 * true, so a message that sends neither key makes this false.
	 */
	public boolean isSingleLoginMethod() {
		return (!this.facebookActive && !this.guestRegistrationActive);
	}
}
