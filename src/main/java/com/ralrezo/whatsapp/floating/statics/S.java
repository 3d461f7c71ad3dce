/*
 * Collects the string and int constants the app shares: preference file names and keys, intent
 * extra keys, notification numbers, file system paths, SQL schema text, and color and value
 * tables. Other code looks these up by field, so a stored value stays reachable only while the
 * text here is unchanged. Fields declared final are compile-time constants, so Java copies their
 * text into each class that uses them, and changing one needs those classes rebuilt. Fields
 * without final, such as the early keys, the arrays and the address fields, are ordinary statics
 * and can be reassigned at runtime.
 */
package com.ralrezo.whatsapp.floating.statics;

public class S {

	public static String SHARED_KEY_DATE = "DATE";

	public static String SHARED_FILE = "FW_PREFERENCES";

	public static String SHARED_KEY_BTN_RATE = "RATE";
	public static String SHARED_KEY_BTN_VOICE = "WVOICE";
	public static String SHARED_KEY_BTN_PRO = "PRO";

	public static String SHARED_KEY_FW_PRO = "FW_PRO";

	public static String SHARED_KEY_CONTA = "FW_CONTACTS";
	public static String SHARED_KEY_SERVICE = "FW_SERVICE";
	public static String SHARED_KEY_WHAT_LAST = "FW_WHATS_LAST";

	public static String SHARED_KEY_AUTORESPONSE = "SHARED_KEY_AUTORESPONSE";
	/**
	 * The flag key differs from the text key only by a "_B" suffix, so the response text and its
	 * on/off state are stored as two separate entries.
	 */
	public static String SHARED_KEY_AUTORESPONSE_BOOLEAN = "SHARED_KEY_AUTORESPONSE_B";

	public static String SHARED_KEY_PUSHBULLET = "SHARED_KEY_PUSHBULLET";

	public static String SHARED_KEY_WHAT_LAST_OTHERS = "FW_WHATS_LAST_OTHERS";
	public static String SHARED_KEY_EMAIL_PRO = "FW_EMAIL_PRO";

	public static String SHARED_FILE_SETTINGS = "FW_SETTINGS";
	public static String SHARED_KEY_SETTINGS_W = "WINDOWS_WIDTH";
	public static String SHARED_KEY_SETTINGS_H = "WINDOWS_HEIGHT";

	public static String SHARED_FILE_CLEAN = "FW_COUNT";
	public static String SHARED_FILE_REPLY = "FW_REPLY";

	public static String SHARED_FILE_PUSHBULLET = "FW_PUSH_AUX";

	/**
	 * Holds the same text as FW_HEADS below, so the two refer to the same file or key whichever
	 * field is used.
	 */
	public static String SHARED_FILE_HEADS= "FW_HEADS";


	public static String WIDGET_MAIN = "FW_WID_REC_MAIN";
	public static String WIDGET_SERVICE = "FW_WID_REC_SERVICE";
	/**
	 * Differs from SHARED_FILE_WIDGETS_AR ("FW_AR") below even though both relate to the
	 * auto-response widget, so they name different entries.
	 */
	public static String WIDGET_AUTORESPONSE = "FW_WID_AUTORESPONSE";
	public static String WIDGET_PUSHBULLET = "FW_WID_PUSHBULLET";
	public static String WIDGET_MSG = "FW_WID_MSG_SERVICE";

	public static String WIDGET_CLEAN = "FW_WID_REC_CLEAN";
	public static String WIDGET_FIX = "FW_WID_REC_FIX";

	/**
	 * Holds the same text as SHARED_FILE_WIDGETS_WINDOWS, so the two are interchangeable wherever
	 * values are compared.
	 */
	public static String WIDGET_WINDOW = "FW_WID_WINDOWS";

	public static String SHARED_KEY_FW_PRO_KEY = "FW_KEY";
	public static String SHARED_KEY_FW_PRO_ID = "FW_ID";

