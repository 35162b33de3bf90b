/*
 * Settings read from the papercut.properties data file over the built-in values of
 * DefaultSettings, with typed getters. Bad or missing values fall back to empty, zero or false
 * instead of throwing.
 */
package biz.brarorex.hp;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class SettingsWrapper
{
    private static final Logger logger =
        Logger.getLogger(SettingsWrapper.class);

    /**
     * Field initializers run before the constructor body, so the defaults are in place before the
     * file is loaded over them.
     */
    private final Properties _settings =
        new DefaultSettings(this);

    public SettingsWrapper(Context context)
    {
        try
        {
            final InputStream input =
                new FileInputStream(
                    context
                        .getDataFile("papercut.properties"));
            try
            {
                _settings.load(input);
            }
            finally
            {
                input.close();
            }
            logger.debug("obtained settings: size="
                + _settings.size());
        }
        catch (IOException ex)
        {
            // If the file is missing or unreadable, the error is logged and only the defaults
            // remain.
            logger.error(ex);
        }
    }

    public String getString(String key)
    {
        logger.debug(key + "=" + _settings.get(key));
        // An absent key returns "" instead of null, and values are trimmed.
        return StringUtils.trimToEmpty((String)_settings
            .get(key));
    }

    public int getInt(final String key)
    {
        logger.debug(key + "=" + _settings.get(key));
        try
        {
            return Integer.parseInt((String)_settings
                .get(key));
        }
        catch (Exception ex)
        {
            logger.error(ex);
            // An absent or non-numeric value gives 0.
            return 0;
        }
    }

    public boolean getBoolean(String key)
    {
        logger.debug(key + "=" + _settings.get(key));
        try
        {
            // Boolean.valueOf treats only "true" in any case as true, so an absent or other value
            // gives false.
            return Boolean.valueOf(
                (String)_settings.get(key))
                .booleanValue();
        }
        catch (Exception ex)
        {
            logger.error(ex);
            return false;
        }
    }
}
