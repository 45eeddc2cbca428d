/*
 * Declares share-URL lookups built on the AMap ShareSearch types. Each get method turns a bus
 * route, driving route, walking route, navigation, location or POI query into a URL string and may
 * throw AMapException, alongside two request methods and listener setters.
 */
package unnamed;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonSharePoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.share.ShareSearch;

public interface ShareSearchApi {
    String getBusLineShareUrl(ShareSearch.ShareBusRouteQuery request) throws AMapException;

    String getCloudShareUrl(ShareSearch.ShareDrivingRouteQuery request) throws AMapException;

    String getLocationShareUrl(LatLonSharePoint query) throws AMapException;

    String getNaviShareUrl(ShareSearch.ShareNaviQuery request) throws AMapException;

    String getPoiShareUrl(PoiItem shareText) throws AMapException;

    String getRouteShareUrl(ShareSearch.ShareWalkRouteQuery request) throws AMapException;

    /**
     * These two return nothing and declare no exception, unlike the getters taking the same
     * argument types.
     */
    void requestLocationShare(LatLonSharePoint query);

    void requestPoiShare(PoiItem shareText);

    void setBusLineSearchListener(ShareSearch.OnShareSearchListener listener);

    void setCloudSearchListener(ShareSearch.ShareDrivingRouteQuery listener);

    void setDistrictSearchListener(ShareSearch.ShareBusRouteQuery listener);

    void setLocationSearchListener(ShareSearch.ShareWalkRouteQuery listener);

    void setNaviListener(ShareSearch.ShareNaviQuery naviListener);
}
