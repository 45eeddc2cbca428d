/*
 * AsyncTask whose background step accepts MQTT connect options and returns null without using
 * them.
 */
package unnamed;

import android.os.AsyncTask;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

public class MqttConnectTask extends AsyncTask<MqttConnectOptions,Void,Void> {
    @Override
    protected Void doInBackground(MqttConnectOptions... mqttConnectOptions) {
        return null;
    }
}
