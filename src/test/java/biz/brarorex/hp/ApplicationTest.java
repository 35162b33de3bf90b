/*
 * All tests share one Application, one PrintServer and one client, set up once. The setup starts
 * the app before the server, so the app first finds nothing and records a refusal, then waits for
 * its retry loop to connect. Because login state carries over between tests, each test logs in its
 * own user first. The helpers poll the screen and the session, since card reads, device events and
 * windows act on other threads.
 */
package biz.brarorex.hp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import biz.brarorex.extdevice.client.ServerConnection;

import console.DeviceConsole;

import hp.laserjet.GUID;
import hp.laserjet.cgui.BaseNode;
import hp.laserjet.cgui.ButtonNode;
import hp.laserjet.cgui.RadioButtonNode;
import hp.laserjet.cgui.TextBoxNode;
import hp.laserjet.evm.LJEvmListener;
import hp.laserjet.io.IoFactory;
import hp.laserjet.job.JobAccountingInfo;
import hp.laserjet.job.JobMgr;
import hp.laserjet.pml.PMLObjectFactory;
import hp.laserjet.security.services.SecurityServices;
import hp.pml.PMLCommunicator;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import server.PrintServer;

/**
 * The program as Application.start() joins it, on the device stand-in, against the stand-in
 * server with the sample data (cards 1001 alice ... 1006 frank).
 */
public class ApplicationTest
{
    private static PrintServer server;
    private static ServerConnection client;
    private static Application app;
    private static String refusedBeforeConnecting;

    @BeforeClass
    public static void startBeforeTheServer() throws Exception
    {
        // Finds a free port now so the settings can name it before the server binds it.
        final ServerSocket free = new ServerSocket(0);
        final int port = free.getLocalPort();
        free.close();
        // the device's working folder: the sample settings, pointed at the free port
        final File permanent = new File(Files.createTempDirectory("device").toFile(), "permanent");
        permanent.mkdir();
        final File[] samples = new File("stubs/device/permanent").listFiles();
        for (int i = 0; i < samples.length; i++)
        {
            // Each occurrence of 9193 in the sample settings files becomes the free port.
            Files.write(new File(permanent, samples[i].getName()).toPath(),
                new String(Files.readAllBytes(samples[i].toPath())).replace("9193", "" + port).getBytes());
        }
        // Set before app.start(), which reads its settings first.
        System.setProperty("soe.workingDir", permanent.getParent());

        app = new Application();
        app.start();
        // No server is listening yet, so this records the refusal the copy test checks.
        refusedBeforeConnecting = SecurityServices.authenticate(app._copyProfile);

        // The server binds the port named in the settings. The app's connect thread retries every
        // RECONNECT_MILLIS, so the wait below has to cover at least one retry.
        server = new PrintServer(port, "stubs/server/data.txt");
        new Thread(new Runnable() {
            public void run()
            {
                server.serve();
            }
        }).start();
        client = new ServerConnection("127.0.0.1", port);
        // Polls up to 100 times at 100 ms, about 10 seconds.
        for (int i = 0; i < 100 && app._deviceSession == null; i++)
        {
            Thread.sleep(100);
        }
        assertNotNull("connected", app._deviceSession);
    }

    @AfterClass
    public static void stop() throws Exception
    {
        app.stop();
        server.close();
    }

