/*
 * Callbacks for cloud searches: one for query results, one for uploaded key-value pairs and one
 * for errors.
 */
package unnamed;

public interface CloudSearchListener {
    // 查询响应
    void onQueryResult(com.amap.api.services.cloud.CloudResult result);

    void onUploadResult(String key, String value);

    // 查询错误
    void onError(com.amap.api.services.cloud.CloudSearch.OnCloudSearchListener error);
}
