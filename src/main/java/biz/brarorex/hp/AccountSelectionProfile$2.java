/*
 * Fixed caption showing the localized selected-account text and a colon, 150 wide at x 20, y 35,
 * in the same row as the empty value label at x 175.
 */
package biz.brarorex.hp;

import hp.laserjet.cgui.LabelNode;
import hp.laserjet.cgui.Placement;

import java.util.Locale;

class AccountSelectionProfile$2 extends LabelNode {
    private final AccountSelectionProfile profile;
    private final Locale locale;

    AccountSelectionProfile$2(AccountSelectionProfile profile, String id, int flags, Locale locale) {
        super(id, flags);
        this.profile = profile;
        this.locale = locale;
        setTitle(Message.getString(getClass(), locale, "AccountSelectionProfile.selectedAccount", null) + ":", Placement.Left, 0, 0, AccountSelectionProfile.BUTTON_FONT);
        setSize(150, 30);
        setPosition(20, 35);
        setVolatile(true);
    }
}
