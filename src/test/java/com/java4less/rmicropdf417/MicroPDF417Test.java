/*
 * Checks the encoder by painting symbols at one pixel per module with no margins and reading them
 * back through Symbols. Whole symbols are compared with zint's dumps and codeword lists with
 * hand-worked values. The tests cover the format search, mode fallback, the structured append
 * split and its control blocks, and blank output when nothing fits.
 */
package com.java4less.rmicropdf417;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class MicroPDF417Test {

    /**
     * Module size 1, bar height 1 and zero margins are what Symbols.bits and codewords expect.
     */
    private static MicroPDF417 barcode(String code, String mode, int format) {
        MicroPDF417 barcode = new MicroPDF417();
        barcode.setCode(code);
        barcode.setPDFMode(mode);
        barcode.setPDFPreferredFormat(format);
        barcode.setModuleSize(1);
        barcode.setbarHeight(1);
        barcode.setleftMargin(0);
        barcode.settopMargin(0);
        return barcode;
    }

    /**
     * True when the 120 x 120 image stays wholly white.
     */
    private static boolean paintsNothing(MicroPDF417 barcode) {
        BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        barcode.setSize(120, 120);
        Graphics g = image.createGraphics();
        barcode.paint(g);
        for (int y = 0; y < 120; y++)
            for (int x = 0; x < 120; x++)
                if (image.getRGB(x, y) != 0xffffffff) return false;
        return true;
    }

    @Test
    public void symbolsEqualZint() throws Exception {
        assertEquals(Symbols.zint("--cols=1", "-d", "ABC"),
                Symbols.hex(Symbols.bits(barcode("ABC", "TEXT", MicroPDF417.FORMAT_1X11))));
        assertEquals(Symbols.zint("--cols=3", "-d", "HELLO WORLD 123 abc"),
                Symbols.hex(Symbols.bits(barcode("HELLO WORLD 123 abc", "TEXT", MicroPDF417.FORMAT_3X6))));
        assertEquals(Symbols.zint("--cols=2", "-d", "12345678901234567890"),
                Symbols.hex(Symbols.bits(barcode("12345678901234567890", "NUMERIC", MicroPDF417.FORMAT_2X8))));
        assertEquals(Symbols.zint("--cols=4", "--binary", "--esc", "-d", "\\xC0\\xC1\\xC2\\xC3\\xC4\\xC5\\xC6"),
                Symbols.hex(Symbols.bits(barcode("\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6", "BINARY", MicroPDF417.FORMAT_4X4))));
    }

    @Test
    public void formatMovesOnWhenTheDataDoesNotFit() {
        // 21 data codewords: past the largest 1 column format, the next format in constant order that holds them is 2X17.
        List<String> rows = Symbols.bits(barcode(String.join("", Collections.nCopies(40, "A")), "TEXT", MicroPDF417.FORMAT_1X28));
        assertEquals(17, rows.size());
        // 2 x 17 + 21 = 55 modules a row for 2 columns.
        assertEquals(55, rows.get(0).length());
        assertEquals(11, Symbols.bits(barcode("ABC", "TEXT", MicroPDF417.FORMAT_1X11)).size());
        // 300 letters need 151 codewords, more than even 4X44's 126, so nothing is painted.
        assertTrue(paintsNothing(barcode(String.join("", Collections.nCopies(300, "A")), "TEXT", MicroPDF417.FORMAT_1X11)));
        // An empty code has no data codewords, so the data region is all 900 padding even in
        // NUMERIC mode.
        assertEquals(Arrays.asList(900, 900, 900, 900),
                Symbols.codewords(Symbols.bits(barcode("", "NUMERIC", MicroPDF417.FORMAT_1X11))).subList(0, 4));
    }

    @Test
    public void modesFallBack() {
        assertEquals(902, (int) Symbols.codewords(Symbols.bits(barcode("123", "NUMERIC", MicroPDF417.FORMAT_1X11))).get(0));
        // The letter stops Numeric Compaction, so NUMERIC falls back to Text and gives the same
        // symbol as TEXT.
        assertEquals(Symbols.bits(barcode("12A", "TEXT", MicroPDF417.FORMAT_1X11)),
                Symbols.bits(barcode("12A", "NUMERIC", MicroPDF417.FORMAT_1X11)));
        // é is in no Text sub-mode, so TEXT falls back to bytes as BINARY does; 2 bytes, not a
        // multiple of 6, start with 901.
        assertEquals(Symbols.bits(barcode("a\u00e9", "BINARY", MicroPDF417.FORMAT_1X11)),
                Symbols.bits(barcode("a\u00e9", "TEXT", MicroPDF417.FORMAT_1X11)));
        assertEquals(901, (int) Symbols.codewords(Symbols.bits(barcode("a\u00e9", "TEXT", MicroPDF417.FORMAT_1X11))).get(0));
    }

    @Test
    public void structuredAppendSplitsTheCodeIntoSegments() {
        MicroPDF417 barcode = barcode("ABCDEFGHIJKLMNOPQRSTUVWXYZ", "TEXT", MicroPDF417.FORMAT_4X10);
        barcode.setPDFStructuredAppendFileId(7);
        barcode.setPDFStructuredAppendFileName("F");
        barcode.setPDFStructuredAppendTimeStamp("20");
        barcode.setPDFStructuredAppendSender("ME");
        // Set before preparing, but read only when painting.
        barcode.setPDFStructuredAppendSegment(0);
        barcode.prepareStructuredAppendPDF();

        // 4X10 holds 24 data codewords: 7 for "ABCDEFGHIJKL", 17 for the block of 3 segments.
        assertEquals(Arrays.asList(900, 1, 63, 125, 187, 249, 311,
                928, 111, 100, 7, 923, 0, 179, 923, 1, 111, 103, 923, 2, 120, 923, 3, 364),
                Symbols.codewords(Symbols.bits(barcode)).subList(0, 24));
        // Segment 2 holds the last piece, "YZ": 745, four pads, then the block with index 111, 102
        // and the closing 922.
        barcode.setPDFStructuredAppendSegment(2);
        assertEquals(Arrays.asList(900, 745, 900, 900, 900, 900,
                928, 111, 102, 7, 923, 0, 179, 923, 1, 111, 103, 923, 2, 120, 923, 3, 364, 922),
                Symbols.codewords(Symbols.bits(barcode)).subList(0, 24));
        // Only 3 pieces exist.
        barcode.setPDFStructuredAppendSegment(3);
        assertTrue(paintsNothing(barcode));

        // After reset the whole code is encoded with a block that has no segment count, so 923, 1
        // must not appear.
        barcode.resetStructuredAppendPDF();
        barcode.setPDFStructuredAppendSegment(0);
        List<Integer> whole = Symbols.codewords(Symbols.bits(barcode));
        assertEquals(Arrays.asList(900, 1, 63, 125, 187, 249, 311, 373, 435, 497, 559, 621, 683, 745),
                whole.subList(0, 14));
        assertTrue(whole.containsAll(Arrays.asList(928, 923, 364)));
        assertFalse(Collections.indexOfSubList(whole, Arrays.asList(923, 1)) >= 0);
    }

    @Test
    public void structuredAppendEqualsZint() throws Exception {
        // 1X20 leaves 12 data codewords and the block with id 5 and count takes 8, so pieces hold
        // 6 letters: 3 pieces, and segment 0 is zint's segment 1 of 3.
        MicroPDF417 barcode = barcode("ABCDEFGHIJKLMNOP", "TEXT", MicroPDF417.FORMAT_1X20);
        barcode.setPDFStructuredAppendFileId(5);
        barcode.setPDFStructuredAppendSegment(0);
        barcode.prepareStructuredAppendPDF();
        assertEquals(Symbols.zint("--cols=1", "--structapp=1,3,5", "-d", "ABCDEF"), Symbols.hex(Symbols.bits(barcode)));
    }
}
