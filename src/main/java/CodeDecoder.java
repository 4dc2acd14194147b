/**
 * Decodes the Huffman-coded data of a deflate block (RFC 1951, 3.2.5) with the tables of
 * TreeBuilder, writing literals and length/distance copies into BlockInflater's window. Its
 * progress lives in fields, so decode can return whenever input or window room runs out and go on
 * at the next call. Steps: 0 literal/length code, 1 length extra bits, 2 distance code, 3 distance
 * extra bits, 4 copy, 5 literal.
 */
public final class CodeDecoder {
    private static final int[] lengthBase = {
        3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31, 35, 43, 51, 59, 67, 83, 99, 115,
        131, 163, 195, 227, 258
    };
    private static final int[] lengthExtra = {
        0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0
    };
    private static final int[] distanceBase = {
        1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385, 513, 769, 1025, 1537,
        2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577
    };
    private static final int[] distanceExtra = {
        0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12,
        13, 13
    };

    private int step;
    private int literalBits;
    private int distanceBits;
    private int[] literalTree;
    private int literalIndex;
    private int[] distanceTree;
    private int distanceIndex;
    // The literal, or the length or distance code, then the copy's length and distance.
    private int symbol;
    private int length;
    private int distance;

    public void init(int bl, int bd, int[] tl, int tlIndex, int[] td, int tdIndex, InflateStream inflateStream) {
        this.step = 0;
        this.literalBits = bl;
        this.distanceBits = bd;
        this.literalTree = tl;
        this.literalIndex = tlIndex;
        this.distanceTree = td;
        this.distanceIndex = tdIndex;
    }

    public void reset(InflateStream inflateStream) {
        this.step = 0;
        this.literalTree = null;
        this.distanceTree = null;
    }

