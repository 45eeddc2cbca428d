// Stand-in for the video SDK's vulture.nettool.DiagnoseResult (not in the first commit): what the network diagnosis measured.
package vulture.nettool;

public class DiagnoseResult {
    private long delay;
    private double lossRate;
    private int bandwidth;

    public long getDelay() {
        return delay;
    }

    public double getLossRate() {
        return lossRate;
    }

    public int getBandwidth() {
        return bandwidth;
    }
}
