/*
 * Walks the full-sync reply on a worker thread. For each network subscription whose network id
 * appears in the account's network-to-user map, it refreshes that user's apps, ocus and contacts
 * through UserService, in that order. After the loop it posts a SuccessNotifyTask to the main
 * looper, so the caller hears of success only after every write in the loop has run.
 */
package com.welbefen.kit.internal.core.service;

import android.os.Handler;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.UserAccount;

import java.util.Map;

class SyncAllDataTask implements Runnable {
    final SyncAllCallback syncCallback;
    final UserAccount account;
    final Object data;

    public SyncAllDataTask( SyncAllCallback callback,UserAccount acc,Object data ) {
        syncCallback = callback;
        account = acc;
        this.data = data;
    }

    @Override
    public void run() {
        Map<String,String> networkIdentifyMap = account.getNetworkIdentifyMap();
        JSONArray subscription_networks = (JSONArray) data;
        for(int i = 0; i < subscription_networks.size(); i++){
            JSONObject subscription = (JSONObject) subscription_networks.get(i);
            int networkId = subscription.getIntValue("network_id");

            // The map's value is the user id for that network. For example, an entry "7" → "1203"
            // makes a subscription with network_id 7 update user 1203's data; networks missing
            // from the map are skipped.
            if(networkIdentifyMap.containsKey(String.valueOf(networkId))){
                String id_type = networkIdentifyMap.get(String.valueOf(networkId));
                JSONObject subscriptions = subscription.getJSONObject("subscriptions");

                if (subscriptions != null) {
                    syncCallback.userService.handleSyncApps(syncCallback.mContext, Integer.parseInt(id_type), subscriptions.getJSONArray("apps"));
                    syncCallback.userService.handleSyncOcus(syncCallback.mContext, Integer.parseInt(id_type), subscriptions.getJSONArray("ocus"));
                    syncCallback.userService.handleSyncContacts(syncCallback.mContext, Integer.parseInt(id_type), subscriptions.getJSONArray("close_friends"));
                }
            }
        }

        // The Handler is built on the context's main looper, so SuccessNotifyTask runs on the UI
        // thread and not on this worker thread.
        Handler uiHandler = new Handler(syncCallback.mContext.getMainLooper());
        uiHandler.post(new SuccessNotifyTask(this));

    }
}
