/*
 * Answers the kit's MXLocationProvider requests with a single AMap location fix.
 * getLocationContent asks LocationHelper for one fix. On error code 0 it delivers either an
 * MXLocationData (address, longitude, latitude) or a ScheduleUpLoadPO holding longitude and
 * latitude as name-value pairs, depending on isStringLocation. A nonzero error code is passed to
 * mxError with AMap's error text.
 */
package com.welbefen.client.location.callBack;

import android.content.Context;

import androidx.annotation.NonNull;

import com.amap.api.location.AMapLocation;
import com.welbefen.client.location.LocationHelper;
import com.welbefen.kit.api.bean.MXLocationData;
import com.welbefen.kit.api.bean.ScheduleUpLoadPO;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.api.callback.MXLocationProvider;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ClientLocationProvider implements MXLocationProvider {

    /**
     * Context handed to LocationHelper on every locateOnce request.
     */
    private Context context;

    public ClientLocationProvider(Context context) {
        this.context = context;
    }

    /**
     * Copies the address and coordinates into an MXLocationData; with a null callback the object
     * is built but not delivered.
     */
    private void deliverLocationData(@NonNull AMapLocation amapLocation, MXCommonCallBack mxCommonCallBack) {
        MXLocationData mxLocationData = new MXLocationData();
        mxLocationData.setMXLocationAddress(amapLocation.getAddress());
        mxLocationData.setMXLongitide(amapLocation.getLongitude());
        mxLocationData.setMXLatitude(amapLocation.getLatitude());

        if (mxCommonCallBack != null) {
            mxCommonCallBack.onSuccess(mxLocationData);
        }
    }

    @Override
    public void getLocationContent(final MXCommonCallBack mxCommonCallBack, final boolean isStringLocation) {
        LocationHelper.getInstance().locateOnce(context, new OnceLocationCallBack() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // A null fix returns without calling onSuccess or mxError, so the caller gets no
                // callback at all for this request.
                if (amapLocation == null) {
                    return;
                }

                if (amapLocation.getErrorCode() == 0) {
                    if (isStringLocation) {
                        // 原位置数据方式的回调
                        deliverLocationData(amapLocation, mxCommonCallBack);
                    } else {
                        // Nothing is built when there is no callback to receive it.
                        if (mxCommonCallBack != null) {
                            ScheduleUpLoadPO upLoadPO = new ScheduleUpLoadPO();

                            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                            // Coordinates are sent as decimal strings from String.valueOf(double),
                            // e.g. a longitude of 116.4 becomes "116.4".
                            params.add(new BasicNameValuePair("longitude", String.valueOf(amapLocation.getLongitude())));
                            params.add(new BasicNameValuePair("latitude", String.valueOf(amapLocation.getLatitude())));
                            upLoadPO.setParams(params);
                            mxCommonCallBack.onSuccess(upLoadPO);
                        }
                    }
                } else {
                    if (mxCommonCallBack != null) {
                        mxCommonCallBack.mxError(amapLocation.getErrorInfo());
                    }
                }
            }
        });
    }
}
