/*
 * Keeps what one server connection yields for the program's life: the options fetched once in the
 * constructor, and the login and transaction state guarded by this object's monitor. A card login
 * sets the user name. startTxn then fetches a balance for the user's personal account or a shared
 * account and makes a new Txn current. The Txn counts pages per job as callers report them and
 * checks each next page against that balance at the grey page price. When a job ends, the Txn
 * records it with the server and keeps the balance the server answers.
 */
package biz.brarorex.hp;

import biz.brarorex.extdevice.client.ServerConnection;
import biz.brarorex.hp.util.BooleanReference;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * The device's session with the server: the connection, the device options the server gave when
 * it connected, the logged-in user and that user's current transaction.
 */
class DefaultDeviceSession implements DeviceSession
{
    private static final Logger logger = Logger.getLogger(DefaultDeviceSession.class);

    private final ApplicationInstance _applicationInstance;

    private final ServerConnection _connection;

    /**
     * Read once, so option changes on the server reach the device only through a new session.
     */
    private final Hashtable _options;

    /**
     * What the server charges for a grey page, copied or scanned: the cost of each page counted
     * before the job is charged.
     */
    private final double _pagePrice;

    private String _loggedInUsername;

    /**
     * Guarded by this. startTxn replaces it, and clearLogin or a change of user drops it.
     */
    private Txn _currentTxn;

    DefaultDeviceSession(ApplicationInstance applicationInstance, ServerConnection connection)
        throws ServerConnection.ConnectionException
    {
        _applicationInstance = applicationInstance;
        _connection = connection;
        // This is the first server call. If it fails, construction fails and Application's connect
        // loop tries again.
        _options = connection.getDeviceOptions();
        _pagePrice = Double.parseDouble(option("price.grey"));
    }

    private String option(String name)
    {
        return (String)_options.get(name);
    }

    public DecimalFormat getBalanceFormat()
    {
        // A new DecimalFormat on each call, so callers never share an instance of that
        // non-thread-safe class.
        return new DecimalFormat(option("balanceFormat"));
    }

    public String getAppName()
    {
        return "Printhub";
    }

    public LookAndFeel getLookAndFeel()
    {
        // The anonymous LookAndFeel reads the options when it is asked, not when it is created.
        return new LookAndFeel() {
            public String getReleaseListFormat()
            {
                return option("releaseListFormat");
            }

            public Hashtable getCustomMessages()
            {
                return (Hashtable)_options.get("customMessages");
            }
        };
    }

    public Locale getLocale()
    {
        Locale locale = _applicationInstance.getLocaleOverride();
        return locale == null ? Locale.getDefault() : locale;
    }

    public String getServerLocale()
    {
        return option("serverLocale");
    }

    public boolean isShowBusyOnRelease()
    {
        // Boolean.valueOf gives true only for "true" in any case, so a missing or other value
        // reads as false; the same holds for the flags below.
        return Boolean.valueOf(option("showBusyOnRelease")).booleanValue();
    }

    public boolean isPersonalizedSender()
    {
        return Boolean.valueOf(option("personalizedSender")).booleanValue();
    }

    public boolean isTrackCopying()
    {
        return Boolean.valueOf(option("trackCopying")).booleanValue();
    }

    public boolean isTrackScanning()
    {
        return Boolean.valueOf(option("trackScanning")).booleanValue();
    }

    public void withServerConnection(ServerRunnable runnable)
        throws ServerConnection.ConnectionException
    {
        // Runs on the caller's thread. Each ServerConnection call opens its own socket, so nothing
        // is held open between calls.
        runnable.run(_connection);
    }

    public void setStatus(String status)
    {
        logger.info("status: " + status);
    }

    public synchronized void clearLogin()
    {
        logger.debug("clearing login of " + _loggedInUsername);
        _loggedInUsername = null;
        // The transaction goes with the login, so the next user finds no current transaction until
        // startTxn makes one.
        _currentTxn = null;
        Utils.logout();
    }

    public synchronized void updateLoggedInUser(String username)
    {
        logger.debug("logged in: " + username);
        // The same user swiping again keeps the transaction; for example, bob's second swipe keeps
        // his, while alice's swipe after bob's drops it.
        if (!username.equals(_loggedInUsername))
        {
            _currentTxn = null;
        }
        _loggedInUsername = username;
    }

    public synchronized String getLoggedInUsername()
    {
        return _loggedInUsername;
    }

    public synchronized TxnWrapper getCurrentTxn()
    {
        return _currentTxn;
    }

