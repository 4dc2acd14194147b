/**
 * The input and output buffers BlockInflater works on, with their positions, counts and the
 * running checksum of the output. input[inputPos] is the next byte to read and inputAvail the
 * bytes left; output[outPos] is the next byte to write and outAvail the room left.
 */
public final class InflateStream {
    public byte[] input;
    public int inputPos;
    public int inputAvail;
    public long totalIn;
    public byte[] output;
    public int outPos;
    public int outAvail;
    public long totalOut;
    public String message;
    public Adler32 checksum = new Adler32();
    public long checksumValue;

    /**
     * Adler-32 (RFC 1950): two sums modulo 65521, the low one of the bytes plus 1, the high one of
     * the low one after every byte.
     */
    public static final class Adler32 {
        private static final int BASE = 65521;

        /**
         * Continues the checksum from value over count bytes of data from offset. From 0 with no
         * bytes it gives 1, the checksum of nothing.
         */
        public long update(long value, byte[] data, int offset, int count) {
            if (data == null) {
                return 1L;
            }

            long low = value & 0xffff;
            long high = value >>> 16 & 0xffff;
            for (int i = offset; i < offset + count; ++i) {
                low = (low + (data[i] & 255)) % BASE;
                high = (high + low) % BASE;
            }
            return high << 16 | low;
        }
    }
}
