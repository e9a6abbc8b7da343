package app.tilemap.sprite;

/**
 * Two parallel int arrays with a fixed length. They never grow, and writes past the end are
 * refused.
 */
public final class IntPairTable {

    private int[] firstInts;
    private int[] secondInts;
    private int[] pairBuf = new int[2];
    private int capacity;

    /** Constructs an IntPairTable with a default capacity of 4. */
    public IntPairTable() {
        this.firstInts = new int[4];
        this.secondInts = new int[4];
        this.capacity = 4;
    }

    /**
     * Constructs an IntPairTable with the given arrays as initial values.
     * 
     * @param first
     *            the first array of integers.
     * @param second
     *            the second array of integers.
     */
    public IntPairTable(int[] first, int[] second) {
        // The given arrays are kept as references, so later changes by the caller show through
        // here.
        this.firstInts = first;
        this.secondInts = second;
        this.capacity = 4;
    }

    /**
     * Stores two integers for the given index.
     * 
     * @param index
     *            the index.
     * @param first
     *            the first integer for the pair.
     * @param second
     *            the second integer for the pair.
     * @return true if the operation succeeded, false if the index was not
     *         smaller than the length of both arrays.
     */
    public final boolean put(int index, int first, int second) {
        // Only the upper bound is tested; a negative index reaches the array and throws
        // ArrayIndexOutOfBoundsException.
        if (index < firstInts.length && index < secondInts.length) {
            firstInts[index] = first;
            secondInts[index] = second;
            return true;
        }
        return false;
    }

    /**
     * Retrieves two integers for the given index.
     * 
     * @param index
     *            the index.
     * @return an array containing the values. If the index was not smaller
     *         than the length of both arrays, returns {0, 1}.
     */
    public final int[] get(int index) {
        // Every call returns the same pairBuf. Read or copy the values before the next get,
        // because it overwrites them.
        if (index < firstInts.length && index < secondInts.length) {
            pairBuf[0] = firstInts[index];
            pairBuf[1] = secondInts[index];
            return pairBuf;
        }

        pairBuf[0] = 0;
        pairBuf[1] = 1;
        return pairBuf;
    }

}
