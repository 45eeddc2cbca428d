/*
 * Declares a controller over the AMap nearby-search classes: listener add, remove and clear, user
 * id and upload setup, start and destroy, and a search that returns a NearbySearchResult or throws
 * AMapException.
 */
package unnamed;

import com.amap.api.services.core.AMapException;

public interface NearbySearchController {

    void start();

    void addListener(com.amap.api.services.nearby.NearbySearch.NearbyListener listener);

    void setQuery(com.amap.api.services.nearby.UploadInfo option);

    void setUserId(String id);

    void destroy();

    void setUploadOption(com.amap.api.services.nearby.NearbySearch.NearbyQuery option);

    void uploadSearchInfo(com.amap.api.services.nearby.UploadInfoCallback nearByInfo, int limit);

    void removeListener(com.amap.api.services.nearby.NearbySearch.NearbyListener listener);

    void clearListeners();

    com.amap.api.services.nearby.NearbySearchResult searchNearby(com.amap.api.services.nearby.NearbySearch.NearbyQuery request) throws AMapException;

}
