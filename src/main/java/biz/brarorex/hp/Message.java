/*
 * Looks up localized strings in the "messages" resource bundle through the class loader of a given
 * class, and formats them with MessageFormat when arguments are supplied. A null locale falls back
 * to the default locale, and a locale without a language is replaced by an explicitly empty one. A
 * missing bundle or key, or a pattern MessageFormat rejects, yields the key wrapped in exclamation
 * marks instead of an exception.
 */
package biz.brarorex.hp;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public final class Message
{
    private static final Logger logger = Logger.getLogger(Message.class);

    private static final String MESSAGE_FILE_NAME = "messages";

    private static final Locale NO_LANGUAGE_HACK_LOCALE = new Locale("", "");

    public static ResourceBundle loadBundle(final Class clazz,
            Locale locale)
    {
        if (locale == null)
        {
            locale = Locale.getDefault();
        }
        if ("".equalsIgnoreCase(locale.getLanguage()))
        {
            // Use an explicitly empty locale when no language is set.
            locale = NO_LANGUAGE_HACK_LOCALE;
        }
        return ResourceBundle.getBundle(
                MESSAGE_FILE_NAME, locale, clazz.getClassLoader());
    }

    public static String getString(
            final Class clazz,
            final Locale locale,
            final String key,
            final Object[] args)
    {
        try
        {
            final String str = loadStringFromBundle(clazz, locale, key);
            // Without arguments the stored text is returned unformatted, so quotes and braces in
            // it stay as written.
            if (args == null || args.length == 0)
            {
                return str;
            }

            try
            {
                return MessageFormat.format(str, args);

            }
            catch (IllegalArgumentException iae)
            {
                logger.error("Error parsing message: " + str + " Locale: "
                        + locale + " Err: " + iae.getMessage());

                // A pattern MessageFormat rejects is logged and shown as the marked key.
                return formatUnknownString(key);

            }

        }
        catch (MissingResourceException e)
        {
            // Also catches a missing bundle, since loadBundle runs inside this try block.
            return formatUnknownString(key);
        }
    }

    public static String getString(
            final Class clazz, final String key, final Object[] args)
    {
        return getString(clazz, null, key, args);
    }

    private static String loadStringFromBundle(
            final Class clazz, final Locale locale, final String key)
    {
        ResourceBundle rb = loadBundle(clazz, locale);
        return rb.getString(key);

    }

    /**
     * For example a missing key "foo.bar" becomes "!foo.bar!".
     */
    private static String formatUnknownString(final String key)
    {
        return new StringBuffer().append("!").append(key).append("!")
                .toString();
    }
}
