// Stand-in for the device's embedded SDK: a text box the user types into.
package hp.laserjet.cgui;

public class TextBoxNode extends BaseNode {
    private volatile String value = "";

    public TextBoxNode(String title, int flags) {
        super(title, flags);
    }

    public void setTextBox(boolean password, boolean numeric, int x, int y, int width, int height) {
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setCurrentValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The device's part: the user types text into the box. */
    public void type(String text) {
        value = text;
        fireValueUpdated();
    }
}
