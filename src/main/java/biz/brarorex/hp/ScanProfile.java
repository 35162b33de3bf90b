/*
 * Scan-control profile built on CopyProfile. It passes its own GUID to the base constructor and
 * sets a display name. Authentication requests are handled by calling
 * internalRequestAuthentication with the flags true and false.
 */
package biz.brarorex.hp;

import hp.laserjet.GUID;
import hp.laserjet.security.agent.AuthCallback;
import hp.laserjet.security.agent.SecuritySubject;

import org.apache.log4j.Logger;

class ScanProfile
    extends CopyProfile
{
    private static final Logger logger =
        Logger.getLogger(ScanProfile.class);

    ScanProfile()
    {
        super(
            new GUID(
                -1330835591,
                (short)-9576,
                (short)17501,
                (byte)-103,
                (byte)98,
                (byte)25,
                (byte)-52,
                (byte)90,
                (byte)-58,
                (byte)17,
                (byte)20));
        setName("PaperCut Scan Control");
    }

    public void requestAuthentication(
        SecuritySubject subject, AuthCallback callback)
    {
        logger.debug("requestAuthentication");
        internalRequestAuthentication(subject, callback, true, false);
    }
}
