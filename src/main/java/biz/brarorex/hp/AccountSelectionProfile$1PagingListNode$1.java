/*
 * Label shown in the list area when there are no accounts to list. It is titled with the localized
 * AccountSelectionProfile.noAccounts text for the list's locale and placed at 5,45 in a 190x30
 * area.
 */
package biz.brarorex.hp;

import hp.laserjet.cgui.LabelNode;
import hp.laserjet.cgui.Placement;

class AccountSelectionProfile$1PagingListNode$1 extends LabelNode {
    private final AccountSelectionProfile$1PagingListNode list;
    
    AccountSelectionProfile$1PagingListNode$1(AccountSelectionProfile$1PagingListNode listNode, final String id, final int flags) {
        super(id, flags);
        this.list = listNode;
        this.setTitle(Message.getString(this.getClass(), this.list.locale, "AccountSelectionProfile.noAccounts", null), Placement.Left, 0, 0, AccountSelectionProfile.BUTTON_FONT);
        this.setPosition(5, 45);
        this.setSize(190, 30);
    }
}