    /**
     * personal: charge the user's personal account, else sharedAccount, whose balance comes from
     * the server. Answers null, and sets jobInProgressRef, while the current restricted
     * transaction still has jobs in progress; answers null when a restricted account has no
     * credit.
     */
    public TxnWrapper startTxn(boolean personal, ServerConnection.SharedAccount sharedAccount,
        BooleanReference jobInProgressRef)
        throws IOException, ServerConnection.ConnectionException, InterruptedException
    {
        // The state is read through the synchronized getters, and the server calls below run
        // without the lock, so a slow server doesn't hold up login changes.
        final String username = getLoggedInUsername();
        final Txn current = (Txn)getCurrentTxn();
        // A restricted transaction that still counts pages of unfinished jobs is not replaced. An
        // unrestricted one, or one with no counted jobs, is.
        if (current != null && current._restricted && !current._jobPages.isEmpty())
        {
            jobInProgressRef.value = true;
            return null;
        }

        final Txn txn;
        if (personal)
        {
            // Balance and the restricted flag come fresh from the server; only the id of the
            // caller's sharedAccount is used.
            final ServerConnection.UserDetails user = _connection.getUserDetails(username);
            txn = new Txn(username, null, user.balance, user.restricted);
        }
        else
        {
            final ServerConnection.SharedAccount account =
                _connection.getSharedAccountById(username, sharedAccount.sharedAccountId);
            txn = new Txn(username, account.sharedAccountId, account.balance, account.restricted);
        }
        // Refused for lack of credit without setting jobInProgressRef, so the caller can tell the
        // two null answers apart; the previous transaction stays current.
        if (txn._restricted && txn._balance <= 0)
        {
            return null;
        }
        synchronized (this)
        {
            // Set under the same lock the getters take.
            _currentTxn = txn;
        }
        return txn;
    }

    /**
     * A user's charging to one account: counts the pages of its jobs in progress, and records
     * each finished job on the server.
     */
    class Txn implements TxnWrapper
    {
        private final String _username;

        /**
         * null: the user's personal account.
         */
        private final String _sharedAccountId;

        private final boolean _restricted;

        /**
         * Volatile, because job completion writes it while credit checks may read it from other
         * threads.
         */
        private volatile double _balance;

        /**
         * Pages counted so far, by job id.
         */
        private final Hashtable _jobPages = new Hashtable();

        Txn(String username, String sharedAccountId, double balance, boolean restricted)
        {
            _username = username;
            _sharedAccountId = sharedAccountId;
            _balance = balance;
            _restricted = restricted;
        }

        public void addCopyPage(Integer jobId)
        {
            addPage(jobId);
        }

        public void addScanPage(Integer jobId)
        {
            addPage(jobId);
        }

        /**
         * Synchronized so the get and put act as one step, since Hashtable locks each call only by
         * itself. Job 7's first page stores 1 and its next stores 2.
         */
        private synchronized void addPage(Integer jobId)
        {
            Integer pages = (Integer)_jobPages.get(jobId);
            _jobPages.put(jobId, new Integer(pages == null ? 1 : pages.intValue() + 1));
        }

        /**
         * Takes the same lock as addPage, so the sum never includes half of an update.
         */
        private synchronized int countedPages()
        {
            int pages = 0;
            for (Enumeration e = _jobPages.elements(); e.hasMoreElements();)
            {
                pages += ((Integer)e.nextElement()).intValue();
            }
            return pages;
        }

        public void completeCopyJob(Integer jobId, Vector copies)
        {
            try
            {
                // The charge comes from the copies Vector, not the counted pages; the counts only
                // gate credit. If recording fails, the balance keeps its last value.
                _balance = _connection.recordCopyJob(_username, _sharedAccountId, copies);
            }
            catch (ServerConnection.ConnectionException ex)
            {
                logger.error("copy job " + jobId + " not recorded", ex);
            }
            // The job's count is dropped even when recording failed, so it no longer weighs on the
            // credit checks.
            _jobPages.remove(jobId);
        }

        public void completeScanJob(Integer jobId)
        {
            // The count is removed before charging. A job with no counted pages is charged 0
            // pages.
            final Integer pages = (Integer)_jobPages.remove(jobId);
            try
            {
                _balance = _connection.recordScanJob(_username, _sharedAccountId,
                    pages == null ? 0 : pages.intValue());
            }
            catch (ServerConnection.ConnectionException ex)
            {
                logger.error("scan job " + jobId + " not recorded", ex);
            }
        }

        public void cancelScanJob(Integer jobId)
        {
            // Drops the count without recording anything on the server.
            _jobPages.remove(jobId);
        }

        public boolean hasMoreCopyCredit()
        {
            // Checks whether one more page fits. With balance 0.25 and price 0.10, one counted
            // page needs 0.20 (allowed) and two need 0.30 (refused).
            return !_restricted || _balance >= (countedPages() + 1) * _pagePrice;
        }

        public boolean hasMoreScanCredit()
        {
            // Scans are checked at the same grey page price as copies.
            return hasMoreCopyCredit();
        }

        public boolean isUnrestricted()
        {
            return !_restricted;
        }

        public double getBalance()
        {
            return _balance;
        }

        public boolean isCostOverrun()
        {
            // Checks the pages already counted rather than the next one: with balance 0.25 and
            // price 0.10, three counted pages cost 0.30 and overrun.
            return _restricted && countedPages() * _pagePrice > _balance;
        }
    }
}
