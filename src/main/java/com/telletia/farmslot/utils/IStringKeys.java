/*
 * Declares a flat set of public string constants, each holding its own field name as its value, so
 * that callers can pass these fixed strings through checked identifiers instead of typing raw
 * literals. There are no methods, no mutable state and no required order of use: the class
 * consists only of field declarations.
 */
package com.telletia.farmslot.utils;

/**
 * The class is final, so it cannot be subclassed. It declares no constructor, so Java supplies a
 * public no-argument one; an instance would carry no state, because every member is a static field
 * read through the class name.
 */
public final class IStringKeys {
    /**
     * Every field here is a static final String initialized from a literal, which makes it a
     * compile-time constant. Java copies the literal into each class that reads the field, so
     * after a value is changed here, any class compiled against the old value keeps the old text
     * until it is recompiled.
     */
    public static final String ADD_BUDDY = "ADD_BUDDY";

    /**
     * Each value repeats its field name exactly; for example GENDER_FEMALE holds "GENDER_FEMALE".
     * String.equals is case-sensitive, so "gender_female" or "Gender_Female" does not match this
     * constant.
     */
    public static final String EMAIL = "EMAIL";
    /**
     * The literal copies the field name letter for letter. A comparison made with any other
     * spelling therefore fails. Renaming the field without also changing the literal breaks the
     * rule, kept by every field here, that the name and the value are the same.
     */
    public static final String ENETR_PASSWORD = "ENETR_PASSWORD";
    public static final String CHANGE_PASSWORD = "CHANGE_PASSWORD";
    public static final String FORGOT_PASSWORD = "FORGOT_PASSWORD";
    public static final String SCREEN_NAME = "SCREEN_NAME";
    public static final String GENDER = "GENDER";
    public static final String GENDER_FEMALE = "GENDER_FEMALE";
    public static final String GENDER_MALE = "GENDER_MALE";
    /**
     * Field names are unique within a class and each value copies its name, so no two constants
     * share a value. A new constant has to keep that, or two keys could no longer be told apart by
     * equals or by a switch.
     */
    public static final String DRAGON_PLAY_SIGN_IN = "DRAGON_PLAY_SIGN_IN";
    public static final String REGISTRATION_TITLE = "REGISTRATION_TITLE";
    public static final String REGISTRATION_POPUP_TITLE = "REGISTRATION_POPUP_TITLE";
    public static final String MUST_CONNECT_FB_MESSAGE = "MUST_CONNECT_FB_MESSAGE";
    public static final String REGISTRATION_POPUP_MUST_CONTENT = "REGISTRATION_POPUP_MUST_CONTENT";
    public static final String REGISTRATION_POPUP_REMINDER_CONTENT = "REGISTRATION_POPUP_REMINDER_CONTENT";
    //On line store
    public static final String BUY_CREDITS = "BUY_CREDITS";
    /**
     * Because these are compile-time constants, they can be used as case labels in a switch over a
     * String. Java rejects duplicate case labels, which is one more place where the
     * no-shared-values rule above matters.
     */
    public static final String BUY_WITH = "BUY_WITH";
    //PayPal text
    public static final String PAYPAL_PAY = "PAYPAL_PAY";
    /**
     * String literals and compile-time constant strings are interned, so PAYPAL_PAY ==
     * "PAYPAL_PAY" is true. A string built at run time, such as one read from input or parsed
     * data, is a separate object even when its text is the same, so compare against it with equals
     * rather than ==.
     */
    public static final String VERIZON_BILL = "VERIZON_BILL";
    public static final String GOOGLE_IN_APP_PAY = "GOOGLE_IN_APP_PAY";
    public static final String CREDIT_PAY = "CREDIT_PAY";
    public static final String ZONG_PAY = "ZONG_PAY";
    public static final String BILLTO_MOBILE_PAY = "BILLTO_MOBILE_PAY";


