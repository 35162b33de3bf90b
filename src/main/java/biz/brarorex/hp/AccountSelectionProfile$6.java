/*
 * Right-aligned label that starts empty at x 5, y 95. Its width is the passed display width less
 * 30, so it follows the screen size.
 */
package biz.brarorex.hp;

import hp.laserjet.cgui.LabelNode;
import hp.laserjet.cgui.Placement;

class AccountSelectionProfile$6 extends LabelNode {
    private final AccountSelectionProfile profile;
    private final int displayWidth;

    AccountSelectionProfile$6(AccountSelectionProfile profile, String id, int flags, int displayWidth) {
        super(id, flags);
        this.profile = profile;
        this.displayWidth = displayWidth;
        setTitle("", Placement.Right, 0, 0, AccountSelectionProfile.BUTTON_FONT);
        setSize(displayWidth - 30, 30);
        setPosition(5, 95);
        setVolatile(true);
    }
}
