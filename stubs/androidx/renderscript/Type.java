// Stand-in for androidx.renderscript (the support RenderScript, served by no registry): hands on to the platform android.renderscript.
package androidx.renderscript;

/**
 * Only wraps the platform type, with none of the library Type's dimension, element or builder
 * methods.
 */
public class Type {
    final android.renderscript.Type type;

    Type(android.renderscript.Type type) {
        this.type = type;
    }
}
