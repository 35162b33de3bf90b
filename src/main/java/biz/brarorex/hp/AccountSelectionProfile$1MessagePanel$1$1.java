package biz.brarorex.hp;

import hp.laserjet.cgui.PanelNode;

/**
 * Groups the six labels that ConfirmAccount fills in. It holds the shared instances, so it always
 * shows the text last set there.
 */
class AccountSelectionProfile$1MessagePanel$1$1 extends PanelNode {
    
    private final AccountSelectionProfile$1MessagePanel$1 outer;

    AccountSelectionProfile$1MessagePanel$1$1(final AccountSelectionProfile$1MessagePanel$1 outer,
        final String title, 
        final int olTop,
        final int olLeft) {
        super(title, olTop, olLeft);
        this.outer = outer;
        addChild(this.outer.messagePanel.message1);
        addChild(this.outer.messagePanel.accountLabel);
        addChild(this.outer.messagePanel.accountDisplay);
        addChild(this.outer.messagePanel.balanceLabel);
        addChild(this.outer.messagePanel.balanceDisplay);
        addChild(this.outer.messagePanel.message2);
    }
}
