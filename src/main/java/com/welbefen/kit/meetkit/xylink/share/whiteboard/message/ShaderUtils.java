/*
 * Holds the GLSL source for a flat-coloured line shader and a helper that compiles one shader
 * stage.
 */
package com.welbefen.kit.meetkit.xylink.share.whiteboard.message;

public class ShaderUtils {
    public static int programId;

    /**
     * Transforms each vertex by uMVPMatrix and passes its per-vertex colour on to the fragment
     * stage.
     */
    public static final String VERTEX_SHADER_CODE =
            "attribute \tvec4 \t\tvPosition;" +
                    "uniform \tmat4 \t\tuMVPMatrix;" +
                    "attribute \tvec4 \t\ta_vColor;" +

                    "varying vec4 v_Color;" +

                    "void main() {" +
                    "  gl_Position = uMVPMatrix * vPosition;" +
                    "  v_Color = a_vColor;" +
                    "}";

    public static final String FRAGMENT_SHADER_CODE =
            "precision mediump float;" +
                    "varying vec4 v_Color;" +

                    "void main() {" +
                    "  gl_FragColor = v_Color;" +
                    "}";

    /**
     * Creates, loads and compiles a shader of the given type (vertex or fragment) and returns its
     * GL handle; it must run on a thread with a current GLES 2.0 context.
     */
    public static int compileShader(final int type, final String shaderCode){
        int shaderId = android.opengl.GLES20.glCreateShader(type);
        android.opengl.GLES20.glShaderSource(shaderId, shaderCode);
        android.opengl.GLES20.glCompileShader(shaderId);
        return shaderId;
    }
}
