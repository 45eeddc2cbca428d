/*
 * Contract for AMap input-tip lookups: callers request tips by keyword and city, receive them as a
 * Tip list or through a listener, and can cancel or replace the query.
 */
package unnamed;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.help.Tip;

import java.util.ArrayList;

public interface InputTipsApi {
    com.amap.api.services.help.InputtipsQuery getQuery();

    void requestTips(String keyword, String city) throws AMapException;

    void requestTipsInCity(String keyword, String city, String extra) throws AMapException;

    ArrayList<Tip> fetchTips() throws AMapException;

    void setTipsListener(com.amap.api.services.help.Inputtips.InputtipsListener listener);

    void cancel();

    void setQuery(com.amap.api.services.help.InputtipsQuery query);
}
