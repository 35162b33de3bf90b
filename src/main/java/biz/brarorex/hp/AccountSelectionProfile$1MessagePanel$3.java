/*
 * Timeout task that runs on the thread created by startTimeout. After sleeping five seconds, it
 * calls returnToHomeScreen on the panel.
 */
package biz.brarorex.hp;

class AccountSelectionProfile$1MessagePanel$3 implements Runnable {
    private final AccountSelectionProfile$1MessagePanel panel;
    
    AccountSelectionProfile$1MessagePanel$3(final AccountSelectionProfile$1MessagePanel panel) {
        this.panel = panel;
    }
    
    @Override
    public void run() {
        try {
            // If the thread is interrupted during this sleep, by the OK button or a newer timeout,
            // the task ends silently without returning home.
            Thread.sleep(5000L);
            this.panel.returnToHomeScreen();
        }
        catch (InterruptedException ex) {}
    }
}
