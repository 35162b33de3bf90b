// Stand-in for the device's embedded SDK: an event's details (none are read).
package hp.laserjet.evm;

public class EventBuffer {
}