    @Test
    public void cardReaderLogsTheCardsUserInButNotANumberBufferedBeforeItOpened() throws Exception
    {
        // Starts logged out, since an earlier test may have left a user logged in.
        app._deviceSession.clearLogin();
        final Socket cardReader = new Socket(InetAddress.getLoopbackAddress(), IoFactory.waitForKeyboardPort());
        // 1003 is written right after connecting and must log no one in within 600 ms.
        cardReader.getOutputStream().write(DeviceConsole.cardReports("1003"));
        Thread.sleep(600);
        assertNull(app._deviceSession.getLoggedInUsername());

        cardReader.getOutputStream().write(DeviceConsole.cardReports("1002"));
        assertLoggedInSoon("bob");

        // the reader is unplugged and plugged in again: the listener opens for the new connection
        final int unplugged = cardReader.getPort();
        cardReader.close();
        // Waits up to 5 seconds until the listener reports a port other than the closed one.
        for (int i = 0; i < 50 && IoFactory.waitForKeyboardPort() == unplugged; i++)
        {
            Thread.sleep(100);
        }
        final Socket pluggedIn = new Socket(InetAddress.getLoopbackAddress(), IoFactory.waitForKeyboardPort());
        // Pauses before writing so the number isn't sent before the new listener reads.
        Thread.sleep(600);
        pluggedIn.getOutputStream().write(DeviceConsole.cardReports("1001"));
        assertLoggedInSoon("alice");
        // 4242 belongs to no user, so updateCardNo clears the login on this thread and no polling
        // is needed.
        app.updateCardNo("4242");
        assertNull(app._deviceSession.getLoggedInUsername());
    }

    @Test
    public void copyIsAuthorisedByLoginRightsAndCredit() throws Exception
    {
        assertEquals(text("CopyProfile.notConnected"), refusedBeforeConnecting);
        app._deviceSession.clearLogin();
        assertEquals(text("CopyProfile.notLoggedIn"), SecurityServices.authenticate(app._copyProfile));

        // updateCardNo runs on the test thread, so the login is in place when authenticate runs; a
        // null answer means allowed.
        app.updateCardNo("1002");
        assertNull(SecurityServices.authenticate(app._copyProfile));
        assertNotNull(app._deviceSession.getCurrentTxn());

        app.updateCardNo("1005");
        assertEquals(text("CopyProfile.colorDenied"), SecurityServices.authenticate(app._colorCopyProfile));

        app.updateCardNo("1006");
        assertEquals(text("AccountSelectionProfile.insufficientCredit"),
            SecurityServices.authenticate(app._copyProfile));
    }

    @Test
    public void accountWindowListsFindsAndChargesAccounts() throws Exception
    {
        app.updateCardNo("1001");
        // The personal account is listed before Marketing, and Sales is off the first screen until
        // scrolled to.
        app._accountSelectionProfile.open();
        String screen = DeviceConsole.screen();
        assertTrue(screen, screen.indexOf("[My personal account]") >= 0
            && screen.indexOf("[My personal account]") < screen.indexOf("[Marketing]"));
        assertFalse(screen.contains("[Sales]"));

        press("Research\\Lab A");
        // A sub-account shows its parent's name before its own, then its balance.
        assertTrue(DeviceConsole.screen(), DeviceConsole.screen().contains("Research\\Lab A\n  Balance:\n  $30.00"));
        press("OK");

        app._accountSelectionProfile.open();
        press("down_arrow_up");
        assertTrue(DeviceConsole.screen().contains("[Sales]"));
        press("Old Projects [disabled]");
        assertTrue(DeviceConsole.screen().contains(text("AccountSelectionProfile.accountDisabled")));
        press("OK");

        app._accountSelectionProfile.open();
        press("By code");
        ((TextBoxNode)find(TextBoxNode.class, null)).type("999");
        press("OK");
        assertTrue(DeviceConsole.screen().contains(text("AccountSelectionProfile.accessDenied")));
        press("OK");

        app._accountSelectionProfile.open();
        press("Search");
        ((TextBoxNode)find(TextBoxNode.class, null)).type("LAB");
        screen = DeviceConsole.screen();
        assertTrue(screen, screen.contains("[Research\\Lab A]") && screen.contains("[Research\\Lab B]")
            && !screen.contains("[Marketing]"));
        app._accountSelectionProfile.returnToHomeScreen();
    }

