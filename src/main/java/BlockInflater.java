/**
 * Decodes a deflate bit stream block by block into a circular byte window, then drains that window
 * into the caller's output buffer. inflate is a resumable state machine keyed on mode. It reads
 * block headers, copies stored blocks itself, builds code tables for dynamic blocks through
 * treeBuilder, and hands compressed data to codeDecoder, which works on this object's window and
 * bit fields. Whenever input or window space runs out, it writes its local cursors back to the
 * fields and the InflateStream and returns through flush, so the next call resumes where it
 * stopped. When checksumSource is set, flush feeds every byte it copies out to the stream's
 * checksum.
 */
public final class BlockInflater {
    /**
     * Only ever tested for null: when set, resetTo and flush keep checksumValue updated through
     * inflateStream.checksum.
     */
    public Object checksumSource;
    /**
     * Running checksum of every byte flushed so far, mirrored into inflateStream.checksumValue;
     * resetTo hands it out before restarting.
     */
    public long checksumValue;
    /**
     * Decoder state: 0 block header, 1 stored lengths, 2 stored copy, 3 dynamic header, 4
     * code-length code lengths, 5 literal/length and distance code lengths, 6 compressed data in
     * codeDecoder, 7 final drain, 8 done, 9 error; any other value makes inflate return -2.
     */
    public int mode;
    /**
     * Number of valid low bits in bitBuffer; inflate works on a local copy and writes it back
     * before each return.
     */
    public int bitCount;
    /**
     * Pending input bits, least significant first: each new byte is ORed in at bit position
     * bitCount, and consumed bits are shifted out to the right.
     */
    public int bitBuffer;
    /**
     * Circular output buffer of windowSize bytes; decoded bytes enter at windowWrite and leave
     * through flush from windowRead.
     */
    public byte[] window;
    public int windowSize;
    /**
     * windowWrite may equal windowSize when the writer reached the array end; it wraps to 0 in
     * inflate only once windowRead is nonzero, or in flush after the reader also reaches the end.
     */
    public int windowWrite;
    /**
     * Next byte to hand to the output; windowRead == windowWrite means nothing is waiting.
     */
    public int windowRead;
    /**
     * Nonzero when the current block's header had its first bit set, so after that block the state
     * goes to 7 instead of 0.
     */
    public int lastBlock;
    /**
     * Bytes of the current stored block still to copy, at most 0xffff.
     */
    public int storedLength;
    /**
     * The 14 dynamic-header bits: bits 0-4 and 5-9 add to the literal/length and distance symbol
     * counts, and bits 10-13 plus 4 give how many 3-bit code-length lengths follow.
     */
    public int tableSpec;
    /**
     * Table entries in groups of three ints; inflate reads the second int of a group as a bit
     * count and the third as a symbol.
     */
    public int[] codeTree;
    /**
     * workSpace[0] carries the bit width used to look up code-length symbols: inflate sets it to 7
     * before treeBuilder.build and reads it back in state 5.
     */
    public int[] workSpace;
    /**
     * Holds the lengths of the code-length code in state 4 (19 slots), then those of all
     * literal/length and distance codes in state 5; set to null on corrupt data, so the next
     * dynamic block allocates a new array.
     */
    public int[] codeLengths;
    /**
     * tableBase[0] is the offset of the code-length table's first entry in codeTree; state 5 sets
     * it to -1 before the second build.
     */
    public int[] tableBase;
    /**
     * Next slot of codeLengths to fill in states 4 and 5; kept in a field so filling resumes after
     * a return for more input.
     */
    public int codeIndex;
    /**
     * Decodes compressed data while in state 6; init runs right before that state is entered, and
     * reset is called at block end and from resetTo.
     */
    public CodeDecoder codeDecoder;
    public TreeBuilder treeBuilder;
    /**
     * bitMasks[n] has the low n bits set for n from 0 to 16, e.g. bitMasks[5] = 0x1f.
     */
    private static final int[] bitMasks = {
        0x0000, 0x0001, 0x0003, 0x0007, 0x000f, 0x001f, 0x003f, 0x007f, 0x00ff,
        0x01ff, 0x03ff, 0x07ff, 0x0fff, 0x1fff, 0x3fff, 0x7fff, 0xffff
    };

    /**
     * Deflate's order for the 19 code-length code lengths; state 4 places each 3-bit value by it,
     * so the first value read lands in slot 16.
     */
    public static final int[] codeLengthOrder = {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};

