// Stand-in for the device's embedded SDK: a panel that holds other nodes.
package hp.laserjet.cgui;

public class PanelNode extends BaseNode {
    public PanelNode(String title, int flags) {
        super(title, flags);
    }

    public PanelNode(String title, int top, int left) {
        super(title, top);
    }
}
