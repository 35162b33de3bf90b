/*
 * A tab-shaped button whose position, look and action are set after construction. setXPosition
 * places it in a horizontal row, setSelected swaps between the down and up images, and the
 * listener runs onPress.
 */
package biz.brarorex.hp;

import com.hp.chai.soe.SOE;

import hp.laserjet.cgui.ButtonNode;
import hp.laserjet.cgui.Image;
import hp.laserjet.cgui.Placement;

class AccountSelectionProfile$1Tab extends ButtonNode {
    private final AccountSelectionProfile profile;
    /**
     * Run by the tab's listener on each press. It may stay null.
     */
    Runnable onPress;
    private final boolean small;

    AccountSelectionProfile$1Tab(AccountSelectionProfile profile, int xCount, String title, boolean small) {
        super("", 0);
        this.profile = profile;
        this.small = small;
        setVolatile(true);
        setTitle(title, Placement.Centered, 0, 0, AccountSelectionProfile.BUTTON_FONT);
        addButtonListener(new AccountSelectionProfile$1Tab$1(this, profile));
    }

    void setXPosition(int xCount) {
        // Tabs are 160 wide in the small layout and 200 otherwise. For example, xCount 2 in the
        // small layout gives x = 6 + 320 = 326.
        setPosition(6 + xCount * (small ? 160 : 200), 5);
        setDirtyTrue();
    }

    void setSelected(boolean selected) {
        if (selected) {
            setImages(new Image(SOE.getShlibDir() + (small ? "tab_sml_down.gif" : "tab_down.gif")),
                    new Image(SOE.getShlibDir() + (small ? "tab_sml_down.gif" : "tab_down.gif")));
        } else {
            setImages(new Image(SOE.getShlibDir() + (small ? "tab_sml_up.gif" : "tab_up.gif")),
                    new Image(SOE.getShlibDir() + (small ? "tab_sml_up.gif" : "tab_up.gif")));
        }
        setDirtyTrue();
    }
}
