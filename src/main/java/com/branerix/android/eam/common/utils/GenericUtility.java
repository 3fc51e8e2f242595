/*
 * Static state (application context, session override, locale, translation cache, unique-number
 * counter) plus stateless helpers. Localised texts load lazily: getString compares the user's
 * language with cachedLanguage and, on a change, rebuilds the session's string map through select.
 * Database helpers all funnel through select and lookup, which return an empty grid when any
 * argument is null. Dates are stored with fixed US-locale patterns and shown with medium formats
 * in the saved device locale; parseDate accepts both. setApplicationContext must run before
 * getString(int) and the cache-file helpers.
 */
package com.branerix.android.eam.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.branerix.android.eam.R;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.model.SessionData;
import com.branerix.android.eam.common.model.User;
import com.branerix.android.eam.common.struct.GridData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Static helpers shared by the whole app: localisation, session, dates, settings and code lookups
 * in the user database, and the cache folder.
 */
public class GenericUtility {

	private static Context applicationContext;
	/**
	 * When set, this replaces SessionData.getInstance(); getSessionData falls back to the
	 * singleton while it is null.
	 */
	private static SessionData sessionData;
	private static Locale defaultLocale = Locale.getDefault();
	/** Language the localized string cache was loaded for; null until loaded. */
	private static volatile String cachedLanguage;
	/**
	 * Null until isWOLocationSupported first inspects the table, then fixed for the life of the
	 * process.
	 */
	private static Boolean woLocationSupported;
	/**
	 * Last value handed out by genarateUniqueNumber, guarded by the class lock.
	 */
	private static long lastUniqueNumber;

	/** Storage format of dates in SQLite, also used for LET_UPDATED. */
	private static final String DB_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** Fixed formats parseDate accepts besides the user interface formats. */
	private static final String[] PARSE_FORMATS = { DB_DATE_FORMAT, "yyyy-MM-dd HH:mm:ss.S",
			"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy HH:mm",
			"MM/dd/yyyy", "dd-MMM-yyyy HH:mm", "dd-MMM-yyyy" };

	/**
	 * Lower case, since getExtension lower-cases the extension before the lookup.
	 */
	private static final String[] WEBVIEW_EXTENSIONS = { "htm", "html", "txt", "xml", "png", "jpg", "jpeg", "gif",
			"bmp", "webp", "svg" };

	/**************************************************
	 * Application, session and localisation
	 ***********************************************/

	public static Context getApplicationContext() {
		return applicationContext;
	}

	public static void setApplicationContext(Context context) {
		applicationContext = context;
	}

	public static SessionData getSessionData() {
		return sessionData != null ? sessionData : SessionData.getInstance();
	}

	public static void setSessionData(SessionData data) {
		sessionData = data;
	}

	/** The logged-in user, or null before login. */
	public static User getSessionUser() {
		return getSessionData().getLogInUser();
	}

	/** Keeps the device locale of the app start for addresses and user interface dates. */
	public static void initDefaultLocale() {
		// The UI date formats and formatMonth read this field, not the current locale, so a later
		// device locale change shows only after this runs again.
		defaultLocale = Locale.getDefault();
	}

	public static Locale getDefaultLocale() {
		return defaultLocale;
	}

	public static String getCurrentUserLanguage() {
		User user = getSessionUser();
		return user == null ? null : user.getLang();
	}

	/**
	 * Text in the user's language for the English text; the English text itself when there is no
	 * translation. Translations are the boiler texts (R5BOILERTEXTS) whose function and number match
	 * an English ('EN') boiler text, loaded once per language into the session.
	 */
	public static String getString(String englishText) {
		String language = getCurrentUserLanguage();
		// A plain comparison with the volatile field lets the common path skip the synchronized
		// reload. A null language skips the reload and uses whatever map the session holds.
		if (language != null && !language.equals(cachedLanguage)) {
			resetLocalizedStringCache(language);
		}
		String text = getSessionData().getLocalizedStrings().get(englishText);
		// A missing key falls back to the key itself, so for English users, whose map is empty,
		// every text comes back unchanged.
		return text == null ? englishText : text;
	}

