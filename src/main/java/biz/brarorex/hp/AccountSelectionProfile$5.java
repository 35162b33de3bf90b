/*
 * Left-aligned label that starts empty, 350 wide at x 175, y 65, in the same row as the balance
 * caption.
 */
package biz.brarorex.hp;

import hp.laserjet.cgui.LabelNode;
import hp.laserjet.cgui.Placement;

class AccountSelectionProfile$5 extends LabelNode {
    private final AccountSelectionProfile profile;

    AccountSelectionProfile$5(AccountSelectionProfile profile, String id, int flags) {
        super(id, flags);
        this.profile = profile;
        setTitle("", Placement.Left, 0, 0, AccountSelectionProfile.BUTTON_FONT);
        setSize(350, 30);
        setPosition(175, 65);
        setVolatile(true);
    }
}
