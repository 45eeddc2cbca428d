package unnamed;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonSharePoint;
import com.amap.api.services.core.PoiItem;

/**
 * Builds share URLs for AMap items. The get methods return the URL directly and may throw
 * AMapException. The request and setter methods return nothing and declare no checked exception.
 */
public interface ShareSearchApi {
    String getBusLineShareUrl(ShareQueries.BusLineQuery request) throws AMapException;

    String getCloudShareUrl(ShareQueries.CloudQuery request) throws AMapException;

    String getLocationShareUrl(LatLonSharePoint query) throws AMapException;

    String getNaviShareUrl(ShareQueries.NaviQuery request) throws AMapException;

    String getPoiShareUrl(PoiItem shareText) throws AMapException;

    String getRouteShareUrl(ShareQueries.RouteQuery request) throws AMapException;

    void requestLocationShare(LatLonSharePoint query);

    void requestPoiShare(PoiItem shareText);

    void setBusLineSearchListener(ShareQueries.BusLineListener listener);

    void setCloudSearchListener(ShareQueries.CloudQuery listener);

    void setDistrictSearchListener(ShareQueries.BusLineQuery listener);

    void setLocationSearchListener(ShareQueries.RouteQuery listener);

    void setNaviListener(ShareQueries.NaviQuery naviListener);
}
