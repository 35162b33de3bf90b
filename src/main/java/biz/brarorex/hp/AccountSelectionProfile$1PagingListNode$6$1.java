/*
 * Data listener of the search box. On each value update it resets the list to the first page, runs
 * the server search, records whether a search term is present, and then redraws the list and the
 * box.
 */
package biz.brarorex.hp;

import biz.brarorex.extdevice.client.ClientException;

import hp.laserjet.cgui.BaseNode;
import hp.laserjet.cgui.IDataListener;

import org.apache.commons.lang.StringUtils;

class AccountSelectionProfile$1PagingListNode$6$1 implements IDataListener {
    final AccountSelectionProfile$1PagingListNode$6 box;
    
    AccountSelectionProfile$1PagingListNode$6$1(final AccountSelectionProfile$1PagingListNode$6 searchBox) {
        this.box = searchBox;
    }
    
    @Override
    public void onValueUpdated(final BaseNode source) {
        try {
            // The page is reset before searching, so new results are shown from their first page.
            this.box.list._page = 0;
            this.box.list.deviceSession.withServerConnection(new AccountSelectionProfile$1PagingListNode$6$1$1(this));
            // _searchEntered is set after the search and before refresh, so refresh sees both the
            // new results and whether a term was typed. A ClientException from the server call
            // skips every later step and is only logged.
            this.box.list._searchEntered = StringUtils.isNotBlank(this.box.getValue());
            this.box.list.refresh();
            this.box.setDirtyTrue();
            this.box.invalidate();
        }
        catch (ClientException ex) {
            AccountSelectionProfile.logger.error(ex, ex);
        }
    }
    
    @Override
    public void onCommit(final BaseNode source) {
    }
}
