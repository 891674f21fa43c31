/*
 * Picks the display text for a LocalizedString. It first tries the translation keyed by the
 * language code of the context's first configured locale. It falls back to the default text, and
 * to an empty string when neither exists.
 */
package elreno.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.os.ConfigurationCompat;

import com.sportinginnovations.elreno.fan360.common.LocalizedString;

import java.util.Locale;

public final class LocalizedStringUtil {

    private LocalizedStringUtil() {
    }

    /**
     * The translation for the context's language, else the default text; "" for null.
     */
    public static String getString(Context context, LocalizedString localizedString) {
        if (localizedString == null) {
            return "";
        }
        if (localizedString.translations != null) {
            // Only the first locale in the configuration's list is tried. With a French locale
            // first, for example, the key looked up is "fr".
            Locale locale = ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
            String translation = locale == null ? null : localizedString.translations.get(locale.getLanguage());
            if (!TextUtils.isEmpty(translation)) {
                return translation;
            }
        }
        return localizedString.text == null ? "" : localizedString.text;
    }
}
