/*
 * Wraps any enum constant and reports it with the fixed type code TYPE_ENUM_INFRA, alongside a set
 * of string constants and the DataTypes enum. The wrapped constant is set once in the constructor
 * and handed back unchanged by getEnum. No code in this class links the STR_ strings to the
 * DataTypes constants; they are only declared side by side.
 */
package com.telletia.infra.protocol;

public class EnumWrapperGen {

	// ---- members -----------------------------------------------------------
	
	public final static int TYPE_ENUM_INFRA = 0;
	/**
	 * getType in this class returns TYPE_ENUM_INFRA, not this value; only a subclass that
	 * overrides getType can report it.
	 */
	public final static int TYPE_ENUM_GAME = 1;
	
	/**
	 * Enum<?> lets this hold a constant of any enum type, such as DataTypes or
	 * DataEvent.MicroEvents; it is assigned only by the constructor.
	 */
	private Enum<?> e;
	
	//INFRA
	
	public final static String STR_INIT = "InitData";
	/**
	 * A literal can differ from its field name, e.g. STR_CHANGE_LANGUAGE holds "ChangeCulture" and
	 * STR_TABLE_DATA holds "TableInfo", so refer to the constant rather than building a string
	 * from the name.
	 */
	public final static String STR_SERVER_POPUP = "ServerPopup";
	public final static String STR_SERVER_ERROR = "ServerError";
	public final static String STR_SERVER_SAVED_DATA = "ServerSavedData";
	public final static String STR_LOGIN_INFO = "LoginInfo";
	public final static String STR_END_PROCESS = "EndProcess";
	public final static String STR_PONG = "Pong";
	public final static String STR_INTERNAL_INFO_DATA = "InternalInfoData";
	public final static String STR_SERVER_ID = "ServerId";
	public final static String STR_TABLE_DATA = "TableInfo";
	public final static String STR_INTERNAL_MOVE_TO_SCREEN_DATA = "InternalMoveToScreen";
	public final static String STR_FB_API_CONNECT = "FbApiConnect";
	public final static String STR_INTERNAL_MOVE_MAIN_MENU = "InternalMoveMainMenu";
	public final static String STR_ACTIVE_LANGUAGE = "ActiveLanguage";
	public final static String STR_LIST = "List";
	public final static String STR_ACCOUNT_INFO = "AccountInfo";
	public final static String STR_ACCOUNT_BALANCE_UPDATE = "AccountBalanceUpdate";
	public final static String STR_GAME_SETTINGS = "GameSettings";
	public final static String STR_LANDGUAGE_TRANSLATION = "LanguageTranslation";
	public final static String STR_AVATAR = "Avatar";
	public final static String STR_COUNTRY = "Country";
	public final static String STR_BUTTON = "Button";
	public final static String STR_SUPPORTED_LANGUAGES = "SupportedLanguages";
	public final static String STR_MAIL_MESSAGE = "MailMessage";
	public final static String STR_SERVER_NOTIFY = "ServerNotify";
	public final static String STR_EMAIL_SENT = "EmailSent";
	public final static String STR_NEW_CONVERSATION_MESSAGE = "NewConversationMessage";
	public final static String STR_DELETE_CONVERSATION = "DeleteConversation";
	public final static String STR_CHANGE_LANGUAGE = "ChangeCulture";
	public final static String STR_SET_EXPRESS_CHECKOUT = "PayPalSetExpressCheckout";
	public final static String STR_GOOGLE_VERIFIED_TRANSACTION= "DoInAppGoogleBilling";
	public final static String STR_INAPP_INTERNAL_PAYMENT_MSG= "InternalInAppMsg";
	public final static String STR_BILL_TO_MOBILE= "BilltoMobileSetCheckout";
	public final static String STR_DELETE_SYSTEM_MESSAGE= "DeleteSystemMessage";
	public final static String STR_DRAGON_WIDGET_BONUS= "WidgetData";
	
