/*
 * Subclasses decide how success and failure pass the outcome on. The only shared state is the view
 * callback and the context copied from it when the callback is set.
 */
package unnamed;

import android.content.Context;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.service.ServiceCallback;

/**
 * The service side of a request: RequestExecutor hands it the parsed reply (success) or an
 * MXError (failure). mCallBack is the view's callback that the service passes the outcome on to,
 * and mContext its context.
 */
public abstract class ResponseCallback {

    public ServiceCallback mCallBack;

    public Context mContext;

    public abstract void success(Object object);

    public abstract void failure(MXError error);

    public Context getContext() {
        return mContext;
    }

    /**
     * Passing null clears mCallBack but keeps the previous mContext, so getContext can still
     * return the old context.
     */
    public void setViewCallBack(ServiceCallback callBack) {
        this.mCallBack = callBack;
        if (callBack != null) {
            this.mContext = callBack.getContext();
        }
    }
}
