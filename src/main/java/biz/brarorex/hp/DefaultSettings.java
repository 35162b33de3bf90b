/*
 * Built-in settings placed directly into the properties table at construction, so values loaded
 * from the settings file replace them and any absent key keeps its value here.
 */
package biz.brarorex.hp;

import java.util.Properties;

class DefaultSettings
    extends Properties
{
    private final SettingsWrapper owner;

    DefaultSettings(final SettingsWrapper owner)
    {
        this.owner = owner;
        setProperty("settings.debugMode", "true");
        setProperty("settings.localeOverride", "");
        setProperty("settings.serverPort", "9193");
        setProperty("settings.serverPortHttp", "9191");
        setProperty("settings.jobCountTimeoutSecs", "300");
    }
}
