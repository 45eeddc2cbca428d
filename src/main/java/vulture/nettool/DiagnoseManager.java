/*
 * Lazily creates one shared instance that connects an NNTJniListener, which registers itself to
 * receive native callbacks, with a NativeNetDiagnoser that is initialised during construction. The
 * start, stop and listener calls only log and then pass straight through to those two objects.
 */
package vulture.nettool;

import android.log.L;

/**
 * 一个单例类，提供NetDiagnoser初始化，数据输入等方法
 */
@SuppressWarnings("unused")
public class DiagnoseManager {

    private NNTJniListener listener;

    private NetDiagnoser netDiagnoser;

    /**
     * Created on the first getInstance call using double-checked locking on the class object.
     */
    private static DiagnoseManager instance;

    private DiagnoseManager() {
        listener = new NNTJniListener();
        netDiagnoser = new NativeNetDiagnoser();
        netDiagnoser.init();
    }

    public static DiagnoseManager getInstance() {
        if (instance == null) {
            synchronized (DiagnoseManager.class) {
                if (instance == null) {
                    instance = new DiagnoseManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null listener is accepted, and callbacks are then dropped.
     */
    public void setDiagnoseListener(NNTJniListener.OnNetworkDiagnoseListener l) {
        L.i("DiagnoseManager", "setDiagnoseListener, listener : " + l);
        listener.setListener(l);
    }

    public void startDiagnose(DiagnoseParams params) {
        L.i("DiagnoseManager", "startDiagnose, params : " + params);
        netDiagnoser.start(params);
    }

    public NNTJniListener.OnNetworkDiagnoseListener getListener() {
        return listener.getListener();
    }

    /**
     * 停止网络诊断
     */
    public void stopDiagnose() {
        L.i("DiagnoseManager", "stopDiagnose");
        netDiagnoser.stop();
    }
}
