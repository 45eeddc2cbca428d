package unnamed;

import com.amap.api.services.core.AMapException;

public interface NearbySearchController {

    void start();

    void addListener(com.amap.api.services.nearby.b.b_2 listener);

    void setQuery(com.amap.api.services.nearby.d option);

    void setUserId(String id);

    void destroy();

    void setUploadOption(com.amap.api.services.nearby.b.c option);

    void uploadSearchInfo(com.amap.api.services.nearby.e nearByInfo, int limit);

    void removeListener(com.amap.api.services.nearby.b.b_2 listener);

    void clearListeners();

    com.amap.api.services.nearby.c searchNearby(com.amap.api.services.nearby.b.c request) throws AMapException;

}
