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
        // The configuration's locale list becomes the given locale alone.
        Objects.requireNonNull(locale);
        cfg.setLocales(new LocaleList(locale));
    }
}
