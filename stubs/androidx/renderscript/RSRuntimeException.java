// Stand-in for androidx.renderscript (the support RenderScript, served by no registry): its base runtime exception.
package androidx.renderscript;

public class RSRuntimeException extends RuntimeException {
    public RSRuntimeException(String message) {
        super(message);
    }
}
