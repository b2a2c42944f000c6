/*
 * Encodes a string as a MicroPDF417 symbol and paints it as an AWT canvas. Both paint and
 * getPreferredSize rebuild the module grid through modules(). That method compacts the code into
 * data codewords and appends a Macro control block when a structured append segment is set. It
 * then picks the first format, from the preferred one on, that holds them all, pads, adds
 * Reed-Solomon codewords and lays out each row from row address patterns and the codeword patterns
 * that the static block sorts by cluster. prepareStructuredAppendPDF stores split pieces in a
 * field that modules() reads, so code, mode, format and Macro fields must be set before it and it
 * must run again, or be reset, after they change.
 */
package com.java4less.rmicropdf417;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.zxing.pdf417.PDF417Common;

/**
 * MicroPDF417 bar code component (ISO/IEC 24728).
 */
public class MicroPDF417 extends Canvas {

    /**
     * Indices into FORMATS, and the format search walks them in this order: after the largest 1
     * column format it tries 2X8, not a format of similar capacity.
     */
    public static final int FORMAT_1X11 = 0;
    public static final int FORMAT_1X14 = 1;
    public static final int FORMAT_1X17 = 2;
    public static final int FORMAT_1X20 = 3;
    public static final int FORMAT_1X24 = 4;
    public static final int FORMAT_1X28 = 5;
    public static final int FORMAT_2X8 = 6;
    public static final int FORMAT_2X11 = 7;
    public static final int FORMAT_2X14 = 8;
    public static final int FORMAT_2X17 = 9;
    public static final int FORMAT_2X20 = 10;
    public static final int FORMAT_2X23 = 11;
    public static final int FORMAT_2X26 = 12;
    public static final int FORMAT_3X6 = 13;
    public static final int FORMAT_3X8 = 14;
    public static final int FORMAT_3X10 = 15;
    public static final int FORMAT_3X12 = 16;
    public static final int FORMAT_3X15 = 17;
    public static final int FORMAT_3X20 = 18;
    public static final int FORMAT_3X26 = 19;
    public static final int FORMAT_3X32 = 20;
    public static final int FORMAT_3X38 = 21;
    public static final int FORMAT_3X44 = 22;
    public static final int FORMAT_4X4 = 23;
    public static final int FORMAT_4X6 = 24;
    public static final int FORMAT_4X8 = 25;
    public static final int FORMAT_4X10 = 26;
    public static final int FORMAT_4X12 = 27;
    public static final int FORMAT_4X15 = 28;
    public static final int FORMAT_4X20 = 29;
    public static final int FORMAT_4X26 = 30;
    public static final int FORMAT_4X32 = 31;
    public static final int FORMAT_4X38 = 32;
    public static final int FORMAT_4X44 = 33;

    // Per format, in the order of the constants: columns, rows, error correction codewords, the left,
    // centre and right row address pattern numbers of the first row, and the first row's cluster.
    private static final int[][] FORMATS = {
        {1, 11, 7, 1, 0, 9, 0}, {1, 14, 7, 8, 0, 8, 3}, {1, 17, 7, 36, 0, 36, 6},
        {1, 20, 8, 19, 0, 19, 0}, {1, 24, 8, 9, 0, 17, 6}, {1, 28, 8, 25, 0, 33, 0},
        {2, 8, 8, 1, 0, 1, 0}, {2, 11, 9, 1, 0, 9, 0}, {2, 14, 9, 8, 0, 8, 3},
        {2, 17, 10, 36, 0, 36, 6}, {2, 20, 11, 19, 0, 19, 0}, {2, 23, 13, 9, 0, 17, 6},
        {2, 26, 15, 27, 0, 35, 6}, {3, 6, 12, 1, 1, 1, 0}, {3, 8, 14, 7, 7, 7, 0},
        {3, 10, 16, 15, 15, 15, 6}, {3, 12, 18, 25, 25, 25, 0}, {3, 15, 21, 37, 37, 37, 0},
        {3, 20, 26, 1, 17, 33, 0}, {3, 26, 32, 1, 9, 17, 0}, {3, 32, 38, 21, 29, 37, 6},
        {3, 38, 44, 15, 31, 47, 6}, {3, 44, 50, 1, 25, 49, 0}, {4, 4, 8, 47, 19, 43, 3},
        {4, 6, 12, 1, 1, 1, 0}, {4, 8, 14, 7, 7, 7, 0}, {4, 10, 16, 15, 15, 15, 6},
        {4, 12, 18, 25, 25, 25, 0}, {4, 15, 21, 37, 37, 37, 0}, {4, 20, 26, 1, 17, 33, 0},
        {4, 26, 32, 1, 9, 17, 0}, {4, 32, 38, 21, 29, 37, 6}, {4, 38, 44, 15, 31, 47, 6},
        {4, 44, 50, 1, 25, 49, 0},
    };

