/*
 * Contract the device code uses for one session. It covers display formatting and locale, reaching
 * the server, login state and per-job accounting. Server work is passed in as a ServerRunnable,
 * which receives the connection, instead of the caller holding the connection itself. startTxn
 * returns a TxnWrapper that records copy and scan pages, completes or cancels jobs by id and
 * reports credit, balance and overrun. getCurrentTxn also returns a TxnWrapper. LookAndFeel
 * supplies the release list format and a table of custom messages.
 */
package biz.brarorex.hp;

import biz.brarorex.extdevice.client.ServerConnection;
import biz.brarorex.hp.util.BooleanReference;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public interface DeviceSession
{

    DecimalFormat getBalanceFormat();

    String getAppName();

    LookAndFeel getLookAndFeel();

    Locale getLocale();

    String getServerLocale();

    boolean isShowBusyOnRelease();

    boolean isPersonalizedSender();

    void withServerConnection(final ServerRunnable runnable)
        throws ServerConnection.ConnectionException;

    void setStatus(String status);

    void clearLogin() throws ServerConnection.ConnectionException, InterruptedException;

    void updateLoggedInUser(String username);

    String getLoggedInUsername();

    TxnWrapper startTxn(
        boolean forceSharedOnly,
        ServerConnection.SharedAccount sharedAccount,
        BooleanReference selectedSharedAccount)
        throws IOException,
            ServerConnection.ConnectionException,
            InterruptedException;

    boolean isTrackCopying();

    boolean isTrackScanning();

    TxnWrapper getCurrentTxn();

    /**
     * Callback handed to withServerConnection; the connection is only meant to be used inside run.
     */
    interface ServerRunnable
    {
        public void run(ServerConnection connection)
            throws ServerConnection.ConnectionException;
    }

    interface TxnWrapper
    {
        void addCopyPage(Integer numberOfCopiedPages);

        void addScanPage(Integer jobId);

        void completeCopyJob(Integer jobId, Vector copies);

        void completeScanJob(Integer jobId);

        void cancelScanJob(Integer jobId);

        boolean hasMoreCopyCredit();

        boolean hasMoreScanCredit();

        boolean isUnrestricted();

        double getBalance();

        boolean isCostOverrun();
    }

    interface LookAndFeel
    {
        String getReleaseListFormat();

        Hashtable getCustomMessages();
    }
}
