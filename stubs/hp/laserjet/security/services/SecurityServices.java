// Stand-in for the device's embedded SDK: the device's sign-in. An agent's grant signs the
// device in; writing 131 to device object 1.1.2.66 revokes it.
package hp.laserjet.security.services;

import hp.laserjet.security.agent.AuthCallback;
import hp.laserjet.security.agent.BaseAuthAgent;
import hp.laserjet.security.agent.SecuritySubject;

public class SecurityServices {
    private static volatile boolean sessionActive;

    public static boolean isSessionActive() {
        return sessionActive;
    }

    /** The device's part: revokes the sign-in. */
    public static void revoke() {
        sessionActive = false;
        System.out.println("[device] sign-in revoked");
    }

    /**
     * The device's part: asks the agent before a copy or scan. Answers null when granted (the
     * device is then signed in), else the agent's refusal text.
     */
    public static String authenticate(BaseAuthAgent agent) {
        final SecuritySubject[] done = new SecuritySubject[1];
        agent.requestAuthentication(new SecuritySubject(), new AuthCallback() {
            public void authDone(SecuritySubject subject) {
                done[0] = subject;
            }
        });
        if (done[0] == null) {
            return "no answer";
        }
        if (done[0].getResult() == 0) {
            sessionActive = true;
            return null;
        }
        return String.valueOf(done[0].getErrorData());
    }
}