	/** KEY INTENTS **/
	public static final String FW_INTENTS_KEY = "TYPE";
	public static final String FW_INTENTS_KEY_MSG = "MSG";
	public static final String FW_INTENTS_KEY_SERVICE = "SERVICE_PRO";
	public static final String FW_INTENTS_KEY_WINDOW = "WINDOW";
	public static final String FW_INTENTS_KEY_GPS = "GPS";
	public static final String FW_INTENTS_KEY_CLEAN = "CLEAN";
	public static final String FW_INTENTS_KEY_MSG_NAME = "MSG_NAME";
	public static final String FW_INTENTS_KEY_MSG_SHORT_NAME = "MSG_SHORT";
	public static final String FW_INTENTS_KEY_PROBLEMS = "PROBLEMS";
	public static final String FW_INTENTS_KEY_MSG_TEL = "MSG_TEL";
	public static final String FW_INTENTS_KEY_MSG_USR = "MSG_USR";
	public static final String FW_INTENTS_KEY_MSG_TXT = "MSG_TXT";
	public static final String FW_INTENTS_KEY_MSG_SEND = "MSG_SEND";
	public static final String FW_INTENTS_KEY_MSG_IMG = "MSG_IMG";
	/**
	 * This text is FW_TASKER_MSG plus "_GROUP", and FW_TASKER_MSG is FW_TASKER plus "_MSG", but
	 * each is a separate literal, so editing one does not update the others.
	 */
	public static final String FW_INTENTS_KEY_MSG_GROUP = "ID_TASKER_MSG_GROUP";
	public static final String FW_INTENTS_KEY_SPINNER = "SPINNER";
	public static final String FW_INTENTS_KEY_IMAGEN = "IMAGEN";
	public static final String FW_INTENTS_KEY_PHOTO = "PHOTO";
	public static final String FW_INTENTS_KEY_JOKE = "JOKE_MSG";
	public static final String FW_INTENTS_KEY_AUTORESPONSE = "AUTORESPONSE";
	/**
	 * Same text as SHARED_FILE_WIDGETS_AR, so a string check against either field gives the same
	 * result.
	 */
	public static final String FW_INTENTS_KEY_AUTORESPONSE_PRE = "FW_AR";
	public static final String FW_INTENTS_KEY_AUTORESPONSE_DIALOG = "FW_AR_DIALOG";
	public static final String FW_INTENTS_KEY_CONFIG_WIDGET = "CONF_WIDGET";
	public static final String FW_INTENTS_KEY_PUSHBULLET = "PUSHBULLET";


	/**
	 * The four values are distinct, 1 through 4, and a new entry needs a number not already used
	 * here.
	 */
	public static final int NOTIFY_ERROR = 1;
	public static final int NOTIFY_SERVICE = 2;
	public static final int NOTIFY_AUTOREPLY = 3;
	public static final int NOTIFY_PUSHBULLET = 4;

	public static final int viHEADs = 15;

	public static final String FW_TASKER = "ID_TASKER";
	public static final String FW_TASKER_MSG = "ID_TASKER_MSG";

	/**
	 * This is the four-letter text "null", not a null reference, so a missing value read back as
	 * null will not equal it.
	 */
	public static final String AUTO_RESPONSE_KEY = "null";
	public static final String FW_AUTORESPONSE_BOOL = "AUTO_BOOL";
	public static final String FW_AUTORESPONSE_TXT = "AUTO_TXT";
	public static final String FW_HEADS = "FW_HEADS";

	public static final String FREE_KEY = "FW_FREE_KEY";
	public static final String SHARED_KEY_PRO_ERROR = "FW_DUDE_PRO";

	public static final String SIZE_HEAD_ID = "SIZE_HEAD_ID";

	public static final String SCREEN_ENABLE = "EB_SCREEN";
	public static final String SCREEN_DISABLE = "DB_SCREEN";
	public static final String AUDIO_SCREEN_ON = "AD_SCREEN";
	public static final String AUDIO_PATH_CONTACT = "AU_CON_PATH";

	public static final String BD_WHATSCON = "WhatsContacts";

	/**
	 * Private, so it is visible only through the four media paths built from it below, and unlike
	 * the /data/data paths it carries no storage root. Two folder names contain spaces, so these
	 * paths must not be split on whitespace.
	 */
	private static final String PATH_WA_FILES = "/WhatsApp/Media";
	/**
	 * Points into another package's data directory. PATH_WA_FILE and PATH_WA_SHARED_SOUND repeat
	 * this prefix as literals instead of building on PATH_WA, so changing PATH_WA does not move
	 * them.
	 */
	public static final String PATH_WA = "/data/data/com.whatsapp";
	public static final String PATH_WA_FILE = "/data/data/com.whatsapp/files";
	public static final String PATH_WA_DB = PATH_WA + "/databases";
	public static final String PATH_WA_IMG = PATH_WA + "/files/Avatars";
	public static final String PATH_WA_IMG_ME = PATH_WA + "/files/Avatars/me.j";
	public static final String PATH_WA_DB_CONTACTS_ORIGINAL = PATH_WA_DB + "/wa.db";
	public static final String PATH_WA_DB_MSG = PATH_WA_DB + "/msgstore.db";
	public static final String PATH_WA_FILES_AUDIO = PATH_WA_FILES + "/WhatsApp Audio";
	public static final String PATH_WA_FILES_VIDEO = PATH_WA_FILES + "/WhatsApp Video";
	public static final String PATH_WA_FILES_IMG = PATH_WA_FILES + "/WhatsApp Images";
	public static final String PATH_WA_FILES_VOICE_NOTES = PATH_WA_FILES + "/WhatsApp Voice Notes";
	public static final String PATH_WA_SHARED_SOUND = "/data/data/com.whatsapp/shared_prefs/com.whatsapp_preferences.xml";

