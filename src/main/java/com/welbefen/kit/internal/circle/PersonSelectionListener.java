/*
 * Callback for person pickers: one method reports a row's checked-state change, the other delivers
 * the chosen WBPersonPO list.
 */
package com.welbefen.kit.internal.circle;

import android.view.View;

import com.welbefen.kit.internal.common.bean.WBPersonPO;

import java.util.List;

public interface PersonSelectionListener {
    public void onPersonCheckedChanged(View v, boolean isChecked);
    public void onPersonsSelected(List<WBPersonPO> persons);
}
