/*
 * Replaces whatever the shared main frame shows with the message panel, after filling that panel's
 * labels from four strings. The frame is read through the Reference at run time, so the object can
 * be built before the frame is assigned. Run removes the frame's children, sets each label's
 * title, visibility and dirty flag, then attaches the message panel, marks the frame dirty,
 * invalidates it and finally calls startTimeout on the message panel.
 */
package biz.brarorex.hp;

import biz.brarorex.hp.util.Reference;

import hp.laserjet.cgui.BaseNode;
import hp.laserjet.cgui.BorderNode;
import hp.laserjet.cgui.LabelNode;

import java.util.Enumeration;

import org.apache.commons.lang.StringUtils;

class AccountSelectionProfile$1ConfirmAccount {

    private final Reference mainFrameRef;
    private final LabelNode message1;
    private final LabelNode accountLabel;
    private final LabelNode accountDisplay;
    private final LabelNode balanceLabel;
    private final LabelNode balanceDisplay;
    private final LabelNode message2;
    private final AccountSelectionProfile$1MessagePanel messagePanel;
    private final AccountSelectionProfile profile;

    AccountSelectionProfile$1ConfirmAccount(//
        final AccountSelectionProfile profile,
        final Reference mainFrameRef, 
        final LabelNode message1, 
        final LabelNode accountLabel, 
        final LabelNode accountDisplay, 
        final LabelNode balanceLabel, 
        final LabelNode balanceDisplay, 
        final LabelNode message2, 
        final AccountSelectionProfile$1MessagePanel messagePanel) {

        this.profile = profile;
        this.mainFrameRef = mainFrameRef;
        this.message1 = message1;
        this.accountLabel = accountLabel;
        this.accountDisplay = accountDisplay;
        this.balanceLabel = balanceLabel;
        this.balanceDisplay = balanceDisplay;
        this.message2 = message2;
        this.messagePanel = messagePanel;
    }

    /**
     * Each text is trimmed, and null becomes an empty string, so any argument may be null. The
     * account and balance labels are shown only when their text is not blank. For example, run("No
     * credit", null, null, null) shows only "No credit", hides both labels, and leaves both
     * displays and message2 empty.
     */
    void run(String message1Text, String accountText, 
        String balanceText, String message2Text) {

        // Remove child panel body, then add the message panel back.
        for (final Enumeration children = ((BorderNode) mainFrameRef.value)
            .getChildrenEnum(); children.hasMoreElements();) {
            final BaseNode child = (BaseNode) children.nextElement();
            ((BorderNode) mainFrameRef.value).removeChild(child);
        }

        message1.setTitle(StringUtils.trimToEmpty(message1Text));
        message1.setDirty(true);

        accountLabel.setVisible(StringUtils.isNotBlank(accountText));
        accountLabel.setDirty(true);
        accountDisplay.setTitle(StringUtils.trimToEmpty(accountText));
        accountDisplay.setDirty(true);

        balanceLabel.setVisible(StringUtils.isNotBlank(balanceText));
        balanceLabel.setDirty(true);
        balanceDisplay.setTitle(StringUtils.trimToEmpty(balanceText));
        balanceDisplay.setDirty(true);

        message2.setTitle(StringUtils.trimToEmpty(message2Text));
        message2.setDirty(true);

        ((BorderNode) mainFrameRef.value).addChild(messagePanel);
        ((BorderNode)mainFrameRef.value).setDirty(true);
        ((BorderNode)mainFrameRef.value).invalidate();

        // This is called last, after the panel is attached and the frame is invalidated, so the
        // timeout starts only once the message is in place.
        messagePanel.startTimeout();
    }
}
