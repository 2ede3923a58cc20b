/*
 * Extends the base screen for a list of seri items: it shows the list or one item's detail, opens
 * a seri or the settings, and sets login, update and loading state.
 */
package com.jaltalin.seri.views.contracts;

import com.jaltalin.seri.models.seri.SeriState;

import java.util.ArrayList;

public interface SeriScreenWithItems extends SeriScreen {

    void openSettings();

    void openSeri(int seriId, String seriName, String dateFrom, String dateTo, int lives, boolean isFinished, boolean hasWins);

    void showItemDetail(SeriState seriState);

    void showItemList(ArrayList<SeriState> items);

    void setLoggedIn(boolean loggedIn);

    void showUpdateDialog(boolean forceUpdate);

    void setLoading(boolean loading);

    void autoLogin();
}
