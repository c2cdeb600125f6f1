/*
 * Builds a list of locales that the device's text-to-speech engine supports down to country level,
 * together with display names for a chooser. The TextToSpeech created in the constructor calls
 * onInit once it is ready. onInit fills the locales and localeNames lists in parallel, then copies
 * the names into localeNameArray.
 */
package app.satellite;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.Locale;

public final class TtsLocaleLoader implements TextToSpeech.OnInitListener {

    public final TextToSpeech tts;
    public final ArrayList<Locale> locales = new ArrayList<>();
    public final ArrayList<String> localeNames = new ArrayList<>();
    public String[] localeNameArray = null;
    public static boolean ttsEnabled = false;

    public TtsLocaleLoader(Context context) {

        tts = new TextToSpeech(context, this);
    }

    public static TtsLocaleLoader instance;

    //Prepare the Text-To-Speech locale list
    @Override
    public void onInit(int status) {

        // The list is built only once, and only when the static ttsEnabled flag is set. The status
        // argument is not checked.
        if (localeNameArray != null)
            return;

        if (!ttsEnabled)
            return;

        final Locale[] availableLocales = Locale.getAvailableLocales();
        for (Locale locale : availableLocales) {

            // getISO3Country can throw for some locales; those are skipped and the scan continues.
            try {
                if (locale != null && locale.getISO3Country() != null) {

                    final int r = tts.isLanguageAvailable(locale);

                    // Locales that match only by language are left out.
                    if (r == TextToSpeech.LANG_COUNTRY_AVAILABLE || r == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
                        locales.add(locale);
                        localeNames.add(locale.getDisplayLanguage() + " " + locale.getISO3Country());
                    }
                }
            } catch (Exception ignore) {
            }
        }
        localeNameArray = new String[localeNames.size()];
        for (int i = 0; i < localeNames.size(); i++) {
            localeNameArray[i] = localeNames.get(i);
        }
    }
}
