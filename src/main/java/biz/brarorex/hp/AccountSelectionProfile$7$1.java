/*
 * Caption showing the localized enter-code text followed by a colon and space, 200 wide at x 5, to
 * the left of the code text box at x 205.
 */
package biz.brarorex.hp;

import hp.laserjet.cgui.LabelNode;
import hp.laserjet.cgui.Placement;

class AccountSelectionProfile$7$1 extends LabelNode {
    private final AccountSelectionProfile$7 parent;

    AccountSelectionProfile$7$1(AccountSelectionProfile$7 parent, String id, int flags) {
        super(id, flags);
        this.parent = parent;
        setTitle(Message.getString(getClass(), parent.locale, "AccountSelectionProfile.enterCode", null) + ": ", Placement.Left, 0, 0, AccountSelectionProfile.BUTTON_FONT);
        setPosition(5, 13);
        setSize(200, 35);
    }
}
