// Stand-in for the video SDK's unnamed.SdkBase (not in the first commit): the base of its session interfaces.
package unnamed;

public interface SdkBase {
    /** The largest picture the device sends, e.g. "1280_720". */
    String getVideoMaxResolutionTx();
}
