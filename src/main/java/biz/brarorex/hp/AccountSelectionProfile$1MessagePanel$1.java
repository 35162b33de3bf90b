/*
 * White box with a solid border that fills the message panel above the button row. Its size comes
 * from the panel's displayWidth and displayHeight, so the panel sets those fields before it builds
 * this box. It holds one label child.
 */
package biz.brarorex.hp;

import hp.laserjet.cgui.BorderNode;
import hp.laserjet.cgui.BorderType;
import hp.laserjet.cgui.Color;

class AccountSelectionProfile$1MessagePanel$1 extends BorderNode {
    private final AccountSelectionProfile profile;
    final AccountSelectionProfile$1MessagePanel panel;
    
    AccountSelectionProfile$1MessagePanel$1(AccountSelectionProfile$1MessagePanel panel, final String id, final int flags, final AccountSelectionProfile profile) {
        super(id, flags);
        this.panel = panel;
        this.profile = profile;
        this.setBorderType(BorderType.Solid);
        this.setBorderColor(Color.White);
        this.setFillColor(Color.White);
        this.setEdgeThickness(4);
        this.setPosition(6, 6);
        // The box is inset 6 pixels on each side, so its width is the display width minus 12. For
        // example, a 640x480 display gives a 628x373 box, which leaves room below for the OK
        // button.
        this.setSize(this.panel.displayWidth - 12, this.panel.displayHeight - 107);
        this.setVolatile(true);
        this.addChild(new AccountSelectionProfile$1MessagePanel$1$1(this, "", 0, 1));
    }
}