    /**
     * Restarts decoding at a block header without dropping the window or tables; if checksumOut is
     * non-null, its first element receives the checksum as it stood before the reset.
     */
    public void resetTo(InflateStream inflateStream, long[] checksumOut) {
        if (checksumOut != null) {
            checksumOut[0] = this.checksumValue;
        }

        // codeDecoder.init runs just before the state becomes 6, so only in state 6 is there a
        // decoder to reset.
        if (this.mode == 6) {
            this.codeDecoder.reset(inflateStream);
        }

        this.mode = 0;
        this.bitCount = 0;
        this.bitBuffer = 0;
        this.windowWrite = 0;
        this.windowRead = 0;
        // The checksum restarts from the value update returns for empty input, stored both here
        // and in the stream.
        if (this.checksumSource != null) {
            inflateStream.checksumValue = this.checksumValue = inflateStream.checksum.update(0L, null, 0, 0);
        }

    }

    // Decodes deflate blocks from the input into the sliding window.
    public int inflate(InflateStream inflateStream, int status) {
        // Input position, bit buffer and window cursor live in locals during the loop; every
        // return path first copies them back to the fields and the stream and adds the bytes
        // consumed to totalIn, so no bit read is lost between calls.
        int inputPos = inflateStream.inputPos;
        int inputAvail = inflateStream.inputAvail;
        int bitBuffer = this.bitBuffer;
        int bitCount = this.bitCount;
        int windowWrite = this.windowWrite;
        // Free bytes writable at windowWrite without reaching windowRead or the array end; writing
        // behind the reader keeps one slot empty so a full window never looks empty. E.g. read
        // 100, write 50 gives 49; write 30000, read 100, size 32768 gives 2768.
        int space = windowWrite < this.windowRead ? this.windowRead - windowWrite - 1 : this.windowSize - windowWrite;

        while(true) {
            switch(this.mode) {
                case 0:
                    // Needs 3 header bits: bit 0 marks the last block, bits 1-2 give the block
                    // type.
                    while(bitCount < 3) {
                        if (inputAvail == 0) {
                            this.bitBuffer = bitBuffer;
                            this.bitCount = bitCount;
                            inflateStream.inputAvail = inputAvail;
                            inflateStream.totalIn += inputPos - inflateStream.inputPos;
                            inflateStream.inputPos = inputPos;
                            this.windowWrite = windowWrite;
                            // Out of input: save every cursor and return whatever flush makes of
                            // the status.
                            return this.flush(inflateStream, status);
                        }

                        // Taking any input byte counts as progress, so the incoming status is
                        // replaced by 0.
                        status = 0;
                        --inputAvail;
                        bitBuffer |= (inflateStream.input[inputPos++] & 255) << bitCount;
                        bitCount += 8;
                    }

                    // E.g. low bits 101 give lastBlock 1 and type 2, a dynamic block.
                    int bitAtHand = bitBuffer & 7;
                    this.lastBlock = bitAtHand & 1;
                    bitAtHand >>>= 1;
                    switch(bitAtHand) {
                        case 0:
                            // Stored block: after the 3 header bits, the bits left over in the
                            // current byte (bitCount & 7) are dropped so the length fields start
                            // on a byte boundary. E.g. with 13 bits held, 10 remain after the
                            // header, and 2 are dropped to leave 8.
                            bitBuffer >>>= 3;
                            bitCount -= 3;
                            bitAtHand = bitCount & 7;
                            bitBuffer >>>= bitAtHand;
                            bitCount -= bitAtHand;
                            this.mode = 1;
                            break;
                        case 1:
                            // Fixed-code block: no tables are read from the input; the first
                            // elements of these one-element arrays, read after the static
                            // TreeBuilder.build returns, are what codeDecoder.init receives, with
                            // offsets 0.
                            int[] bl = new int[1];
                            int[] bd = new int[1];
                            int[][] tl = new int[1][];
                            int[][] td = new int[1][];
                            TreeBuilder.build(bl, bd, tl, td, inflateStream);
                            this.codeDecoder.init(bl[0], bd[0], tl[0], 0, td[0], 0, inflateStream);
                            bitBuffer >>>= 3;
                            bitCount -= 3;
                            this.mode = 6;
                            break;
                        case 2:
                            bitBuffer >>>= 3;
                            bitCount -= 3;
                            this.mode = 3;
                            break;
                        // Type 3 is rejected; state 9 then makes every later call return -3 as
                        // well.
                        case 3:
                            bitBuffer >>>= 3;
                            bitCount -= 3;
                            this.mode = 9;
                            inflateStream.message = "invalid block type";
                            status = -3;
                            this.bitBuffer = bitBuffer;
                            this.bitCount = bitCount;
                            inflateStream.inputAvail = inputAvail;
                            inflateStream.totalIn += inputPos - inflateStream.inputPos;
                            inflateStream.inputPos = inputPos;
                            this.windowWrite = windowWrite;
                            return this.flush(inflateStream, status);
                    }
                    break;
                case 1:
                    // A stored block's LEN and its complement NLEN, 16 bits each, take exactly 32
                    // bits once byte aligned.
                    while(bitCount < 32) {
                        if (inputAvail == 0) {
                            this.bitBuffer = bitBuffer;
                            this.bitCount = bitCount;
                            inflateStream.inputAvail = inputAvail;
                            inflateStream.totalIn += inputPos - inflateStream.inputPos;
                            inflateStream.inputPos = inputPos;
                            this.windowWrite = windowWrite;
                            return this.flush(inflateStream, status);
                        }

                        status = 0;
                        --inputAvail;
                        bitBuffer |= (inflateStream.input[inputPos++] & 255) << bitCount;
                        bitCount += 8;
                    }

                    // Low 16 bits are LEN and high 16 are NLEN; they must be bitwise complements,
                    // e.g. LEN 0x0005 needs NLEN 0xfffa.
                    if ((~bitBuffer >>> 16 & 0xffff) != (bitBuffer & 0xffff)) {
                        this.mode = 9;
                        inflateStream.message = "invalid stored block lengths";
                        status = -3;
                        this.bitBuffer = bitBuffer;
                        this.bitCount = bitCount;
                        inflateStream.inputAvail = inputAvail;
                        inflateStream.totalIn += inputPos - inflateStream.inputPos;
                        inflateStream.inputPos = inputPos;
                        this.windowWrite = windowWrite;
                        return this.flush(inflateStream, status);
                    }

                    this.storedLength = bitBuffer & 0xffff;
                    // All 32 buffered bits were used, so the buffer is empty and raw bytes are
                    // copied straight from the input.
                    bitBuffer = bitCount = 0;
                    // An empty stored block goes directly to the next header, or to the final
                    // drain if it was the last block.
                    this.mode = this.storedLength != 0 ? 2 : (this.lastBlock != 0 ? 7 : 0);
                    break;
                case 2:
                    // State 2 loops back after each copy, so each pass copies as much as input,
                    // window space and storedLength allow.
                    if (inputAvail == 0) {
                        this.bitBuffer = bitBuffer;
                        this.bitCount = bitCount;
                        inflateStream.inputAvail = inputAvail;
                        inflateStream.totalIn += inputPos - inflateStream.inputPos;
                        inflateStream.inputPos = inputPos;
                        this.windowWrite = windowWrite;
                        return this.flush(inflateStream, status);
                    }

                    // Window full: first wrap the writer to 0 if it sits at the end and the reader
                    // has moved; if it is still full, flush to the output and repeat the test; if
                    // that frees nothing either, return so the caller can supply output room.
                    if (space == 0) {
                        if (windowWrite == this.windowSize && this.windowRead != 0) {
                            windowWrite = 0;
                            space = windowWrite < this.windowRead ? this.windowRead - windowWrite - 1 : this.windowSize - windowWrite;
                        }

                        if (space == 0) {
                            this.windowWrite = windowWrite;
                            status = this.flush(inflateStream, status);
                            windowWrite = this.windowWrite;
                            space = windowWrite < this.windowRead ? this.windowRead - windowWrite - 1 : this.windowSize - windowWrite;
                            if (windowWrite == this.windowSize && this.windowRead != 0) {
                                windowWrite = 0;
                                space = windowWrite < this.windowRead ? this.windowRead - windowWrite - 1 : this.windowSize - windowWrite;
                            }

                            if (space == 0) {
                                this.bitBuffer = bitBuffer;
                                this.bitCount = bitCount;
                                inflateStream.inputAvail = inputAvail;
                                inflateStream.totalIn += inputPos - inflateStream.inputPos;
                                inflateStream.inputPos = inputPos;
                                this.windowWrite = windowWrite;
                                return this.flush(inflateStream, status);
                            }
                        }
                    }

                    status = 0;
                    // Copies min(storedLength, inputAvail, space) bytes; e.g. 1000 left, 300 input
                    // and 500 space copies 300 and stays in state 2 for the rest.
                    int copyCount = this.storedLength;
                    if (copyCount > inputAvail) {
                        copyCount = inputAvail;
                    }

                    if (copyCount > space) {
                        copyCount = space;
                    }

                    System.arraycopy(inflateStream.input, inputPos, this.window, windowWrite, copyCount);
                    inputPos += copyCount;
                    inputAvail -= copyCount;
                    windowWrite += copyCount;
                    space -= copyCount;
                    if ((this.storedLength -= copyCount) != 0) {
                        break;
                    }

                    this.mode = this.lastBlock != 0 ? 7 : 0;
                    break;
                case 3:
                    // Dynamic header: 5 bits literal/length count, 5 bits distance count, 4 bits
                    // code-length count.
                    while(bitCount < 14) {
                        if (inputAvail == 0) {
                            this.bitBuffer = bitBuffer;
                            this.bitCount = bitCount;
                            inflateStream.inputAvail = inputAvail;
                            inflateStream.totalIn += inputPos - inflateStream.inputPos;
                            inflateStream.inputPos = inputPos;
                            this.windowWrite = windowWrite;
                            return this.flush(inflateStream, status);
                        }

                        status = 0;
                        --inputAvail;
                        bitBuffer |= (inflateStream.input[inputPos++] & 255) << bitCount;
                        bitCount += 8;
                    }

                    this.tableSpec = bitAtHand = bitBuffer & 16383;
                    // A 5-bit field above 29 is rejected. The array needs (257 + first field)
                    // literal/length lengths plus (1 + second field) distance lengths, e.g. fields
                    // 29 and 29 give 286 + 30 = 316 slots.
                    if ((bitAtHand & 31) <= 29 && (bitAtHand >> 5 & 31) <= 29) {
                        bitAtHand = 258 + (bitAtHand & 31) + (bitAtHand >> 5 & 31);
                        // Reused when long enough and zeroed up to the size needed; otherwise a
                        // new array is allocated.
                        if (this.codeLengths == null || this.codeLengths.length < bitAtHand) {
                            this.codeLengths = new int[bitAtHand];
                        } else {
                            for(int i = 0; i < bitAtHand; ++i) {
                                this.codeLengths[i] = 0;
                            }
                        }

                        bitBuffer >>>= 14;
                        bitCount -= 14;
                        this.codeIndex = 0;
                        // No break: control falls into state 4 at once.
                        this.mode = 4;
                    } else {
                        this.mode = 9;
                        inflateStream.message = "too many length or distance symbols";
                        bitAtHand = -3;
                        this.bitBuffer = bitBuffer;
                        this.bitCount = bitCount;
                        inflateStream.inputAvail = inputAvail;
                        inflateStream.totalIn += inputPos - inflateStream.inputPos;
                        inflateStream.inputPos = inputPos;
                        this.windowWrite = windowWrite;
                        return this.flush(inflateStream, bitAtHand);
                    }
                case 4:
                    // Reads 4 + (tableSpec >>> 10) three-bit lengths, 4 to 19 of them, placing
                    // each by codeLengthOrder; since codeIndex is a field, reading resumes
                    // mid-list after a return.
                    while(this.codeIndex < 4 + (this.tableSpec >>> 10)) {
                        while(bitCount < 3) {
                            if (inputAvail == 0) {
                                this.bitBuffer = bitBuffer;
                                this.bitCount = bitCount;
                                inflateStream.inputAvail = inputAvail;
                                inflateStream.totalIn += inputPos - inflateStream.inputPos;
                                inflateStream.inputPos = inputPos;
                                this.windowWrite = windowWrite;
                                return this.flush(inflateStream, status);
                            }

                            status = 0;
                            --inputAvail;
                            bitBuffer |= (inflateStream.input[inputPos++] & 255) << bitCount;
                            bitCount += 8;
                        }

                        this.codeLengths[codeLengthOrder[this.codeIndex++]] = bitBuffer & 7;
                        bitBuffer >>>= 3;
                        bitCount -= 3;
                    }

                    // Code-length symbols that were not sent get length 0.
                    while(this.codeIndex < 19) {
                        this.codeLengths[codeLengthOrder[this.codeIndex++]] = 0;
                    }

                    this.workSpace[0] = 7;
                    bitAtHand = this.treeBuilder.build(this.codeLengths, this.workSpace, this.tableBase, this.codeTree, inflateStream);
                    // A -3 result marks the data corrupt and moves to state 9; any other nonzero
                    // result leaves the state at 4 with codeIndex past the list, so the next call
                    // only retries the build.
                    if (bitAtHand != 0) {
                        status = bitAtHand;
                        if (status == -3) {
                            this.codeLengths = null;
                            this.mode = 9;
                        }

                        this.bitBuffer = bitBuffer;
                        this.bitCount = bitCount;
                        inflateStream.inputAvail = inputAvail;
                        inflateStream.totalIn += inputPos - inflateStream.inputPos;
                        inflateStream.inputPos = inputPos;
                        this.windowWrite = windowWrite;
                        return this.flush(inflateStream, status);
                    }

                    // Falls through to state 5, which fills codeLengths from slot 0.
                    this.codeIndex = 0;
                    this.mode = 5;
                case 5:
                    while(true) {
                        bitAtHand = this.tableSpec;
                        // Once every literal/length and distance length is read, builds the two
                        // decoding tables from them.
                        if (this.codeIndex >= 258 + (bitAtHand & 31) + (bitAtHand >> 5 & 31)) {
                            this.tableBase[0] = -1;
                            int[] bl = new int[1];
                            int[] bd = new int[1];
                            int[] tl = new int[1];
                            int[] td = new int[1];
                            bl[0] = 9;
                            bd[0] = 6;
                            bitAtHand = this.tableSpec;
                            // The counts passed are 257 plus the first 5-bit field and 1 plus the
                            // second; init then gets codeTree twice, with tl[0] and td[0] as start
                            // positions.
                            bitAtHand = this.treeBuilder.build(257 + (bitAtHand & 31), 1 + (bitAtHand >> 5 & 31), this.codeLengths, bl, bd, tl, td, this.codeTree, inflateStream);
                            if (bitAtHand != 0) {
                                if (bitAtHand == -3) {
                                    this.codeLengths = null;
                                    this.mode = 9;
                                }

                                status = bitAtHand;
                                this.bitBuffer = bitBuffer;
                                this.bitCount = bitCount;
                                inflateStream.inputAvail = inputAvail;
                                inflateStream.totalIn += inputPos - inflateStream.inputPos;
                                inflateStream.inputPos = inputPos;
                                this.windowWrite = windowWrite;
                                return this.flush(inflateStream, status);
                            }

                            this.codeDecoder.init(bl[0], bd[0], this.codeTree, tl[0], this.codeTree, td[0], inflateStream);
                            this.mode = 6;
                            // Leaves the loop, which falls straight into state 6.
                            break;
                        }

                        // Peeks workSpace[0] bits (7, as set in state 4), fetching bytes until
                        // that many are held.
                        int codeBits = this.workSpace[0];

                        while(bitCount < codeBits) {
                            if (inputAvail == 0) {
                                this.bitBuffer = bitBuffer;
                                this.bitCount = bitCount;
                                inflateStream.inputAvail = inputAvail;
                                inflateStream.totalIn += inputPos - inflateStream.inputPos;
                                inflateStream.inputPos = inputPos;
                                this.windowWrite = windowWrite;
                                return this.flush(inflateStream, status);
                            }

                            status = 0;
                            --inputAvail;
                            bitBuffer |= (inflateStream.input[inputPos++] & 255) << bitCount;
                            bitCount += 8;
                        }

                        int tableMask = bitMasks[codeBits];
                        // Each entry spans three ints at 3 * (tableBase[0] + index); its second
                        // int is the code's real length, which may be shorter than the bits
                        // peeked, and only that many bits are consumed.
                        codeBits = this.codeTree[3 * (this.tableBase[0] + (bitBuffer & tableMask)) + 1];
                        int codeMask = bitMasks[codeBits];
                        int symbol = this.codeTree[3 * (this.tableBase[0] + (bitBuffer & codeMask)) + 2];
                        // Symbols 0-15 are lengths as they stand; 16 repeats the previous length
                        // 3-6 times (2 extra bits), 17 writes 3-10 zeros (3 extra bits), 18 writes
                        // 11-138 zeros (7 extra bits).
                        if (symbol < 16) {
                            bitBuffer >>>= codeBits;
                            bitCount -= codeBits;
                            this.codeLengths[this.codeIndex++] = symbol;
                        } else {
                            int extraBits = symbol == 18 ? 7 : symbol - 14;
                            int repeatBase = symbol == 18 ? 11 : 3;

                            // The code and its extra bits must both be held before any bit is
                            // consumed, so a return here leaves the symbol to be decoded again on
                            // the next call.
                            while(bitCount < codeBits + extraBits) {
                                if (inputAvail == 0) {
                                    this.bitBuffer = bitBuffer;
                                    this.bitCount = bitCount;
                                    inflateStream.inputAvail = inputAvail;
                                    inflateStream.totalIn += inputPos - inflateStream.inputPos;
                                    inflateStream.inputPos = inputPos;
                                    this.windowWrite = windowWrite;
                                    return this.flush(inflateStream, status);
                                }

                                status = 0;
                                --inputAvail;
                                bitBuffer |= (inflateStream.input[inputPos++] & 255) << bitCount;
                                bitCount += 8;
                            }

                            bitBuffer >>>= codeBits;
                            bitCount -= codeBits;
                            bitAtHand = bitBuffer & bitMasks[extraBits];
                            bitBuffer >>>= extraBits;
                            bitCount -= extraBits;
                            // E.g. symbol 17 with extra bits 101 writes zero 3 + 5 = 8 times.
                            int repeatCount = repeatBase + bitAtHand;
                            int fillValue = 0;
                            int index = this.codeIndex;
                            bitAtHand = this.tableSpec;
                            // A run may not go past the total number of lengths, and a 16 needs a
                            // previous length to copy.
                            if (index + repeatCount > 258 + (bitAtHand & 31) + (bitAtHand >> 5 & 31) || symbol == 16 && this.codeIndex < 1) {
                                this.codeLengths = null;
                                this.mode = 9;
                                inflateStream.message = "invalid bit length repeat";
                                status = -3;
                                this.bitBuffer = bitBuffer;
                                this.bitCount = bitCount;
                                inflateStream.inputAvail = inputAvail;
                                inflateStream.totalIn += inputPos - inflateStream.inputPos;
                                inflateStream.inputPos = inputPos;
                                this.windowWrite = windowWrite;
                                return this.flush(inflateStream, status);
                            }

                            if (symbol == 16) {
                                fillValue = this.codeLengths[index - 1];
                            }

                            // repeatCount is at least 3 here, so the do-while never starts with a
                            // zero count.
                            do {
                                this.codeLengths[index++] = fillValue;
                            } while(--repeatCount != 0);

                            this.codeIndex = index;
                        }
                    }
                case 6:
                    // codeDecoder works on the fields and the stream, so the locals are written
                    // back before the call and reloaded after it.
                    this.bitBuffer = bitBuffer;
                    this.bitCount = bitCount;
                    inflateStream.inputAvail = inputAvail;
                    inflateStream.totalIn += inputPos - inflateStream.inputPos;
                    inflateStream.inputPos = inputPos;
                    this.windowWrite = windowWrite;
                    // Any result other than 1 is flushed and returned with the state left at 6, so
                    // the next call resumes the same block; 1 means the block ended.
                    if ((status = this.codeDecoder.decode(this, inflateStream, status)) != 1) {
                        return this.flush(inflateStream, status);
                    }

                    status = 0;
                    this.codeDecoder.reset(inflateStream);
                    inputPos = inflateStream.inputPos;
                    inputAvail = inflateStream.inputAvail;
                    bitBuffer = this.bitBuffer;
                    bitCount = this.bitCount;
                    windowWrite = this.windowWrite;
                    // Recomputed because the decoder moved windowWrite.
                    space = windowWrite < this.windowRead ? this.windowRead - windowWrite - 1 : this.windowSize - windowWrite;
                    if (this.lastBlock != 0) {
                        this.mode = 7;
                    } else {
                        this.mode = 0;
                    }
                    break;
                case 7:
                    // Last block finished: keep flushing until the reader catches up with the
                    // writer, and only then report 1.
                    this.windowWrite = windowWrite;
                    status = this.flush(inflateStream, status);
                    windowWrite = this.windowWrite;
                    space = windowWrite < this.windowRead ? this.windowRead - windowWrite - 1 : this.windowSize - windowWrite;
                    // Output room ran out before the window emptied; return and drain more on the
                    // next call.
                    if (this.windowRead != this.windowWrite) {
                        this.bitBuffer = bitBuffer;
                        this.bitCount = bitCount;
                        inflateStream.inputAvail = inputAvail;
                        inflateStream.totalIn += inputPos - inflateStream.inputPos;
                        inflateStream.inputPos = inputPos;
                        this.windowWrite = windowWrite;
                        return this.flush(inflateStream, status);
                    }

                    this.mode = 8;
                case 8:
                    // Done state: every later call returns 1.
                    status = 1;
                    this.bitBuffer = bitBuffer;
                    this.bitCount = bitCount;
                    inflateStream.inputAvail = inputAvail;
                    inflateStream.totalIn += inputPos - inflateStream.inputPos;
                    inflateStream.inputPos = inputPos;
                    this.windowWrite = windowWrite;
                    return this.flush(inflateStream, status);
                case 9:
                    status = -3;
                    this.bitBuffer = bitBuffer;
                    this.bitCount = bitCount;
                    inflateStream.inputAvail = inputAvail;
                    inflateStream.totalIn += inputPos - inflateStream.inputPos;
                    inflateStream.inputPos = inputPos;
                    this.windowWrite = windowWrite;
                    return this.flush(inflateStream, status);
                default:
                    // An unknown state yields -2.
                    status = -2;
                    this.bitBuffer = bitBuffer;
                    this.bitCount = bitCount;
                    inflateStream.inputAvail = inputAvail;
                    inflateStream.totalIn += inputPos - inflateStream.inputPos;
                    inflateStream.inputPos = inputPos;
                    this.windowWrite = windowWrite;
                    return this.flush(inflateStream, status);
            }
        }
    }

