package com.java4less.rmicropdf417;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import com.google.zxing.pdf417.PDF417Common;

/**
 * Reads symbols back for the tests: painted ones, and those of Debian's zint.
 */
public class Symbols {

    /** The painted symbol's rows as '0' and '1', for a bar code set to module size 1, bar height 1 and no margins. */
    public static List<String> bits(Component barcode) {
        Dimension size = barcode.getPreferredSize();
        barcode.setSize(size);
        BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.createGraphics();
        barcode.paint(g);
        List<String> rows = new ArrayList<>();
        for (int y = 0; y < size.height; y++) {
            StringBuilder row = new StringBuilder();
            for (int x = 0; x < size.width; x++) row.append((image.getRGB(x, y) & 0xff) < 128 ? '1' : '0');
            rows.add(row.toString());
        }
        return rows;
    }

    /** Rows in the form of zint's dump: hex digits in pairs, the last one padded with light modules. */
    public static List<String> hex(List<String> rows) {
        List<String> dump = new ArrayList<>();
        for (String row : rows) {
            StringBuilder digits = new StringBuilder();
            for (int i = 0; i < row.length(); i += 4) {
                String nibble = (row.substring(i, Math.min(i + 4, row.length())) + "000").substring(0, 4);
                if (i > 0 && i % 8 == 0) digits.append(' ');
                digits.append(Integer.toHexString(Integer.parseInt(nibble, 2)).toUpperCase());
            }
            dump.add(digits.toString());
        }
        return dump;
    }

    /** zint's MicroPDF417 symbol for the given options and data. */
    public static List<String> zint(String... options) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("zint", "-b", "MICROPDF417", "--dump"));
        command.addAll(Arrays.asList(options));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            List<String> rows = out.lines().map(String::trim).filter(l -> !l.isEmpty()).collect(Collectors.toList());
            process.waitFor();
            return rows;
        }
    }

    /** The codeword values of the rows, left to right and top to bottom. */
    public static List<Integer> codewords(List<String> rows) {
        List<Integer> codewords = new ArrayList<>();
        for (String row : rows) {
            int columns = (row.length() - 21) / 17;
            int x = 10;
            for (int column = 0; column < columns; column++) {
                if (columns > 2 && column == columns / 2) x += 10;
                codewords.add(PDF417Common.getCodeword(Integer.parseInt(row.substring(x, x + 17), 2)));
                x += 17;
            }
        }
        return codewords;
    }
}
