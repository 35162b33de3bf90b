/*
 * Builds a panel from six label nodes held by the enclosing message panel (outer.panel), adding
 * them in display order: first message, account label and value, balance label and value, second
 * message.
 */
package biz.brarorex.hp;

import hp.laserjet.cgui.PanelNode;

class AccountSelectionProfile$1MessagePanel$1$1 extends PanelNode {
    
    private final AccountSelectionProfile$1MessagePanel$1 outer;

    AccountSelectionProfile$1MessagePanel$1$1(final AccountSelectionProfile$1MessagePanel$1 outer,
        final String title, 
        final int olTop,
        final int olLeft) {
        super(title, olTop, olLeft);
        this.outer = outer;
        // outer.panel and its six labels must already exist here, because they are read during
        // construction.
        addChild(this.outer.panel.message1Display);
        addChild(this.outer.panel.accountLabel);
        addChild(this.outer.panel.accountDisplay);
        addChild(this.outer.panel.balanceLabel);
        addChild(this.outer.panel.balanceDisplay);
        addChild(this.outer.panel.message2Display);
    }
}
