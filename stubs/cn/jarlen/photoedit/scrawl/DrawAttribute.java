// Stand-in for the photoedit library (cn.jarlen, not served by any registry): the pen kinds of the drawing board.
package cn.jarlen.photoedit.scrawl;

public class DrawAttribute {
    public enum DrawStatus {
        PEN_WATER
    }
}
