// Stand-in for the device's embedded SDK: the device's event manager, keeping listeners per event
// id and calling them when an event is fired.
package hp.laserjet.evm;

import hp.laserjet.GUID;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class LJEvmListener {
    private static final Hashtable listeners = new Hashtable();

    public static synchronized void AddListenerForEvent(IEventNotification listener, GUID eventId) {
        Vector forEvent = (Vector) listeners.get(eventId);
        if (forEvent == null) {
            listeners.put(eventId, forEvent = new Vector());
        }
        forEvent.add(listener);
    }

    public static synchronized void RemoveListenerFromEvent(IEventNotification listener, GUID eventId) {
        Vector forEvent = (Vector) listeners.get(eventId);
        if (forEvent != null) {
            forEvent.remove(listener);
        }
    }

    /** The device's part: fires an event about job jobId to its listeners, one after another. */
    public static void fire(GUID eventId, int jobId) {
        Vector forEvent;
        synchronized (LJEvmListener.class) {
            forEvent = new Vector((Vector) listeners.getOrDefault(eventId, new Vector()));
        }
        for (Enumeration e = forEvent.elements(); e.hasMoreElements();) {
            try {
                ((IEventNotification) e.nextElement()).Event(eventId, 0, jobId, new EventBuffer());
            } catch (RuntimeException ex) {
                System.out.println("[device] event listener failed: " + ex);
            }
        }
    }
}
