package biz.brarorex.hp;

import hp.laserjet.security.services.SecurityServices;
import hp.pml.PMLCommunicator;

import org.apache.log4j.Logger;

public class Utils {

	/**
	 * utilsClass has no initializer at 45, so the value assigned here is kept. Giving it an
	 * initializer would reset it after this line runs.
	 */
	private static final Logger logger = Logger.getLogger(Utils.utilsClass == null ? (utilsClass = classForName("biz.brarorex.hp.Utils")) : Utils.utilsClass);
	
	static boolean deviceAbility( Context context, String key ) throws MessageKeyException {
		return false;
	}
	
	static int deviceCharacteristicInt( Context context, String key ) {
		return 0;
	}

    // Revokes authentication if a session is active
	static void logout() {
        // The PML write happens only while a session is active. Otherwise only the state is
        // logged.
        boolean active = SecurityServices.isSessionActive();
        logger.debug("session active: " + active);
        if (active) {
            logger.debug("revoking authentication");
            PMLCommunicator.SetPMLSignedIntegerObject("1.1.2.66", new Integer(131));
        }
    }

    // Simulates a press of the reset button
    static void resetButton() {
        logger.debug("press reset button");
        PMLCommunicator.SetPMLSignedIntegerObject("1.1.2.66", new Integer(131));
    }

	/**
	 * Turns the checked ClassNotFoundException into an Error, so this can be called from a static
	 * field initializer.
	 */
	static Class classForName( String className ) {
        try {
            return Class.forName( className ) ;
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError( e.getMessage() )  ;
        }
    }
    
    static Class utilsClass;
}