    // Row address patterns 1 to 52, 10 modules each.
    private static final int[] SIDE_RAPS = patterns(
        "1100100010 1110100010 1110110010 1100110010 1101110010 1101111010 1100111010 1110111010 1110011010 "
        + "1111011010 1111001010 1110001010 1100001010 1100011010 1100010010 1110010010 1111010010 1111010110 "
        + "1111010100 1110010100 1110110100 1110100100 1110100110 1110101110 1110101100 1110101000 1100101000 "
        + "1100101100 1100101110 1100100110 1100110110 1110110110 1110010110 1100010110 1100010100 1100110100 "
        + "1101110100 1101100100 1101100110 1101101110 1101101100 1101101000 1101001000 1101011000 1101011100 "
        + "1101011110 1101001110 1101001100 1101000100 1101000110 1101000010 1101100010");
    /**
     * Used only by formats of more than 2 columns; indexed like SIDE_RAPS, by pattern number less
     * one.
     */
    private static final int[] CENTRE_RAPS = patterns(
        "1011001110 1001001110 1001101110 1000101110 1000100110 1000110110 1000010110 1000010010 1000011010 "
        + "1000111010 1000110010 1000100010 1001100010 1001110010 1001111010 1011111010 1011110010 1011110110 "
        + "1001110110 1001110100 1001100100 1001100110 1001000110 1001000010 1011000010 1011100010 1011100110 "
        + "1011100100 1011101100 1001101100 1000101100 1000101000 1001101000 1011101000 1011001000 1011001100 "
        + "1011000100 1011000110 1010000110 1010001110 1010001100 1010011100 1010011000 1010111000 1010110000 "
        + "1010010000 1011010000 1001010000 1001011000 1001011100 1011011100 1011011110");

    // The 17 module patterns of the codewords 0 to 928 in the clusters 0, 3 and 6.
    private static final int[][] CODEWORD_PATTERNS = new int[3][929];

    static {
        // Each table entry is a codeword's bar-space pattern, with its first module, always a bar,
        // in bit 16.
        for (int pattern : PDF417Common.SYMBOL_TABLE) {
            // Four bars alternating with four spaces.
            int[] widths = new int[8];
            int element = 0;
            // Walks bits 15 down to 0 and starts a new element whenever a bit differs from the one
            // above it, so each run of equal bits adds to one width.
            for (int bit = 15; bit >= 0; bit--) {
                if (((pattern >> bit) & 1) != ((pattern >> (bit + 1)) & 1)) element++;
                widths[element]++;
            }
            // The loop never counts bit 16, so the first bar gets its module here; the widths then
            // sum to 17.
            widths[0]++;
            // The PDF417 standard makes this alternating sum of bar widths, modulo 9, equal to 0,
            // 3 or 6; cluster / 3 turns it into the row index 0, 1 or 2.
            int cluster = (widths[0] - widths[2] + widths[4] - widths[6] + 9) % 9;
            // The pattern is stored under its codeword value, so modules() can look a codeword up
            // directly in its row's cluster.
            CODEWORD_PATTERNS[cluster / 3][PDF417Common.getCodeword(pattern)] = pattern;
        }
    }

