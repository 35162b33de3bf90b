/*
 * Search text box of the paging list: 200x30 at 70,0, beside the search caption.
 */
package biz.brarorex.hp;

import hp.laserjet.cgui.TextBoxNode;

class AccountSelectionProfile$1PagingListNode$6 extends TextBoxNode {
    private final AccountSelectionProfile profile;
    final AccountSelectionProfile$1PagingListNode list;
    
    AccountSelectionProfile$1PagingListNode$6(final AccountSelectionProfile$1PagingListNode listNode, final String id, final int flags, final AccountSelectionProfile profile) {
        super(id, flags);
        this.list = listNode;
        this.profile = profile;
        this.setVolatile(true);
        this.setPosition(70, 0);
        this.setSize(200, 30);
        // Each value update runs the search step through the device session's connection and then
        // redraws the list.
        this.addDataListener(new AccountSelectionProfile$1PagingListNode$6$1(this));
    }
}
