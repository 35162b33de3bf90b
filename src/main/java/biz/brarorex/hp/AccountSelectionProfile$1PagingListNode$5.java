/*
 * Caption label for the search field, at the top-left of the paging list: 90x25 at 5,5.
 */
package biz.brarorex.hp;

import hp.laserjet.cgui.LabelNode;
import hp.laserjet.cgui.Placement;

class AccountSelectionProfile$1PagingListNode$5 extends LabelNode {
    private final AccountSelectionProfile profile;
    private final AccountSelectionProfile$1PagingListNode list;
    
    AccountSelectionProfile$1PagingListNode$5(AccountSelectionProfile$1PagingListNode listNode, final String id, final int flags, final AccountSelectionProfile profile) {
        super(id, flags);
        this.list = listNode;
        this.profile = profile;
        // A colon and a space are appended to the localized AccountSelectionProfile.searchText, so
        // translations should leave out their own colon.
        this.setTitle(Message.getString(this.getClass(), this.list.locale, "AccountSelectionProfile.searchText", null) + ": ", Placement.Left, 0, 0, AccountSelectionProfile.BUTTON_FONT);
        this.setPosition(5, 5);
        this.setSize(90, 25);
    }
}
