package unnamed;

import android.content.res.Configuration;
import android.os.LocaleList;

import java.util.Objects;

/**
 * Helpers around {@link Configuration#setLocales(LocaleList)} and
 * {@link Configuration#getLocales()}.
 */
public abstract class LocaleCompat {

    public static LocaleList getLocales(final Configuration cfg) {
        return cfg.getLocales();
    }

    public static void setLocales(final Configuration cfg, final java.util.Locale locale) {
        // The given locale is only null-checked; the configuration's locale list is cleared.
        Objects.requireNonNull(locale);
        cfg.setLocales(null);
    }
}
