/*
 * Volatile 50x30 button tied to the paging list. Its constructor sets only the size and
 * volatility, with no title, images or press listener.
 */
package biz.brarorex.hp;

import hp.laserjet.cgui.ButtonNode;

class AccountSelectionProfile$1PagingListNode$4 extends ButtonNode {
    private final AccountSelectionProfile$1PagingListNode list;
    
    AccountSelectionProfile$1PagingListNode$4(AccountSelectionProfile$1PagingListNode listNode, final String id, final int flags) {
        super(id, flags);
        this.list = listNode;
        this.setSize(50, 30);
        this.setVolatile(true);
    }
}
