/*
 * Text box for typing an account code, 200 by 30 at x 205, y 10. Its data listener redraws it
 * after every change.
 */
package biz.brarorex.hp;

import hp.laserjet.cgui.TextBoxNode;

class AccountSelectionProfile$7$2 extends TextBoxNode {
    private final AccountSelectionProfile$7 parent;

    AccountSelectionProfile$7$2(AccountSelectionProfile$7 parent, String id, int flags) {
        super(id, flags);
        this.parent = parent;
        setPosition(205, 10);
        setSize(200, 30);
        setVolatile(true);
        setTextBox(false, false, 205, 10, 200, 30);
        addDataListener(new AccountSelectionProfile$7$2$1(this));
    }
}