    public static final String FB_REGISTER = "FB_REGISTER";
    public static final String VERIFY_EMAIL_HEADER = "VERIFY_EMAIL_HEADER";
    public static final String LOGIN_HEADER = "LOGIN_HEADER";
    public static final String BUTTON_LOGIN = "BUTTON_LOGIN";
    public static final String COMPLETE_REGISTRATION = "COMPLETE_REGISTRATION";
    public static final String BUTTON_CHANGE_NICKNAME = "BUTTON_CHANGE_NICKNAME";
    public static final String BUTTON_SET_PICUTE = "BUTTON_SET_PICUTE";
    public static final String BUTTON_SIGN_OUT = "BUTTON_SIGN_OUT";
    public static final String BUTTON_VERIFY = "BUTTON_VERIFY";
    public static final String BUTTON_REGISTER = "BUTTON_REGISTER";
    public static final String BUTTON_NEW_USER = "BUTTON_NEW_USER";
    public static final String PASSWORD_NAME = "PASSWORD_NAME";
    public static final String RE_PASSWORD_NAME = "RE_PASSWORD_NAME";
    /**
     * The ERROR_ constants hold only their own names, such as "ERROR_EMAIL_INVALID". Nothing in
     * this class ties a constant to any wording or condition beyond that identifier.
     */
    public static final String ERROR_EMAIL_INVALID = "ERROR_EMAIL_INVALID";
    public static final String ERROR_SCREENNAME_EMPTY = "ERROR_SCREENNAME_EMPTY";
    public static final String ERROR_PASSWORD_INVALID = "ERROR_PASSWORD_INVALID";
    public static final String ERROR_NEW_PASSWORD_INVALID = "ERROR_NEW_PASSWORD_INVALID";
    public static final String ERROR_PASSWORD_MISMATCH = "ERROR_PASSWORD_MISMATCH";
    public static final String ERROR_SCREENNAME_INVALID = "ERROR_SCREENNAME_INVALID";
    public static final String LOADING_LIST = "LOADING_LIST";
    public static final String ABUSIVE_WORDS = "ABUSIVE_WORDS";
    public static final String ERROR_GENDER_SELECTION = "ERROR_GENDER_SELECTION";
    public static final String NO_MESSAGES = "NO_MESSAGES";
    public static final String BUTTON_REMOVE_COVERSATION = "BUTTON_REMOVE_COVERSATION";
    public static final String USE_FACEBOOK_IMAGE = "USE_FACEBOOK_IMAGE";
    public static final String BUTTON_SET_IMAGE = "BUTTON_SET_IMAGE";
    public static final String BUTTON_SKIP_PICUTE = "BUTTON_SKIP_PICUTE";
    public static final String ERROR_FB_LOGIN = "ERROR_FB_LOGIN";
    public static final String SELECT_PROFILE_IMAGE = "SELECT_PROFILE_IMAGE";
    public static final String UPLOAD_FACEBOOK_IMAGE = "UPLOAD_FACEBOOK_IMAGE";
    public static final String FB_OR_AVATAR = "FB_OR_AVATAR";
    public static final String OR_LOGIN_DETAILS = "OR_LOGIN_DETAILS";
    public static final String ERROR_SET_IMAGE = "ERROR_SET_IMAGE";
    public static final String PLAY_NOW = "PLAY_NOW";
    public static final String PLAY_AS_GUEST = "PLAY_AS_GUEST";
    public static final String GUEST_NOT_ALLOWED = "GUEST_NOT_ALLOWED";
    public static final String TRY_ANOTHER_PAYMENT_QUESTION = "TRY_ANOTHER_PAYMENT_QUESTION";
    public static final String NO_PAYMENTS = "NO_PAYMENTS";
    public static final String NO_BUDDIES = "NO_BUDDIES";
    public static final String NO_BUDDIES_PANDING = "NO_BUDDIES_PANDING";
    public static final String BUTTON_DELETE_FRIEND = "BUTTON_DELETE_FRIEND";
    public static final String NO_BUDDIES_ONLINE = "NO_BUDDIES_ONLINE";
    public static final String NO_PAYMENTS_TEXT = "NO_PAYMENTS_TEXT";
    public static final String NO_PAYMENTS_TITLE = "NO_PAYMENTS_TITLE";
    public static final String NO_HALL_OF_FAME = "NO_HALL_OF_FAME";
    public static final String CONTACT_US = "CONTACT_US";
    public static final String CONTACT_US_TEXT = "CONTACT_US_TEXT";
    public static final String BUTTON_OK = "BUTTON_OK";
    public static final String BUTTON_CANCEL = "BUTTON_CANCEL";
    public static final String BUTTON_DELETE = "BUTTON_DELETE";
    public static final String INBOX_ALERT = "INBOX_ALERT";
    public static final String BUTTON_REPLY = "BUTTON_REPLY";
    public static final String NO_NEW_REQUESTS = "NO_NEW_REQUESTS";
    public static final String BUTTON_ACCEPT = "BUTTON_ACCEPT";
    public static final String BUTTON_REJECT = "BUTTON_REJECT";
    public static final String ONLINE = "ONLINE";
    public static final String SEND_MESSAGE = "SEND_MESSAGE";
    public static final String OFFLINE = "OFFLINE";
    public static final String START_CONVERSATION_MSG = "START_CONVERSATION_MSG";
    public static final String JOIN_DATE = "JOIN_DATE";
    public static final String LEVEL = "LEVEL";
    public static final String SPINS = "SPINS";
    /**
     * No constant is null or empty. XP, with the two-character value "XP", is the shortest, so
     * code that truncates or pads these values must allow for values as short as two characters.
     */
    public static final String XP = "XP";
    public static final String FREE_COINS = "FREE_COINS";
    public static final String GET_MORE_GOLD = "GET_MORE_GOLD";
    public static final String SIGN_OUT = "SIGN_OUT";
    public static final String SIGN_OUT_CONFERMATION_MESSAGE = "SIGN_OUT_CONFERMATION_MESSAGE";
    public static final String BUTTON_YES = "BUTTON_YES";
    public static final String BUTTON_NO = "BUTTON_NO";
    public static final String CHAT_CLICK_HERE = "CHAT_CLICK_HERE";
    public static final String BUTTON_FORGOT_PASSWORD = "BUTTON_FORGOT_PASSWORD";
    public static final String SHARE_APP = "SHARE_APP";

