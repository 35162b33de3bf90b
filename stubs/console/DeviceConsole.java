// Plays the device by hand: it starts the program's start class, then reads one command a line
// from standard input and prints the screen after each (the open window's visible nodes, or the
// home list of the program's windows). It does the device's part and no more. Commands:
//   home | open N | press TITLE | type TEXT | select N | copy | color | scan | swipe DIGITS
//   jobtype ID TYPE | event NAME ID | acct ID MONO COLOR MEDIASIZE SIMPLEX DUPLEX | quit
package console;

import biz.brarorex.hp.Application;

import hp.laserjet.GUID;
import hp.laserjet.cgui.BaseNode;
import hp.laserjet.cgui.ButtonNode;
import hp.laserjet.cgui.RadioButtonNode;
import hp.laserjet.cgui.TextBoxNode;
import hp.laserjet.cgui.WindowNode;
import hp.laserjet.evm.LJEvmListener;
import hp.laserjet.io.IoFactory;
import hp.laserjet.job.JobAccountingInfo;
import hp.laserjet.job.JobMgr;
import hp.laserjet.pml.PMLObjectFactory;
import hp.laserjet.security.agent.BaseAuthAgent;
import hp.laserjet.security.services.SecurityServices;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;

public class DeviceConsole {
    /** The device's job events, by name. */
    public static final Hashtable EVENTS = new Hashtable();

    static {
        EVENTS.put("JOB_INITIALIZED", new GUID(963730266, (short) -29359, (short) 4563, (byte) -108, (byte) -80, (byte) 0, (byte) 96, (byte) -80, (byte) -22, (byte) 20, (byte) -52));
        EVENTS.put("JOB_DONE", new GUID(966766006, (short) -29359, (short) 4563, (byte) -74, (byte) -85, (byte) 0, (byte) 96, (byte) -80, (byte) -22, (byte) 20, (byte) -52));
        EVENTS.put("JOB_COPYDELIVERED", new GUID(965371016, (short) -29359, (short) 4563, (byte) -79, (byte) 121, (byte) 0, (byte) 96, (byte) -80, (byte) -22, (byte) 20, (byte) -52));
        EVENTS.put("JOB_PAGESCHEDULED", new GUID(-1756936702, (short) 2863, (short) 4564, (byte) -123, (byte) -96, (byte) 0, (byte) 16, (byte) -125, (byte) -49, (byte) -28, (byte) -116));
        EVENTS.put("JOB_CANCELLED", new GUID(966538196, (short) -29359, (short) 4563, (byte) -111, (byte) 119, (byte) 0, (byte) 96, (byte) -80, (byte) -22, (byte) 20, (byte) -52));
        EVENTS.put("JOB_ACCT_INFO_READY", new GUID(1076112018, (short) 30376, (short) 4567, (byte) -88, (byte) -6, (byte) 0, (byte) 16, (byte) -125, (byte) -49, (byte) -28, (byte) -98));
        EVENTS.put("JOB_DS_INITIALIZED", new GUID(-192856348, (short) -3274, (short) 18796, (byte) -94, (byte) -104, (byte) -119, (byte) -10, (byte) 72, (byte) 77, (byte) 76, (byte) 82));
        EVENTS.put("JOB_DS_NONPRINTINGPAGESCHEDULED", new GUID(-64080330, (short) 12130, (short) 4565, (byte) -88, (byte) 86, (byte) 0, (byte) 16, (byte) -125, (byte) -1, (byte) 39, (byte) -44));
        EVENTS.put("JOB_DS_JOBDONE", new GUID(-1472055040, (short) 12130, (short) 4565, (byte) -88, (byte) -53, (byte) 0, (byte) 16, (byte) -125, (byte) -1, (byte) 39, (byte) -44));
    }

    private static Socket cardReader;

