/*
 * A copy authentication agent registered under its own fixed GUID and name. Each request runs the
 * parent's shared check with scanning off and colour on, so a user without the colour copy right
 * is refused a copy.
 */
package biz.brarorex.hp;

import hp.laserjet.GUID;
import hp.laserjet.security.agent.AuthCallback;
import hp.laserjet.security.agent.SecuritySubject;

import org.apache.log4j.Logger;

class ColorCopyProfile extends CopyProfile {
   private static final Logger logger = Logger.getLogger(ColorCopyProfile.class);

   ColorCopyProfile() {
      super(new GUID(-589105665, (short)16025, (short)17344, (byte)-123, (byte)-37, (byte)34, (byte)116, (byte)-105, (byte)-56, (byte)-117, (byte)-42));
      this.setName("PaperCut Color Copy Control");
   }

   public void requestAuthentication(SecuritySubject subject, AuthCallback callback) {
      logger.debug("requestAuthentication");
      this.internalRequestAuthentication(subject, callback, false, true);
   }
}