    // Text Compaction sub-modes, and the values that latch from one to another.
    private static final int ALPHA = 0, LOWER = 1, MIXED = 2, PUNCTUATION = 3;
    /**
     * A character's value in a sub-mode is its index in that string; textValue gives space 26
     * outside Punctuation, so no string lists it. text() searches these in order only when the
     * current sub-mode lacks a character, so a comma met in Alpha is taken from Mixed.
     */
    private static final String[] SUBMODES = {
        "ABCDEFGHIJKLMNOPQRSTUVWXYZ", "abcdefghijklmnopqrstuvwxyz", "0123456789&\r\t,:#-.$/+%*=^",
        ";<>@[\\]_`~!\r\t,:\n-.$/\"|*()?{}'=",
    };
    /**
     * LATCHES[from][to] switches sub-mode for good: in Alpha 27 leads to Lower and 28 to Mixed,
     * Mixed reaches Punctuation with 25, and Punctuation returns to Alpha with 29. No single value
     * leads from Lower back to Alpha, so that path goes through Mixed with 28, 28.
     */
    private static final int[][][] LATCHES = {
        {{}, {27}, {28}, {28, 25}},
        {{28, 28}, {}, {28}, {28, 25}},
        {{28}, {27}, {}, {25}},
        {{29}, {29, 27}, {29, 28}, {}},
    };
    private static final BigInteger NINE_HUNDRED = BigInteger.valueOf(900);

    private String code = "";
    private String mode = "TEXT";
    private int preferredFormat = FORMAT_1X11;
    private int moduleSize = 2;
    private int barHeight = 7;
    /**
     * getPreferredSize adds each margin on both sides, but paint offsets only from the left and
     * top.
     */
    private int leftMargin = 20;
    private int topMargin = 20;

    /**
     * -1 leaves the Macro control block out; 0 or more adds it and, once pieces are prepared, also
     * picks the piece painted.
     */
    private int segment = -1;
    /**
     * Written into every control block after the segment index; 0 gives the single codeword 0.
     */
    private int fileId;
    /**
     * Written as field 5 only when above 0.
     */
    private int fileSize;
    /**
     * Each text field is written only when non-empty and wholly Text-compactible; otherwise
     * textField leaves it out without notice.
     */
    private String fileName = "";
    private String sender = "";
    private String addresse = "";
    /**
     * Written as field 2 only when all digits and above zero; BigInteger drops leading zeros.
     */
    private String timeStamp = "";
    // The consecutive pieces of the code, one a segment, while structured append is prepared.
    private List<String> pieces;

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * @param mode "TEXT", "NUMERIC" or "BINARY"
     */
    public void setPDFMode(String mode) {
        // compact treats any value other than NUMERIC or BINARY as TEXT.
        this.mode = mode;
    }

    /**
     * @param format one of the FORMAT_ constants; a larger format is taken when the data does not fit
     */
    public void setPDFPreferredFormat(int format) {
        // Also fixes the capacity that split measures every piece against.
        preferredFormat = format;
    }

    public void setModuleSize(int moduleSize) {
        // Pixels per module across; barHeight is the pixel height of each row.
        this.moduleSize = moduleSize;
    }

    public void setbarHeight(int barHeight) {
        this.barHeight = barHeight;
    }

    public void setleftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public void settopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    /**
     * @param segment the structured append segment, counted from 0; -1 for none
     */
    public void setPDFStructuredAppendSegment(int segment) {
        // Read at each paint, so switching segments shows the matching prepared piece without
        // preparing again.
        this.segment = segment;
    }

    public int getPDFStructuredAppendSegment() {
        return segment;
    }

    public void setPDFStructuredAppendFileId(int fileId) {
        this.fileId = fileId;
    }

    public void setPDFStructuredAppendFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setPDFStructuredAppendFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setPDFStructuredAppendSender(String sender) {
        this.sender = sender;
    }

    public void setPDFStructuredAppendAddresse(String addresse) {
        this.addresse = addresse;
    }

