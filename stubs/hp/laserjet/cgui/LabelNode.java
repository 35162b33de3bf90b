// Stand-in for the device's embedded SDK: a text label.
package hp.laserjet.cgui;

public class LabelNode extends BaseNode {
    public LabelNode(String title, int flags) {
        super(title, flags);
    }
}
