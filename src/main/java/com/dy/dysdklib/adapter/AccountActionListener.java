/*
 * Callbacks AccountListPopup fires with the User of the tapped row or delete mark.
 */
package com.dy.dysdklib.adapter;

import com.dy.dysdklib.db.User;

/**
 * Clicks in the stored-account list: a row, or the delete mark of a row.
 */
public interface AccountActionListener {

    void onAccountClick(User user);

    void onDeleteClick(User user);
}
