/*
 * Up-arrow press handler. It moves the list back one page, logs the new page number and redraws
 * the list.
 */
package biz.brarorex.hp;

import hp.laserjet.cgui.ButtonNode;
import hp.laserjet.cgui.IButtonListener;

class AccountSelectionProfile$1PagingListNode$2$1 implements IButtonListener {
    private final AccountSelectionProfile$1PagingListNode$2 button;
    
    AccountSelectionProfile$1PagingListNode$2$1(final AccountSelectionProfile$1PagingListNode$2 upButton) {
        this.button = upButton;
    }
    
    @Override
    public void onPress(final ButtonNode source) {
        try {
            // The decrement, logging and refresh share one try block, so any Throwable from them
            // is logged and swallowed instead of reaching the UI toolkit.
            --this.button.list._page;
            AccountSelectionProfile.logger.debug("new page: " + this.button.list._page);
            this.button.list.refresh();
        }
        catch (Throwable ex) {
            AccountSelectionProfile.logger.error(ex, ex);
        }
    }
}