    /**
     * Unlike resetTo, also drops window and codeTree, so inflate has no window or table to write
     * to until new arrays are assigned.
     */
    public void reset(InflateStream inflateStream) {
        this.resetTo(inflateStream, null);
        this.window = null;
        this.codeTree = null;
    }

    // Copies decoded bytes from the window to the output buffer, wrapping at the window end.
    public int flush(InflateStream inflateStream, int status) {
        // Copies in at most two runs: from windowRead up to windowWrite, or up to the array end if
        // the writer has wrapped behind it; then, on reaching the end, from 0 up to windowWrite.
        // Each run is capped by outAvail. E.g. size 8, read 6, write 3 with ample room copies
        // bytes 6-7 then 0-2, leaving windowRead at 3.
        int outPos = inflateStream.outPos;
        int readPos = this.windowRead;
        int count = (readPos <= this.windowWrite ? this.windowWrite : this.windowSize) - readPos;
        if (count > inflateStream.outAvail) {
            count = inflateStream.outAvail;
        }

        // A -5 status becomes 0 once any byte is copied.
        if (count != 0 && status == -5) {
            status = 0;
        }

        inflateStream.outAvail -= count;
        inflateStream.totalOut += count;
        // The checksum covers bytes in the order they leave the window, and is updated before they
        // are copied out.
        if (this.checksumSource != null) {
            inflateStream.checksumValue = this.checksumValue = inflateStream.checksum.update(this.checksumValue, this.window, readPos, count);
        }

        System.arraycopy(this.window, readPos, inflateStream.output, outPos, count);
        outPos += count;
        readPos += count;
        // The reader reached the array end: wrap it, and wrap the writer too if it sits there,
        // which leaves the window empty.
        if (readPos == this.windowSize) {
            int start = 0;
            if (this.windowWrite == this.windowSize) {
                this.windowWrite = 0;
            }

            count = this.windowWrite - start;
            if (count > inflateStream.outAvail) {
                count = inflateStream.outAvail;
            }

            if (count != 0 && status == -5) {
                status = 0;
            }

            inflateStream.outAvail -= count;
            inflateStream.totalOut += count;
            if (this.checksumSource != null) {
                inflateStream.checksumValue = this.checksumValue = inflateStream.checksum.update(this.checksumValue, this.window, start, count);
            }

            System.arraycopy(this.window, start, inflateStream.output, outPos, count);
            outPos += count;
            readPos = start + count;
        }

        inflateStream.outPos = outPos;
        this.windowRead = readPos;
        return status;
    }
}
