// Stand-in for the Cognex barcode SDK (MX scanner on USB), written from the app's calls.
package com.cognex.mobile.barcode.sdk;

import java.util.List;

/**
 * The results of one read by the reader.
 */
public class ReadResults {

    private final List<ReadResult> results;

    /**
     * @param results the results, primary first
     */
    public ReadResults(List<ReadResult> results) {
        this.results = results;
    }

    /**
     * @return the number of results
     */
    public int getCount() {
        return results.size();
    }

    /**
     * @param index position, 0 for the primary result
     * @return the result
     */
    public ReadResult getResultAt(int index) {
        return results.get(index);
    }
}
