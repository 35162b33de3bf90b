/*
 * Reads card numbers typed on a USB keyboard-like device and passes each completed number to a
 * CardNoListener, running as its own thread. Each pass lists the USB host devices and takes the
 * last one of an accepted kind. If none is found it waits three seconds and looks again. Otherwise
 * it opens a server socket for the device, accepts one connection and decodes length-prefixed key
 * reports into characters until the connection fails or the thread is interrupted. IOExceptions
 * are logged and the search starts again. The blocking socket or connection is kept in
 * closeOnInterrupt so that interrupt can close it and unblock the thread.
 */
package biz.brarorex.hp;

import hp.laserjet.io.IoFactory;
import hp.laserjet.io.usbhost.USBDevice;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

public class KeyboardServiceListener
    extends Thread
{
    private static final Logger logger =
        Logger.getLogger(KeyboardServiceListener.class);

    // characters by HID keyboard usage id (4 = A ... 39 = 0); Enter and the others give none
    private static final char[] charArray =
        "\0\0\0\0abcdefghijklmnopqrstuvwxyz1234567890".toCharArray();
    /**
     * Same layout as charArray, used when the report marks shift.
     */
    private static final char[] shiftCharArray =
        "\0\0\0\0ABCDEFGHIJKLMNOPQRSTUVWXYZ!@#$%^&*()".toCharArray();
    /**
     * Receives each card number that completes a read.
     */
    final CardNoListener _cardNoListener;
    /**
     * The server socket or connection the thread is currently blocked on, or null; guarded by this
     * object's monitor, as interrupt is synchronized.
     */
    private Closeable closeOnInterrupt;

    public KeyboardServiceListener(
        final CardNoListener cardNoListener)
    {
        super("keyboard service listener");
        _cardNoListener = cardNoListener;
    }

    /**
     * Out-of-range indexes give '\0', which also covers negative report bytes; for example index
     * 40 is past the 40-entry tables and gives no character.
     */
    private static char lookupChar(final char[] chars, final int index)
    {
        return index >= 0 && index < chars.length ? chars[index] : '\0';
    }

    /**
     * Closing the blocked socket makes accept or read throw, so run can notice the interrupt
     * instead of waiting for keyboard input.
     */
    public synchronized void interrupt()
    {
        if (closeOnInterrupt != null)
        {
            try
            {
                closeOnInterrupt.close();
            }
            catch (IOException ex)
            {
                logger.error("error closing socket on interrupt", ex);
            }
        }
        super.interrupt();
    }

    public void run()
    {
        try
        {
            // interrupted() clears the flag as it tests it, which is why the inner loop sets it
            // again before falling back here.
            while (!interrupted())
            {
                try
                {
                    USBDevice usbKeyboard = null;
                    // Every device is logged, but only the last one of an accepted kind is kept.
                    final Vector usbDeviceList = IoFactory.getUSBHostDevices();
                    for (final Iterator usbItr = usbDeviceList.iterator();
                        usbItr.hasNext();)
                    {
                        final USBDevice device = (USBDevice)usbItr.next();

                        logger.debug(
                            "USB device \"" + device.getProductDescription()
                                + "\" [kind=" + device.getDeviceKind() + "]");

                        // device kinds accepted as keyboard input
                        if (device.getDeviceKind() == 1
                            || device.getDeviceKind() == 4
                            || device.getDeviceKind() == 7)
                        {
                            // A later match replaces an earlier one.
                            usbKeyboard = device;
                        }
                    }

                    if (usbKeyboard == null)
                    {
                        logger.debug("no usb keyboard found");
                        // Sleeping with the interrupt flag set throws InterruptedException, which
                        // ends run.
                        Thread.sleep(3000);
                    }
                    else
                    {
                        logger.debug("opening server socket");
                        final ServerSocket usbSocket =
                            IoFactory.generateServerSocket(usbKeyboard);
                        try
                        {
                            logger.debug("accepting socket connection");
                            synchronized (this)
                            {
                                // The socket is registered before accept blocks, so an interrupt
                                // during the wait closes it.
                                closeOnInterrupt = usbSocket;
                            }
                            final Socket usbConnection = usbSocket.accept();
                            try
                            {
                                synchronized (this)
                                {
                                    // From here on an interrupt closes the connection, which
                                    // unblocks a pending read.
                                    closeOnInterrupt = usbConnection;
                                }

                                String cardNo = "";
                                char potentialCharacter = '\0';
                                logger.debug("opening input stream");
                                final InputStream input =
                                    usbConnection.getInputStream();
                                // Start of this connection, used to drop input that was queued
                                // before it opened.
                                final long startTime = System.currentTimeMillis();
                                while (!interrupted())
                                {
                                    // Each report starts with a 4-byte header; read returning a
                                    // negative value means the stream has ended.
                                    final byte[] reportHeader = new byte[4];
                                    if (input.read(reportHeader) < 0)
                                    {
                                        throw new IOException("usb connection closed");
                                    }
                                    final long firstReportTime = System.currentTimeMillis();

                                    // The length is a little-endian short taken from header bytes
                                    // 2 and 3. For example 0x08, 0x00 gives 8. A high byte with
                                    // its top bit set gives a negative length, which is rejected.
                                    final short length = (short)(
                                        reportHeader[3] << 8
                                            | reportHeader[2] & 0xFF);
                                    if (length < 0)
                                    {
                                        throw new IOException(
                                            "invalid usb report length: "
                                                + length);
                                    }
                                    final byte[] report = new byte[length];
                                    input.read(report);

                                    // The key byte is at index 2, so a report shorter than 3 bytes
                                    // carries no key.
                                    if (report.length < 3)
                                    {
                                        logger.debug("ignoring short usb report");
                                        continue;
                                    }

                                    if (report[2] == 0x00)
                                    {
                                        // A report whose key byte is zero ends a keystroke. A
                                        // pending character is appended, and a zero report with
                                        // nothing pending delivers the number. Typing 1, 2 and
                                        // then a key with no table entry gives 1, zero (cardNo
                                        // "1"), 2, zero ("12"), then that key leaves nothing
                                        // pending, so the next zero report delivers "12".
                                        if (potentialCharacter != '\0')
                                        {
                                            cardNo += potentialCharacter;
                                            logger.debug("char received");
                                            potentialCharacter = '\0';
                                        }
                                        else if (cardNo.length() > 0)
                                        {
                                            // filter out any previously
                                            // buffered numbers
                                            if (firstReportTime - startTime
                                                < 500)
                                            {
                                                // A number whose last report arrives within 500 ms
                                                // of the connection opening is taken as queued input
                                                // and dropped; cardNo is reset either way.
                                                logger.debug(
                                                    "ignoring buffered card no");
                                            }
                                            else
                                            {
                                                _cardNoListener
                                                    .updateCardNo(cardNo);
                                            }
                                            cardNo = "";
                                        }
                                    }
                                    else
                                    {
                                        // A second key arriving before the zero report discards
                                        // everything read so far.
                                        if (potentialCharacter != '\0')
                                        {
                                            // wasn't last report
                                            cardNo = "";
                                        }
                                        else
                                        {
                                            // When bit 0x02 of the first report byte is set, the
                                            // shifted table is used.
                                            potentialCharacter =
                                                (report[0] & 0x02) == 0
                                                    ? lookupChar(charArray, report[2])
                                                    : lookupChar(shiftCharArray, report[2]);
                                        }
                                    }
                                }
                                logger.debug("thread interrupted -- pt1");
                                // Sets the flag again after interrupted() cleared it, so the outer
                                // loop stops as well.
                                Thread.currentThread().interrupt();
                            }
                            finally
                            {
                                synchronized (this)
                                {
                                    // Cleared before closing, so a later interrupt does not close
                                    // the connection a second time.
                                    closeOnInterrupt = null;
                                    logger.debug("closing usb connection");
                                    usbConnection.close();
                                }
                            }
                        }
                        finally
                        {
                            logger.debug("closing usb socket");
                            usbSocket.close();
                            logger.debug("usb socket closed");
                        }
                    }
                }
                catch (IOException ex)
                {
                    // The error is logged and the outer loop starts over with a fresh device
                    // search.
                    logger.error(ex, ex);
                    // we just continue here and retry until we connect.
                }

                logger.debug("thread interrupted -- pt2");
            }
        }
        catch (InterruptedException ex)
        {
            // ignore, log and exit
            logger.debug(ex);
        }
        catch (Throwable ex)
        {
            // unexpected exception, log and exit
            logger.error(ex, ex);
        }
    }
}
