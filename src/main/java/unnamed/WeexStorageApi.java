package unnamed;

/**
 * Storage operations. Results come back through the callback, not a return value.
 */
interface WeexStorageApi {

    void setItem(String key, String value, @androidx.annotation.h0 com.taobao.weex.bridge.b callback);

    void removeItem(String key, @androidx.annotation.h0 com.taobao.weex.bridge.b callback);

    void updateItem(String key, String value, @androidx.annotation.h0 com.taobao.weex.bridge.b callback);

    void clearItems(@androidx.annotation.h0 com.taobao.weex.bridge.b callback);

    void getItem(String key, @androidx.annotation.h0 com.taobao.weex.bridge.b callback);

    void getAllItems(@androidx.annotation.h0 com.taobao.weex.bridge.b callback);

}