    public void setPDFStructuredAppendTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Splits the code into the pieces that the segments hold, each the longest that fits the preferred
     * format with its control block.
     */
    public void prepareStructuredAppendPDF() {
        // The segment count is part of each block, so split again until the count used holds them all.
        for (int count = 1; ; ) {
            // Worked case: 26 letters in 4X10 leave 24 data codewords, and a block of 17 leaves 7:
            // the 900 latch and 6 pairs, 12 letters a piece. Count 1 gives 3 pieces, count 3 gives
            // 3 again and ends the loop.
            List<String> split = split(count);
            // Accepted once the split needs no more segments than its blocks announced; modules()
            // then uses the actual number of pieces as the count.
            if (split.size() <= count) {
                pieces = split;
                return;
            }
            count = split.size();
        }
    }

    public void resetStructuredAppendPDF() {
        // Afterwards modules() encodes the whole code again, and a set segment gets a block
        // without the segment count and without 922.
        pieces = null;
    }

    public void paint(Graphics g) {
        Dimension size = getSize();
        // The whole area is cleared first, so a code that fits no format leaves the component
        // blank.
        g.setColor(Color.white);
        g.fillRect(0, 0, size.width, size.height);
        boolean[][] modules = modules();
        if (modules == null) return;
        g.setColor(Color.black);
        for (int row = 0; row < modules.length; row++) {
            for (int x = 0; x < modules[row].length; x++) {
                // Each horizontal run of dark modules is drawn as one rectangle; the for loop's
                // x++ then steps over the light module that ended it.
                int start = x;
                while (x < modules[row].length && modules[row][x]) x++;
                if (x > start)
                    g.fillRect(leftMargin + start * moduleSize, topMargin + row * barHeight,
                            (x - start) * moduleSize, barHeight);
            }
        }
    }

    public Dimension getPreferredSize() {
        boolean[][] modules = modules();
        // All rows have the same width, so the first one gives it.
        int width = modules == null ? 0 : modules[0].length * moduleSize;
        int height = modules == null ? 0 : modules.length * barHeight;
        // Margins count twice, as if the right and bottom ones matched the left and top; with no
        // symbol only the margins remain.
        return new Dimension(width + 2 * leftMargin, height + 2 * topMargin);
    }

    private List<String> split(int count) {
        List<String> split = new ArrayList<>();
        int start = 0;
        do {
            int index = split.size();
            // Measured without 922; the last piece is checked again with it below.
            List<Integer> block = macroBlock(index, count, false);
            // A piece takes at least one character even when that alone overflows, so the loop
            // always advances; an empty code gives one empty piece.
            int end = Math.min(start + 1, code.length());
            while (end < code.length() && fits(code.substring(start, end + 1), block)) end++;
            // The last piece ends its block with 922; when that does not fit, its last character
            // moves on to one more piece.
            if (end == code.length() && end - start > 1
                    && !fits(code.substring(start, end), macroBlock(index, count, true))) end--;
            split.add(code.substring(start, end));
            start = end;
        } while (start < code.length());
        return split;
    }

    private boolean fits(String piece, List<Integer> block) {
        // Uses only the preferred format's capacity: modules() may move to a larger format, but
        // split never does.
        return compact(piece).size() + block.size() <= dataCapacity(preferredFormat);
    }

    /** The number of data codewords that a format holds: columns x rows less the error correction codewords. */
    private static int dataCapacity(int format) {
        // Example: 4X10 holds 4 x 10 - 16 = 24.
        return FORMATS[format][0] * FORMATS[format][1] - FORMATS[format][2];
    }