    /**
     * Returns 1 at the block's end code, -3 with a message for a code that stands for no literal,
     * length or distance, and otherwise the status when input or window room runs out: 0 once
     * input was used, else the caller's.
     */
    public int decode(BlockInflater blockInflater, InflateStream inflateStream, int status) {
        int inputPos = inflateStream.inputPos;
        int inputAvail = inflateStream.inputAvail;
        int bitBuffer = blockInflater.bitBuffer;
        int bitCount = blockInflater.bitCount;
        int windowWrite = blockInflater.windowWrite;
        int space = this.space(blockInflater, windowWrite);

        while (true) {
            // The bits this step waits for, or 0 when it went on.
            int need = 0;
            switch (this.step) {
                case 0:
                case 2:
                    int[] tree = this.step == 0 ? this.literalTree : this.distanceTree;
                    int rootBits = this.step == 0 ? this.literalBits : this.distanceBits;
                    int entry = 3 * ((this.step == 0 ? this.literalIndex : this.distanceIndex) + (bitBuffer & (1 << rootBits) - 1));
                    if (tree[entry] == 1) {
                        if (bitCount < rootBits) {
                            need = rootBits;
                            break;
                        }
                        entry = 3 * (tree[entry + 2] + (bitBuffer >>> rootBits & (1 << tree[entry + 1]) - 1));
                    }

                    // Bits beyond bitCount are 0, so with fewer bits than the table's width the
                    // entry found is right whenever its code is no longer than the bits at hand.
                    if (bitCount < tree[entry + 1]) {
                        need = tree[entry + 1];
                        break;
                    }

                    bitBuffer >>>= tree[entry + 1];
                    bitCount -= tree[entry + 1];
                    this.symbol = tree[entry + 2];
                    if (this.step == 0) {
                        if (tree[entry] == 2 || this.symbol > 285) {
                            this.save(blockInflater, inflateStream, inputPos, inputAvail, bitBuffer, bitCount, windowWrite);
                            return this.fail(blockInflater, inflateStream, "invalid literal/length code");
                        }
                        if (this.symbol == 256) {
                            this.step = 0;
                            this.save(blockInflater, inflateStream, inputPos, inputAvail, bitBuffer, bitCount, windowWrite);
                            return 1;
                        }
                        if (this.symbol > 256) {
                            this.symbol -= 257;
                            this.step = 1;
                        } else {
                            this.step = 5;
                        }
                    } else {
                        if (tree[entry] == 2 || this.symbol > 29) {
                            this.save(blockInflater, inflateStream, inputPos, inputAvail, bitBuffer, bitCount, windowWrite);
                            return this.fail(blockInflater, inflateStream, "invalid distance code");
                        }
                        this.step = 3;
                    }
                    break;
                case 1:
                case 3:
                    int extraBits = this.step == 1 ? lengthExtra[this.symbol] : distanceExtra[this.symbol];
                    if (bitCount < extraBits) {
                        need = extraBits;
                        break;
                    }

                    int value = (this.step == 1 ? lengthBase[this.symbol] : distanceBase[this.symbol]) + (bitBuffer & (1 << extraBits) - 1);
                    bitBuffer >>>= extraBits;
                    bitCount -= extraBits;
                    if (this.step == 1) {
                        this.length = value;
                        this.step = 2;
                    } else {
                        this.distance = value;
                        this.step = 4;
                    }
                    break;
                default:
                    // The window is full: wrap to 0 once the reader has left 0, else flush to the
                    // output and try again; with still no room, return until there is output room.
                    if (space == 0) {
                        if (windowWrite == blockInflater.windowSize && blockInflater.windowRead != 0) {
                            windowWrite = 0;
                            space = this.space(blockInflater, windowWrite);
                        }

                        if (space == 0) {
                            blockInflater.windowWrite = windowWrite;
                            status = blockInflater.flush(inflateStream, status);
                            windowWrite = blockInflater.windowWrite;
                            if (windowWrite == blockInflater.windowSize && blockInflater.windowRead != 0) {
                                windowWrite = 0;
                            }
                            space = this.space(blockInflater, windowWrite);
                            if (space == 0) {
                                this.save(blockInflater, inflateStream, inputPos, inputAvail, bitBuffer, bitCount, windowWrite);
                                return status;
                            }
                        }
                    }

                    if (this.step == 5) {
                        blockInflater.window[windowWrite++] = (byte) this.symbol;
                        --space;
                        this.step = 0;
                        break;
                    }

                    // The copy's source lies distance bytes back in the circular window.
                    int from = windowWrite - this.distance;
                    if (from < 0) {
                        from += blockInflater.windowSize;
                    }
                    while (this.length > 0 && space > 0) {
                        blockInflater.window[windowWrite++] = blockInflater.window[from++];
                        if (from == blockInflater.windowSize) {
                            from = 0;
                        }
                        --space;
                        --this.length;
                    }
                    if (this.length == 0) {
                        this.step = 0;
                    }
            }

            if (need > 0) {
                if (inputAvail == 0) {
                    this.save(blockInflater, inflateStream, inputPos, inputAvail, bitBuffer, bitCount, windowWrite);
                    return status;
                }

                status = 0;
                --inputAvail;
                bitBuffer |= (inflateStream.input[inputPos++] & 255) << bitCount;
                bitCount += 8;
            }
        }
    }

    /**
     * Bytes writable at windowWrite without passing the reader or the window's end, as
     * BlockInflater counts them.
     */
    private int space(BlockInflater blockInflater, int windowWrite) {
        return windowWrite < blockInflater.windowRead ? blockInflater.windowRead - windowWrite - 1 : blockInflater.windowSize - windowWrite;
    }

    private void save(BlockInflater blockInflater, InflateStream inflateStream, int inputPos, int inputAvail, int bitBuffer, int bitCount, int windowWrite) {
        blockInflater.bitBuffer = bitBuffer;
        blockInflater.bitCount = bitCount;
        inflateStream.inputAvail = inputAvail;
        inflateStream.totalIn += (long)(inputPos - inflateStream.inputPos);
        inflateStream.inputPos = inputPos;
        blockInflater.windowWrite = windowWrite;
    }

    /**
     * Ends the stream in BlockInflater's error mode, where later calls keep returning -3.
     */
    private int fail(BlockInflater blockInflater, InflateStream inflateStream, String message) {
        blockInflater.mode = 9;
        inflateStream.message = message;
        return -3;
    }
}
