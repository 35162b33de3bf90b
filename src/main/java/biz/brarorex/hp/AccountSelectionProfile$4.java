/*
 * Fixed caption showing the localized balance text and a colon, at x 20, y 65, one row below the
 * selected-account caption, with room for a value label at x 175.
 */
package biz.brarorex.hp;

import hp.laserjet.cgui.LabelNode;
import hp.laserjet.cgui.Placement;

import java.util.Locale;

class AccountSelectionProfile$4 extends LabelNode {
    private final AccountSelectionProfile profile;
    private final Locale locale;

    AccountSelectionProfile$4(AccountSelectionProfile profile, String id, int flags, Locale locale) {
        super(id, flags);
        this.profile = profile;
        this.locale = locale;
        setTitle(Message.getString(getClass(), locale, "AccountSelectionProfile.balance", null) + ":", Placement.Left, 0, 0, AccountSelectionProfile.BUTTON_FONT);
        setSize(150, 30);
        setPosition(20, 65);
        setVolatile(true);
    }
}
