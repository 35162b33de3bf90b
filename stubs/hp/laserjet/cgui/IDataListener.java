// Stand-in for the device's embedded SDK.
package hp.laserjet.cgui;

public interface IDataListener {
    void onValueUpdated(BaseNode source);

    void onCommit(BaseNode source);
}
