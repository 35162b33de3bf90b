// Stand-in for the device's embedded SDK: one device object, read and written by OID.
package hp.laserjet.pml;

import hp.laserjet.security.services.SecurityServices;

public class PMLObject {
    private final String oid;

    PMLObject(String oid) {
        this.oid = oid;
    }

    public Object getValue() {
        return PMLObjectFactory.values.get(oid);
    }

    public void setValue(Object value, int type) {
        PMLObjectFactory.values.put(oid, value);
        if ("1.1.6.1.2".equals(oid)) {
            System.out.println("[device] job " + value + " cancelled");
        } else if ("1.1.2.66".equals(oid) && Integer.valueOf(131).equals(value)) {
            SecurityServices.revoke();
        }
    }
}
