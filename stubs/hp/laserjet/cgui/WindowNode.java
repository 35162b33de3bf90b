// Stand-in for the device's embedded SDK: a window of the touch screen. Every window the program
// creates is known to the device, which opens one at a time or shows its home list.
package hp.laserjet.cgui;

import java.util.Enumeration;
import java.util.Vector;

public class WindowNode extends BaseNode {
    /** The program's windows, in the order they were created: the home list. */
    public static final Vector windows = new Vector();

    private static WindowNode current;

    private final Vector windowListeners = new Vector();

    public WindowNode(String title, int flags) {
        super(title, flags);
        windows.add(this);
    }

    public void addWindowListener(IWindowListener listener) {
        windowListeners.add(listener);
    }

    /** The open window, or null on the home screen. */
    public static synchronized WindowNode getCurrent() {
        return current;
    }

    /** The device's part: the user opens this window from the home screen. */
    public void open() {
        goHome();
        synchronized (WindowNode.class) {
            current = this;
        }
        for (Enumeration e = new Vector(windowListeners).elements(); e.hasMoreElements();) {
            ((IWindowListener) e.nextElement()).onEnter(this);
        }
    }

    static void goHome() {
        WindowNode left;
        synchronized (WindowNode.class) {
            left = current;
            current = null;
        }
        if (left != null) {
            for (Enumeration e = new Vector(left.windowListeners).elements(); e.hasMoreElements();) {
                ((IWindowListener) e.nextElement()).onExit(left);
            }
        }
    }
}
