/*
 * Sets up the device side in two phases. start() synchronously builds the profiles, the copy
 * tracker, the job counter and the card listener, then starts a background thread named "server
 * connection" that retries the server until a DefaultDeviceSession is made and hands it to each
 * part. stop() interrupts that thread and releases the parts. The threads meet at the volatile
 * fields _deviceSession and _jobCount. _deviceSession is written only after every profile has the
 * session, so code that finds it non-null may use any of them. updateCardNo drops cards until
 * then.
 */
package biz.brarorex.hp;

import biz.brarorex.extdevice.client.ServerConnection;
import biz.brarorex.hp.util.StringReference;

import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The start class, which the device starts and stops. It creates the agents, the job trackers and
 * the card reader's listener at once, then connects to the server in the background; once
 * connected it hands the device session on and creates the windows.
 */
public class Application implements ApplicationInstance, CardNoListener
{
    private static final Logger logger = Logger.getLogger(Application.class);

    private static final long RECONNECT_MILLIS = 3000;

    private Locale _localeOverride;

    private int _jobCountTimeoutSecs;

    private volatile int _jobCount;

    CopyProfile _copyProfile;

    ColorCopyProfile _colorCopyProfile;

    ScanProfile _scanProfile;

    CopyTracker _copyTracker;

    private JobCounter _jobCounter;

    private KeyboardServiceListener _keyboardListener;

    private Thread _connectThread;

    volatile DeviceSession _deviceSession;

    ReleaseProfile _releaseProfile;

    AccountSelectionProfile _accountSelectionProfile;

    public void start()
    {
        final SettingsWrapper settings = new Context().getSettings();
        // Debug mode lowers the root logger to DEBUG, otherwise INFO; this is set before any other
        // step logs.
        Logger.getRootLogger().setLevel(
            settings.getBoolean("settings.debugMode") ? Level.DEBUG : Level.INFO);
        // Splits a "language_COUNTRY" setting: "de_CH" gives Locale("de", "CH") and "fr" gives
        // Locale("fr", ""). An empty setting yields no parts and so no override, which leaves
        // DefaultDeviceSession.getLocale on the JVM default.
        final String[] locale = StringUtils.split(settings.getString("settings.localeOverride"), '_');
        _localeOverride = locale.length == 0 ? null
            : new Locale(locale[0], locale.length > 1 ? locale[1] : "");
        _jobCountTimeoutSecs = settings.getInt("settings.jobCountTimeoutSecs");

        // These exist before any server is reached and get their session later through
        // updateDeviceSession.
        _copyProfile = new CopyProfile();
        _colorCopyProfile = new ColorCopyProfile();
        _scanProfile = new ScanProfile();
        _copyTracker = new CopyTracker();
        _jobCounter = new JobCounter(this);
        _keyboardListener = new KeyboardServiceListener(this);
        // The card listener runs from the start, so a swipe can arrive before a session exists;
        // updateCardNo drops such swipes.
        _keyboardListener.start();

        final String address = settings.getString("settings.serverAddress");
        final int port = settings.getInt("settings.serverPort");
        final boolean small = settings.getBoolean("settings.smallDisplay");
        // The settings go into final locals because the anonymous Runnable can only capture final
        // locals.
        _connectThread = new Thread(new Runnable() {
            public void run()
            {
                try
                {
                    DeviceSession deviceSession = null;
                    // Each attempt builds a DefaultDeviceSession, whose constructor asks the
                    // server for the device options. A ConnectionException means another attempt
                    // after RECONNECT_MILLIS.
                    while (deviceSession == null)
                    {
                        try
                        {
                            deviceSession = new DefaultDeviceSession(Application.this,
                                new ServerConnection(address, port));
                        }
                        catch (ServerConnection.ConnectionException ex)
                        {
                            logger.warn("can't reach the server at " + address + ":" + port
                                + ", trying again: " + ex.getMessage());
                            // Interrupting this sleep is how stop() ends the retry loop, through
                            // the InterruptedException handler below.
                            Thread.sleep(RECONNECT_MILLIS);
                        }
                    }
                    logger.info("connected to the server at " + address + ":" + port);
                    _copyProfile.updateDeviceSession(deviceSession);
                    _colorCopyProfile.updateDeviceSession(deviceSession);
                    _scanProfile.updateDeviceSession(deviceSession);
                    _copyTracker.updateDeviceSession(deviceSession);
                    // The release and account windows take the session's locale, so they can only
                    // be built once a session exists.
                    _releaseProfile = new ReleaseProfile(Application.this, deviceSession,
                        deviceSession.getLocale(), small);
                    _accountSelectionProfile = new AccountSelectionProfile(deviceSession,
                        deviceSession.getLocale(), small);
                    // This volatile write comes last so that any thread seeing a non-null
                    // _deviceSession also sees the profiles set up above.
                    _deviceSession = deviceSession;
                }
                catch (InterruptedException ex)
                {
                    logger.debug("connecting stopped");
                }
            }
        }, "server connection");
        _connectThread.start();
    }

    public void stop() throws InterruptedException
    {
        // If the thread is still retrying, this interrupt ends it. Once connected the thread has
        // already finished and the interrupt does nothing.
        _connectThread.interrupt();
        _keyboardListener.interrupt();
        _copyTracker.release();
        _jobCounter.release();
        _copyProfile.release();
        _colorCopyProfile.release();
        _scanProfile.release();
    }

    public void updateCardNo(final String cardNo) throws InterruptedException
    {
        // The volatile field is read once so that the null check and every later use see the same
        // session.
        final DeviceSession deviceSession = _deviceSession;
        if (deviceSession == null)
        {
            logger.info("card swiped before connecting to the server");
            return;
        }
        try
        {
            // StringReference carries the server's answer out of the anonymous ServerRunnable,
            // which can't assign a local of this method.
            final StringReference userName = new StringReference();
            deviceSession.withServerConnection(new DeviceSession.ServerRunnable() {
                public void run(ServerConnection connection)
                    throws ServerConnection.ConnectionException
                {
                    userName.value = connection.getUserByCardNumber(cardNo);
                }
            });
            // A null name means no user owns the card, so any current login is cleared rather than
            // kept.
            if (userName.value == null)
            {
                logger.info("unknown card");
                deviceSession.clearLogin();
            }
            else
            {
                deviceSession.updateLoggedInUser(userName.value);
            }
        }
        catch (ServerConnection.ConnectionException ex)
        {
            // On a server failure the error is only logged and the current login stays as it was.
            logger.error(ex, ex);
        }
    }

    public void setJobCount(int jobCount)
    {
        _jobCount = jobCount;
    }

    public Locale getLocaleOverride()
    {
        return _localeOverride;
    }

    public boolean isBusyPrinting()
    {
        // Any count above zero means busy; zero or below means idle.
        return _jobCount > 0;
    }

    public int getJobCountTimeoutSecs()
    {
        return _jobCountTimeoutSecs;
    }
}
