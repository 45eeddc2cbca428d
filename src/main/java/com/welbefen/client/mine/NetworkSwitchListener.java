/*
 * Confirm-button handler of the switch-network dialog. It asks MXAPI to switch to the chosen
 * network, using the application context. Only when the switch reports success does it start a
 * tab-bar index refresh, whose NetworkSwitchCallback then refreshes MineActivity. The dialog is
 * dismissed whether or not the switch succeeded.
 */
package com.welbefen.client.mine;

import android.content.Context;
import android.content.DialogInterface;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXNetwork;
import com.welbefen.kit.internal.core.service.UserService;

class NetworkSwitchListener implements DialogInterface.OnClickListener {
    final MineActivity activity;
    final MXNetwork network;

    NetworkSwitchListener(MineActivity activity, MXNetwork network) {
        this.activity = activity;
        this.network = network;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Context applicationContext = activity.getApplicationContext();
        boolean switchResult =
            MXAPI.getInstance(applicationContext).switchNetwork(applicationContext, network.getId());
        if (switchResult) {
            UserService userInfo = new UserService();
            userInfo.refreshTabBarIndex(new NetworkSwitchCallback(this, activity));
        }
        dialog.dismiss();
    }
}
