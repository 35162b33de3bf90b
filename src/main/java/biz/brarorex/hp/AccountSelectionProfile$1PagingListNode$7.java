/*
 * Account button for one visible slot of the paging list. It holds its slot index, the search-row
 * flag, and the message panel and label nodes that its press handler passes on when reporting a
 * result. Its images depend on the list's small flag. Its vertical position depends on the slot
 * and the search row.
 */
package biz.brarorex.hp;

import biz.brarorex.hp.util.Reference;

import com.hp.chai.soe.SOE;

import hp.laserjet.cgui.ButtonNode;
import hp.laserjet.cgui.Image;
import hp.laserjet.cgui.LabelNode;
import hp.laserjet.cgui.Placement;

class AccountSelectionProfile$1PagingListNode$7 extends ButtonNode {
    private final AccountSelectionProfile profile;
    /**
     * Slot number within the current page, counted from 0. The press handler combines it with the
     * list's page and page size to pick the account.
     */
    final int index;
    /**
     * When true, the buttons start one 35-pixel row lower and the press handler reserves no slot
     * for the personal account.
     */
    final boolean showSearch;
    private final AccountSelectionProfile$1MessagePanel messagePanel;
    private final LabelNode message2Display;
    private final LabelNode balanceDisplay;
    private final LabelNode balanceLabel;
    private final LabelNode accountDisplay;
    private final LabelNode accountLabel;
    private final LabelNode message1Display;
    private final Reference mainFrameRef;
    final AccountSelectionProfile$1PagingListNode list;
    
    AccountSelectionProfile$1PagingListNode$7(AccountSelectionProfile$1PagingListNode listNode, final String id, final int flags, final AccountSelectionProfile profile, final int index, final boolean showSearch, final AccountSelectionProfile$1MessagePanel messagePanel, final LabelNode message2Display, final LabelNode balanceDisplay, final LabelNode balanceLabel, final LabelNode accountDisplay, final LabelNode accountLabel, final LabelNode message1Display, final Reference mainFrameRef) {
        super(id, flags);
        this.list = listNode;
        this.profile = profile;
        this.index = index;
        this.showSearch = showSearch;
        this.messagePanel = messagePanel;
        this.message2Display = message2Display;
        this.balanceDisplay = balanceDisplay;
        this.balanceLabel = balanceLabel;
        this.accountDisplay = accountDisplay;
        this.accountLabel = accountLabel;
        this.message1Display = message1Display;
        this.mainFrameRef = mainFrameRef;
        this.setTitle("", Placement.Left, 6, 0, this.getTitleFont());
        // The list's small flag is read here, while the button is built, so it must be set before
        // the buttons are created.
        if (this.list.small) {
            this.setImages(new Image(SOE.getShlibDir() + "account_sml_up.gif"), new Image(SOE.getShlibDir() + "account_sml_down.gif"));
        }
        else {
            this.setImages(new Image(SOE.getShlibDir() + "account_up.gif"), new Image(SOE.getShlibDir() + "account_down.gif"));
        }
        // Rows are 35 pixels apart. For example, slot 2 sits at y 70, or at y 105 when the search
        // row is shown.
        this.setPosition(0, 35 * index + (showSearch ? 35 : 0));
        this.setVolatile(true);
        this.addButtonListener(new AccountSelectionProfile$1PagingListNode$7$1(this, messagePanel, message2Display, balanceDisplay, balanceLabel, accountDisplay, accountLabel, message1Display, mainFrameRef));
    }
}