    public static final String CHANGE_NICKNAME_TITLE = "CHANGE_NICKNAME_TITLE";
    public static final String CHANGE_PASSWORD_TITLE = "CHANGE_PASSWORD_TITLE";
    public static final String SETTINGS = "SETTINGS";
    public static final String MORE = "MORE";
    public static final String MORE_GAMES = "MORE_GAMES";
    public static final String HELP = "HELP";
    public static final String VIBRATION_TEXT = "VIBRATION_TEXT";
    public static final String OPTION_ON = "OPTION_ON";
    public static final String OPTION_OFF = "OPTION_OFF";
    public static final String MUSIC_TEXT = "MUSIC_TEXT";
    public static final String SOUND_TEXT = "SOUND_TEXT";
    public static final String EXIT_APP_TITLE = "EXIT_APP_TITLE";
    public static final String EXIT_APP_TEXT = "EXIT_APP_TEXT";
    /**
     * This value begins with the whole of EXIT_APP_TEXT, which is "EXIT_APP_TEXT". A
     * startsWith("EXIT_APP_TEXT") test would therefore match both constants, and only an exact
     * equals tells them apart. The same prefix overlap exists for REGISTRATION_POPUP_TITLE against
     * REGISTRATION_TITLE's neighbours, for NO_PAYMENTS against NO_PAYMENTS_TEXT and
     * NO_PAYMENTS_TITLE, and for RANK_DAILY_DRAW against its _TITLE, _TEXT and _BUTTON forms.
     */
    public static final String EXIT_APP_TEXT_LOW_BALANCE = "EXIT_APP_TEXT_LOW_BALANCE";
    public static final String ERROR_CONNECTION_TEXT = "ERROR_CONNECTION_TEXT";
    public static final String FORGOT_PASSWORD_SUCCESS = "FORGOT_PASSWORD_SUCCESS";
    public static final String EMPTY_CONV_LIST = "EMPTY_CONV_LIST";
    public static final String CLICK_EMPTY_CONV_LIST = "CLICK_EMPTY_CONV_LIST";
    public static final String TEXT_HERE_HINT = "TEXT_HERE_HINT";
    public static final String PLEASE_TRY_AGAIN_LATER = "PLEASE_TRY_AGAIN_LATER";
    public static final String GIFT_BUY_POPUP_TITLE = "GIFT_BUY_POPUP_TITLE";
    public static final String GIFT_BUY_POPUP_MESSAGE = "GIFT_BUY_POPUP_MESSAGE";
    //Buy as gift
    public static final String BUTTON_BUY_GIFT = "BUTTON_BUY_GIFT";