	public static String getString(int resourceId) {
		// applicationContext must be set first, or this throws NullPointerException.
		return getString(applicationContext.getString(resourceId));
	}

	/** Reloads the localized strings for the language, for example after a sync brought new texts. */
	public static synchronized void resetLocalizedStringCache(String language) {
		// Set before the query runs, so a concurrent getString sees the new language and starts no
		// second reload; it may read the old map meanwhile.
		cachedLanguage = language;
		HashMap<String, String> strings = new HashMap<String, String>();
		// English, or no language, leaves the map empty so getString returns its input.
		if (language != null && !language.equalsIgnoreCase("EN")) {
			// The self-join pairs each English text with the text of the same function and number
			// in the user's language, as BOT_KEY and BOT_VALUE.
			GridData data = select("(SELECT e.BOT_TEXT AS BOT_KEY, t.BOT_TEXT AS BOT_VALUE FROM R5BOILERTEXTS e, R5BOILERTEXTS t"
					+ " WHERE e.BOT_LANG = 'EN' AND t.BOT_LANG = ? AND t.BOT_FUNCTION = e.BOT_FUNCTION AND t.BOT_NUMBER = e.BOT_NUMBER)",
					null, language);
			for (int i = 0; i < data.fieldValues.size(); i++) {
				String key = data.getFieldAsString("BOT_KEY", i);
				String value = data.getFieldAsString("BOT_VALUE", i);
				// The first translation wins for an English text shared by several boiler texts;
				// blank translations are skipped so the English shows instead.
				if (key != null && !isStringBlank(value) && !strings.containsKey(key)) {
					strings.put(key, value);
				}
			}
		}
		getSessionData().setLocalizedStrings(strings);
	}

	/** Sets the localized text on a TextView child of root. */
	public static void setLableText(View root, int id, String englishText) {
		View view = root.findViewById(id);
		// An id that is missing or not a TextView is ignored without error.
		if (view instanceof TextView) {
			((TextView) view).setText(getString(englishText));
		}
	}

	public static void setButtonText(View root, int id, String englishText) {
		// Buttons are TextViews, so the same lookup and setText apply.
		setLableText(root, id, englishText);
	}

	/**************************************************
	 * Device and user interface
	 ***********************************************/

	public static boolean isTablet(Context context) {
		return context.getResources().getBoolean(R.bool.isTablet);
	}

	public static float convertDpToPixel(float dp, Context context) {
		// Worked through: 10 dp at densityDpi 320 gives 10 * 320 / 160 = 20 px.
		return dp * context.getResources().getDisplayMetrics().densityDpi / 160f;
	}

