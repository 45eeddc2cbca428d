/*
 * Declares string-keyed storage operations that report their results through an optional
 * JavaScript callback, so every implementation must accept a null callback.
 */
package unnamed;

interface WeexStorageApi {

    void setItem(String key, String value, @androidx.annotation.Nullable com.taobao.weex.bridge.JSCallback callback);

    void removeItem(String key, @androidx.annotation.Nullable com.taobao.weex.bridge.JSCallback callback);

    void updateItem(String key, String value, @androidx.annotation.Nullable com.taobao.weex.bridge.JSCallback callback);

    void clearItems(@androidx.annotation.Nullable com.taobao.weex.bridge.JSCallback callback);

    void getItem(String key, @androidx.annotation.Nullable com.taobao.weex.bridge.JSCallback callback);

    void getAllItems(@androidx.annotation.Nullable com.taobao.weex.bridge.JSCallback callback);

}