    /**
     * The symbol's modules, a row each, true for dark; null when nothing is to be drawn.
     */
    private boolean[][] modules() {
        String piece = code;
        List<Integer> block = new ArrayList<>();
        // Prepared pieces come first: the segment count is then the number of pieces, and only the
        // last piece's block gets 922.
        if (segment >= 0 && pieces != null) {
            // A segment past the prepared pieces paints nothing.
            if (segment >= pieces.size()) return null;
            piece = pieces.get(segment);
            block = macroBlock(segment, pieces.size(), segment == pieces.size() - 1);
        } else if (segment >= 0) {
            // Without prepared pieces the whole code is encoded, with a block that has neither
            // count nor 922.
            block = macroBlock(segment, 0, false);
        }
        List<Integer> data = compact(piece);
        // Formats are tried in constant order, not by capacity: 40 letters need 21 codewords, more
        // than 1X28's 20, so the search passes 2X8, 2X11 and 2X14 (8, 13 and 19) and stops at 2X17
        // with 24.
        int f = preferredFormat;
        while (f < FORMATS.length && dataCapacity(f) < data.size() + block.size()) f++;
        // Not even the last format holds the data: the null makes paint draw nothing and
        // getPreferredSize return the margins alone.
        if (f == FORMATS.length) return null;

        int[] format = FORMATS[f];
        int columns = format[0], rows = format[1], ecCount = format[2];
        int dataCount = dataCapacity(f);
        int[] codewords = new int[columns * rows];
        // Padding is 900; data starts the data region and the control block ends it, so any
        // padding sits between them.
        Arrays.fill(codewords, 0, dataCount, 900);
        for (int i = 0; i < data.size(); i++) codewords[i] = data.get(i);
        for (int i = 0; i < block.size(); i++) codewords[dataCount - block.size() + i] = block.get(i);
        // Fills the last ecCount entries from the first dataCount.
        errorCorrection(codewords, dataCount, ecCount);

        boolean[][] modules = new boolean[rows][];
        for (int row = 0; row < rows; row++) {
            // 17 modules a codeword plus two 10 module side patterns and the 1 module stop make
            // 21; a centre pattern adds 10 more when there are over 2 columns.
            boolean[] line = new boolean[17 * columns + (columns > 2 ? 31 : 21)];
            // Rows cycle through the clusters from the format's first one, each row moving to the
            // next of the pattern table's rows 0, 1, 2.
            int cluster = (format[6] / 3 + row) % 3;
            // Pattern numbers run 1 to 52; each row takes the next one, and 52 wraps back to 1.
            int x = put(line, 0, SIDE_RAPS[(format[3] - 1 + row) % 52], 10);
            for (int column = 0; column < columns; column++) {
                // The centre pattern goes before column columns / 2: before the second codeword of
                // 3 columns and the third of 4.
                if (columns > 2 && column == columns / 2)
                    x = put(line, x, CENTRE_RAPS[(format[4] - 1 + row) % 52], 10);
                // Codewords are laid out row by row, left to right.
                x = put(line, x, CODEWORD_PATTERNS[cluster][codewords[row * columns + column]], 17);
            }
            x = put(line, x, SIDE_RAPS[(format[5] - 1 + row) % 52], 10);
            // A single dark module closes every row.
            put(line, x, 1, 1);
            modules[row] = line;
        }
        return modules;
    }

    private static int put(boolean[] line, int x, int pattern, int length) {
        // The highest of the length bits comes first, one module each; returns the position just
        // after them.
        for (int bit = length - 1; bit >= 0; bit--) line[x++] = ((pattern >> bit) & 1) == 1;
        return x;
    }

    private static int[] patterns(String bits) {
        // Each space-separated binary string becomes one int in order, so index i holds pattern
        // number i + 1.
        return Arrays.stream(bits.split(" ")).mapToInt(p -> Integer.parseInt(p, 2)).toArray();
    }

