/*
 * Holder through which the server task hands its looked-up account back to the press handler.
 * value stays null until the task sets it.
 */
package biz.brarorex.hp;

import biz.brarorex.extdevice.client.ServerConnection;

class AccountSelectionProfile$7$3$1$1SharedAccountRef {
    ServerConnection.SharedAccount value;
    private final AccountSelectionProfile$7$3$1 owner;

    AccountSelectionProfile$7$3$1$1SharedAccountRef(AccountSelectionProfile$7$3$1 owner) {
        this.owner = owner;
    }
}
