/*
 * Press listener for a tab that runs the tab's onPress callback when one has been set and does
 * nothing while it is null.
 */
package biz.brarorex.hp;

import hp.laserjet.cgui.ButtonNode;
import hp.laserjet.cgui.IButtonListener;

class AccountSelectionProfile$1Tab$1 implements IButtonListener {
    private final AccountSelectionProfile profile;
    private final AccountSelectionProfile$1Tab tab;

    AccountSelectionProfile$1Tab$1(AccountSelectionProfile$1Tab tab, AccountSelectionProfile profile) {
        this.tab = tab;
        this.profile = profile;
    }

    public void onPress(ButtonNode button) {
        if (tab.onPress != null) tab.onPress.run();
    }
}
