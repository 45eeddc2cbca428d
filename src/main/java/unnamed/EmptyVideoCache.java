/*
 * Video cache that stores nothing: put drops entries, get always returns null, and release does
 * nothing.
 */
package unnamed;

import com.welbefen.kit.internal.videocache.SourceInfo;

public class EmptyVideoCache implements VideoCache {

    public EmptyVideoCache() {

    }

    @Override
    public void put(String key, SourceInfo cache) {

    }

    @Override
    public SourceInfo get(String key) {
        return null;
    }

    @Override
    public void release() {

    }

}
