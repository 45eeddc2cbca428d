// Stand-in for the video SDK's com.valvirex.sdk.otf.OpenGLTextureView (its renderer is not served): the view video would be drawn into; it stays empty.
package com.valvirex.sdk.otf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class OpenGLTextureView extends View {
    public OpenGLTextureView(Context context) {
        super(context);
    }

    public OpenGLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
