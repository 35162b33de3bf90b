// Stand-in for the device's embedded SDK: a node of the touch screen. It keeps its title,
// children, visibility and data listeners; layout and drawing calls do nothing.
package hp.laserjet.cgui;

import java.util.Enumeration;
import java.util.Vector;

public class BaseNode {
    private static final Font TITLE_FONT = new Font("Default", 13, false, Color.Black);

    private volatile String title = "";
    private volatile boolean visible = true;
    private final Vector children = new Vector();
    final Vector dataListeners = new Vector();

    public BaseNode(String title, int flags) {
        this.title = title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitle(String title, Placement placement, int x, int y, Font font) {
        this.title = title;
    }

    public void setTitle(String title, Placement placement, VerticalTightness tightness, int x,
            int y, Font font) {
        this.title = title;
    }

    public void setWindowTitle(String title, Placement placement, int x, int y, Font font) {
        this.title = title;
    }

    public void setWindowTitle(String title, Placement placement, VerticalTightness tightness,
            int x, int y, Font font) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public Font getTitleFont() {
        return TITLE_FONT;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void addChild(BaseNode child) {
        children.add(child);
    }

    public void removeChild(BaseNode child) {
        children.remove(child);
    }

    /** A copy: callers remove children while they enumerate. */
    public Enumeration getChildrenEnum() {
        return new Vector(children).elements();
    }

    public void addDataListener(IDataListener listener) {
        dataListeners.add(listener);
    }

    /** The device's part: tells the data listeners that the user changed the value. */
    public void fireValueUpdated() {
        for (Enumeration e = new Vector(dataListeners).elements(); e.hasMoreElements();) {
            ((IDataListener) e.nextElement()).onValueUpdated(this);
        }
    }

    public void returnToHomeScreen() {
        WindowNode.goHome();
    }

    public void setPosition(int x, int y) {
    }

    public void setSize(int width, int height) {
    }

    public void setVolatile(boolean isVolatile) {
    }

    public void setDirty(boolean dirty) {
    }

    public void setDirtyTrue() {
    }

    public void invalidate() {
    }
}
