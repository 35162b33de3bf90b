// Stand-in for the device's embedded SDK: an event or agent id, equal by value.
package hp.laserjet;

import java.util.Arrays;

public class GUID {
    private final int data1;
    private final short data2;
    private final short data3;
    private final byte[] data4;

    public GUID(int data1, short data2, short data3, byte b0, byte b1, byte b2, byte b3, byte b4,
            byte b5, byte b6, byte b7) {
        this.data1 = data1;
        this.data2 = data2;
        this.data3 = data3;
        this.data4 = new byte[] {b0, b1, b2, b3, b4, b5, b6, b7};
    }

    public boolean equals(Object o) {
        if (!(o instanceof GUID)) {
            return false;
        }
        GUID g = (GUID) o;
        return data1 == g.data1 && data2 == g.data2 && data3 == g.data3
                && Arrays.equals(data4, g.data4);
    }

    public int hashCode() {
        return data1 ^ (data2 << 16) ^ data3 ^ Arrays.hashCode(data4);
    }
}
