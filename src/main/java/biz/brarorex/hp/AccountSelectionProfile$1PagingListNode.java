/*
 * Shows a list of shared accounts as a fixed column of buttons split into pages, with up and down
 * arrows, a page-number label and an optional search row on top. The constructor creates and
 * places every child node once. refresh then retitles, shows or hides those same nodes from
 * _accounts, _page and the profile's canChargePersonal flag, so it must run after either of those
 * changes. When search is off and personal charging is allowed, a personal-account entry takes the
 * first slot of page zero and shifts each shared account down by one slot.
 */
package biz.brarorex.hp;

import biz.brarorex.extdevice.client.ServerConnection;
import biz.brarorex.hp.util.Reference;

import hp.laserjet.cgui.BaseNode;
import hp.laserjet.cgui.ButtonNode;
import hp.laserjet.cgui.LabelNode;
import hp.laserjet.cgui.PanelNode;

import java.util.List;
import java.util.Locale;

class AccountSelectionProfile$1PagingListNode extends PanelNode implements AccountSelectionProfile.Refreshable {
    final AccountSelectionProfile profile;
    final boolean _showSearch;
    final int _pageSize;
    final List _accounts;
    /**
     * Zero-based page index. refresh reads it without clamping, so it has to stay between 0 and
     * totalPages - 1 for the buttons and label to match.
     */
    int _page;
    /**
     * refresh shows the no-accounts label only when this is true, so an empty list shows no
     * message until a search has been entered.
     */
    boolean _searchEntered;
    final BaseNode[] buttons;
    final BaseNode noAccountsLabel;
    final ButtonNode upButton;
    final ButtonNode downButton;
    final ButtonNode pageLabel;
    final Locale locale;
    final boolean small;
    final DeviceSession deviceSession;
    private final AccountSelectionProfile$1MessagePanel messagePanel;
    private final LabelNode message2Display;
    private final LabelNode balanceDisplay;
    private final LabelNode balanceLabel;
    private final LabelNode accountDisplay;
    private final LabelNode accountLabel;
    private final LabelNode message1Display;
    private final Reference mainFrameRef;

    AccountSelectionProfile$1PagingListNode(AccountSelectionProfile profile, List accounts, boolean showSearch, Locale locale, boolean small, DeviceSession deviceSession, AccountSelectionProfile$1MessagePanel messagePanel, LabelNode message2Display, LabelNode balanceDisplay, LabelNode balanceLabel, LabelNode accountDisplay, LabelNode accountLabel, LabelNode message1Display, Reference mainFrameRef) {
        super("", 0, 1);
        this.profile = profile;
        this.locale = locale;
        this.small = small;
        this.deviceSession = deviceSession;
        this.messagePanel = messagePanel;
        this.message2Display = message2Display;
        this.balanceDisplay = balanceDisplay;
        this.balanceLabel = balanceLabel;
        this.accountDisplay = accountDisplay;
        this.accountLabel = accountLabel;
        this.message1Display = message1Display;
        this.mainFrameRef = mainFrameRef;
        _page = 0;
        noAccountsLabel = new AccountSelectionProfile$1PagingListNode$1(this, "", 0);
        upButton = new AccountSelectionProfile$1PagingListNode$2(this, "", 0);
        downButton = new AccountSelectionProfile$1PagingListNode$3(this, "", 0);
        pageLabel = new AccountSelectionProfile$1PagingListNode$4(this, "", 0);
        _accounts = accounts;
        _showSearch = showSearch;
        // The search row takes one slot and the small layout takes one more: small with search
        // gives 3, small without 4, large with search 4, large without 5.
        _pageSize = small ? (showSearch ? 3 : 4) : (showSearch ? 4 : 5);

        setVolatile(true);
        if (showSearch) {
            addChild(new AccountSelectionProfile$1PagingListNode$5(this, "", 0, profile));
            addChild(noAccountsLabel);
            addChild(profile._searchText = new AccountSelectionProfile$1PagingListNode$6(this, "searchtext", 0, profile));
        }
        // The button count is fixed here, and refresh reuses these nodes for every page.
        buttons = new BaseNode[_pageSize];
        for (int i = 0; i < _pageSize; ++i) {
            addChild(buttons[i] = new AccountSelectionProfile$1PagingListNode$7(this, "", 0, profile, i, showSearch,
                    messagePanel, message2Display, balanceDisplay, balanceLabel, accountDisplay, accountLabel,
                    message1Display, mainFrameRef));
        }

        // The arrows sit in a right-hand column, and the up arrow moves down 35 when the search
        // row is at the top.
        upButton.setPosition(small ? 425 : 510, _showSearch ? 35 : 0);
        addChild(upButton);
        pageLabel.setPosition(small ? 420 : 505, small ? (_showSearch ? 72 : 50) : (_showSearch ? 92 : 70));
        addChild(pageLabel);
        downButton.setPosition(small ? 425 : 510, small ? 101 : 136);
        addChild(downButton);
    }

    //--------------------------------
    // implementation of AccountSelectionProfile.Refreshable
    //--------------------------------
    public void refresh() {
        // The personal entry is offered only when the user may charge personally and the list is
        // not in search mode.
        boolean showPersonal = profile.userDetails.canChargePersonal && !_showSearch;
        for (int i = 0; i < _pageSize; ++i) {
            if (showPersonal && _page == 0 && i == 0) {
                buttons[i].setTitle(Message.getString(getClass(), locale, "AccountSelectionProfile.personalAccount", null));
                buttons[i].setVisible(true);
            } else if (_page * _pageSize + i - (showPersonal ? 1 : 0) < _accounts.size()) {
                buttons[i].setTitle(((ServerConnection.SharedAccount) _accounts.get(_page * _pageSize + i - (showPersonal ? 1 : 0))).getFullAccountName() + (!((ServerConnection.SharedAccount) _accounts.get(_page * _pageSize + i - (showPersonal ? 1 : 0))).enabled ? " [" + Message.getString(getClass(), locale, "AccountSelectionProfile.disabled", null) + "]" : ""));
                buttons[i].setVisible(true);
            } else {
                buttons[i].setVisible(false);
            }
            buttons[i].setDirty(true);
        }
        upButton.setVisible(_page > 0);
        upButton.setDirty(true);
        // The last page index is (entries - 1) / pageSize. For 9 accounts plus personal with
        // pageSize 5, (10-1)/5 = 1, so down shows only on page 0.
        downButton.setVisible(_page < (_accounts.size() + (showPersonal ? 1 : 0) - 1) / _pageSize);
        downButton.setDirty(true);
        // With no accounts and no personal entry, (0-1)/pageSize truncates to 0 in Java, so
        // totalPages is 1 and the label stays hidden.
        int totalPages = (_accounts.size() + (showPersonal ? 1 : 0) - 1) / _pageSize + 1;
        pageLabel.setVisible(totalPages > 1);
        pageLabel.setTitle(String.valueOf(_page + 1) + "/" + String.valueOf(totalPages));
        pageLabel.setDirty(true);
        noAccountsLabel.setVisible(_showSearch && _searchEntered && _accounts.size() == 0);
        noAccountsLabel.setDirty(true);
        this.setDirtyTrue();
    }
}