    @Test
    public void releaseWindowPrintsAndCancelsHeldJobs() throws Exception
    {
        // A busy printer would ask before releasing, so the test waits for the printer to go idle
        // first.
        waitUntilIdle();
        app.updateCardNo("1001");
        app._releaseProfile.open();
        assertTrue(DeviceConsole.screen().contains("( ) 2. Invoice 2291.docx (2)"));

        ((RadioButtonNode)find(RadioButtonNode.class, null)).select(1);
        press("Print");
        assertTrue(DeviceConsole.screen().contains(text("ReleaseProfile.queuedMsg")));
        assertEquals("1 3 ", heldJobs("alice"));

        ((RadioButtonNode)find(RadioButtonNode.class, null)).select(0);
        press("Cancel Job");
        assertTrue(DeviceConsole.screen().contains(text("ReleaseProfile.cancelConfirmation")));
        assertEquals("3 ", heldJobs("alice"));

        // Carol's release is refused for credit and job 4 stays held.
        app.updateCardNo("1003");
        app._releaseProfile.open();
        press("Print");
        assertTrue(DeviceConsole.screen().contains(text("ReleaseProfile.insufficientCredit")));
        assertEquals("4 ", heldJobs("carol"));

        app.updateCardNo("1006");
        app._releaseProfile.open();
        press("Print");
        assertTrue(DeviceConsole.screen().contains(text("ReleaseProfile.noJobSelected")));
        app._releaseProfile.returnToHomeScreen();
    }

    @Test
    public void busyPrinterAsksBeforeReleasing() throws Exception
    {
        // Job 500 is set up and started so that the app's job count rises; the loop polls up to 5
        // seconds for isBusyPrinting.
        PMLObjectFactory.set("1.1.6.5.28.14.500", new Integer(1));
        fire("JOB_INITIALIZED", 500);
        for (int i = 0; i < 50 && !app.isBusyPrinting(); i++)
        {
            Thread.sleep(100);
        }
        assertTrue(app.isBusyPrinting());
        try
        {
            app.updateCardNo("1002");
            app._releaseProfile.open();
            // The busy printer asks first, and bob's job 5 stays held until OK is pressed.
            press("Print");
            assertTrue(DeviceConsole.screen().contains(text("ReleaseProfile.printerBusy")));
            assertEquals("5 ", heldJobs("bob"));
            press("OK");
            assertTrue(DeviceConsole.screen().contains(text("ReleaseProfile.queuedMsg")));
            assertEquals("", heldJobs("bob"));
        }
        finally
        {
            // Job 500 is ended even when an assertion fails, so later tests don't find the printer
            // busy.
            fire("JOB_DONE", 500);
            app._releaseProfile.returnToHomeScreen();
        }
        waitUntilIdle();
        assertFalse(app.isBusyPrinting());
    }

    @Test
    public void copyJobEventsChargeTheSplitOfPages() throws Exception
    {
        app.updateCardNo("1002");
        assertNull(SecurityServices.authenticate(app._copyProfile));
        final double before = client.getUserDetails("bob").balance;
        PMLObjectFactory.set("1.1.6.5.28.14.601", new Integer(2));
        fire("JOB_INITIALIZED", 601);
        // Five scheduled pages, matching the 3 grey and 2 colour pages of the accounting info
        // below.
        for (int i = 0; i < 5; i++)
        {
            fire("JOB_PAGESCHEDULED", 601);
        }
        // A4, 3 grey and 2 colour pages on 3 simplex and 1 duplex sheet: duplex ratio 2/5, so
        // 1 grey duplex, 2 grey, 1 colour duplex and 1 colour page
        JobMgr.setJobAccountingInfo(601, new JobAccountingInfo(3, 2, 26, 3, 1));
        fire("JOB_DONE", 601);
        // The four charges sum to 0.08 + 0.20 + 0.40 + 0.50 = 1.18, compared within 1e-9 for
        // floating-point rounding.
        assertEquals(0.08 + 2 * 0.10 + 0.40 + 0.50, before - client.getUserDetails("bob").balance, 1e-9);
    }

