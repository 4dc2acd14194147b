/*
 * Runs the inflater on raw deflate streams made by java.util.zip.Deflater and compares its output
 * and Adler-32 checksum with the input and with the library's Adler32. Each good stream is
 * inflated twice: in a single call with room for everything, and one input byte and seven output
 * bytes at a time, so a block, code or copy can stop partway and must resume on the next call.
 * Hand-made bad streams must end with status -3, the given message and mode 9, and return -3 again
 * when called once more.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.zip.Adler32;
import java.util.zip.Deflater;

import org.junit.Test;

public class BlockInflaterTest {

    /** An inflater set up as the README shows, with the checksum on. */
    static BlockInflater inflater(InflateStream stream) {
        // The fields are filled in by hand before resetTo. The window is 32768 bytes, the largest
        // distance deflate allows. codeTree has room for 1444 entries of three ints each, the
        // table layout TreeBuilder writes.
        BlockInflater inflater = new BlockInflater();
        inflater.window = new byte[32768];
        inflater.windowSize = inflater.window.length;
        inflater.codeTree = new int[3 * 1444];
        inflater.workSpace = new int[1];
        inflater.tableBase = new int[1];
        inflater.codeDecoder = new CodeDecoder();
        inflater.treeBuilder = new TreeBuilder();
        // The checksum is kept on the stream; inflate() below reads it from checksumValue once the
        // stream has ended.
        inflater.checksumSource = stream;
        inflater.resetTo(stream, null);
        return inflater;
    }

    /** Inflates the data, given inStep input bytes and outSize output room at a time. */
    static byte[] inflate(byte[] data, int inStep, int outSize, long[] checksum) {
        InflateStream stream = new InflateStream();
        BlockInflater inflater = inflater(stream);
        stream.input = data;
        stream.output = new byte[outSize];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int status;
        do {
            // Keeps any input still unread and raises it to at least inStep bytes, never past the
            // end of the data. For example, with 10 bytes, inStep 1, inputPos 3 and inputAvail 0
            // this gives min(7, max(0, 1)) = 1; with 2 bytes still unread it stays 2.
            stream.inputAvail = Math.min(data.length - stream.inputPos, Math.max(stream.inputAvail, inStep));
            stream.outPos = 0;
            stream.outAvail = outSize;
            // The loop goes on while the status is 0, or -5 while input is still unread. Any other
            // status ends it, and only 1 passes the check below.
            status = inflater.inflate(stream, -5);
            out.write(stream.output, 0, stream.outPos);
        } while (status == 0 || status == -5 && stream.inputPos < data.length);
        assertEquals(stream.message, 1, status);
        // Every input byte must be consumed by the time the stream ends, so no bytes are left
        // after the last block.
        assertEquals(data.length, stream.totalIn);
        checksum[0] = stream.checksumValue;
        return out.toByteArray();
    }

    static byte[] deflate(byte[] data, int level, int strategy) {
        // nowrap set to true gives raw deflate without a zlib header or trailer, so the first byte
        // read is the first block's header.
        Deflater deflater = new Deflater(level, true);
        deflater.setStrategy(strategy);
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return out.toByteArray();
    }

    static byte[] text(int length) {
        // Seed 7 gives the same text on every run. Repeated words give the compressor matches, and
        // the random capitals give the dynamic codes more symbols.
        Random random = new Random(7);
        String[] words = {"mother ", "father ", "baby ", "face ", "mask ", "photo ", "zoom\n", "rotate, "};
        StringBuilder text = new StringBuilder();
        while (text.length() < length) {
            text.append(random.nextInt(10) == 0 ? (char) ('A' + random.nextInt(60)) : words[random.nextInt(words.length)]);
        }
        // Every character is ASCII, so getBytes gives exactly length bytes.
        return text.substring(0, length).getBytes();
    }

    @Test
    public void inflatesStoredFixedAndDynamicBlocksWholeAndByteByByte() {
        byte[] text = text(100000);
        // Level 0 gives stored blocks, and the short string at level 9 gives a fixed block. The
        // text at level 9 gives dynamic blocks, and HUFFMAN_ONLY gives dynamic blocks of literals
        // only.
        byte[][] streams = {
            deflate(text, 0, Deflater.DEFAULT_STRATEGY),
            deflate("a fixed block, a fixed block, fixed".getBytes(), 9, Deflater.DEFAULT_STRATEGY),
            deflate(text, 9, Deflater.DEFAULT_STRATEGY),
            deflate(text, 9, Deflater.HUFFMAN_ONLY),
        };
        for (int type = 0; type < streams.length; type++) {
            // The block type of the first block: 0 stored, 1 fixed, 2 dynamic.
            assertEquals(Math.min(type, 2), streams[type][0] >> 1 & 3);
            byte[] expected = type == 1 ? "a fixed block, a fixed block, fixed".getBytes() : text;
            Adler32 adler = new Adler32();
            adler.update(expected);
            long[] checksum = new long[1];
            assertArrayEquals(expected, inflate(streams[type], streams[type].length, 200000, checksum));
            assertEquals(adler.getValue(), checksum[0]);
            assertArrayEquals(expected, inflate(streams[type], 1, 7, checksum));
            assertEquals(adler.getValue(), checksum[0]);
        }
    }

    /** Inflates bad data: -3 with the message, and -3 again on the next call. */
    static void assertBad(String message, int... bytes) {
        InflateStream stream = new InflateStream();
        BlockInflater inflater = inflater(stream);
        stream.input = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            stream.input[i] = (byte) bytes[i];
        }
        stream.inputAvail = bytes.length;
        stream.output = new byte[100];
        stream.outAvail = 100;
        assertEquals(-3, inflater.inflate(stream, -5));
        assertEquals(message, stream.message);
        assertEquals(9, inflater.mode);
        assertEquals(-3, inflater.inflate(stream, -5));
    }

    @Test
    public void badDataEndsInErrorMode() {
        // 0x07 is BFINAL with BTYPE 3, which RFC 1951 reserves. In the dynamic header two lines
        // down, 257 + 30 = 287 literal/length codes exceeds the 286 the format allows.
        assertBad("invalid block type", 0x07);
        // Stored block: LEN is 0x0005, but NLEN is 0xfefa, where the ones' complement of LEN would
        // be 0xfffa.
        assertBad("invalid stored block lengths", 0x01, 0x05, 0x00, 0xfa, 0xfe);
        // Dynamic, 30 extra literal/length codes: 287 in all.
        assertBad("too many length or distance symbols", 0x05 | 30 << 3, 0x00, 0x00);
        // Dynamic, four code-length codes of length 1: more codes than 1 bit has.
        assertBad("invalid bit length code lengths", 0x05, 0x00, 0x92, 0x04);
        // Code-length codes 16, 17, 18 and 0 of length 2; the first length read is a repeat (16).
        assertBad("invalid bit length repeat", 0x05, 0x00, 0x24, 0x49, 0x00);
        // Fixed block: the code of literal/length 286 (11000110).
        assertBad("invalid literal/length code", 0x1b, 0x03);
        // Fixed block: length 3 (0000001), then the code of distance 30 (11110).
        assertBad("invalid distance code", 0x03, 0x3e, 0x00);
    }
}
