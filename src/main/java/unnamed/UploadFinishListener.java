/*
 * One callback per finished upload, given the item that finished.
 */
package unnamed;

import com.welbefen.kit.internal.pan.object.PanItemInfo;

/**
 * Hears each upload to the cloud disk end: an unchecked item succeeded, a checked one failed.
 */
public interface UploadFinishListener {
    void onUploadFinish(PanItemInfo itemInfo);
}
