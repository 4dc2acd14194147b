/**
 * Builds the lookup tables of the Huffman codes of deflate blocks (RFC 1951, 3.2.2) from their
 * code lengths. A table of width w is indexed by the next w input bits, first bit lowest, and has
 * three ints an entry: what it is, a bit count and a value.
 * - 0, a code: the code's length and its symbol.
 * - 1, a link for codes longer than w: the width of the sub-table and the index of its first
 *   entry. The sub-table is indexed by the bits after the first w.
 * - 2, no code: the bits needed to know that.
 * The width is the one asked for, or the longest code's length where that is less.
 */
public final class TreeBuilder {
    private static int[] fixedLiteralTree;
    private static int[] fixedDistanceTree;

    private final int[] lengthCount = new int[16];
    private final int[] nextCode = new int[16];
    private final int[] codes = new int[288];
    private final int[] subTableBits = new int[512];

    /**
     * The fixed codes (RFC 1951, 3.2.6): literal/length widths and tables out through bl and tl,
     * distance ones through bd and td, each table at index 0 of its own array.
     */
    public static int build(int[] bl, int[] bd, int[][] tl, int[][] td, InflateStream inflateStream) {
        synchronized (TreeBuilder.class) {
            if (fixedLiteralTree == null) {
                int[] lengths = new int[288 + 32];
                for (int i = 0; i < 288; ++i) {
                    lengths[i] = i < 144 ? 8 : (i < 256 ? 9 : (i < 280 ? 7 : 8));
                }
                for (int i = 288; i < lengths.length; ++i) {
                    lengths[i] = 5;
                }

                TreeBuilder builder = new TreeBuilder();
                int[] bits = {9};
                fixedLiteralTree = new int[3 * 512];
                builder.buildTable(lengths, 0, 288, bits, fixedLiteralTree, 0, false, false);
                bits[0] = 5;
                fixedDistanceTree = new int[3 * 32];
                builder.buildTable(lengths, 288, 32, bits, fixedDistanceTree, 0, false, false);
            }
        }

        bl[0] = 9;
        bd[0] = 5;
        tl[0] = fixedLiteralTree;
        td[0] = fixedDistanceTree;
        return 0;
    }

    /**
     * The code of the 19 code-length symbols, whose lengths are the first 19 of codeLengths. It
     * must be complete. workSpace[0] asks for a width and gets the one used; the table starts at
     * entry tableBase[0] of codeTree.
     */
    public int build(int[] codeLengths, int[] workSpace, int[] tableBase, int[] codeTree, InflateStream inflateStream) {
        tableBase[0] = 0;
        if (this.buildTable(codeLengths, 0, 19, workSpace, codeTree, 0, false, false) < 0) {
            inflateStream.message = "invalid bit length code lengths";
            return -3;
        }
        return 0;
    }

    /**
     * The literal/length code of the first nl code lengths, then the distance code of the next nd,
     * both into codeTree: widths out through bl and bd (which ask for them), first entries through
     * tl and td. Either may hold a single code of length 1, and the distance code no code at all,
     * when a block holds only literals.
     */
    public int build(int nl, int nd, int[] codeLengths, int[] bl, int[] bd, int[] tl, int[] td, int[] codeTree, InflateStream inflateStream) {
        tl[0] = 0;
        td[0] = this.buildTable(codeLengths, 0, nl, bl, codeTree, 0, false, true);
        if (td[0] < 0) {
            inflateStream.message = "invalid literal/length code lengths";
            return -3;
        }

        if (this.buildTable(codeLengths, nl, nd, bd, codeTree, td[0], true, true) < 0) {
            inflateStream.message = "invalid distance code lengths";
            return -3;
        }
        return 0;
    }

    /**
     * Writes the table of the count lengths from offset at entry base of tree. Lengths make a code
     * when they are complete; with mayBeSingle also when they hold a single code of length 1, and
     * with mayBeEmpty when all are 0. Returns the entry after the table, or -1 when they make no
     * code.
     */
    private int buildTable(int[] lengths, int offset, int count, int[] bits, int[] tree, int base, boolean mayBeEmpty, boolean mayBeSingle) {
        int maxLength = 0;
        for (int i = 0; i < 16; ++i) {
            this.lengthCount[i] = 0;
        }
        for (int i = 0; i < count; ++i) {
            ++this.lengthCount[lengths[offset + i]];
            maxLength = Math.max(maxLength, lengths[offset + i]);
        }
        this.lengthCount[0] = 0;

        // Kraft: left is the number of codes of each length still free.
        int left = 1;
        int code = 0;
        for (int length = 1; length < 16; ++length) {
            left = (left << 1) - this.lengthCount[length];
            if (left < 0) {
                return -1;
            }
            code = (code + this.lengthCount[length - 1]) << 1;
            this.nextCode[length] = code;
        }

        if (maxLength == 0 ? !mayBeEmpty : left > 0 && !(mayBeSingle && this.lengthCount[1] == 1 && maxLength == 1)) {
            return -1;
        }

        int rootBits = Math.max(1, Math.min(bits[0], maxLength));
        bits[0] = rootBits;
        int rootSize = 1 << rootBits;

        // The codes in bit-reversed order, so that their first bit is the lowest, and the longest
        // code behind each root entry.
        for (int i = 0; i < rootSize; ++i) {
            this.subTableBits[i] = 0;
        }
        for (int i = 0; i < count; ++i) {
            int length = lengths[offset + i];
            if (length != 0) {
                int reversed = 0;
                for (int c = this.nextCode[length]++, j = 0; j < length; ++j, c >>= 1) {
                    reversed = reversed << 1 | c & 1;
                }
                this.codes[i] = reversed;
                if (length > rootBits) {
                    int prefix = reversed & rootSize - 1;
                    this.subTableBits[prefix] = Math.max(this.subTableBits[prefix], length - rootBits);
                }
            }
        }

        int end = base + rootSize;
        this.fill(tree, base, rootSize, 1, 2, rootBits, 0);
        for (int i = 0; i < rootSize; ++i) {
            if (this.subTableBits[i] != 0) {
                int size = 1 << this.subTableBits[i];
                this.fill(tree, base + i, 1, 1, 1, this.subTableBits[i], end);
                this.fill(tree, end, size, 1, 2, rootBits + this.subTableBits[i], 0);
                end += size;
            }
        }

        // A code shorter than its table fills every entry whose low bits are the code.
        for (int i = 0; i < count; ++i) {
            int length = lengths[offset + i];
            if (length != 0 && length <= rootBits) {
                this.fill(tree, base + this.codes[i], rootSize >> length, 1 << length, 0, length, i);
            } else if (length != 0) {
                int link = 3 * (base + (this.codes[i] & rootSize - 1));
                this.fill(tree, tree[link + 2] + (this.codes[i] >>> rootBits), 1 << tree[link + 1] >> length - rootBits, 1 << length - rootBits, 0, length, i);
            }
        }
        return end;
    }

    private void fill(int[] tree, int entry, int count, int step, int kind, int bits, int value) {
        for (int i = 0; i < count; ++i, entry += step) {
            tree[3 * entry] = kind;
            tree[3 * entry + 1] = bits;
            tree[3 * entry + 2] = value;
        }
    }
}
