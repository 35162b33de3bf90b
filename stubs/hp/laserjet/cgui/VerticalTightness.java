// Stand-in for the device's embedded SDK.
package hp.laserjet.cgui;

public enum VerticalTightness {
    NoLead
}
