/*
 * Search step that runs with the device session's server connection. It refills the profile's
 * shared _foundAccounts list using the text in the search box.
 */
package biz.brarorex.hp;

import biz.brarorex.extdevice.client.ServerConnection;

import org.apache.commons.lang.StringUtils;

class AccountSelectionProfile$1PagingListNode$6$1$1 implements DeviceSession.ServerRunnable {
    private final AccountSelectionProfile$1PagingListNode$6$1 listener;
    
    AccountSelectionProfile$1PagingListNode$6$1$1(final AccountSelectionProfile$1PagingListNode$6$1 dataListener) {
        this.listener = dataListener;
    }
    
    @Override
    public void run(final ServerConnection connection) throws ServerConnection.ConnectionException {
        // The list is cleared first, so a blank search leaves it empty instead of keeping the old
        // results.
        this.listener.box.list.profile._foundAccounts.clear();
        // The search uses the logged-in user's name and the box text, starting at 0 and capped at
        // MAX_ACCOUNTS results.
        if (StringUtils.isNotBlank(this.listener.box.getValue())) {
            this.listener.box.list.profile._foundAccounts.addAll(connection.searchUserSharedAccounts(this.listener.box.list.deviceSession.getLoggedInUsername(), false, this.listener.box.getValue(), true, 0, AccountSelectionProfile.MAX_ACCOUNTS));
        }
    }
}
