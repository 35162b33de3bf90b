// Stand-in for the print-management server: a small working server on a loopback port. It loads
// users, cards, shared accounts, held jobs, prices and device options from a data file
// (stubs/server/data.txt), keeps its state in memory and computes every answer from it.
// Usage: PrintServer [port, default 9193] [data file]
package server;

import biz.brarorex.extdevice.client.ServerConnection;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class PrintServer {
    private final Hashtable options = new Hashtable();
    private final Hashtable messages = new Hashtable();
    private final Hashtable prices = new Hashtable();
    private final Hashtable users = new Hashtable(); // name -> UserDetails
    private final Hashtable cards = new Hashtable(); // card number -> user name
    private final Vector accounts = new Vector(); // SharedAccount, in the file's order
    private final Hashtable accountUsers = new Hashtable(); // account id -> List of user names
    private final Vector jobs = new Vector(); // HeldPrintJob, in the file's order
    private final Hashtable jobCosts = new Hashtable(); // job id -> Double
    private final ServerSocket serverSocket;

    public PrintServer(int port, String dataFile) throws IOException {
        load(dataFile);
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public static void main(String[] args) throws Exception {
        PrintServer server = new PrintServer(args.length > 0 ? Integer.parseInt(args[0]) : 9193,
                args.length > 1 ? args[1] : "stubs/server/data.txt");
        System.out.println("print server listening on 127.0.0.1:" + server.getPort());
        server.serve();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Answers one call a connection until the socket is closed. */
    public void serve() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                try {
                    ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
                    String name = (String) in.readObject();
                    Object[] args = (Object[]) in.readObject();
                    Object answer;
                    try {
                        answer = answer(name, args);
                    } catch (RuntimeException ex) {
                        answer = ex;
                    }
                    System.out.println(name + describe(Arrays.asList(args)) + " -> " + describe(answer));
                    ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
                    out.writeObject(answer);
                    out.flush();
                } finally {
                    socket.close();
                }
            } catch (Exception ex) {
                if (!serverSocket.isClosed()) {
                    System.out.println("error: " + ex);
                }
            }
        }
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    private synchronized Object answer(String name, Object[] a) {
        if (name.equals("getDeviceOptions")) {
            Hashtable answer = new Hashtable(options);
            for (Enumeration e = prices.keys(); e.hasMoreElements();) {
                String kind = (String) e.nextElement();
                answer.put("price." + kind, prices.get(kind).toString());
            }
            answer.put("customMessages", new Hashtable(messages));
            return answer;
        } else if (name.equals("getUserByCardNumber")) {
            return cards.get(a[0]);
        }
        ServerConnection.UserDetails user = (ServerConnection.UserDetails) users.get(a[0]);
        if (user == null) {
            throw new IllegalArgumentException("unknown user: " + a[0]);
        }
        if (name.equals("getUserDetails")) {
            return user;
        } else if (name.equals("getUserSharedAccounts")) {
            return page(userAccounts(user, ((Boolean) a[1]).booleanValue(), null, false), a[2], a[3]);
        } else if (name.equals("searchUserSharedAccounts")) {
            return page(userAccounts(user, ((Boolean) a[1]).booleanValue(), (String) a[2],
                    ((Boolean) a[3]).booleanValue()), a[4], a[5]);
        } else if (name.equals("getSharedAccountById") || name.equals("getSharedAccountByFullCode")) {
            for (Iterator i = userAccounts(user, false, null, false).iterator(); i.hasNext();) {
                ServerConnection.SharedAccount account = (ServerConnection.SharedAccount) i.next();
                if ((name.equals("getSharedAccountById") ? account.sharedAccountId : account.code)
                        .equals(a[1])) {
                    return account;
                }
            }
            return null;
        } else if (name.equals("getUserReleaseStationJobs")) {
            return page(userJobs(user), a[1], a[2]);
        } else if (name.equals("releaseReleaseStationJob")) {
            return release(user, job(user, ((Integer) a[1]).intValue()));
        } else if (name.equals("releaseAllReleaseStationJobs")) {
            Hashtable answer = status("SUCCESS", "");
            for (Iterator i = userJobs(user).iterator(); i.hasNext();) {
                Hashtable one = release(user, (ServerConnection.HeldPrintJob) i.next());
                if (!"SUCCESS".equals(one.get("status"))) {
                    answer = one;
                }
            }
            return answer;
        } else if (name.equals("cancelReleaseStationJob")) {
            jobs.remove(job(user, ((Integer) a[1]).intValue()));
            return null;
        } else if (name.equals("recordCopyJob")) {
            double cost = 0;
            for (Iterator i = ((List) a[2]).iterator(); i.hasNext();) {
                ServerConnection.CopyDetails copy = (ServerConnection.CopyDetails) i.next();
                cost += copy.pages * price((copy.grayscale ? "grey" : "colour")
                        + (copy.duplex ? "-duplex" : ""));
            }
            return charge(user, (String) a[1], cost);
        } else if (name.equals("recordScanJob")) {
            return charge(user, (String) a[1], ((Integer) a[2]).intValue() * price("grey"));
        }
        throw new IllegalArgumentException("unknown call: " + name);
    }

    /** The shared accounts the user may charge, those whose name or code holds text if given. */
    private Vector userAccounts(ServerConnection.UserDetails user, boolean enabledOnly, String text,
            boolean ignoreCase) {
        Vector answer = new Vector();
        for (Iterator i = accounts.iterator(); i.hasNext();) {
            ServerConnection.SharedAccount account = (ServerConnection.SharedAccount) i.next();
            String searched = (account.getFullAccountName() + " " + account.code);
            if (((List) accountUsers.get(account.sharedAccountId)).contains(user.userName)
                    && (account.enabled || !enabledOnly)
                    && (text == null || (ignoreCase
                            ? searched.toLowerCase().contains(text.toLowerCase())
                            : searched.contains(text)))) {
                answer.add(account);
            }
        }
        return answer;
    }

    private Vector userJobs(ServerConnection.UserDetails user) {
        Vector answer = new Vector();
        for (Iterator i = jobs.iterator(); i.hasNext();) {
            ServerConnection.HeldPrintJob job = (ServerConnection.HeldPrintJob) i.next();
            if (job.printedByUser.equals(user.userName)) {
                answer.add(job);
            }
        }
        return answer;
    }

    private ServerConnection.HeldPrintJob job(ServerConnection.UserDetails user, int id) {
        for (Iterator i = userJobs(user).iterator(); i.hasNext();) {
            ServerConnection.HeldPrintJob job = (ServerConnection.HeldPrintJob) i.next();
            if (job.printJobId == id) {
                return job;
            }
        }
        return null;
    }

    private static Vector page(Vector all, Object offset, Object limit) {
        int from = Math.min(((Integer) offset).intValue(), all.size());
        return new Vector(all.subList(from, Math.min(all.size(), from + ((Integer) limit).intValue())));
    }

    /** Charges the job's cost to the user's personal account and drops the job. */
    private Hashtable release(ServerConnection.UserDetails user, ServerConnection.HeldPrintJob job) {
        if (job == null) {
            return status("NOT_FOUND", "The job is no longer held.");
        }
        double cost = ((Double) jobCosts.get(new Integer(job.printJobId))).doubleValue();
        if (user.restricted && user.balance < cost) {
            return status("NO_CREDIT", "");
        }
        user.balance -= cost;
        jobs.remove(job);
        return status("SUCCESS", "");
    }

    private static Hashtable status(String status, String message) {
        Hashtable answer = new Hashtable();
        answer.put("status", status);
        answer.put("statusMessage", message);
        return answer;
    }

    /** Charges the shared account, or the personal one when accountId is null; the new balance. */
    private Double charge(ServerConnection.UserDetails user, String accountId, double cost) {
        if (accountId == null) {
            user.balance -= cost;
            return new Double(user.balance);
        }
        for (Iterator i = accounts.iterator(); i.hasNext();) {
            ServerConnection.SharedAccount account = (ServerConnection.SharedAccount) i.next();
            if (account.sharedAccountId.equals(accountId)) {
                account.balance -= cost;
                return new Double(account.balance);
            }
        }
        throw new IllegalArgumentException("unknown account: " + accountId);
    }

    private double price(String kind) {
        return ((Double) prices.get(kind)).doubleValue();
    }

    private static String describe(Object answer) {
        if (answer instanceof ServerConnection.UserDetails) {
            ServerConnection.UserDetails user = (ServerConnection.UserDetails) answer;
            return user.userName + " balance " + user.balance;
        } else if (answer instanceof ServerConnection.SharedAccount) {
            ServerConnection.SharedAccount account = (ServerConnection.SharedAccount) answer;
            return account.getFullAccountName() + " balance " + account.balance;
        } else if (answer instanceof ServerConnection.CopyDetails) {
            ServerConnection.CopyDetails copy = (ServerConnection.CopyDetails) answer;
            return copy.pages + " " + (copy.grayscale ? "grey" : "colour") + (copy.duplex ? " duplex" : "")
                    + " " + copy.paperSize;
        } else if (answer instanceof ServerConnection.HeldPrintJob) {
            return "job " + ((ServerConnection.HeldPrintJob) answer).printJobId;
        } else if (answer instanceof List) {
            StringBuffer all = new StringBuffer();
            for (Iterator i = ((List) answer).iterator(); i.hasNext();) {
                all.append(all.length() > 0 ? ", " : "").append(describe(i.next()));
            }
            return "(" + all + ")";
        }
        return String.valueOf(answer);
    }

    private void load(String dataFile) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(dataFile));
        try {
            DecimalFormat money = null;
            SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            for (String line; (line = reader.readLine()) != null;) {
                if (line.trim().length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|", -1);
                if (f[0].equals("option")) {
                    options.put(f[1], f[2]);
                    money = f[1].equals("balanceFormat") ? new DecimalFormat(f[2]) : money;
                } else if (f[0].equals("message")) {
                    messages.put(f[1], f[2]);
                } else if (f[0].equals("price")) {
                    prices.put(f[1], Double.valueOf(f[2]));
                } else if (f[0].equals("user")) {
                    ServerConnection.UserDetails user = new ServerConnection.UserDetails();
                    user.userName = f[1];
                    cards.put(f[2], f[1]);
                    user.balance = Double.parseDouble(f[3]);
                    user.restricted = Boolean.valueOf(f[4]).booleanValue();
                    user.canColorCopy = Boolean.valueOf(f[5]).booleanValue();
                    user.canChargePersonal = Boolean.valueOf(f[6]).booleanValue();
                    user.canChargeSharedFromList = Boolean.valueOf(f[7]).booleanValue();
                    user.canChargeSharedWithCode = Boolean.valueOf(f[8]).booleanValue();
                    user.autoChargeToSharedWithId = f[9];
                    users.put(f[1], user);
                } else if (f[0].equals("account")) {
                    ServerConnection.SharedAccount account = new ServerConnection.SharedAccount();
                    account.sharedAccountId = f[1];
                    account.code = f[2];
                    account.name = f[3];
                    account.parentName = f[4];
                    account.enabled = Boolean.valueOf(f[5]).booleanValue();
                    account.balance = Double.parseDouble(f[6]);
                    account.restricted = Boolean.valueOf(f[7]).booleanValue();
                    accounts.add(account);
                    accountUsers.put(f[1], Arrays.asList(f[8].split(" ")));
                } else if (f[0].equals("job")) {
                    ServerConnection.HeldPrintJob job = new ServerConnection.HeldPrintJob();
                    job.printJobId = Integer.parseInt(f[1]);
                    job.printedByUser = f[2];
                    job.documentName = f[3];
                    job.pages = Integer.parseInt(f[4]);
                    job.time = time.parse(f[5]);
                    jobCosts.put(new Integer(job.printJobId), Double.valueOf(f[6]));
                    job.formattedCost = money.format(Double.parseDouble(f[6]));
                    job.clientMachine = f[7];
                    jobs.add(job);
                }
            }
        } catch (java.text.ParseException ex) {
            throw new IOException(ex.toString());
        } finally {
            reader.close();
        }
    }
}
