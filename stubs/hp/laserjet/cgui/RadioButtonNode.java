// Stand-in for the device's embedded SDK: a list of radio items, one of them selected.
package hp.laserjet.cgui;

public class RadioButtonNode extends BaseNode {
    private volatile String[] list = new String[0];
    private volatile int value;

    public RadioButtonNode(String title, int flags) {
        super(title, flags);
    }

    public void setItems(int first, int count, int selected, int columns) {
    }

    public void setList(String[] list) {
        this.list = list;
    }

    public String[] getList() {
        return list;
    }

    public int getValue() {
        return value;
    }

    /** The device's part: the user selects item index. */
    public void select(int index) {
        value = index;
        fireValueUpdated();
    }
}
