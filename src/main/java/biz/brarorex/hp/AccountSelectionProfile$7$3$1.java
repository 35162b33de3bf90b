/*
 * Handles the OK press of the code-entry row. It looks up the typed code on the server and clears
 * the box. Depending on the result, it then starts a transaction on the account or reports why it
 * could not. Each handled outcome ends in AccountSelectionProfile$1ConfirmAccount.run, either with
 * a message and three nulls, or with a null message, the account name, the balance text and a
 * sign-out reminder.
 */
package biz.brarorex.hp;

import biz.brarorex.extdevice.client.ServerConnection;
import biz.brarorex.hp.util.BooleanReference;
import biz.brarorex.hp.util.Reference;

import hp.laserjet.cgui.ButtonNode;
import hp.laserjet.cgui.IButtonListener;
import hp.laserjet.cgui.LabelNode;

import java.io.IOException;

class AccountSelectionProfile$7$3$1 implements IButtonListener {
    private final AccountSelectionProfile$1MessagePanel messagePanel;
    private final LabelNode message2Display;
    private final LabelNode balanceDisplay;
    private final LabelNode balanceLabel;
    private final LabelNode accountDisplay;
    private final LabelNode accountLabel;
    private final LabelNode message1Display;
    private final Reference mainFrameRef;
    final AccountSelectionProfile$7$3 owner;

    AccountSelectionProfile$7$3$1(AccountSelectionProfile$7$3 owner, AccountSelectionProfile$1MessagePanel messagePanel, LabelNode message2Display, LabelNode balanceDisplay, LabelNode balanceLabel, LabelNode accountDisplay, LabelNode accountLabel, LabelNode message1Display, Reference mainFrameRef) {
        this.owner = owner;
        this.messagePanel = messagePanel;
        this.message2Display = message2Display;
        this.balanceDisplay = balanceDisplay;
        this.balanceLabel = balanceLabel;
        this.accountDisplay = accountDisplay;
        this.accountLabel = accountLabel;
        this.message1Display = message1Display;
        this.mainFrameRef = mainFrameRef;
    }

    public void onPress(ButtonNode buttonNode) {
        try {
            // The lookup runs inside a callback, so its result comes back through this holder and
            // not as a return value.
            AccountSelectionProfile$7$3$1$1SharedAccountRef sharedAccountRef =
                    new AccountSelectionProfile$7$3$1$1SharedAccountRef(this);
            // A ConnectionException or IOException thrown here skips the rest of the block and
            // reaches the matching catch, which shows its own message.
            owner.parent.deviceSession .withServerConnection(new AccountSelectionProfile$7$3$1$1(this, sharedAccountRef));
            // Cleared after the lookup, which reads the box, so the typed code is gone whichever
            // branch follows.
            owner.codeBox.setValue("");
            // No account for this code and user is reported as access denied.
            if (sharedAccountRef.value == null) {
                new AccountSelectionProfile$1ConfirmAccount(owner.parent.profile, mainFrameRef, message1Display, accountLabel, accountDisplay, balanceLabel, balanceDisplay, message2Display, messagePanel).run(Message.getString(getClass(), owner.parent.locale, "AccountSelectionProfile.accessDenied", null), null, null, null);
            } else {
                if (sharedAccountRef.value.enabled) {
                    BooleanReference restrictedRef = new BooleanReference();
                    // restrictedRef is passed in and read afterwards only to tell why startTxn
                    // returned null.
                    DeviceSession.TxnWrapper txn = owner.parent.deviceSession .startTxn(false, sharedAccountRef.value, restrictedRef);
                    if (txn == null) {
                        // True means jobs are pending, and false is reported as insufficient
                        // credit.
                        if (restrictedRef.value) {
                            new AccountSelectionProfile$1ConfirmAccount(owner.parent.profile, mainFrameRef, message1Display, accountLabel, accountDisplay, balanceLabel, balanceDisplay, message2Display, messagePanel).run(Message.getString(getClass(), owner.parent.locale, "AccountSelectionProfile.jobsPending", null), null, null, null);
                        } else {
                            AccountSelectionProfile.logger.debug("insufficient credit");
                            new AccountSelectionProfile$1ConfirmAccount(owner.parent.profile, mainFrameRef, message1Display, accountLabel, accountDisplay, balanceLabel, balanceDisplay, message2Display, messagePanel).run(Message.getString(getClass(), owner.parent.locale, "AccountSelectionProfile.insufficientCredit", null), null, null, null);
                        }
                    } else {
                        // The balance text is the localized unrestricted word for an unrestricted
                        // transaction, and otherwise the balance formatted with the session's
                        // balance format.
                        new AccountSelectionProfile$1ConfirmAccount(owner.parent.profile, mainFrameRef, message1Display, accountLabel, accountDisplay, balanceLabel, balanceDisplay, message2Display, messagePanel).run(null, sharedAccountRef.value.getFullAccountName(), txn.isUnrestricted() ? Message.getString(getClass(), owner.parent.locale, "AccountSelectionProfile.unrestricted", null) : owner.parent.deviceSession.getBalanceFormat().format(txn.getBalance()), Message.getString(getClass(), owner.parent.locale, "AccountSelectionProfile.signOutReminder", null));
                    }
                } else {
                    // An account that exists but is disabled is refused before any transaction is
                    // started.
                    new AccountSelectionProfile$1ConfirmAccount(owner.parent.profile, mainFrameRef, message1Display, accountLabel, accountDisplay, balanceLabel, balanceDisplay, message2Display, messagePanel).run(Message.getString(getClass(), owner.parent.locale, "AccountSelectionProfile.accountDisabled", null), null, null, null);
                }
            }
        } catch (ServerConnection.ConnectionException ex) {
            AccountSelectionProfile.logger.error(ex, ex);
            new AccountSelectionProfile$1ConfirmAccount(owner.parent.profile, mainFrameRef, message1Display, accountLabel, accountDisplay, balanceLabel, balanceDisplay, message2Display, messagePanel).run(Message.getString(getClass(), owner.parent.locale, "AccountSelectionProfile.networkError", null), null, null, null);
        } catch (IOException ex) {
            AccountSelectionProfile.logger.error(ex, ex);
            new AccountSelectionProfile$1ConfirmAccount(owner.parent.profile, mainFrameRef, message1Display, accountLabel, accountDisplay, balanceLabel, balanceDisplay, message2Display, messagePanel).run(Message.getString(getClass(), owner.parent.locale, "AccountSelectionProfile.ioError", null), null, null, null);
        } catch (Throwable ex) {
            AccountSelectionProfile.logger.error(ex, ex);
        }
    }
}
