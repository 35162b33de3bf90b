// Stand-in for the device's embedded SDK: an authentication agent that the device asks before a
// copy or a scan. Every agent the program creates is known to the device.
package hp.laserjet.security.agent;

import hp.laserjet.GUID;

import java.util.Vector;

public abstract class BaseAuthAgent {
    /** The program's agents, in the order they were created. */
    public static final Vector agents = new Vector();

    private final GUID guid;
    private String name = "";

    public BaseAuthAgent(GUID guid) {
        this.guid = guid;
        agents.add(this);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract void requestAuthentication(SecuritySubject subject, AuthCallback callback);

    public abstract void cancelAuthenticationRequest();
}
