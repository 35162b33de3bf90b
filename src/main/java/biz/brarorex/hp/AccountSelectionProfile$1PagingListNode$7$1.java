/*
 * Press handler for one account button of the paging list. It maps the button's slot and the
 * list's current page to an entry in _accounts, or to the user's personal account, and then asks
 * the device session to start a transaction. Every outcome is reported through a new
 * AccountSelectionProfile$1ConfirmAccount built from the panel and labels held here. That includes
 * a disabled account, a refused transaction, a network error and an IO error. On an error it is
 * passed a message; on success it gets the account name, balance text and sign-out reminder.
 */
package biz.brarorex.hp;

import biz.brarorex.extdevice.client.ServerConnection;
import biz.brarorex.hp.util.BooleanReference;
import biz.brarorex.hp.util.Reference;

import hp.laserjet.cgui.ButtonNode;
import hp.laserjet.cgui.IButtonListener;
import hp.laserjet.cgui.LabelNode;

import java.io.IOException;

class AccountSelectionProfile$1PagingListNode$7$1 implements IButtonListener {
    private final AccountSelectionProfile$1MessagePanel messagePanel;
    private final LabelNode message2Display;
    private final LabelNode balanceDisplay;
    private final LabelNode balanceLabel;
    private final LabelNode accountDisplay;
    private final LabelNode accountLabel;
    private final LabelNode message1Display;
    private final Reference mainFrameRef;
    private final AccountSelectionProfile$1PagingListNode$7 button;
    
    AccountSelectionProfile$1PagingListNode$7$1(final AccountSelectionProfile$1PagingListNode$7 accountButton, final AccountSelectionProfile$1MessagePanel messagePanel, final LabelNode message2Display, final LabelNode balanceDisplay, final LabelNode balanceLabel, final LabelNode accountDisplay, final LabelNode accountLabel, final LabelNode message1Display, final Reference mainFrameRef) {
        this.button = accountButton;
        this.messagePanel = messagePanel;
        this.message2Display = message2Display;
        this.balanceDisplay = balanceDisplay;
        this.balanceLabel = balanceLabel;
        this.accountDisplay = accountDisplay;
        this.accountLabel = accountLabel;
        this.message1Display = message1Display;
        this.mainFrameRef = mainFrameRef;
    }
    
    @Override
    public void onPress(final ButtonNode source) {
        try {
            ServerConnection.SharedAccount selected;
            // An extra personal-account row exists only when the user may charge personally and no
            // search is shown. That row shifts every shared account down by one slot.
            if (this.button.list.profile.userDetails.canChargePersonal && !this.button.showSearch) {
                // the first entry of the first page is the user's personal account
                if (this.button.list._page == 0 && this.button.index == 0) {
                    selected = null;
                }
                else {
                    // The personal row costs one slot. With _pageSize 5, page 0 slot 3 reads
                    // _accounts[2], and page 1 slot 0 reads _accounts[4].
                    selected = (ServerConnection.SharedAccount) this.button.list._accounts.get(this.button.list._page * this.button.list._pageSize + this.button.index - 1);
                }
            }
            else {
                // Without the personal row the mapping is direct. With _pageSize 5, page 2 slot 1
                // reads _accounts[11].
                selected = (ServerConnection.SharedAccount) this.button.list._accounts.get(this.button.list._page * this.button.list._pageSize + this.button.index);
            }
            // A disabled shared account is refused before any transaction starts. The personal
            // account is null, so it never takes this branch.
            if (selected != null && !selected.enabled) {
                new AccountSelectionProfile$1ConfirmAccount(this.button.list.profile, this.mainFrameRef, this.message1Display, this.accountLabel, this.accountDisplay, this.balanceLabel, this.balanceDisplay, this.message2Display, this.messagePanel).run(Message.getString(this.getClass(), this.button.list.locale, "AccountSelectionProfile.accountDisabled", null), null, null, null);
            }
            else {
                // restrictedRef is handed to startTxn, and its value is read only when no
                // transaction comes back.
                final BooleanReference restrictedRef = new BooleanReference();
                DeviceSession.TxnWrapper txn;
                String accountDisplayName;
                // The personal account calls startTxn with true and no shared account, and is
                // shown under the user's name. A shared account passes false and itself, and is
                // shown by its full account name.
                if (selected == null) {
                    txn = this.button.list.deviceSession.startTxn(true, null, restrictedRef);
                    accountDisplayName = this.button.list.profile.userDetails.userName;
                }
                else {
                    txn = this.button.list.deviceSession.startTxn(false, selected, restrictedRef);
                    accountDisplayName = selected.getFullAccountName();
                }
                // A null transaction means the charge was refused. restrictedRef.value selects the
                // jobs-pending message; otherwise insufficient credit is reported.
                if (txn == null) {
                    if (restrictedRef.value) {
                        new AccountSelectionProfile$1ConfirmAccount(this.button.list.profile, this.mainFrameRef, this.message1Display, this.accountLabel, this.accountDisplay, this.balanceLabel, this.balanceDisplay, this.message2Display, this.messagePanel).run(Message.getString(this.getClass(), this.button.list.locale, "AccountSelectionProfile.jobsPending", null), null, null, null);
                    }
                    else {
                        AccountSelectionProfile.logger.debug("insufficient credit");
                        new AccountSelectionProfile$1ConfirmAccount(this.button.list.profile, this.mainFrameRef, this.message1Display, this.accountLabel, this.accountDisplay, this.balanceLabel, this.balanceDisplay, this.message2Display, this.messagePanel).run(Message.getString(this.getClass(), this.button.list.locale, "AccountSelectionProfile.insufficientCredit", null), null, null, null);
                    }
                }
                else {
                    // On success the first message is null. The balance line shows the localized
                    // unrestricted text for an unrestricted transaction, or else the balance
                    // formatted with the session's balance format.
                    new AccountSelectionProfile$1ConfirmAccount(this.button.list.profile, this.mainFrameRef, this.message1Display, this.accountLabel, this.accountDisplay, this.balanceLabel, this.balanceDisplay, this.message2Display, this.messagePanel).run(null, accountDisplayName, txn.isUnrestricted() ? Message.getString(this.getClass(), this.button.list.locale, "AccountSelectionProfile.unrestricted", null) : this.button.list.deviceSession.getBalanceFormat().format(txn.getBalance()), Message.getString(this.getClass(), this.button.list.locale, "AccountSelectionProfile.signOutReminder", null));
                }
            }
        }
        catch (ServerConnection.ConnectionException ex) {
            // Connection failures are logged and reported with a fixed, non-localized network
            // error text.
            AccountSelectionProfile.logger.error(ex, ex);
            new AccountSelectionProfile$1ConfirmAccount(this.button.list.profile, this.mainFrameRef, this.message1Display, this.accountLabel, this.accountDisplay, this.balanceLabel, this.balanceDisplay, this.message2Display, this.messagePanel).run("Network error.", null, null, null);
        }
        catch (IOException ex) {
            // IO failures are likewise logged and shown with a fixed IO error text.
            AccountSelectionProfile.logger.error(ex, ex);
            new AccountSelectionProfile$1ConfirmAccount(this.button.list.profile, this.mainFrameRef, this.message1Display, this.accountLabel, this.accountDisplay, this.balanceLabel, this.balanceDisplay, this.message2Display, this.messagePanel).run("IO error.", null, null, null);
        }
        catch (Throwable ex) {
            // Any other Throwable is only logged, and no message is shown.
            AccountSelectionProfile.logger.error(ex, ex);
        }
    }
}
