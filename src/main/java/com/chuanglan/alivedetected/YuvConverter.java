/*
 * Reworks a frame of width*height luma bytes followed by interleaved chroma bytes. convertFrame
 * first swaps neighbouring chroma bytes, then re-lays the whole frame so that each source column
 * becomes an output row.
 */
package com.chuanglan.alivedetected;

public class YuvConverter {
    /**
     * Returns null if either step throws, for example when the input is shorter than the
     * width*height luma plane.
     */
    public static byte[] convertFrame(byte[] input, int width, int height) {
        try {
            byte[] expanded = expandChroma(input, width, height);
            return rotate90(expanded, width, height);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] expandChroma(byte[] input, int width, int height) {
        int frameSize = width * height;
        byte[] output = new byte[frameSize * 3 / 2];

        System.arraycopy(input, 0, output, 0, frameSize);

        // Together with the next loop, this swaps the bytes at positions frameSize+i and
        // frameSize+i+1 for each even i.
        for (int i = 0; i < frameSize / 2; i += 2) {
            output[frameSize + i] = input[frameSize + i + 1];
        }

        for (int i = 0; i < frameSize / 2; i += 2) {
            output[frameSize + i + 1] = input[frameSize + i];
        }
        return output;
    }

    private static byte[] rotate90(byte[] input, int width, int height) {
        int frameSize = width * height;
        byte[] output = new byte[frameSize * 3 / 2];
        int index = 0;

        // Source columns go from rightmost to leftmost, each read from the bottom row up. With
        // width 4 and height 2, col 3 and row 0 give startIndex 10; minus 3, that is index 7, the
        // bottom-right pixel.
        for (int col = width - 1; col >= 0; col--) {
            int startIndex = width * (height - 1) + col * 2;
            for (int row = 0; row < height; row++) {
                output[index++] = input[startIndex - (row * width + col)];
            }
        }

        index = frameSize;
        // Chroma is walked two columns at a time so each interleaved byte pair stays together:
        // bottom chroma row first, left byte of the pair before the right.
        for (int col = width - 1; col > 0; col -= 2) {
            int startIndex = width * (height / 2 - 1) + col * 2 + frameSize;
            for (int row = 0; row < height / 2; row++) {
                output[index++] = input[startIndex - 2 - (row * width + col - 1)];
                output[index++] = input[startIndex - (row * width + col)];
            }
        }
        return output;
    }
}
