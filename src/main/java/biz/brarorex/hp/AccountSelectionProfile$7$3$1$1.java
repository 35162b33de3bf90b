/*
 * Server task that looks up a shared account by the code in the code box, for the logged-in user.
 * It stores the result in the holder so the press handler can read it after withServerConnection
 * returns.
 */
package biz.brarorex.hp;

import biz.brarorex.extdevice.client.ServerConnection;

class AccountSelectionProfile$7$3$1$1 implements DeviceSession.ServerRunnable {
    private final AccountSelectionProfile$7$3$1$1SharedAccountRef sharedAccountRef;
    private final AccountSelectionProfile$7$3$1 owner;

    AccountSelectionProfile$7$3$1$1(AccountSelectionProfile$7$3$1 owner, AccountSelectionProfile$7$3$1$1SharedAccountRef sharedAccountRef) {
        this.owner = owner;
        this.sharedAccountRef = sharedAccountRef;
    }

    public void run(ServerConnection connection) throws ServerConnection.ConnectionException {
        // A null lookup result stays in the holder, and the handler reports it as access denied.
        sharedAccountRef.value = connection.getSharedAccountByFullCode(owner.owner.parent.deviceSession.getLoggedInUsername(), owner.owner.codeBox.getValue());
    }
}
