// Stand-in for androidx.renderscript (the support RenderScript, served by no registry): hands on to the platform android.renderscript.
package androidx.renderscript;

import android.content.Context;

public class RenderScript {
    final android.renderscript.RenderScript rs;

    private RenderScript(android.renderscript.RenderScript rs) {
        this.rs = rs;
    }

    public static RenderScript create(Context context) {
        return new RenderScript(android.renderscript.RenderScript.create(context));
    }

    public static void releaseAllContexts() {
        android.renderscript.RenderScript.releaseAllContexts();
    }

    public void setMessageHandler(RSMessageHandler handler) {
        rs.setMessageHandler(handler);
    }

    public void destroy() {
        rs.destroy();
    }

    public static class RSMessageHandler extends android.renderscript.RenderScript.RSMessageHandler {
    }
}
