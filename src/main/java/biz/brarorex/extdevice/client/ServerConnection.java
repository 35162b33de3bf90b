package biz.brarorex.extdevice.client;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * The client of the print-management server. Each call opens a connection to the server, writes
 * the call's name and its arguments as objects, and reads one object back: the answer, or the
 * exception the server met.
 */
public class ServerConnection
{
    private static final Logger logger = Logger.getLogger(ServerConnection.class);

    private final String _host;

    private final int _port;

    public ServerConnection(String host, int port)
    {
        _host = host;
        _port = port;
    }

    /**
     * The server can't be reached, or it answered an error.
     */
    public static class ConnectionException extends ClientException
    {
        public ConnectionException(String message)
        {
            super(message);
        }
    }

    public static class UserDetails implements Serializable
    {
        public String userName;
        public boolean canColorCopy;
        public boolean canChargePersonal;
        public boolean canChargeSharedFromList;
        public boolean canChargeSharedWithCode;
        public String autoChargeToSharedWithId;
        public double balance;
        public boolean restricted;

        public boolean hasAccountSelectionChoices()
        {
            return canChargeSharedFromList || canChargeSharedWithCode;
        }
    }

    public static class SharedAccount implements Serializable
    {
        public String sharedAccountId;
        public String code;
        public String name;
        public String parentName;
        public boolean enabled;
        public double balance;
        public boolean restricted;

        /**
         * A sub-account's name follows its parent's, e.g. "Research\Lab A".
         */
        public String getFullAccountName()
        {
            return StringUtils.isBlank(parentName) ? name : parentName + "\\" + name;
        }
    }

    public static class HeldPrintJob implements Serializable
    {
        public int printJobId;
        public String documentName;
        public String printedByUser;
        public int pages;
        public Date time;
        public String formattedCost;
        public String clientMachine;
    }

    public static class CopyDetails implements Serializable
    {
        public final String paperSize;
        public final boolean duplex;
        public final boolean grayscale;
        public final int pages;

        public CopyDetails(String paperSize, boolean duplex, boolean grayscale, int pages)
        {
            this.paperSize = paperSize;
            this.duplex = duplex;
            this.grayscale = grayscale;
            this.pages = pages;
        }
    }

    public UserDetails getUserDetails(String userName) throws ConnectionException
    {
        return (UserDetails)call("getUserDetails", new Object[] {userName});
    }

    public List getUserSharedAccounts(String userName, boolean enabledOnly, int offset, int limit)
        throws ConnectionException
    {
        return (List)call("getUserSharedAccounts", new Object[] {
            userName, Boolean.valueOf(enabledOnly), new Integer(offset), new Integer(limit)});
    }

    public SharedAccount getSharedAccountById(String userName, String sharedAccountId)
        throws ConnectionException
    {
        return (SharedAccount)call("getSharedAccountById", new Object[] {userName, sharedAccountId});
    }

    public SharedAccount getSharedAccountByFullCode(String userName, String fullCode)
        throws ConnectionException
    {
        return (SharedAccount)call("getSharedAccountByFullCode", new Object[] {userName, fullCode});
    }

    public List searchUserSharedAccounts(String userName, boolean enabledOnly, String text,
        boolean ignoreCase, int offset, int limit) throws ConnectionException
    {
        return (List)call("searchUserSharedAccounts", new Object[] {userName,
            Boolean.valueOf(enabledOnly), text, Boolean.valueOf(ignoreCase), new Integer(offset),
            new Integer(limit)});
    }

    public List getUserReleaseStationJobs(String userName, int offset, int limit)
        throws ConnectionException
    {
        return (List)call("getUserReleaseStationJobs", new Object[] {
            userName, new Integer(offset), new Integer(limit)});
    }

    /**
     * Answers "status" (SUCCESS, NO_CREDIT or another word) and "statusMessage".
     */
    public Map releaseReleaseStationJob(String userName, int printJobId) throws ConnectionException
    {
        return (Map)call("releaseReleaseStationJob", new Object[] {userName, new Integer(printJobId)});
    }

    public Map releaseAllReleaseStationJobs(String userName) throws ConnectionException
    {
        return (Map)call("releaseAllReleaseStationJobs", new Object[] {userName});
    }

    public void cancelReleaseStationJob(String userName, int printJobId) throws ConnectionException
    {
        call("cancelReleaseStationJob", new Object[] {userName, new Integer(printJobId)});
    }

    /**
     * The device's options: values by name, "customMessages" as a Hashtable of texts.
     */
    public Hashtable getDeviceOptions() throws ConnectionException
    {
        return (Hashtable)call("getDeviceOptions", new Object[0]);
    }

    /**
     * The user name of a card number, or null when no user has that card.
     */
    public String getUserByCardNumber(String cardNumber) throws ConnectionException
    {
        return (String)call("getUserByCardNumber", new Object[] {cardNumber});
    }

    /**
     * Charges a copy job (a Vector of CopyDetails) to the shared account, or to the user's
     * personal account when sharedAccountId is null, and answers that account's new balance.
     */
    public double recordCopyJob(String userName, String sharedAccountId, Vector copies)
        throws ConnectionException
    {
        // copied: the tracker hands an anonymous Vector subclass, which can't be serialized
        return ((Double)call("recordCopyJob", new Object[] {userName, sharedAccountId,
            new Vector(copies)}))
            .doubleValue();
    }

    /**
     * Charges a scan job's pages as recordCopyJob does, and answers the new balance.
     */
    public double recordScanJob(String userName, String sharedAccountId, int pages)
        throws ConnectionException
    {
        return ((Double)call("recordScanJob", new Object[] {userName, sharedAccountId,
            new Integer(pages)})).doubleValue();
    }

    private Object call(String name, Object[] args) throws ConnectionException
    {
        logger.debug("calling " + name);
        try
        {
            final Socket socket = new Socket(_host, _port);
            try
            {
                final ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
                out.writeObject(name);
                out.writeObject(args);
                out.flush();
                final Object answer = new ObjectInputStream(socket.getInputStream()).readObject();
                if (answer instanceof Throwable)
                {
                    throw new ConnectionException(name + ": " + ((Throwable)answer).getMessage());
                }
                return answer;
            }
            finally
            {
                socket.close();
            }
        }
        catch (IOException ex)
        {
            throw new ConnectionException(name + ": " + ex);
        }
        catch (ClassNotFoundException ex)
        {
            throw new ConnectionException(name + ": " + ex);
        }
    }
}
