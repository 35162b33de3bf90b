// Stand-in for the device's embedded SDK: the device's objects, kept by OID. Writing a job id to
// 1.1.6.1.2 cancels that job; writing 131 to 1.1.2.66 revokes the device sign-in.
package hp.laserjet.pml;

import java.util.Hashtable;

public class PMLObjectFactory {
    static final Hashtable values = new Hashtable();

    /** oid: the device's encoding of a dotted OID, one number at a time. */
    public static PMLObject generatePMLObject(byte[] oid) {
        StringBuffer dotted = new StringBuffer();
        for (int i = 0; i < oid.length;) {
            int head = oid[i++] & 0xFF;
            int count = head >= 0x81 && head <= 0x83 ? head - 0x80 : 0;
            int value = count == 0 ? head : 0;
            for (int j = 0; j < count; j++) {
                value = (value << 8) | (oid[i++] & 0xFF);
            }
            dotted.append(dotted.length() > 0 ? "." : "").append(value);
        }
        return new PMLObject(dotted.toString());
    }

    /** The device's part: sets an object's value, as the device itself does. */
    public static void set(String oid, Object value) {
        values.put(oid, value);
    }
}
