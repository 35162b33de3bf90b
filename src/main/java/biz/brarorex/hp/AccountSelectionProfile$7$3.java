/*
 * OK button for the code-entry row, at x 410, y 5, using the profile's shared up and down button
 * images. It keeps the code text box and the display nodes so it can hand them to its press
 * listener. That listener reads the box and passes the nodes on to the confirmation step.
 */
package biz.brarorex.hp;

import biz.brarorex.hp.util.Reference;

import hp.laserjet.cgui.ButtonNode;
import hp.laserjet.cgui.LabelNode;
import hp.laserjet.cgui.Placement;
import hp.laserjet.cgui.TextBoxNode;

class AccountSelectionProfile$7$3 extends ButtonNode {
    /**
     * Read by the press listener and its server task to get the typed code, and cleared by the
     * listener after the lookup.
     */
    final TextBoxNode codeBox;
    private final AccountSelectionProfile$1MessagePanel messagePanel;
    private final LabelNode message2Display;
    private final LabelNode balanceDisplay;
    private final LabelNode balanceLabel;
    private final LabelNode accountDisplay;
    private final LabelNode accountLabel;
    private final LabelNode message1Display;
    private final Reference mainFrameRef;
    /**
     * Gives the press listener access to the device session, the profile and the locale.
     */
    final AccountSelectionProfile$7 parent;

    AccountSelectionProfile$7$3(AccountSelectionProfile$7 parent, String id, int flags, TextBoxNode codeBox, AccountSelectionProfile$1MessagePanel messagePanel, LabelNode message2Display, LabelNode balanceDisplay, LabelNode balanceLabel, LabelNode accountDisplay, LabelNode accountLabel, LabelNode message1Display, Reference mainFrameRef) {
        super(id, flags);
        this.parent = parent;
        this.codeBox = codeBox;
        this.messagePanel = messagePanel;
        this.message2Display = message2Display;
        this.balanceDisplay = balanceDisplay;
        this.balanceLabel = balanceLabel;
        this.accountDisplay = accountDisplay;
        this.accountLabel = accountLabel;
        this.message1Display = message1Display;
        this.mainFrameRef = mainFrameRef;
        setTitle(Message.getString(getClass(), parent.locale, "AccountSelectionProfile.ok", null), Placement.Centered, 0, 0, AccountSelectionProfile.BUTTON_FONT);
        setPosition(410, 5);
        setImages(AccountSelectionProfile.BUTTON_UP_IMAGE, AccountSelectionProfile.BUTTON_DOWN_IMAGE);
        addButtonListener(new AccountSelectionProfile$7$3$1(this, messagePanel, message2Display, balanceDisplay, balanceLabel, accountDisplay, accountLabel, message1Display, mainFrameRef));
    }
}