	/** Input filter that drops emoji and other pictographs from typed text. */
	public static InputFilter getSmileyRestrictorInputFilter(Context context) {
		return new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				StringBuilder kept = new StringBuilder();
				boolean removed = false;
				for (int i = start; i < end; i++) {
					int type = Character.getType(source.charAt(i));
					// Characters are checked one by one, so both halves of a surrogate pair, where
					// most emoji live, are dropped, and OTHER_SYMBOL catches pictographs in the
					// basic plane.
					if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
						removed = true;
					} else {
						kept.append(source.charAt(i));
					}
				}
				// Returning null tells Android to keep the typed text; a string replaces the typed
				// range.
				return removed ? kept.toString() : null;
			}
		};
	}

	/**************************************************
	 * Strings
	 ***********************************************/

	/** True for null, empty or white space only; takes an Editable too. */
	public static boolean isStringBlank(CharSequence text) {
		return text == null || text.toString().trim().length() == 0;
	}

	/**
	 * The number in the text, or the given value while the text is not a number yet, as with
	 * "-" or "." typed on the way to one.
	 */
	public static Number parseDoubleOr(String text, Number pending) {
		try {
			// The parse does not depend on the locale, so "1,5" is not a number and yields
			// pending.
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return pending;
		}
	}

	public static boolean isEmptyString(String text) {
		// Unlike isStringBlank, a text of spaces only is not empty here.
		return text == null || text.length() == 0;
	}

	/** Equality that allows nulls; two nulls are equal. */
	public static boolean isStringEqual(String a, String b) {
		return equal(a, b);
	}

	public static boolean equal(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	public static String getstrfromstrField(String text) {
		// Null becomes "" so callers can concatenate or compare without a check.
		return text == null ? "" : text;
	}

	public static boolean isNumber(String text) {
		try {
			// Also false for null, since the NullPointerException from trim is caught too; " 12 "
			// counts as a number.
			Double.parseDouble(text.trim());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static String padRight(String text, int length) {
		// e.g. padRight("ab", 4) gives "ab  ". Text longer than length is not cut, and null text
		// pads the word null.
		return String.format("%-" + length + "s", text);
	}

	/** Replaces :PARAM1, :PARAM2, ... in the message with the parameters in order. */
	public static String parseMessage(String message, String[] params) {
		// From the last parameter down, so :PARAM1 does not eat the start of :PARAM10.
		for (int i = params.length; i > 0; i--) {
			// e.g. "Order :PARAM1 of :PARAM2" with {"W1", null} gives "Order W1 of ", since a null
			// parameter becomes "".
			message = message.replace(":PARAM" + i, getstrfromstrField(params[i - 1]));
		}
		return message;
	}

	/** Checkbox state of a flag value: "+", "true" or "1"; the default for a blank value. */
	public static boolean isFlagValueChecked(String value, boolean defaultValue) {
		if (isStringBlank(value)) {
			return defaultValue;
		}
		// "+" and "1" must match exactly and "true" in any case; any other text, such as "-" or
		// "false", is unchecked.
		return value.equals("+") || value.equalsIgnoreCase("true") || value.equals("1");
	}

	public static Boolean stringToBool(String value) {
		return isFlagValueChecked(value, false);
	}

	/** "+" for a checked flag value, otherwise "-". */
	public static String stringToEAMBool(String value) {
		return isFlagValueChecked(value, false) ? "+" : "-";
	}

	/** Increasing number from the clock, different on every call; used for codes and file names. */
	public static synchronized String genarateUniqueNumber() {
		// Math.max keeps the value strictly increasing even when two calls fall in the same
		// millisecond or the clock goes back; two calls at 1000 ms return 1000 then 1001.
		lastUniqueNumber = Math.max(lastUniqueNumber + 1, System.currentTimeMillis());
		return String.valueOf(lastUniqueNumber);
	}

	/** Rethrows an exception from a method that declares none; the message is kept. */
	public static void throwException(Exception e) {
		// Checked exceptions are wrapped with their message kept; unchecked ones are rethrown as
		// they are.
		throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e.getMessage(), e);
	}

	/**************************************************
	 * Dates
	 ***********************************************/

	private static String format(Date date, String pattern) {
		// A new formatter per call, since SimpleDateFormat is not thread-safe; Locale.US keeps
		// digits and month names fixed for storage.
		return date == null ? null : new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/** SQLite date text (yyyy-MM-dd HH:mm:ss), null for null. */
	public static String date_SimpleFormat(Date date) {
		return format(date, DB_DATE_FORMAT);
	}

	/** Date part only (yyyy-MM-dd). */
	public static String date_SimpleFormat1(Date date) {
		return format(date, "yyyy-MM-dd");
	}

	/** Time stamp of a log line. */
	public static String currentDate_SimpleFormat() {
		return format(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
	}

	private static DateFormat uiDateFormat() {
		return DateFormat.getDateInstance(DateFormat.MEDIUM, defaultLocale);
	}

	private static DateFormat uiDateTimeFormat() {
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, defaultLocale);
	}

	/** Date as shown in the user interface, "" for null. */
	public static String getDt_Str(Date date) {
		return date == null ? "" : uiDateFormat().format(date);
	}

	/** Date and time as shown in the user interface, "" for null. */
	public static String getDtTime_Str(Date date) {
		return date == null ? "" : uiDateTimeFormat().format(date);
	}

	public static String formateDateMedium(Date date) {
		return getDt_Str(date);
	}

	public static String formateDateTimeMedium(Date date) {
		return getDtTime_Str(date);
	}

	/** Name of the month, 1 = January. */
	public static String formatMonth(int month) {
		// The 1-based month becomes a 0-based array index; a month below 1 throws
		// ArrayIndexOutOfBoundsException.
		return new DateFormatSymbols(defaultLocale).getMonths()[month - 1];
	}

	/**
	 * Parses a date in the database format, the server formats (yyyy-MM-dd..., MM/dd/yyyy...,
	 * dd-MMM-yyyy...) or the user interface formats. Null when blank or not a date.
	 */
	public static Date parseDate(String text) {
		if (isStringBlank(text)) {
			return null;
		}
		text = text.trim();
		// Two extra passes follow the fixed patterns: index PARSE_FORMATS.length tries the UI
		// date-time format, and the last pass tries the UI date format.
		for (int i = 0; i < PARSE_FORMATS.length + 2; i++) {
			DateFormat format = i < PARSE_FORMATS.length ? new SimpleDateFormat(PARSE_FORMATS[i], Locale.US)
					: i == PARSE_FORMATS.length ? uiDateTimeFormat() : uiDateFormat();
			// Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
			// them into the next year.
			format.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date date = format.parse(text, position);
			// The whole text must be consumed. A value with trailing text fails every pattern
			// instead of being cut short, and a value with hours and minutes only fails the
			// seconds patterns and matches yyyy-MM-dd HH:mm.
			if (date != null && position.getIndex() == text.length()) {
				return date;
			}
		}
		return null;
	}

	/** Date typed or picked in the user interface. */
	public static Date getStr_Dt(String text) {
		return parseDate(text);
	}

	public static Date getStr_DtTime(String text) {
		return parseDate(text);
	}

	/** Date from a list of values. */
	public static Date getStr_DtLOV(String text) {
		return parseDate(text);
	}

	/** A date text in the user interface date format; text that is no date is returned as it is. */
	public static String getDateFormat(String text) {
		Date date = parseDate(text);
		return date == null ? text : getDt_Str(date);
	}

	public static String dateFormat(String text) {
		return getDateFormat(text);
	}

	public static Date currentDate() {
		return new Date();
	}

	public static Date currentDateOnly() {
		return dateOnly(new Date());
	}

	private static Date dateOnly(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Midnight in the device's default time zone, since Calendar.getInstance() uses it.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/**
	 * Now in the organisation's time zone: the server time (device time less the user's time
	 * difference in seconds) moved by the organisation offset in hours (ORG_TIMEZONE).
	 */
	public static Date currentOrgDate() {
		long now = System.currentTimeMillis();
		User user = getSessionUser();
		if (user != null) {
			if (isNumber(user.getTimeDiff())) {
				// getTimeDiff stores device-minus-server seconds, so subtracting them turns device
				// time into server time; a device 90 s fast stores "90" and now moves back 90000
				// ms.
				now -= (long) (Double.parseDouble(user.getTimeDiff()) * 1000);
			}
			// Offset hours times 3600000 ms, e.g. 2 moves now forward 7200000 ms.
			now += user.getServerOffset() * 3600000L;
		}
		return new Date(now);
	}

	/** True when the date is later than now in the organisation's time zone. */
	public static boolean laterThanOrgDate(Date date) {
		return date != null && date.after(currentOrgDate());
	}

	/** True when a is after b. */
	public static boolean compareDate(Date a, Date b) {
		return a != null && b != null && a.after(b);
	}

	/** True when the day of a is the same as or after the day of b. */
	public static boolean compareDateOnly(Date a, Date b) {
		// Both times are cut to midnight first, so any two times on the same day give true.
		return a != null && b != null && !dateOnly(a).before(dateOnly(b));
	}

	/** Seconds from a to b (b - a); 0 when one is null. */
	public static long DiffInDate(Date a, Date b) {
		// Integer division truncates toward zero, so 1.9 s gives 1 and -1.9 s gives -1.
		return a == null || b == null ? 0 : (b.getTime() - a.getTime()) / 1000;
	}

	/** Whole days from the day of a to the day of b. */
	public static int getNumDaysBtwDates(Date a, Date b) {
		if (a == null || b == null) {
			return 0;
		}
		// Rounding absorbs a 23- or 25-hour day across a daylight-saving change; midnights 71
		// hours apart give round(2.958) = 3.
		return (int) Math.round((dateOnly(b).getTime() - dateOnly(a).getTime()) / 86400000.0);
	}

	private static Date add(Date date, int field, String amount) {
		if (date == null) {
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// The amount is text, trimmed then parsed, so " 3 " adds 3 and "-3" subtracts; null or
		// non-numeric text throws.
		calendar.add(field, Integer.parseInt(amount.trim()));
		return calendar.getTime();
	}

	public static Date addDate(Date date, String days) {
		return add(date, Calendar.DATE, days);
	}

	public static Date addSeconds(Date date, String seconds) {
		return add(date, Calendar.SECOND, seconds);
	}

	/**
	 * Seconds the device clock is ahead of the server, from the server's current time sent at
	 * login; null when that time cannot be read.
	 */
	public static String getTimeDiff(String serverTime) {
		Date date = parseDate(serverTime);
		// Positive when the device clock is ahead; a device 30 s behind gives "-30", and parts of
		// a second are dropped.
		return date == null ? null : String.valueOf((System.currentTimeMillis() - date.getTime()) / 1000);
	}

	/**************************************************
	 * Settings and codes in the user database
	 ***********************************************/

	/** Rows of the table (or parenthesised select) matching the selection; none when an argument is null. */
	private static GridData select(String table, String selection, String... args) {
		// The check runs before DBManager is created, so a lookup with a missing key does no
		// database work.
		if (Arrays.asList(args).contains(null)) {
			return new GridData();
		}
		return new DBManager().getData(table, selection, args);
	}

	/** Column of the first matching row, null when there is none. */
	private static String lookup(String table, String column, String selection, String... args) {
		GridData data = select(table, selection, args);
		// Only row 0 is read; when several rows match, which comes first depends on the query.
		return data.fieldValues.size() > 0 ? data.getFieldAsString(column, 0) : null;
	}

	/** Value of an app setting (r5appsettings), null when absent. */
	public static String getAppSetting(String name) {
		return lookup("r5appsettings", "AST_VALUE", "AST_NAME = ?", name);
	}

	public static void setAppSetting(String name, String value) {
		DBManager db = new DBManager();
		// Delete then insert keeps at most one row per setting name.
		db.deleteTable("r5appsettings", "AST_NAME = ?", new String[] { name });
		ContentValues values = new ContentValues();
		values.put("AST_NAME", name);
		values.put("AST_VALUE", value);
		db.insertTable(values, "r5appsettings");
	}

	/** INS_DESC of the install parameter, "" when absent. */
	public static String getInstallParameterValue(String code) {
		return getstrfromstrField(lookup("R5INSTALL", "INS_DESC", "INS_CODE = ?", code));
	}

	/** Line number increment (install parameter INCRLINO). */
	public static String getINCRLINO(String code) {
		// Trimmed for numeric use; an absent parameter gives "", not null.
		return getInstallParameterValue(code).trim();
	}

	/** System code (UCO_RCODE) of a user code of the code type. */
	public static String getRCode(String codeType, String code) {
		return lookup("R5UCODES", "UCO_RCODE", "UCO_RENTITY = ? AND UCO_CODE = ?", codeType, code);
	}

	/** Description of a user code of the code type. */
	public static String getUCodeDesc(String codeType, String code) {
		return lookup("R5UCODES", "UCO_DESC", "UCO_RENTITY = ? AND UCO_CODE = ?", codeType, code);
	}

	/** Colour palette name of a code, null when the codes carry none. */
	public static String getCodeColor(String codeType, String code) {
		return lookup("R5UCODES", "UCO_COLOR", "UCO_RENTITY = ? AND UCO_CODE = ?", codeType, code);
	}

	/** User code for a system code of the code type, the system-defined row first. */
	public static String getUCode(String codeType, String rCode) {
		GridData data = select("R5UCODES", "UCO_RENTITY = ? AND UCO_RCODE = ?", codeType, rCode);
		String code = null;
		for (int i = 0; i < data.fieldValues.size(); i++) {
			// The first matching row is kept unless a later row is flagged system ('+'), which
			// then replaces it; with two system rows, the last one wins.
			if (code == null || "+".equals(data.getFieldAsString("UCO_SYSTEM", i))) {
				code = data.getFieldAsString("UCO_CODE", i);
			}
		}
		return code;
	}

	/** User entity of a system entity such as EVNT or OBJ. */
	public static String getEntity(String systemEntity) {
		return getUCode("ENTP", systemEntity);
	}

	/** The user's group in the login organisation. */
	public static String getOrgGroup() {
		User user = getSessionUser();
		// A group set on the user itself wins, then the organisation table, then the user's base
		// group; a logged-in user is required.
		if (!isStringBlank(user.getGrpOrg())) {
			return user.getGrpOrg();
		}
		String group = lookup("R5USERORGANIZATION", "UOG_GROUP", "UOG_USER = ? AND UOG_ORG = ?", user.getId(),
				user.getLoginOrg());
		return isStringBlank(group) ? user.getGrp() : group;
	}

	/** True when the server version is the given dotted version or later. */
	public static boolean enableFeatureForVersion(String version) {
		String server = getSessionData().serverVersion;
		if (isStringBlank(server)) {
			// Falls back to the configured version when the session has none.
			server = Variables.SERV_EAM_VERSION;
		}
		if (isStringBlank(server)) {
			return false;
		}
		// Parts compare as numbers and a missing part counts as 0: server "11.2" against "11.10"
		// compares 2 with 10 and gives false, while "11.2" against "11.2.0" is equal and gives
		// true.
		String[] s = server.trim().split("\\.");
		String[] v = version.split("\\.");
		for (int i = 0; i < Math.max(s.length, v.length); i++) {
			long diff = versionPart(s, i) - versionPart(v, i);
			if (diff != 0) {
				return diff > 0;
			}
		}
		return true;
	}

	private static long versionPart(String[] parts, int i) {
		// Only the leading digits of a part count, so "3b" is 3 and "SP1" is 0.
		String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
		return digits.length() == 0 ? 0 : Long.parseLong(digits);
	}

	/** True when the database holds a code version, so the stored configurations can be upgraded to it. */
	public static boolean needsUpgrade() {
		return isNumber(getAppSetting("CODEVERSION"));
	}

	/** True when the local work order table has the location columns. */
	public static boolean isWOLocationSupported() {
		if (woLocationSupported == null) {
			// A zero-row query still reports the column names, so the table layout is read without
			// fetching data. The name match is case-sensitive, unlike GridData.getIndex.
			String[] columns = new DBManager().getData("SELECT * FROM R5EVENTS limit 0").fieldName;
			woLocationSupported = columns != null && Arrays.asList(columns).contains("EVT_LATITUDE");
		}
		return woLocationSupported;
	}

	/** "true" when the work order is a multiple equipment parent (EVT_MULTIEQUIP '+'). */
	public static String isMecParentWorkOrder(String workOrder) {
		// An unknown work order gives "false".
		return String.valueOf("+".equals(lookup("R5EVENTS", "EVT_MULTIEQUIP", "EVT_CODE = ?", workOrder)));
	}

	/** Parent of a multiple equipment child work order, null for any other work order. */
	public static String getParentWo(String workOrder) {
		String parent = lookup("R5EVENTS", "EVT_PARENT", "EVT_CODE = ? AND EVT_JOBTYPE = 'MEC'", workOrder);
		// A blank parent is turned into null, the same as when no row matches.
		return isStringBlank(parent) ? null : parent;
	}

	/** "true" when a multiple equipment child of the work order is completed. */
	public static String hasMultiChildClosed(String workOrder) {
		return String.valueOf(select("R5EVENTS", "EVT_PARENT = ? AND EVT_JOBTYPE = 'MEC' AND EVT_RSTATUS = 'C'",
				workOrder).fieldValues.size() > 0);
	}

	/** "true" when the work order has multiple equipment children and all are completed. */
	public static String hasAllMultiChildClosed(String workOrder) {
		GridData children = select("R5EVENTS", "EVT_PARENT = ? AND EVT_JOBTYPE = 'MEC'", workOrder);
		// Starts false when there are no children, so a work order without children never counts
		// as all closed.
		boolean allClosed = children.fieldValues.size() > 0;
		for (int i = 0; i < children.fieldValues.size(); i++) {
			allClosed &= "C".equals(children.getFieldAsString("EVT_RSTATUS", i));
		}
		return String.valueOf(allClosed);
	}

	/** Table that holds the records of a queued model. */
	public static String getTableNameForModel(String model) {
		if (model == null) {
			return null;
		}
		// A switch on a String compares with equals; the null check above is needed because
		// switching on null throws.
		switch (model) {
			case "R5EVENTSMEC":
				return "R5EVENTS";
			case "R5POSITIONEQUIPMENT":
			case "R5SYSTEMEQUIPMENT":
			case "R5LOCATION":
				return "R5OBJECTS";
			case "R5ADDCOSTS":
				return "R5MISCCOSTS";
			case "R5BOOKEDLABOR":
				return "R5BOOKEDHOURS";
			case "R5ISSUERETURNTRANSACTIONS":
				return "R5TRANSACTIONS";
			case "R5INSPECTIONTASKS":
				return "R5ACTCHECKLISTS";
			case "R5ASSETCNA":
				return "R5ASSETINVENTORYRESULTS";
			default:
				return model;
		}
	}

	/** SQL condition from a table key "COL=value^COL=value"; a value "null" means IS NULL. */
	public static String buildWhereCondition(String tableKeys) {
		StringBuilder where = new StringBuilder();
		// e.g. "EVT_CODE=W'1^EVT_ORG=null" gives "EVT_CODE = 'W''1' AND EVT_ORG IS NULL". Each
		// pair splits at its first '=', so a value may contain '='. A pair without '=' throws
		// StringIndexOutOfBoundsException.
		for (String pair : tableKeys.split("\\^")) {
			int equals = pair.indexOf('=');
			String value = pair.substring(equals + 1);
			where.append(where.length() == 0 ? "" : " AND ").append(pair.substring(0, equals))
					.append(value.equals("null") ? " IS NULL" : " = '" + value.replace("'", "''") + "'");
		}
		return where.toString();
	}

	/**************************************************
	 * Serialisation and files
	 ***********************************************/

	public static byte[] serializeObjectForRollback(RecordData record) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(record);
		// Closing flushes the object stream's buffer, so toByteArray must come after it to get the
		// full record.
		out.close();
		return bytes.toByteArray();
	}

	/** The record stored by serializeObjectForRollback, null when the bytes cannot be read. */
	public static RecordData getObjectFromBytes(byte[] bytes) {
		try {
			// Any failure, including a wrong class, truncated bytes or null bytes, is logged and
			// gives null.
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
			try {
				return (RecordData) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
			return null;
		}
	}

	/** Appends the data to the file in the cache folder (successive chunks of one download). */
	public static String saveFileToAppCache(String fileName, byte[] data) {
		return saveFileToAppCache(fileName, data, true);
	}

	/** Writes the data to the file in the cache folder and returns its path, null on failure. */
	public static String saveFileToAppCache(String fileName, byte[] data, boolean append) {
		File file = new File(applicationContext.getCacheDir(), fileName);
		try {
			// With append true, a file left from an earlier run is extended rather than replaced.
			FileOutputStream out = new FileOutputStream(file, append);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			Logger.printStackTrace(e);
			return null;
		}
	}

	/** Path of the file in the cache folder, null when it is not there. */
	public static String getFileAbsolutePath(String fileName) {
		File file = new File(applicationContext.getCacheDir(), fileName);
		return file.exists() ? file.getAbsolutePath() : null;
	}

	private static String getExtension(String fileName) {
		// Only text after the last '/' is used, so a dot in a folder name is ignored; "a.b/file"
		// has no extension and "x/Doc.PDF" gives "pdf".
		String name = fileName.substring(fileName.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
	}

	/** True for pages, text and images, which the WebView shows itself; also for a url without extension. */
	public static boolean isFileSupportedInWebView(String fileName) {
		String extension = getExtension(fileName);
		// An empty extension counts as supported, so a page URL without a file extension opens in
		// the WebView.
		return extension.length() == 0 || Arrays.asList(WEBVIEW_EXTENSIONS).contains(extension);
	}

	public static String getMimeType(String fileName) {
		// The lookup uses the lower-cased extension; an unknown or empty extension gives null.
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(fileName));
	}
}
