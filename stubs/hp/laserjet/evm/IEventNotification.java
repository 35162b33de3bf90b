// Stand-in for the device's embedded SDK.
package hp.laserjet.evm;

import hp.laserjet.GUID;

public interface IEventNotification {
    void Event(GUID eventId, int userData, int eventData, EventBuffer eventDetails);
}
