/*
 * Turns an Image into PNG bytes. encode reads the pixels row by row, splits each pixel into colour
 * bytes and filters them into one buffer; deflate then compresses that buffer in one go;
 * writeChunk frames the header, the compressed data and the end chunk. The filter type and level
 * given to the constructor hold for the whole image.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import com.jcraft.jzlib.CRC32;
import com.jcraft.jzlib.Deflater;
import com.jcraft.jzlib.JZlib;

/**
 * Encodes an image as a PNG: 8 bits a sample, RGB or, with alpha, RGBA; every row filtered with
 * the given PNG filter type (0 none, 1 sub, 2 up, 3 average, 4 Paeth); the image data compressed
 * at the given zlib level.
 */
public class ImageEncoder {
    private static final byte[] SIGNATURE = {(byte) 137, 80, 78, 71, 13, 10, 26, 10};

    private final Image image;
    private final boolean alpha;
    private final int filter;
    private final int level;

    public ImageEncoder(Image image, boolean alpha, int filter, int level) {
        this.image = image;
        this.alpha = alpha;
        this.filter = filter;
        this.level = level;
    }

    public byte[] encode() throws IOException {
        int width = image.getWidth();
        int height = image.getHeight();
        int bytesPerPixel = alpha ? 4 : 3;
        int rowLength = width * bytesPerPixel;
        // Each row starts with its filter-type byte, so row y begins at y * (rowLength + 1); a
        // 2-pixel RGB row takes 7 bytes.
        byte[] data = new byte[height * (rowLength + 1)];
        // previous starts all zero, so the first row is filtered as if a zero row lay above it.
        byte[] previous = new byte[rowLength];
        byte[] row = new byte[rowLength];
        int[] pixels = new int[width];

        for (int y = 0; y < height; y++) {
            // getRGB gives one ARGB int per pixel; the shifts take red, green, blue and then
            // alpha.
            image.getRGB(pixels, 0, width, 0, y, width, 1);
            for (int x = 0, i = 0; x < width; x++) {
                row[i++] = (byte) (pixels[x] >> 16);
                row[i++] = (byte) (pixels[x] >> 8);
                row[i++] = (byte) pixels[x];
                if (alpha) {
                    row[i++] = (byte) (pixels[x] >>> 24);
                }
            }

            int pos = y * (rowLength + 1);
            data[pos++] = (byte) filter;
            for (int i = 0; i < rowLength; i++) {
                // a, b and c are the same channel's unfiltered bytes left, above and above left,
                // with a and c 0 at the left edge. The byte cast wraps the difference modulo 256:
                // with sub, 5 after 200 is stored as 61.
                int a = i >= bytesPerPixel ? row[i - bytesPerPixel] & 0xFF : 0;
                int b = previous[i] & 0xFF;
                int c = i >= bytesPerPixel ? previous[i - bytesPerPixel] & 0xFF : 0;
                data[pos + i] = (byte) ((row[i] & 0xFF) - predict(a, b, c));
            }

            // The raw row becomes previous; the old buffer is reused, since every byte of row is
            // rewritten first.
            byte[] swap = previous;
            previous = row;
            row = swap;
        }

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(SIGNATURE);
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream headerData = new DataOutputStream(header);
        headerData.writeInt(width);
        headerData.writeInt(height);
        // Bit depth 8, colour type 6 (RGBA) or 2 (RGB), compression, filter and interlace 0.
        headerData.write(new byte[] {8, (byte) (alpha ? 6 : 2), 0, 0, 0});
        writeChunk(png, "IHDR", header.toByteArray());
        writeChunk(png, "IDAT", deflate(data));
        writeChunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    /**
     * The value the filter type predicts from the bytes left (a), above (b) and above left (c).
     */
    private int predict(int a, int b, int c) {
        switch (filter) {
        case 1:
            return a;
        case 2:
            return b;
        case 3:
            // This rounds down: a 10 and b 15 predict 12.
            return (a + b) >> 1;
        case 4:
            // Paeth takes the neighbour nearest a + b - c, ties going to a, then b: a 10, b 20, c
            // 5 give p 25 and distances 15, 5, 20, so b.
            int p = a + b - c;
            int pa = Math.abs(p - a);
            int pb = Math.abs(p - b);
            int pc = Math.abs(p - c);
            return pa <= pb && pa <= pc ? a : (pb <= pc ? b : c);
        default:
            return 0;
        }
    }

    private byte[] deflate(byte[] data) throws IOException {
        Deflater deflater = new Deflater(level);
        deflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int result;
        do {
            deflater.setOutput(buffer);
            // Each pass refills the buffer from its start; Z_OK means output remains, so the loop
            // runs until Z_STREAM_END.
            result = deflater.deflate(JZlib.Z_FINISH);
            if (result != JZlib.Z_OK && result != JZlib.Z_STREAM_END) {
                throw new IOException("deflate failed: " + result);
            }
            out.write(buffer, 0, buffer.length - deflater.avail_out);
        } while (result != JZlib.Z_STREAM_END);
        deflater.end();
        return out.toByteArray();
    }

    private static void writeChunk(ByteArrayOutputStream png, String type, byte[] content) throws IOException {
        // The CRC covers the type and content but not the length; writeInt keeps its low 32 bits.
        DataOutputStream out = new DataOutputStream(png);
        byte[] typeBytes = type.getBytes();
        out.writeInt(content.length);
        out.write(typeBytes);
        out.write(content);
        CRC32 crc = new CRC32();
        crc.update(typeBytes, 0, typeBytes.length);
        crc.update(content, 0, content.length);
        out.writeInt((int) crc.getValue());
    }
}
