// Stand-in for the device's embedded SDK: a window with the device's standard buttons.
package hp.laserjet.cgui;

public class Window2Node extends WindowNode {
    public Window2Node(String title, int flags) {
        super(title, flags);
    }

    public void setHelp(boolean show) {
    }

    public void setStart(boolean show) {
    }

    public void setHome(boolean show) {
    }

    public void setOkay(boolean show, int x, int y) {
    }

    public void setCancel(boolean show, int x, int y) {
    }

    public void setHelpMsg(String helpMsg) {
    }
}
