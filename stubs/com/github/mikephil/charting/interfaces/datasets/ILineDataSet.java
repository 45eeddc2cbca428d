// Stand-in for MPAndroidChart 2 (not served by any registry): a line series.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
    /** The value at this x index, or NaN when the series has none there. */
    float getYValForXIndex(int xIndex);
}
