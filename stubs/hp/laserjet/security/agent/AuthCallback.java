// Stand-in for the device's embedded SDK.
package hp.laserjet.security.agent;

public interface AuthCallback {
    void authDone(SecuritySubject subject);
}