    //Buy button text
    public static final String BUTTON_BUY = "BUTTON_BUY";
    //Add multiple purchase into label
    public static final String BUTTON_BUY_FOR_ALL = "BUTTON_BUY_FOR_ALL";
    /**
     * BUTTON_BUY_CREDITS and BUTTON_BUY_FOR_ALL both extend BUTTON_BUY. As with the other prefix
     * overlaps, a prefix or contains match on "BUTTON_BUY" catches all three of them, together
     * with BUTTON_BUY_GIFT and BUTTON_BUY_DIAMONDS.
     */
    public static final String BUTTON_BUY_CREDITS = "BUTTON_BUY_CREDITS";
    public static final String BUTTON_BUY_DIAMONDS = "BUTTON_BUY_DIAMONDS";
    public static final String CURRENCY_GOLD = "CURRENCY_GOLD";
    public static final String CURRENCY_DIAMONDS = "CURRENCY_DIAMONDS";

    //Best value label
    public static final String BEST_VALUE = "BEST_VALUE";

    public static final String CONNECTED_TO = "CONNECTED_TO";
    public static final String CONNECTING = "CONNECTING";
    public static final String CONNECTION_PROBLEM_TEXT = "CONNECTION_PROBLEM_TEXT";
    public static final String BUTTON_CLOSE = "BUTTON_CLOSE";
    public static final String BUTTON_PLAY = "BUTTON_PLAY";
    public static final String BUY_SUCCESS_MESSAGE = "BUY_SUCCESS_MESSAGE";


    public static final String RESEND_TEXT = "RESEND_TEXT";

    public static final String BUTTON_BACK = "BUTTON_BACK";
    public static final String BUTTON_EXIT = "BUTTON_EXIT";
    public static final String BUTTON_QUIT = "BUTTON_QUIT";
    public static final String BUTTON_SEND = "BUTTON_SEND";
    public static final String BUTTON_RE_SEND = "BUTTON_RE_SEND";
    public static final String BUTTON_RE_CONNECT = "BUTTON_RE_CONNECT";
    public static final String BUTTON_SUBMIT = "BUTTON_SUBMIT";
    public static final String BUTTON_JOIN_TABLE = "BUTTON_JOIN_TABLE";
    public static final String BUTTON_LEAVE_TABLE = "BUTTON_LEAVE_TABLE";
    public static final String BUTTON_SETTINGS = "BUTTON_SETTINGS";
    public static final String BUTTON_NEXT_PAGE = "BUTTON_NEXT_PAGE";
    public static final String BUTTON_PREV_PAGE = "BUTTON_PREV_PAGE";
    public static final String LEAVE_TABLE_TEXT = "LEAVE_TABLE_TEXT";

