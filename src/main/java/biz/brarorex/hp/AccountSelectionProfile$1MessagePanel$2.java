/*
 * OK button of the message panel. It is titled with the localized AccountSelectionProfile.ok text
 * for the panel's locale and drawn with the shared button images. Its listener cancels the timeout
 * before returning home.
 */
package biz.brarorex.hp;

import hp.laserjet.cgui.ButtonNode;
import hp.laserjet.cgui.Placement;

class AccountSelectionProfile$1MessagePanel$2 extends ButtonNode {
    private final AccountSelectionProfile profile;
    final AccountSelectionProfile$1MessagePanel panel;
    
    AccountSelectionProfile$1MessagePanel$2(AccountSelectionProfile$1MessagePanel panel, final String id, final int flags, final AccountSelectionProfile profile) {
        super(id, flags);
        this.panel = panel;
        this.profile = profile;
        this.setTitle(Message.getString(this.getClass(), this.panel.locale, "AccountSelectionProfile.ok", null), Placement.Centered, 0, 0, AccountSelectionProfile.BUTTON_FONT);
        // The button is placed from the bottom-right corner. On a 640x480 display it sits at x
        // 487, y 385, just below the white box, which ends at y 379.
        this.setPosition(this.panel.displayWidth - 153, this.panel.displayHeight - 95);
        this.setImages(AccountSelectionProfile.BUTTON_UP_IMAGE, AccountSelectionProfile.BUTTON_DOWN_IMAGE);
        this.addButtonListener(new AccountSelectionProfile$1MessagePanel$2$1(this));
    }
}
