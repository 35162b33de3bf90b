/*
 * Static helpers that send PML writes to the device through PMLCommunicator and log each step at
 * debug level.
 */
package biz.brarorex.hp;

import hp.laserjet.security.services.SecurityServices;
import hp.pml.PMLCommunicator;

import org.apache.log4j.Logger;

public class Utils {

	private static final Logger logger = Logger.getLogger(Utils.class);
	
	static boolean deviceAbility( Context context, String key ) throws MessageKeyException {
		return false;
	}
	
	static int deviceCharacteristicInt( Context context, String key ) {
		return 0;
	}

    // Revokes authentication if a session is active
	static void logout() {
        // With no active session the method only logs and writes nothing.
        boolean active = SecurityServices.isSessionActive();
        logger.debug("session active: " + active);
        if (active) {
            logger.debug("revoking authentication");
            // The boolean result of the write is ignored, so a failed write shows only in the
            // stderr output of PMLCommunicator.
            PMLCommunicator.SetPMLSignedIntegerObject("1.1.2.66", new Integer(131));
        }
    }

    // Simulates a press of the reset button
    static void resetButton() {
        logger.debug("press reset button");
        PMLCommunicator.SetPMLSignedIntegerObject("1.1.2.66", new Integer(131));
    }
}