    public static final String DISCONNECT_TEXT = "DISCONNECT_TEXT";
    public static final String BUTTON_LATER = "BUTTON_LATER";
    public static final String LANGUAGE_SELECT = "LANGUAGE_SELECT";
    public static final String LANGUAGE_CHANGE = "LANGUAGE_CHANGE";
    public static final String LANGUAGE_NONE_AVAILABLE = "LANGUAGE_NONE_AVAILABLE";
    /**
     * PART1 and PART2 are two separate constants whose values differ only in the final digit. Each
     * one is an independent string, and neither contains the other.
     */
    public static final String MINI_GAME_WIN_MSG_PART1 = "MINI_GAME_WIN_MSG_PART1";
    public static final String MINI_GAME_WIN_MSG_PART2 = "MINI_GAME_WIN_MSG_PART2";
    public static final String DOWNLOAD = "DOWNLOAD";
    public static final String RANK_DAILY_DRAW_TITLE = "RANK_DAILY_DRAW_TITLE";
    public static final String RANK_DAILY_DRAW_TEXT = "RANK_DAILY_DRAW_TEXT";
    public static final String RANK_DAILY_DRAW_BUTTON = "RANK_DAILY_DRAW_BUTTON";
    public static final String RANK_DAILY_DRAW = "RANK_DAILY_DRAW";
    public static final String BUY_IN = "BUY_IN";
    public static final String POSITION = "POSITION";
    public static final String PLAYER_STATISTIC = "PLAYER_STATISTIC";
    public static final String PLAYERS = "PLAYERS";
    public static final String PLACE = "PLACE";
    public static final String WON = "WON";
    public static final String CHANGE_SERVER = "CHANGE_SERVER";
    public static final String CHANGE_SERVER_NOT_POS = "CHANGE_SERVER_NOT_POS";
    public static final String MOBILE_PAYMENT = "MOBILE_PAYMENT";
    public static final String WAITING_CONFIRMATION = "WAITING_CONFIRMATION";

    public static final String ERROR_GOOGLE_IN_APP_ACCESSING_TEXT = "ERROR_GOOGLE_IN_APP_ACCESSING_TEXT";
    public static final String RECONNECTING_DIALOG_TEXT = "RECONNECTING_DIALOG_TEXT";
    public static final String LOADING_DIALOG_TEXT = "LOADING_DIALOG_TEXT";
    public static final String ERROR_GOOGLE_IN_APP_VERSION_TITLE = "ERROR_GOOGLE_IN_APP_VERSION_TITLE";
    public static final String ERROR_GOOGLE_IN_APP_VERSION_TEXT = "ERROR_GOOGLE_IN_APP_VERSION_TEXT";

    public static final String REFER_TO_MOBILE_PAYMENT_TITLE = "REFER_TO_MOBILE_PAYMENT_TITLE";
    public static final String REFER_TO_MOBILE_PAYMENT_TEXT = "REFER_TO_MOBILE_PAYMENT_TEXT";
    public static final String ABOUT = "ABOUT";
    public static final String ABOUT_TEXT = "ABOUT_TEXT";
    public static final String VERIFY_EMAIL_POPUP = "VERIFY_EMAIL_POPUP";
    public static final String LEARN_MORE = "LEARN_MORE";
    public static final String OFFERS = "OFFERS";

    public static final String TAP_JOY_FREE_GOLD_TITLE = "TAP_JOY_FREE_GOLD_TITLE";

    public static final String BUY_COINS_TITLE = "BUY_COINS_TITLE";

    //Inbox conversation
    public static final String DELETE_INBOX_MESSAGE = "DELETE_INBOX_MESSAGE";

    public static final String DELETE_BUDDY_MESSAGE = "DELETE_BUDDY_MESSAGE";


    //Social area
    public static final String MESSAGES = "MESSAGES";
}
