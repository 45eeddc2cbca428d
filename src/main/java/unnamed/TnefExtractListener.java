/*
 * Reports the outcome of an extraction: success carries no data, and failure carries an error
 * message.
 */
package unnamed;

/**
 * Hears how unpacking a TNEF (winmail.dat) attachment ended.
 */
public interface TnefExtractListener {
    void onTnefExtracted();

    void onTnefExtractFailed(String errorMsg);
}
