/*
 * 39x39 down-arrow button of the paging list. Its press handler advances the list one page.
 */
package biz.brarorex.hp;

import com.hp.chai.soe.SOE;

import hp.laserjet.cgui.ButtonNode;
import hp.laserjet.cgui.Image;

class AccountSelectionProfile$1PagingListNode$3 extends ButtonNode {
    final AccountSelectionProfile$1PagingListNode list;
    
    AccountSelectionProfile$1PagingListNode$3(AccountSelectionProfile$1PagingListNode listNode, final String id, final int flags) {
        super(id, flags);
        this.list = listNode;
        this.setSize(39, 39);
        this.setVolatile(true);
        // The normal and pressed images come from the SOE shared-library directory, so both GIF
        // files must be present there.
        this.setImages(new Image(SOE.getShlibDir() + "down_arrow_up.gif"), new Image(SOE.getShlibDir() + "down_arrow_down.gif"));
        this.addButtonListener(new AccountSelectionProfile$1PagingListNode$3$1(this));
    }
}
