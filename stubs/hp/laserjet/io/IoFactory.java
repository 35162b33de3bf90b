// Stand-in for the device's embedded SDK: the USB host port, with one card reader attached that
// types like a keyboard (kind 1). Its HID reports arrive on a loopback server socket: a 4-byte
// header whose bytes 2-3 hold the report length (little-endian), then the report.
package hp.laserjet.io;

import hp.laserjet.io.usbhost.USBDevice;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Vector;

public class IoFactory {
    private static final USBDevice CARD_READER = new USBDevice("USB card reader", 1);

    private static ServerSocket keyboardSocket;

    public static Vector getUSBHostDevices() {
        Vector devices = new Vector();
        devices.add(CARD_READER);
        return devices;
    }

    public static synchronized ServerSocket generateServerSocket(USBDevice device)
            throws IOException {
        keyboardSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        IoFactory.class.notifyAll();
        return keyboardSocket;
    }

    /** The device's part: the port the card reader's reports go to, once it is open. */
    public static synchronized int waitForKeyboardPort() throws InterruptedException {
        while (keyboardSocket == null || keyboardSocket.isClosed()) {
            IoFactory.class.wait(200);
        }
        return keyboardSocket.getLocalPort();
    }
}