    /**
     * The data codewords of a code in the mode set, falling back from NUMERIC to TEXT to BINARY
     * when the mode cannot hold the code.
     */
    private List<Integer> compact(String piece) {
        List<Integer> codewords = new ArrayList<>();
        // No codewords, so modules() fills the data region with 900 padding alone.
        if (piece.length() == 0) return codewords;
        // NUMERIC applies only when every character is an ASCII digit; otherwise the Text and then
        // the byte path follow.
        if (mode.equals("NUMERIC") && piece.matches("[0-9]+")) {
            codewords.add(902);
            numeric(piece, codewords);
            return codewords;
        }
        // The latch goes in before Text is tried, and clear() below discards it along with
        // everything else when Text fails.
        codewords.add(900);
        if (!mode.equals("BINARY") && text(piece, codewords)) return codewords;
        codewords.clear();
        // Characters outside ISO-8859-1 become the charset's replacement byte here.
        byte[] bytes = piece.getBytes(StandardCharsets.ISO_8859_1);
        // 924 means the byte count is a multiple of 6, so all bytes sit in 5 codeword groups; 901
        // means single-byte codewords follow the groups.
        codewords.add(bytes.length % 6 == 0 ? 924 : 901);
        int i = 0;
        // Each 6 bytes, read unsigned, fit 5 base 900 digits because 256^6 is less than 900^5.
        for (; i + 6 <= bytes.length; i += 6)
            base900(new BigInteger(1, Arrays.copyOfRange(bytes, i, i + 6)), 5, codewords);
        // Fewer than 6 bytes remain; each takes one codeword, 0 to 255.
        for (; i < bytes.length; i++) codewords.add(bytes[i] & 0xff);
        return codewords;
    }

