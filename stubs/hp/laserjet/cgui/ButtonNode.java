// Stand-in for the device's embedded SDK: a button that calls its listeners when pressed.
package hp.laserjet.cgui;

import java.util.Enumeration;
import java.util.Vector;

public class ButtonNode extends BaseNode {
    private final Vector buttonListeners = new Vector();
    private Image upImage;

    public ButtonNode(String title, int flags) {
        super(title, flags);
    }

    public void setImages(Image up, Image down) {
        upImage = up;
    }

    /** What the user sees on the button: its title, or the name of its image when untitled. */
    public String getLabel() {
        return getTitle().trim().length() > 0 || upImage == null ? getTitle() : upImage.getName();
    }

    public void addButtonListener(IButtonListener listener) {
        buttonListeners.add(listener);
    }

    /** The device's part: the user presses the button. */
    public void press() {
        for (Enumeration e = new Vector(buttonListeners).elements(); e.hasMoreElements();) {
            ((IButtonListener) e.nextElement()).onPress(this);
        }
    }
}
