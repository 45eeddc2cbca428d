/*
 * Sends a PUT that sets the numeric status of one chat to-do, identified by its id, and passes the
 * raw reply to the callback.
 */
package com.welbefen.kit.internal.core.service;

import com.welbefen.kit.internal.core.MXMethod;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Changes the state of a group to-do ("up-coming" item) of a chat.
 */
public class UpComingService {

    static final String UP_COMING = "/api/v1/up_comings/%d";

    public void updateUpComingStatus(long id, int status, ServiceCallback callback) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("status", String.valueOf(status)));
        // id is a long, which %d formats, so id 12 with status 2 sends PUT /api/v1/up_comings/12
        // with status=2.
        RequestService.send(MXMethod.PUT, String.format(UP_COMING, id), params, callback);
    }
}
