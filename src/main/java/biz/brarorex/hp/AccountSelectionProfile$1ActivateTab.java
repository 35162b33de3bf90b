package biz.brarorex.hp;

import hp.laserjet.cgui.BorderNode;
import hp.laserjet.cgui.PanelNode;

class AccountSelectionProfile$1ActivateTab {

    private final AccountSelectionProfile$1Tab[] tabs;
    private final BorderNode panelFrame;
    private final PanelNode[] panels;

    AccountSelectionProfile$1ActivateTab(final AccountSelectionProfile profile,
        final AccountSelectionProfile$1Tab[] tabs, 
        final BorderNode panelFrame, 
        final PanelNode[] panels) {

        this.profile = profile;
        this.tabs = tabs;
        this.panelFrame = panelFrame;
        this.panels = panels;
    }

    /**
     * Selects tab tabIndex and shows only its panel. Any index outside 0..2, such as -1,
     * deselects every tab and removes every panel. Requires tabs and panels to have the same
     * length and order.
     */
    void run(final int tabIndex) {
        // select the given tab and show only its panel
        for (int i = 0; i < tabs.length; i++) {
            if (i == tabIndex) {
                tabs[i].setSelected(true);
                panelFrame.addChild(panels[i]);
            } else {
                tabs[i].setSelected(false);
                panelFrame.removeChild(panels[i]);
            }
        }

        panelFrame.setDirty(true);

        profile.invalidate();
    }

   private final AccountSelectionProfile profile;

}
