/*
 * Holds one language's tag-to-text table and serves it through a static singleton. A caller builds
 * an instance, whose constructor picks the language from a locale, fills it with loadFromFile,
 * then installs it with init. Every static lookup goes through that instance, so calling one
 * before init or after dispose throws a NullPointerException. An unknown tag returns a bracketed
 * placeholder and, in debug mode, is recorded so that clear can print it as an empty property
 * line.
 */
package fabrica.i18n;

import com.badlogic.gdx.files.FileHandle;

import fabrica.api.dna.Dna;
import fabrica.utils.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.IllegalFormatConversionException;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class Translate {
    static final String DEFAULT_LANGUAGE = "en";
    static Translate instance;
    boolean debug;
    /**
     * Tags that were looked up but not found while debug is on, mapped to the stack frame of the
     * lookup. A TreeMap keeps the printout sorted by tag, and a repeated tag keeps only its latest
     * location.
     */
    TreeMap<String, String> missing;
    private final String[] availableLanguages;

    public static boolean isInitialized() {
        return instance != null;
    }
    public static void init(Translate translate) {
        instance = translate;
    }
    public static void dispose() {
        if (instance != null) {
            instance.clear();
            instance = null;
        }
    }
    public static String translate(String tag) {
        return instance.get(tag);
    }
    public static String translate(Dna dna) {
        // The text is cached on the Dna on first use, even when it is a placeholder such as
        // "[dna.Tree]" for a missing tag, so a later load does not change it.
        if (dna.translatedName == null) {
            dna.translatedName = translate("dna." + dna.name);
        }
        return dna.translatedName;
    }
    public static String translateFormat(String tag, Object... params) {
        return instance.format(tag, params);
    }
    public static String translate(String tag, String defaultValue) {
        return instance.get(tag, defaultValue);
    }
    public static boolean contains(String tag) {
        return instance.translation.containsKey(tag);
    }

    public Translate() {
        this(Locale.getDefault(), DEFAULT_LANGUAGE);
    }
    /**
     * Picks the language matching "language_COUNTRY" of the locale, else the plain language,
     * else the first language starting with it, else the default language.
     */
    public Translate(Locale locale, String... languages) {
        availableLanguages = languages;
        String l = locale.getLanguage();
        String c = locale.getCountry();
        String lc = l + "_" + c;
        String selected = null;
        String fallback = null;
        // Example: locale pt_BR with languages {"en", "pt_PT"}: no entry equals "pt_BR" or "pt",
        // but "pt_PT" starts with "pt", so it becomes the fallback and is selected. An exact
        // "pt_BR" entry ends the loop at once, and among plain-language matches the first one
        // wins.
        for (String language : languages) {
            if (language.equals(lc)) {
                selected = language;
                break;
            }
            if (selected == null && language.equals(l)) {
                selected = language;
            }
            if (fallback == null && language.startsWith(l)) {
                fallback = language;
            }
        }
        if (selected == null) {
            // no exact match: use a variant of the language or the default
            if (fallback == null) {
                selected = DEFAULT_LANGUAGE;
            } else {
                selected = fallback;
            }
        }
        this.language = selected;
        translation = new HashMap<String, String>();
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
    public void loadFromFile(FileHandle file) {
        PropertiesCompat props = new PropertiesCompat();
        InputStream in = null;
        try {
            in = file.read();
            props.load(new InputStreamReader(in, "UTF8"));
        } catch (Exception e) {
            Log.e("Unable to load language file: " + file, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        // Only keys that end in "." plus the chosen language are kept, with that suffix removed:
        // for "en", "Hud.Loading.en" is stored as "Hud.Loading". A stripped key shorter than two
        // characters is skipped, and a later file replaces earlier entries that have the same tag.
        // If reading fails, the error is logged and whatever was parsed is still used.
        String langPostfix = "." + language;
        for (Map.Entry<Object, Object> entry : props.entrySet()) {
            String key = (String)entry.getKey();
            String value = (String)entry.getValue();
            int end = key.endsWith(langPostfix) ? key.length() - langPostfix.length() : -1;
            if (end > 1) {
                translation.put(key.substring(0,end), value);
            }
        }
    }

    // get

    public String getLanguage() {
        return language;
    }
    public String get(String tag) {
        return get(tag, null);
    }
    public String get(String tag, String defaultValue) {
        String result = translation.get(tag);
        if (result == null) {
            if (debug) {
                if (missing == null) {
                    missing = new TreeMap<String, String>();
                }
                // The frame at index 2 of the current thread's stack is recorded as the location.
                // Which frame that is depends on the call path into this method.
                StackTraceElement s[] = Thread.currentThread().getStackTrace();
                StackTraceElement s1 = s[2];
                String debugInfo = String.format("%s - %s - %s():%d",
                    s1.getClassName(), s1.getFileName(), s1.getMethodName(), s1.getLineNumber());
                missing.put(tag, debugInfo);
            }
            if (defaultValue == null) {
                // An unknown tag with no default yields "[tag]", for example "[Hud.Loading]", so
                // the missing text stays visible on screen.
                defaultValue = "[" + tag + "]";
            }
        } else {
            defaultValue = result;
        }
        return defaultValue;
    }
    public String format(String tag, Object... params) {
        String s;
        try {
            // A missing tag formats the "[tag]" placeholder instead. A parameter whose type does
            // not fit its conversion prints the stack trace and falls back to "[tag]".
            s = String.format(get(tag), params);
        } catch (IllegalFormatConversionException e) {
            e.printStackTrace();
            s = "["+tag+"]";
        }
        return s;
    }

    public void clear() {
        if (debug && missing != null) {
            System.err.println("Missing translation tags:");
            for (Map.Entry<String, String> entry : missing.entrySet()) {
                // Each missing tag is printed once per available language as an empty property
                // line, for example "Hud.Loading.en = ", in the form loadFromFile reads.
                for (String lang : availableLanguages) {
                    String postFix = "." + lang;
                    System.err.println(entry.getKey() + postFix + " = ");
                }
            }
            missing = null;
        }
        translation.clear();
    }
    final String language;
    final HashMap<String, String> translation;
}
