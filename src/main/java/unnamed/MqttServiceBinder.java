/*
 * Hands bound clients a direct reference to PushConnectService.
 */
package unnamed;

import android.os.Binder;

import com.welbefen.kit.internal.core.PushConnectService;

/**
 * What a component bound to the push service gets: the service itself.
 */
public class MqttServiceBinder extends Binder {

    private final PushConnectService service;

    public MqttServiceBinder(PushConnectService service) {
        this.service = service;
    }

    /**
     * Casting the IBinder to this class only works for clients in the same process, since the
     * object itself is returned.
     */
    public PushConnectService getService() {
        return service;
    }
}