	/**
	 * These pair by name with the LIST_ enum constants below, but their literals differ, e.g.
	 * STR_LIST_LANGUAGES holds "SupportedCultures".
	 */
	public final static String STR_LIST_LANGUAGES = "SupportedCultures";
	public final static String STR_LIST_COUNTRIES = "Countries";
	public final static String STR_LIST_PAYMENT_METHODS = "PaymentMethods";
	public final static String STR_LIST_AVATARS = "Avatars";
	public final static String STR_LIST_PROCESS_OPTIONS = "ProcessOptions";
	public final static String STR_LIST_VIRTUAL_GOODS = "VirtualGoods";
	public final static String STR_LIST_GAME_DOWNLOADS = "GameDownloads";
	public final static String STR_LIST_SERVERS = "Servers";
	public final static String STR_LIST_CONVERSATIONS = "Conversations";
	public final static String STR_LIST_CONVERSATION_MESSAGES = "ConversationMessages";
	public final static String STR_LIST_DYNAMIC_LINKS = "DynamicLinks";
	public final static String STR_LIST_MAIL_HEADERS = "MailHeaders";

	
	/**
	 * Declaration order sets each ordinal(), so inserting or reordering entries shifts every later
	 * ordinal; this order differs from the STR_ block, and CONNECTION_CHANGED has no matching STR_
	 * constant.
	 */
	public enum DataTypes {
		INIT,
		SERVER_POPUP,
		SERVER_ERROR,
		SERVER_SAVED_DATA,
		LOGIN_INFO,
		END_PROCESS,
		PONG,
		INTERNAL_INFO_DATA,
		SERVER_ID,
		FB_API_CONNECT,
		INTERNAL_MOVE_MAIN_MENU,
		ACTIVE_LANGUAGE,
		TABLE_DATA,
		INTERNAL_MOVE_TO_SCREEN_DATA,
		DELETE_SYSTEM_MESSAGE,
		LIST,
		LIST_LANGUAGES,
		LIST_COUNTRIES,
		LIST_PAYMENT_METHODS,
		LIST_AVATARS,
		LIST_PROCESS_OPTIONS,
		LIST_VIRTUAL_GOODS,
		LIST_GAME_DOWNLOADS,
		LIST_SERVERS,
		LIST_CONVERSATIONS,
		LIST_CONVERSATION_MESSAGES,
		LIST_DYNAMIC_LINKS,
		CONNECTION_CHANGED,
		ACCOUNT_INFO,
		ACCOUNT_BALANCE_UPDATE,
		GAME_SETTINGS,
		LANGUAGE_TRANSLATION,
		AVATAR,
		COUNTRY,
		BUTTON,
		SUPPORTED_LANGUAGES,
		MAIL_MESSAGE,
		SERVER_NOTIFY,
		EMAIL_SENT,
		NEW_CONVERSATION_MESSAGE,
		DELETE_CONVERSATION,
		CHANGE_LANGUAGE,
		SET_EXPRESS_CHECKOUT,
		GOOGLE_VERIFIED_TRANSACTION,
		INAPP_INTERNAL_PAYMENT_MSG,
		BILL_TO_MOBILE,
		/**
		 * Java allows this trailing comma, so a new constant can be appended without editing this
		 * line.
		 */
		DRAGON_WIDGET_BONUS,
	};

	// ---- constructors ------------------------------------------------------
	
	public EnumWrapperGen(Enum<?> e) {
		// The reference is stored as given; a null argument is accepted and later returned by
		// getEnum.
		this.e = e;
	}

	// ---- methods -----------------------------------------------------------
	
	public int getType() {
		// Returns TYPE_ENUM_INFRA whatever e holds, e.g. wrapping a DataEvent.MicroEvents constant
		// still reports 0.
		return TYPE_ENUM_INFRA;
	}
	
	public Enum<?> getEnum() {
		// Its static type is Enum<?>, so a caller needs a cast or an instanceof check to use it as
		// DataTypes.
		return e;
	}

}
