// Stand-in for the device's embedded SDK.
package hp.laserjet.cgui;

public interface IButtonListener {
    void onPress(ButtonNode source);
}
