// Stand-in for the device's embedded SDK: a framed box that holds other nodes.
package hp.laserjet.cgui;

public class BorderNode extends BaseNode {
    public BorderNode(String title, int flags) {
        super(title, flags);
    }

    public void setBorderType(BorderType type) {
    }

    public void setEdgeThickness(int thickness) {
    }

    public void setBorderColor(Color color) {
    }

    public void setFillColor(Color color) {
    }
}
