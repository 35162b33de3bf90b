/*
 * Press handler for the message panel's OK button. While holding the panel's lock, it interrupts
 * any pending timeout thread, clears the field and then calls returnToHomeScreen on the button.
 */
package biz.brarorex.hp;

import hp.laserjet.cgui.ButtonNode;
import hp.laserjet.cgui.IButtonListener;

class AccountSelectionProfile$1MessagePanel$2$1 implements IButtonListener {
    private final AccountSelectionProfile$1MessagePanel$2 button;
    
    AccountSelectionProfile$1MessagePanel$2$1(final AccountSelectionProfile$1MessagePanel$2 okButton) {
        this.button = okButton;
    }
    
    @Override
    public void onPress(final ButtonNode source) {
        // This locks the same monitor as the panel's synchronized startTimeout, so no new timer
        // can be put in place between the null check and the interrupt.
        synchronized (this.button.panel) {
            if (this.button.panel._timeoutThread != null) {
                this.button.panel._timeoutThread.interrupt();
                this.button.panel._timeoutThread = null;
            }
            this.button.returnToHomeScreen();
        }
    }
}