	/**
	 * Hardcodes this app's own data directory, matching the Java package name here;
	 * BD_TASKER_MULTIPLE_BD_PATH is this directory plus the bare database name
	 * BD_TASKER_MULTIPLE_BD.
	 */
	public static final String PATH_BD_ME_PATH = "/data/data/com.ralrezo.whatsapp.floating/databases";
	public static final String BD_TASKER_MULTIPLE_BD_PATH = PATH_BD_ME_PATH
			+ "/MSG_GROUP";
	public static final String BD_TASKER_MULTIPLE_BD = "MSG_GROUP";

	/**
	 * IF NOT EXISTS lets this run on every open without error, but it never alters a table that
	 * already exists, so adding a column needs a separate statement. The table has five text
	 * columns and no key, so duplicate rows are allowed.
	 */
	public static final String BD_TASKER_MULTIPLE_SQL_INIT = "CREATE TABLE IF NOT EXISTS MUL_MSG(ID VARCHAR, KEY VARCHAR,NAME VARCHAR, MSG VARCHAR, IMAGEN VARCHAR);";
	public static final String BD_TASKER_MULTIPLE_TABLE = "MUL_MSG";
	/**
	 * The table names inside both SQL strings are literals that must stay equal to
	 * BD_TASKER_MULTIPLE_TABLE and BD_TASKER_MULTIPLE_TABLE_GROUP.
	 */
	public static final String BD_TASKER_MULTIPLE_SQL_INIT_GROUP = "CREATE TABLE IF NOT EXISTS MUL_GROUP(ID VARCHAR);";
	public static final String BD_TASKER_MULTIPLE_TABLE_GROUP = "MUL_GROUP";

	/**
	 * Twelve entries, all #RRGGBB hex except the named color "red", so whatever parses them has to
	 * accept color names as well.
	 */
	public static String[] COLORS = { "#8393CA", "#b4c74b", "#ff702c",
			"#4ebbbb", "#dfb610", "red", "#7f8bea", "#40683c", "#cc7629",
			"#9d969f", "#a1e998", "#73d4fd" };

	/**
	 * Six entries holding the digits "0" to "5" as text, so each entry equals the decimal form of
	 * its own index.
	 */
	public static String[] VALUES = { "0", "1", "2", "3", "4", "5" };

	// EMailS
	public static String EMAIL_DEVELOPER = "dev.contact@mail.example";
	public static String EMAIL_DEVELOPER_ERROR = "dev.contact+FW_ERROR@mail.example";
	public static String EMAIL_DEVELOPER_PRO = "dev.contact+FW_PRO@mail.example";

	public static final String POPUP = "FW_POPUP";

	public static final String SHARED_WIDGET_TRANSPARENT = "WID_TRANSPARENT";
	public static final String SHARED_WIDGET_COLOR = "WID_COLOR";
	public static final String SHARED_KEY_TASKER_SERVICE = "TASKER_SERVICE";

	public static final String SHARED_KEY_FREE_WIDGET = "FREE_WIDGET";

	public static final String SHARED_FILE_WIDGETS = "FW_WIDGETS";
	/**
	 * These eight appear in this exact order in W.poKeys, which W.WID_SHORTCUTS matches by index,
	 * so reordering or inserting here needs the same change there; SHARED_FILE_WIDGETS above is
	 * not in that list.
	 */
	public static final String SHARED_FILE_WIDGETS_MAIN = "FW_WID_MAIN";
	public static final String SHARED_FILE_WIDGETS_SERVICE = "FW_WID_SERVICE";
	public static final String SHARED_FILE_WIDGETS_WINDOWS = "FW_WID_WINDOWS";
	public static final String SHARED_FILE_WIDGETS_PHOTO = "FW_WID_PHOTO";
	public static final String SHARED_FILE_WIDGETS_IMAGEN = "FW_WID_IMAGEN";
	public static final String SHARED_FILE_WIDGETS_CLEAN = "FW_WID_CLEAN";
	public static final String SHARED_FILE_WIDGETS_AR = "FW_AR";
	public static final String SHARED_FILE_WIDGETS_FIX = "FW_FIX";

}
