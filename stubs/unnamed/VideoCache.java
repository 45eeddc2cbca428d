// Stand-in for AndroidVideoCache's source-info storage (unnamed.VideoCache; the library, vendored under com.welbefen.kit.internal.videocache, is served by no registry): what is known about each cached url.
package unnamed;

import com.welbefen.kit.internal.videocache.SourceInfo;

public interface VideoCache {
    SourceInfo get(String key);

    void put(String key, SourceInfo sourceInfo);

    void release();
}
