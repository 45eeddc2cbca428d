/*
 * A single callback that delivers a loaded list of WBPersonPO objects.
 */
package com.welbefen.kit.internal.circle;

import com.welbefen.kit.internal.common.bean.WBPersonPO;

import java.util.List;

public interface PersonListListener {

    void onPersonsLoaded(List<WBPersonPO> persons);

}
