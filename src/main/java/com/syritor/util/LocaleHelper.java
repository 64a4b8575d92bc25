/*
 * Applies a language code to an Android context. changeConfiguration reads the saved choice from
 * AppPref and returns a context whose configuration carries that locale. setLocale applies a given
 * code to an activity's resources, then passes a configured context to languageMethod, which sets
 * the layout direction for a fixed set of codes. The first two paths also make the code the JVM
 * default locale through Locale.setDefault, so later locale-sensitive formatting in the process
 * follows it.
 */
package com.syritor.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

public class LocaleHelper {


    /**
     * Callers must use the returned context: on API 17 and above it is a new context built from
     * the updated configuration, while below that the original context is returned after its
     * resources were updated in place.
     */
    public static Context changeConfiguration(Context context) {

        //noinspection deprecation,
        Configuration configuration = context.getResources().getConfiguration();


        // With no saved language the context comes back untouched and the default locale is not
        // changed.
        if (AppPref.getSelectedLanguage() != null) {
            Locale locale = new Locale(AppPref.getSelectedLanguage());
            Locale.setDefault(locale);
            configuration.setLocale(new Locale(AppPref.getSelectedLanguage()));
            locale.getCountry();

            // Both branches do the same thing; createConfigurationContext exists from API 17, so
            // only older devices fall through to the in-place update below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context = context.createConfigurationContext(configuration);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                context = context.createConfigurationContext(configuration);
            } else {
                Resources resources = context.getResources();
                //noinspection deprecation,
                configuration.locale = locale;
                //noinspection deprecation,
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        return context;
    }


    /**
     * Only the seven listed codes change anything; any other code returns without effect, and a
     * null language throws on equals. For example "ru" gives a left-to-right locale, so the layout
     * direction becomes LTR.
     */
    @SuppressLint("NewApi")
    public static void languageMethod(Context context, String language) {

        if (language.equals("en")) {
            Configuration configuration = context.getResources().getConfiguration();
            configuration.setLayoutDirection(new Locale("en"));
            context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        } else if (language.equals("de")) {
            Configuration configuration = context.getResources().getConfiguration();
            configuration.setLayoutDirection(new Locale("de"));
            context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        } else if (language.equals("pt")) {
            Configuration configuration = context.getResources().getConfiguration();
            configuration.setLayoutDirection(new Locale("pt"));
            context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        } else if (language.equals("th")) {
            Configuration configuration = context.getResources().getConfiguration();
            configuration.setLayoutDirection(new Locale("th"));
            context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        } else if (language.equals("es")) {
            Configuration configuration = context.getResources().getConfiguration();
            configuration.setLayoutDirection(new Locale("es"));
            context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        } else if (language.equals("ru")) {
            Configuration configuration = context.getResources().getConfiguration();
            configuration.setLayoutDirection(new Locale("ru"));
            context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        } else if (language.equals("zh")) {
            Configuration configuration = context.getResources().getConfiguration();
            configuration.setLayoutDirection(new Locale("zh"));
            context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        }
    }

    /**
     * The activity's own resources are updated first, so config already holds the locale when it
     * is passed to createConfigurationContext.
     */
    public static void setLocale(String lang, Context activity) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources res = activity.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(new Locale(lang));
        res.updateConfiguration(config, res.getDisplayMetrics());
        Context configurationContext = activity.createConfigurationContext(config);
        // The layout direction is applied to the new context's resources, and that context is not
        // returned to the caller.
        languageMethod(configurationContext, lang);
    }
}