    @Test
    public void aPagePastTheCreditCancelsTheJobAndSignsOut() throws Exception
    {
        app.updateCardNo("1003");
        assertNull(SecurityServices.authenticate(app._copyProfile));
        PMLObjectFactory.set("1.1.6.5.28.14.602", new Integer(2));
        fire("JOB_INITIALIZED", 602);
        fire("JOB_PAGESCHEDULED", 602);
        fire("JOB_PAGESCHEDULED", 602);
        assertTrue(SecurityServices.isSessionActive());
        // Carol's credit covers two pages. After the third, the device object read below holds job
        // 602 and the session is no longer active.
        fire("JOB_PAGESCHEDULED", 602);
        assertEquals(new Integer(602), PMLCommunicator.GetPMLSignedIntegerObject("1.1.6.1.2"));
        assertFalse(SecurityServices.isSessionActive());
        fire("JOB_DONE", 602);
    }

    @Test
    public void scanJobIsChargedWhenDoneAndNotWhenCancelled() throws Exception
    {
        app.updateCardNo("1005");
        assertNull(SecurityServices.authenticate(app._scanProfile));
        final double before = client.getUserDetails("erin").balance;
        PMLObjectFactory.set("1.1.6.5.28.14.603", new Integer(10));
        fire("JOB_DS_INITIALIZED", 603);
        fire("JOB_DS_NONPRINTINGPAGESCHEDULED", 603);
        // The cancelled scan job 603 must leave erin's balance unchanged.
        fire("JOB_CANCELLED", 603);
        assertEquals(before, client.getUserDetails("erin").balance, 1e-9);

        PMLObjectFactory.set("1.1.6.5.28.14.604", new Integer(10));
        fire("JOB_DS_INITIALIZED", 604);
        fire("JOB_DS_NONPRINTINGPAGESCHEDULED", 604);
        fire("JOB_DS_NONPRINTINGPAGESCHEDULED", 604);
        fire("JOB_DS_JOBDONE", 604);
        // The two pages of scan job 604 are charged at 0.10 each.
        assertEquals(2 * 0.10, before - client.getUserDetails("erin").balance, 1e-9);
    }

    private static String text(String key)
    {
        // Expected messages are the English texts, the same ones the windows are compared against.
        return Message.getString(ApplicationTest.class, Locale.ENGLISH, key, null);
    }

    private static void fire(String event, int jobId)
    {
        LJEvmListener.fire((GUID)DeviceConsole.EVENTS.get(event), jobId);
    }

    /**
     * The visible node, once it shows (a message panel may still cover it).
     */
    private static BaseNode find(Class type, String label) throws InterruptedException
    {
        // Tries 51 times at 100 ms intervals, then rethrows the last lookup failure.
        for (int i = 0;; i++)
        {
            try
            {
                return DeviceConsole.find(type, label);
            }
            catch (IllegalArgumentException ex)
            {
                if (i == 50)
                {
                    throw ex;
                }
                Thread.sleep(100);
            }
        }
    }

    private static void press(String label) throws InterruptedException
    {
        ((ButtonNode)find(ButtonNode.class, label)).press();
    }

    /**
     * Ids in the server's order, each followed by a space, such as "1 3 ".
     */
    private static String heldJobs(String user) throws Exception
    {
        String ids = "";
        for (Iterator i = client.getUserReleaseStationJobs(user, 0, 100).iterator(); i.hasNext();)
        {
            ids += ((ServerConnection.HeldPrintJob)i.next()).printJobId + " ";
        }
        return ids;
    }

    /**
     * The card reader's number reaches the listener on its own thread.
     */
    private static void assertLoggedInSoon(String user) throws InterruptedException
    {
        for (int i = 0; i < 50 && !user.equals(app._deviceSession.getLoggedInUsername()); i++)
        {
            Thread.sleep(100);
        }
        assertEquals(user, app._deviceSession.getLoggedInUsername());
    }

    /**
     * Waits up to 5 seconds for the printer to go idle but asserts nothing; callers check for
     * themselves.
     */
    private static void waitUntilIdle() throws InterruptedException
    {
        for (int i = 0; i < 50 && app.isBusyPrinting(); i++)
        {
            Thread.sleep(100);
        }
    }
}
