/*
 * Listener on the code text box. Each value change is logged at debug level, then the box is
 * marked dirty and invalidated so the new text is drawn. A commit is not expected and is only
 * logged as an error.
 */
package biz.brarorex.hp;

import hp.laserjet.cgui.BaseNode;
import hp.laserjet.cgui.IDataListener;

class AccountSelectionProfile$7$2$1 implements IDataListener {
    private final AccountSelectionProfile$7$2 owner;

    AccountSelectionProfile$7$2$1(AccountSelectionProfile$7$2 owner) {
        this.owner = owner;
    }

    public void onValueUpdated(BaseNode baseNode) {
        AccountSelectionProfile.logger.debug("new value: " + owner.getValue());
        owner.setDirty(true);
        owner.invalidate();
    }

    public void onCommit(BaseNode baseNode) {
        AccountSelectionProfile.logger.error("this shoudn't happen");
    }
}
