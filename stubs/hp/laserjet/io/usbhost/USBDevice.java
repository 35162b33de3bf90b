// Stand-in for the device's embedded SDK: a device attached to the USB host port.
package hp.laserjet.io.usbhost;

public class USBDevice {
    private final String productDescription;
    private final int deviceKind;

    public USBDevice(String productDescription, int deviceKind) {
        this.productDescription = productDescription;
        this.deviceKind = deviceKind;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public int getDeviceKind() {
        return deviceKind;
    }
}
