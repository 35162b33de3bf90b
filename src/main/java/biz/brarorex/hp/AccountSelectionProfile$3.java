/*
 * Left-aligned label that starts with an empty title, 350 wide at x 175, y 35, in the same row as
 * the selected-account caption.
 */
package biz.brarorex.hp;

import hp.laserjet.cgui.LabelNode;
import hp.laserjet.cgui.Placement;

class AccountSelectionProfile$3 extends LabelNode {
    private final AccountSelectionProfile profile;

    AccountSelectionProfile$3(AccountSelectionProfile profile, String id, int flags) {
        super(id, flags);
        this.profile = profile;
        setTitle("", Placement.Left, 0, 0, AccountSelectionProfile.BUTTON_FONT);
        setSize(350, 30);
        setPosition(175, 35);
        setVolatile(true);
    }
}