    /**
     * Adds the Text Compaction codewords of a value, starting in the Alpha sub-mode.
     *
     * @return false when a character is in none of the sub-modes
     */
    private static boolean text(String value, List<Integer> codewords) {
        List<Integer> values = new ArrayList<>();
        // Values are gathered first and paired into codewords only at the end.
        int submode = ALPHA;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Switching is needed only when the current sub-mode lacks the character.
            if (textValue(submode, c) < 0) {
                int target = ALPHA;
                while (target <= PUNCTUATION && textValue(target, c) < 0) target++;
                if (target > PUNCTUATION) return false;
                // Looks one character ahead: a lone stray character is shifted rather than
                // latched, so the current sub-mode stays.
                boolean nextToo = i + 1 < value.length() && textValue(target, value.charAt(i + 1)) >= 0;
                if (target == PUNCTUATION && !nextToo) {
                    // 29 shifts one character to Punctuation in Alpha, Lower and Mixed alike.
                    values.add(29);
                } else if (submode == LOWER && target == ALPHA && !nextToo) {
                    // In Lower, 27 shifts one character to Alpha: "aB" gives 27, 0, 27, 1, the
                    // codewords 810 and 811.
                    values.add(27);
                } else {
                    for (int latch : LATCHES[submode][target]) values.add(latch);
                    submode = target;
                }
                values.add(textValue(target, c));
            } else {
                values.add(textValue(submode, c));
            }
        }
        // An odd count is padded with 29, a shift with nothing after it.
        if (values.size() % 2 == 1) values.add(29);
        // Two values v1, v2 give 30 x v1 + v2: "ABC" is 0, 1, 2, padded with 29, giving 1 and 89.
        for (int i = 0; i < values.size(); i += 2) codewords.add(30 * values.get(i) + values.get(i + 1));
        return true;
    }

    private static int textValue(int submode, char c) {
        // Space is 26 in Alpha, Lower and Mixed; Punctuation lacks it, so text() latches back to
        // Alpha for it.
        if (c == ' ' && submode != PUNCTUATION) return 26;
        return SUBMODES[submode].indexOf(c);
    }

    /**
     * Adds the Numeric Compaction codewords of a string of digits, without the latch.
     */
    private static void numeric(String digits, List<Integer> codewords) {
        // Groups of up to 44 digits, each prefixed with 1 so leading zeros survive: "123" becomes
        // 1123 = 1 x 900 + 223, the codewords 1 and 223.
        for (int i = 0; i < digits.length(); i += 44)
            base900(new BigInteger("1" + digits.substring(i, Math.min(i + 44, digits.length()))), 1, codewords);
    }

    private static void base900(BigInteger value, int minimum, List<Integer> codewords) {
        // Digits are inserted at the size on entry, so each more significant one lands before the
        // last and the run reads most significant first.
        int at = codewords.size();
        // Runs at least minimum times, padding short values with leading zeros: 100000 with
        // minimum 2 gives 111 and 100.
        for (int i = 0; i < minimum || value.signum() > 0; i++) {
            BigInteger[] quotientAndRemainder = value.divideAndRemainder(NINE_HUNDRED);
            codewords.add(at, quotientAndRemainder[1].intValue());
            value = quotientAndRemainder[0];
        }
    }

    /**
     * The Macro control block of a segment; a count of 0 leaves the segment count out.
     */
    private List<Integer> macroBlock(int index, int count, boolean last) {
        List<Integer> block = new ArrayList<>();
        // 928 opens the Macro control block.
        block.add(928);
        // Index 2 gives 100002, the codewords 111 and 102.
        base900(BigInteger.valueOf(100000 + index), 2, block);
        base900(BigInteger.valueOf(fileId), 1, block);
        textField(0, fileName, block);
        // Padded to 5 digits, so numeric always encodes a 6 digit number: 3 segments give 100003,
        // the codewords 111 and 103.
        if (count > 0) numericField(1, String.format("%05d", count), block);
        if (timeStamp.matches("[0-9]+") && new BigInteger(timeStamp).signum() > 0)
            numericField(2, new BigInteger(timeStamp).toString(), block);
        textField(3, sender, block);
        textField(4, addresse, block);
        if (fileSize > 0) numericField(5, String.valueOf(fileSize), block);
        // 922 marks the last segment and stays its final codeword.
        if (last) block.add(922);
        return block;
    }

    private static void textField(int field, String value, List<Integer> block) {
        List<Integer> codewords = new ArrayList<>();
        // Empty or not Text-compactible values drop the whole field; the codewords are built
        // aside, so nothing partial reaches the block.
        if (value.length() == 0 || !text(value, codewords)) return;
        // No Text latch precedes the values: sender "ME" gives 923, 3, 364, as 30 x 12 + 4 = 364.
        block.add(923);
        block.add(field);
        block.addAll(codewords);
    }

    private static void numericField(int field, String digits, List<Integer> block) {
        block.add(923);
        block.add(field);
        // No 902 latch either: time stamp "20" gives 923, 2, 120.
        numeric(digits, block);
    }

    /**
     * Fills the error correction codewords after the first dataCount codewords: Reed-Solomon over
     * the integers modulo 929 with the generator (x - 3)(x - 3^2)...(x - 3^k).
     */
    private static void errorCorrection(int[] codewords, int dataCount, int k) {
        // Coefficients run from the highest degree down, generator[0] being the leading 1.
        int[] generator = new int[k + 1];
        generator[0] = 1;
        int root = 1;
        // One factor (x - 3^i) per step, updated from the top so each generator[j - 1] is still
        // the old value. With k = 2: 1, 926 for x - 3, then 1, 917, 27, that is x^2 - 12x + 27.
        for (int i = 1; i <= k; i++) {
            root = root * 3 % 929;
            // Adding 929 keeps the result non-negative; products stay below 929 x 929, well within
            // int.
            for (int j = i; j > 0; j--) generator[j] = (generator[j] + 929 - generator[j - 1] * root % 929) % 929;
        }
        int[] remainder = new int[k];
        // Shift register division: each data codeword plus the top register is the feedback,
        // subtracted times each generator coefficient as the registers move up.
        for (int i = 0; i < dataCount; i++) {
            int feedback = (codewords[i] + remainder[0]) % 929;
            for (int j = 0; j < k; j++)
                remainder[j] = ((j + 1 < k ? remainder[j + 1] : 0) + 929 - feedback * generator[j + 1] % 929) % 929;
        }
        // The registers hold the remainder of the data times x^k, so the check codewords are its
        // negation mod 929, 0 staying 0, which makes the whole sequence divisible by the
        // generator.
        for (int j = 0; j < k; j++) codewords[dataCount + j] = (929 - remainder[j]) % 929;
    }
}
