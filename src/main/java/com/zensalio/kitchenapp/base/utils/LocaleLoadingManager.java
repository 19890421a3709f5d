package com.zensalio.kitchenapp.base.utils;

import android.content.Context;

import com.telterel.app.utils.Log;
import com.zensalio.kitchenapp.prod.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LocaleLoadingManager {

    private static LocaleLoadingManager sInstance;
    private static Map<String, ZensalioLocale> sLocaleSupported;

    /**
     * The locale table is built only when the instance is created. freeResources drops the
     * instance but keeps the map, so the next call rebuilds the table.
     */
    public static LocaleLoadingManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocaleLoadingManager();
            loadSupportedLocale(context);
        }

        return sInstance;
    }

    public static void freeResources() {
        if (sInstance != null) {
            sInstance = null;
        }
    }

    /**
     * Metodo invocato per memorizzare una lista delle lingue supportate
     */
    public static void loadSupportedLocale(Context ctx) {
        // Init struttura dati interna
        sLocaleSupported = new HashMap<>();
        // Entries are a language code, or a language and a country joined by "_". For "it_IT" the
        // Locale is it/IT and the key is "KEY_IT_IT". Parts after a second "_" are ignored.
        String[] languages = ctx.getResources().getStringArray(R.array.supported_languages);

        // Genera una nuova struttura che contiene sia la lingua e la localita' per tutte le lingue supportate
        for (String language : languages) {
            Locale locale;
            if (language.split("_").length == 1) {
                locale = new Locale(language);
            } else {
                locale = new Locale(language.split("_")[0], language.split("_")[1]);
            }

            // Labels are display names in the app locale current at load time. Name lookups only
            // match while that locale is unchanged.
            String languageLabel = locale.getDisplayName(LocaleManager.getInstance().getAppLocaleObject(ctx));
            String languageKey = localeIsoCodeToKey(language);

            // Se e' INT set come internazionale, altrimenti come paese
            if ("en".equals(locale.getLanguage()) && "INT".equals(locale.getCountry())) {
                sLocaleSupported.put(languageKey, new ZensalioLocale(locale, ZensalioLocale.Type.MASTER, languageLabel));
                Log.d("LocaleUtils", "Locale supported (MASTER): " + languageLabel);
            } else {
                sLocaleSupported.put(languageKey, new ZensalioLocale(locale, ZensalioLocale.Type.COUNTRY, languageLabel));
                Log.d("LocaleUtils", "Locale supported (COUNTRY): " + languageLabel);
            }
        }
    }

    /**
     * Converte il codice ISO della lingua nella chiave usata dalla struttura dati ("KEY_" + codice in maiuscolo)
     *
     * @param language
     * @return
     */
    public static String localeIsoCodeToKey(String language) {
        return "KEY_"+language.toUpperCase();
    }

    /**
     * Guarda la lingua nella struttura dati e restituisce l'oggetto Locale relativo
     *
     * @return
     */
    public Locale getLocaleByLanguageLabel(String displayLanguage) {
        // Matching ignores case. HashMap order is undefined, so if two labels match, which one
        // wins is not fixed. Returns null when nothing matches.
        Locale result = null;

        for (Map.Entry<String, ZensalioLocale> entry : sLocaleSupported.entrySet()) {
            ZensalioLocale dLocal = entry.getValue();
            if (dLocal.getLabel().equalsIgnoreCase(displayLanguage)) {
                result =  dLocal.getLocale();
            }
        }

        return result;
    }

    /**
     * Guarda la lingua nella struttura dati e restituisce l'oggetto Locale relativo
     *
     * @return
     */
    public Locale getLocaleByIsoCode(String isoCode) {
        Log.d("LocaleUtils", "Language: " + isoCode);
        Log.d("LocaleUtils", "Key: " + localeIsoCodeToKey(isoCode));

        // The code must be in the supported list. Otherwise get returns null and getLocale throws
        // NullPointerException.
        return sLocaleSupported.get(localeIsoCodeToKey(isoCode)).getLocale();
    }

    public boolean isLocaleSupported(Locale locale) {
        boolean found = false;

        for (Map.Entry<String, ZensalioLocale> entry : sLocaleSupported.entrySet()) {
            ZensalioLocale dLocal = entry.getValue();
            // Compares the string forms from LocaleManager, ignoring case, and stops at the first
            // match.
            if (LocaleManager.localeToString(dLocal.getLocale()).equalsIgnoreCase(LocaleManager.localeToString(locale))) {
                found = true;
                break;
            }
        }

        return found;
    }
}