    public static void main(String[] args) throws Exception {
        Application application = new Application();
        application.start();
        System.out.println("device started; commands: home, open N, press TITLE, type TEXT, select N,"
                + " copy, color, scan, swipe DIGITS, jobtype ID TYPE, event NAME ID,"
                + " acct ID MONO COLOR MEDIASIZE SIMPLEX DUPLEX, quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit");) {
            try {
                run(line.trim().split(" +", 2));
            } catch (Exception ex) {
                System.out.println("error: " + ex);
            }
            System.out.print(screen());
        }
        application.stop();
        System.exit(0);
    }

    private static void run(String[] command) throws Exception {
        String name = command[0];
        String arg = command.length > 1 ? command[1] : "";
        String[] args = arg.split(" +");
        if (name.equals("home")) {
            if (WindowNode.getCurrent() != null) {
                WindowNode.getCurrent().returnToHomeScreen();
            }
        } else if (name.equals("open")) {
            ((WindowNode) WindowNode.windows.get(Integer.parseInt(arg) - 1)).open();
        } else if (name.equals("press")) {
            ((ButtonNode) find(ButtonNode.class, arg)).press();
        } else if (name.equals("type")) {
            ((TextBoxNode) find(TextBoxNode.class, null)).type(arg);
        } else if (name.equals("select")) {
            ((RadioButtonNode) find(RadioButtonNode.class, null)).select(Integer.parseInt(arg) - 1);
        } else if (name.equals("copy") || name.equals("color") || name.equals("scan")) {
            String error = SecurityServices.authenticate(agent(name.equals("copy") ? "CopyProfile"
                    : name.equals("color") ? "ColorCopyProfile" : "ScanProfile"));
            System.out.println(error == null ? "granted" : "refused: " + error);
        } else if (name.equals("swipe")) {
            swipe(arg);
        } else if (name.equals("jobtype")) {
            PMLObjectFactory.set("1.1.6.5.28.14." + args[0], Integer.valueOf(args[1]));
        } else if (name.equals("event")) {
            if (EVENTS.get(args[0]) == null) {
                throw new IllegalArgumentException("no such event: " + args[0]);
            }
            LJEvmListener.fire((GUID) EVENTS.get(args[0]), Integer.parseInt(args[1]));
        } else if (name.equals("acct")) {
            JobMgr.setJobAccountingInfo(Integer.parseInt(args[0]), new JobAccountingInfo(
                    Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]),
                    Integer.parseInt(args[4]), Integer.parseInt(args[5])));
        } else if (name.length() > 0) {
            throw new IllegalArgumentException("no such command: " + name);
        }
    }

    private static BaseAuthAgent agent(String className) {
        for (Enumeration e = BaseAuthAgent.agents.elements(); e.hasMoreElements();) {
            BaseAuthAgent agent = (BaseAuthAgent) e.nextElement();
            if (agent.getClass().getSimpleName().equals(className)) {
                return agent;
            }
        }
        throw new IllegalStateException("no agent " + className);
    }

    /**
     * The card reader types the digits and Enter: for each key a HID boot keyboard report with
     * its key code, then one with all keys released.
     */
    public static void swipe(String digits) throws Exception {
        if (cardReader == null) {
            cardReader = new Socket(InetAddress.getLoopbackAddress(), IoFactory.waitForKeyboardPort());
            Thread.sleep(600); // past the listener's window for numbers buffered before it opened
        }
        cardReader.getOutputStream().write(cardReports(digits));
        Thread.sleep(300);
    }

    /** What a USB card reader sends for the digits and Enter: a report per key press, then its release. */
    public static byte[] cardReports(String digits) {
        byte[] reports = new byte[24 * (digits.length() + 1)];
        for (int i = 0; i <= digits.length(); i++) {
            int key = i == digits.length() ? 0x28 : digits.charAt(i) == '0' ? 0x27 : 0x1D + digits.charAt(i) - '0';
            reports[24 * i + 2] = 8; // header: report length 8
            reports[24 * i + 6] = (byte) key;
            reports[24 * i + 14] = 8; // the release: an empty report
        }
        return reports;
    }

    /** The visible node of the open window of that type, with that label if one is given. */
    public static BaseNode find(Class type, String label) {
        WindowNode window = WindowNode.getCurrent();
        BaseNode found = window == null ? null : find(window, type, label);
        if (found == null) {
            throw new IllegalArgumentException("no visible " + type.getSimpleName()
                    + (label == null ? "" : " \"" + label + "\""));
        }
        return found;
    }

    private static BaseNode find(BaseNode parent, Class type, String label) {
        for (Enumeration e = parent.getChildrenEnum(); e.hasMoreElements();) {
            BaseNode node = (BaseNode) e.nextElement();
            if (!node.isVisible()) {
                continue;
            }
            if (type.isInstance(node) && (label == null || label.equals(
                    node instanceof ButtonNode ? ((ButtonNode) node).getLabel() : node.getTitle()))) {
                return node;
            }
            BaseNode inside = find(node, type, label);
            if (inside != null) {
                return inside;
            }
        }
        return null;
    }

    /** The screen as text: the open window's visible titles and values, or the home list. */
    public static String screen() {
        WindowNode window = WindowNode.getCurrent();
        StringBuffer text = new StringBuffer();
        if (window == null) {
            text.append("-- home --\n");
            for (int i = 0; i < WindowNode.windows.size(); i++) {
                WindowNode w = (WindowNode) WindowNode.windows.get(i);
                text.append("  ").append(i + 1).append(". ").append(
                        w.getTitle().length() > 0 ? w.getTitle() : w.getClass().getSimpleName()).append('\n');
            }
        } else {
            text.append("-- ").append(window.getTitle()).append(" --\n");
            describe(window, text);
        }
        return text.toString();
    }

    private static void describe(BaseNode parent, StringBuffer text) {
        for (Enumeration e = parent.getChildrenEnum(); e.hasMoreElements();) {
            BaseNode node = (BaseNode) e.nextElement();
            if (!node.isVisible()) {
                continue;
            }
            if (node instanceof RadioButtonNode) {
                RadioButtonNode radio = (RadioButtonNode) node;
                text.append("  ").append(radio.getTitle().trim()).append('\n');
                for (int i = 0; i < radio.getList().length; i++) {
                    text.append(i == radio.getValue() ? "  (*) " : "  ( ) ").append(i + 1).append(". ")
                            .append(radio.getList()[i]).append('\n');
                }
            } else if (node instanceof TextBoxNode) {
                text.append("  [text: ").append(((TextBoxNode) node).getValue()).append("]\n");
            } else if (node instanceof ButtonNode) {
                text.append("  [").append(((ButtonNode) node).getLabel()).append("]\n");
            } else if (node.getTitle().trim().length() > 0) {
                text.append("  ").append(node.getTitle()).append('\n');
            }
            describe(node, text);
        }
    }
}
