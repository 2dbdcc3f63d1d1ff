/*
 * Maps English language names to short language codes and back through one lazily built table, and
 * decides whether the active input language is Chinese or Japanese. getLanguageCodes fills the
 * table on first use, getLanguageCode reads it by name, and getLanguageName scans its entries for
 * a code. isCjkInputActive finds a locale string from the current input method subtype or from the
 * device and hands it to isCjkLocale, which tests it by substring.
 */
package com.velbero.podcast.addict.v2.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Language utils
 * 
 */
public class LanguageUtils {

	/**
	 * Built once by getLanguageCodes and only read afterwards; keys are English names and values
	 * are codes.
	 */
	private static HashMap LANGUAGE_CODES = null;
	private static final Object LOCK = new Object();

	/**
	 * The method is synchronized and also locks LOCK, so one thread fills the table, and callers
	 * reading through this method never see it half built.
	 */
	public static synchronized HashMap getLanguageCodes() {
		if (LANGUAGE_CODES == null) {
			synchronized (LOCK) {
				if (LANGUAGE_CODES == null) {

					LANGUAGE_CODES = new HashMap();
					LANGUAGE_CODES.put("Afrikaans", "af");
					LANGUAGE_CODES.put("Albanian", "sq");
					LANGUAGE_CODES.put("Arabic", "ar");
					LANGUAGE_CODES.put("Armenian", "hy");
					LANGUAGE_CODES.put("Basque", "eu");
					LANGUAGE_CODES.put("Belarusian", "be");
					LANGUAGE_CODES.put("Bulgarian", "bg");
					LANGUAGE_CODES.put("Catalan", "ca");
					LANGUAGE_CODES.put("Chinese", "zh");
					LANGUAGE_CODES.put("Croatian", "hr");
					LANGUAGE_CODES.put("Czech", "cs");
					LANGUAGE_CODES.put("Danish", "da");
					LANGUAGE_CODES.put("Dutch", "nl");
					LANGUAGE_CODES.put("English", "en");
					LANGUAGE_CODES.put("Esperanto", "eo");
					LANGUAGE_CODES.put("Estonian", "et");
					LANGUAGE_CODES.put("Faeroese", "fo");
					LANGUAGE_CODES.put("Finnish", "fi");
					LANGUAGE_CODES.put("French", "fr");
					LANGUAGE_CODES.put("Galician", "gl");
					LANGUAGE_CODES.put("Gaelic", "gd");
					LANGUAGE_CODES.put("German", "de");
					LANGUAGE_CODES.put("Greek", "el");
					LANGUAGE_CODES.put("Hawaiian", "haw");
					LANGUAGE_CODES.put("Hebrew", "he");
					LANGUAGE_CODES.put("Hindi", "hi");
					LANGUAGE_CODES.put("Hungarian", "hu");
					LANGUAGE_CODES.put("Icelandic", "is");
					LANGUAGE_CODES.put("Indonesian", "in");
					LANGUAGE_CODES.put("Irish", "ga");
					LANGUAGE_CODES.put("Italian", "it");
					LANGUAGE_CODES.put("Japanese", "ja");
					LANGUAGE_CODES.put("Korean", "ko");
					LANGUAGE_CODES.put("Macedonian", "mk");
					LANGUAGE_CODES.put("Norwegian", "no");
					LANGUAGE_CODES.put("Polish", "pl");
					LANGUAGE_CODES.put("Portuguese", "pt");
					LANGUAGE_CODES.put("Romanian", "ro");
					LANGUAGE_CODES.put("Russian", "ru");
					LANGUAGE_CODES.put("Serbian", "sr");
					LANGUAGE_CODES.put("Slovak", "sk");
					LANGUAGE_CODES.put("Slovenian", "sl");
					LANGUAGE_CODES.put("Spanish", "es");
					LANGUAGE_CODES.put("Swedish", "sv");
					LANGUAGE_CODES.put("Thai", "th");
					LANGUAGE_CODES.put("Turkish", "tr");
					LANGUAGE_CODES.put("Ukranian", "uk");
					LANGUAGE_CODES.put("Vietnamese", "vi");
				}
			}
		}
		return LANGUAGE_CODES;
	}

	public static String getLanguageCode(String name) {

		String languageCode = null;
		if (name != null) {
			HashMap isoCodes = getLanguageCodes();
			// The lookup is exact and case sensitive: French gives fr, while french gives null.
			languageCode = (String) isoCodes.get(name);
		}
		return languageCode;
	}

	/**
	 * Returns the language name for the given code, or the two-letter code itself if unknown
	 */
	public static String getLanguageName(String code) {

		String languageName = null;
		if (code != null) {
			// The code is lowercased and cut to two characters, so fr-FR and FR_ca both become fr
			// and map to French.
			code = code.toLowerCase();
			if (code.length() > 2) {
				code = code.substring(0, 2);
			}
			// Scans the values linearly; an unknown code such as xx-YY comes back as xx.
			Iterator it = getLanguageCodes().entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				if (((String)entry.getValue()).equals(code)) {
					languageName = (String)entry.getKey();
					break;
				}
			}
			if (languageName == null) {
				languageName = code;
			}
		}
		return languageName;
	}

	/**
	 * Determines if a Chinese or Japanese keyboard is active.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static boolean isCjkInputActive(Context context) {
		boolean isCjkActive = false;

		if (context != null) {
			// Input method subtypes exist only from API 11, so older devices go straight to the
			// device locale.
			boolean targetApi11_Plus = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
			String locale = "";
			try {
				if (targetApi11_Plus) {
					final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						final InputMethodSubtype inputMethodSubtype = imm.getCurrentInputMethodSubtype();
						if (inputMethodSubtype != null) {
							locale = inputMethodSubtype.getLocale();
						}
					}
				}

				// A missing or empty subtype locale falls back to the device locale.
				if (TextUtils.isEmpty(locale)) {
					locale = MiscUtils.getDeviceLocale();
				}
			} catch (Throwable t) {
				// Any throwable during the lookup is passed to com.a.a.h.a and the device locale
				// is tried once more. If that also fails, locale keeps its last value, which may
				// be empty.
				com.a.a.h.a(t);

				try {
					locale = MiscUtils.getDeviceLocale();
				} catch (Throwable e) {
					com.a.a.h.a(e);
				}
			}

			isCjkActive = isCjkLocale(locale);
		}

		return isCjkActive;
	}

	/*
	 * Determines if the given locale is Chinese or Japanese.
	 */
	public static boolean isCjkLocale(String locale) {

		// Matches by substring and is case sensitive, so zh_TW and ja_JP count as CJK, but only a
		// lowercase cn matches that test.
		return (locale.contains("zh") || locale.contains("cn") || locale.contains("ja"));

	}
}
