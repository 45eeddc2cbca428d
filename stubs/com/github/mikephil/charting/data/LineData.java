// Stand-in for MPAndroidChart 2 (not served by any registry): the x labels and the line series of a chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    private final List<String> xVals;
    private final List<ILineDataSet> dataSets;
    private boolean drawValues = true;

    public LineData(List<String> xVals, List<ILineDataSet> dataSets) {
        this.xVals = xVals == null ? new ArrayList<String>() : xVals;
        this.dataSets = dataSets == null ? new ArrayList<ILineDataSet>() : dataSets;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public boolean isDrawValues() {
        return drawValues;
    }

    /** The series at this index, or null. */
    public ILineDataSet getDataSetByIndex(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }

    public List<ILineDataSet> getDataSets() {
        return dataSets;
    }

    public List<String> getXVals() {
        return xVals;
    }

    /** Number of x positions: the labels, or the highest x index of any entry plus one. */
    public int getXValCount() {
        // The library counts only the labels; this stub raises the count to cover any entry past
        // the last label, so 3 labels and an entry at index 4 give 5.
        int count = xVals.size();
        for (ILineDataSet set : dataSets) {
            if (set instanceof LineDataSet) {
                for (Entry e : ((LineDataSet) set).getEntries()) {
                    count = Math.max(count, e.getXIndex() + 1);
                }
            }
        }
        return count;
    }

    /** Highest value of all series, 0 when there is none. */
    public float getYMax() {
        float max = 0f;
        for (ILineDataSet set : dataSets) {
            if (set instanceof LineDataSet) {
                for (Entry e : ((LineDataSet) set).getEntries()) {
                    max = Math.max(max, e.getVal());
                }
            }
        }
        return max;
    }
}
