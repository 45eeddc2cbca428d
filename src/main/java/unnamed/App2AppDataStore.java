/*
 * Keeps one object in a single process-wide instance until it is read back; getData and get read
 * the same field that setData and put write, so a later put replaces whatever was stored.
 */
package unnamed;

/**
 * What another app handed over to be shared (text, a uri, a path, a list of them), kept until the
 * share can run: after a login or an unlock.
 */
public class App2AppDataStore {

    private static final App2AppDataStore instance = new App2AppDataStore();

    private Object data;

    public static App2AppDataStore getInstance() {
        return instance;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object get() {
        return data;
    }

    public void put(Object data) {
        this.data = data;
    }
}
