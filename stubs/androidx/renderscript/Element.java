// Stand-in for androidx.renderscript (the support RenderScript, served by no registry): hands on to the platform android.renderscript.
package androidx.renderscript;

public class Element {
    final android.renderscript.Element element;

    private Element(android.renderscript.Element element) {
        this.element = element;
    }

    public static Element U8_4(RenderScript rs) {
        return new Element(android.renderscript.Element.U8_4(rs.rs));
    }
}
