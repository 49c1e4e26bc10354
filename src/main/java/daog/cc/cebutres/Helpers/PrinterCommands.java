/*
 * Builds ESC/POS byte sequences and writes them straight to the given stream: text with a size and
 * alignment, blank lines, a divider and raster images. Each method sets the modes it needs before
 * writing. printImage puts alignment back to left afterwards, while printCustom leaves its size
 * and alignment in force for whatever is written next. rasterImage turns a bitmap into a one-bit
 * GS v 0 block.
 */
package daog.cc.cebutres.Helpers;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * ESC/POS output for the Bluetooth receipt printer. A write error is logged and dropped; a null
 * stream throws, which the callers' own catch handles.
 */
public class PrinterCommands {
    private static final String TAG = "PrinterCommands";
    public static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;
    private static final byte[] NEW_LINE = {0x0A};
    // ESC ! n, by size: 0 normal, 1 bold, 2 bold double width, 3 bold double height and width
    private static final byte[] SIZES = {0x00, 0x08, 0x28, 0x38};
    // characters in one line of a 58 mm printer
    private static final int LINE_WIDTH = 32;

    /** size 0 to 3 (see SIZES); align 0 left, 1 centre, 2 right. Ends with a new line. */
    public static void printCustom(OutputStream outputStream, String text, int size, int align) {
        try {
            // Sizes out of range are clamped: 5 prints as 3, and -1 prints as 0.
            outputStream.write(new byte[]{ESC, 0x21, SIZES[Math.max(0, Math.min(size, SIZES.length - 1))]});
            // ESC a n; align is sent as the byte n without a range check.
            outputStream.write(new byte[]{ESC, 0x61, (byte) align});
            // getBytes encodes the text with the platform's default charset.
            outputStream.write(text.getBytes());
            outputStream.write(NEW_LINE);
        } catch (IOException e) {
            Log.e(TAG, "printCustom: " + e);
        }
    }

    public static void printNewLine(OutputStream outputStream) {
        try {
            outputStream.write(NEW_LINE);
        } catch (IOException e) {
            Log.e(TAG, "printNewLine: " + e);
        }
    }

    /** A full-width divider line of the box-drawing dash (U+2500), in code page 437 (ESC t 0). */
    public static void printUnicode(OutputStream outputStream) {
        try {
            // Resets to normal size and left alignment, then selects the code page, before any
            // dash is written.
            outputStream.write(new byte[]{ESC, 0x21, 0x00, ESC, 0x61, 0x00, ESC, 0x74, 0x00});
            // LINE_WIDTH dashes fill exactly one line, so the divider does not wrap before the new
            // line.
            byte[] line = new byte[LINE_WIDTH];
            Arrays.fill(line, (byte) 0xC4);
            outputStream.write(line);
            outputStream.write(NEW_LINE);
        } catch (IOException e) {
            Log.e(TAG, "printUnicode: " + e);
        }
    }

    /** The bitmap centred as a raster image (GS v 0); dark pixels print. Nothing for a null bitmap. */
    public static void printImage(OutputStream outputStream, Bitmap bitmap) {
        if (bitmap == null)
            return;
        try {
            // Centres the image; the last write in this block restores left alignment for what
            // follows.
            outputStream.write(new byte[]{ESC, 0x61, 0x01});
            outputStream.write(rasterImage(bitmap));
            outputStream.write(NEW_LINE);
            outputStream.write(new byte[]{ESC, 0x61, 0x00});
        } catch (IOException e) {
            Log.e(TAG, "printImage: " + e);
        }
    }

    private static byte[] rasterImage(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Each byte holds 8 pixels, rounded up: a bitmap 100 pixels wide needs (100+7)/8 = 13
        // bytes per row.
        int bytesPerRow = (width + 7) / 8;
        // Eight header bytes, then the rows; a 100 x 300 bitmap takes 8 + 13*300 = 3908 bytes.
        byte[] data = new byte[8 + bytesPerRow * height];
        data[0] = GS;
        data[1] = 0x76;
        data[2] = 0x30;
        // Mode 0 prints at normal scale.
        data[3] = 0x00;
        // Width in bytes and height in dots go low byte first: a height of 300 is sent as 44, then
        // 1 (44 + 256).
        data[4] = (byte) (bytesPerRow & 0xFF);
        data[5] = (byte) ((bytesPerRow >> 8) & 0xFF);
        data[6] = (byte) (height & 0xFF);
        data[7] = (byte) ((height >> 8) & 0xFF);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                // Weighted luminance in integer arithmetic: grey 50,50,50 gives 50 and prints,
                // grey 200,200,200 gives 200 and stays blank.
                int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                // Pixels that are half opaque or less stay blank, whatever their colour; the array
                // starts zeroed, so only dark pixels need a bit set.
                if (Color.alpha(pixel) > 127 && luminance < 128) {
                    // The leftmost pixel is the top bit: x = 10 sets bit 0x20 in the second byte
                    // of its row.
                    data[8 + y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }
}
