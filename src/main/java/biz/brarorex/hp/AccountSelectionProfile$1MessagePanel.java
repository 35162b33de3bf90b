/*
 * Panel that shows the result of an account selection. It keeps the display size, the locale and
 * the label nodes for the messages, account and balance, and adds a white message box and an OK
 * button sized from those dimensions. startTimeout starts a thread that returns to the home screen
 * after five seconds. The OK handler and startTimeout both lock this panel and share
 * _timeoutThread, so a press or a new timer interrupts the previous thread.
 */
package biz.brarorex.hp;

import hp.laserjet.cgui.LabelNode;
import hp.laserjet.cgui.PanelNode;

import java.util.Locale;

class AccountSelectionProfile$1MessagePanel extends PanelNode {
    /**
     * Holds the pending timeout thread, or null when none is pending. It is read and written only
     * while the panel's lock is held.
     */
    Thread _timeoutThread;
    final int displayWidth;
    final int displayHeight;
    final LabelNode message1Display;
    final LabelNode accountLabel;
    final LabelNode accountDisplay;
    final LabelNode balanceLabel;
    final LabelNode balanceDisplay;
    final LabelNode message2Display;
    final Locale locale;
    private final AccountSelectionProfile profile;
    
    AccountSelectionProfile$1MessagePanel(AccountSelectionProfile profile, final int width, final int height, final LabelNode message1, final LabelNode accountLabelNode, final LabelNode accountNode, final LabelNode balanceLabelNode, final LabelNode balanceNode, final LabelNode message2, final Locale locale) {
        super("", 0, 1);
        this.profile = profile;
        this.displayWidth = width;
        this.displayHeight = height;
        this.message1Display = message1;
        this.accountLabel = accountLabelNode;
        this.accountDisplay = accountNode;
        this.balanceLabel = balanceLabelNode;
        this.balanceDisplay = balanceNode;
        this.message2Display = message2;
        this.locale = locale;
        // Both children are built after the fields above are assigned, because their constructors
        // read displayWidth, displayHeight and locale.
        this.addChild(new AccountSelectionProfile$1MessagePanel$1(this, "", 0, profile));
        this.addChild(new AccountSelectionProfile$1MessagePanel$2(this, "", 0, profile));
    }
    
    /**
     * Replaces any running timer. The old thread is interrupted so its sleep ends without
     * returning home, then a fresh five-second thread is started.
     */
    synchronized void startTimeout() {
        if (this._timeoutThread != null) {
            this._timeoutThread.interrupt();
            this._timeoutThread = null;
        }
        this._timeoutThread = new Thread(new AccountSelectionProfile$1MessagePanel$3(this));
        this._timeoutThread.start();
    }
}
