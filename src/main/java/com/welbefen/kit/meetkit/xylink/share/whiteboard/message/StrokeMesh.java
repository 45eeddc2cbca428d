/*
 * Collects a stroke's vertices (x, y, z=0), RGBA colours and triangle indices in fixed arrays,
 * then copies them into shared NIO buffers so that several meshes can be batched into one draw.
 */
package com.welbefen.kit.meetkit.xylink.share.whiteboard.message;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class StrokeMesh {
    private float[] positions, colors;
    private short[] indices,outIndices;

    private int positionCount = 0, colorCount = 0, indexCount = 0;
    private float lineWidth = 1.f;

    /**
     * Capacity is fixed: maxIndexSize = 8 + vertexCount, with 10 vertices per unit. For example,
     * vertexCount 2 gives room for 100 vertices and 240 indices, and adding more throws
     * ArrayIndexOutOfBoundsException.
     */
    public StrokeMesh(int vertexCount, float lineWidth) {
        int maxIndexSize = 8 + vertexCount;
        this.positions = new float[10 * maxIndexSize * 3];
        this.colors = new float[10 * maxIndexSize * 4];
        this.indices = new short[24 * maxIndexSize];
        this.outIndices = new short[24 * maxIndexSize];
        this.positionCount = 0;
        this.colorCount = 0;
        this.indexCount = 0;
        this.lineWidth = lineWidth;
    }
    public void addColor(float[] c) {
        colors[colorCount++] = c[0]; colors[colorCount++] = c[1]; colors[colorCount++] = c[2]; colors[colorCount++] = c[3];
    }

    public void addIndex(short index) {
        indices[indexCount++] = index;
    }

    public void addPosition(Vec2f pos) {
        positions[positionCount++] = pos.x; positions[positionCount++] = pos.y; positions[positionCount++] = 0;
    }

    /** writes indices offset by the number of vertices already in the position buffer */
    public void writeTo(FloatBuffer pos, FloatBuffer color, ShortBuffer index) {
        // pos holds 3 floats per vertex, so position/3 is the number of vertices already written;
        // e.g. 30 floats gives adjust 10, and local index 0 becomes 10.
        short adjust = (short)(pos.position() / 3);
        for (int i = 0; i < indexCount; i++) {
            outIndices[i] = (short)(indices[i] + adjust);
        }
        pos.put(positions, 0, positionCount);
        color.put(colors, 0, colorCount);
        index.put(outIndices, 0, indexCount);
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }
}
