// Stand-in for the device's embedded SDK.
package hp.laserjet.cgui;

public interface IWindowListener {
    void onEnter(WindowNode source);

    void onExit(WindowNode source);
}
