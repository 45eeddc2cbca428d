/*
 * Declares road and circle traffic status queries. Each comes as a blocking call that returns a
 * TrafficStatusResult or throws AMapException, and as an asynchronous call returning nothing, plus
 * a listener setter.
 */
package unnamed;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.traffic.CircleTrafficQuery;
import com.amap.api.services.traffic.RoadTrafficQuery;
import com.amap.api.services.traffic.TrafficStatusResult;

public interface TrafficQueryApi {
    //查询路况API接口
    TrafficStatusResult queryRoadTrafficStatus(RoadTrafficQuery q) throws AMapException;

    void queryRoadTrafficStatusAsync(RoadTrafficQuery query);

    TrafficStatusResult queryCircleTrafficStatus(CircleTrafficQuery q) throws AMapException;

    void queryCircleTrafficStatusAsync(CircleTrafficQuery query);

    void setTrafficListener(com.amap.api.services.traffic.a.a_2 trafficListener);
}
