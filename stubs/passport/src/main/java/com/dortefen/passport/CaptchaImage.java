/*
 * Stand-in for the passport service (test use only): draws an image code as a PNG. The glyphs
 * are a built-in 5x7 dot font drawn as filled squares, so no font files are needed.
 */
package com.dortefen.passport;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

final class CaptchaImage {

    /** The characters an image code is made of; look-alikes (0/O, 1/I) are left out. */
    static final String ALPHABET = "23456789ACEFHKMNPRTXY";

    private static final Map<Character, String[]> GLYPHS = new HashMap<Character, String[]>();

    static {
        glyph('2', "01110", "10001", "00001", "00010", "00100", "01000", "11111");
        glyph('3', "11110", "00001", "00001", "01110", "00001", "00001", "11110");
        glyph('4', "00010", "00110", "01010", "10010", "11111", "00010", "00010");
        glyph('5', "11111", "10000", "11110", "00001", "00001", "10001", "01110");
        glyph('6', "00110", "01000", "10000", "11110", "10001", "10001", "01110");
        glyph('7', "11111", "00001", "00010", "00100", "01000", "01000", "01000");
        glyph('8', "01110", "10001", "10001", "01110", "10001", "10001", "01110");
        glyph('9', "01110", "10001", "10001", "01111", "00001", "00010", "01100");
        glyph('A', "01110", "10001", "10001", "11111", "10001", "10001", "10001");
        glyph('C', "01110", "10001", "10000", "10000", "10000", "10001", "01110");
        glyph('E', "11111", "10000", "10000", "11110", "10000", "10000", "11111");
        glyph('F', "11111", "10000", "10000", "11110", "10000", "10000", "10000");
        glyph('H', "10001", "10001", "10001", "11111", "10001", "10001", "10001");
        glyph('K', "10001", "10010", "10100", "11000", "10100", "10010", "10001");
        glyph('M', "10001", "11011", "10101", "10101", "10001", "10001", "10001");
        glyph('N', "10001", "11001", "10101", "10011", "10001", "10001", "10001");
        glyph('P', "11110", "10001", "10001", "11110", "10000", "10000", "10000");
        glyph('R', "11110", "10001", "10001", "11110", "10100", "10010", "10001");
        glyph('T', "11111", "00100", "00100", "00100", "00100", "00100", "00100");
        glyph('X', "10001", "10001", "01010", "00100", "01010", "10001", "10001");
        glyph('Y', "10001", "10001", "01010", "00100", "00100", "00100", "00100");
    }

    private static final int DOT = 5;
    private static final int WIDTH = 140;
    private static final int HEIGHT = 50;

    private CaptchaImage() {
    }

    private static void glyph(char c, String... rows) {
        GLYPHS.put(c, rows);
    }

    static String randomCode(SecureRandom random, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        return sb.toString();
    }

    /** A PNG showing code on a light background crossed by a few lines. */
    static byte[] png(String code, SecureRandom random) throws IOException {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setColor(new Color(236, 240, 245));
            g.fillRect(0, 0, WIDTH, HEIGHT);
            for (int i = 0; i < 4; i++) {
                g.setColor(new Color(150 + random.nextInt(80), 150 + random.nextInt(80), 150 + random.nextInt(80)));
                g.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT));
            }
            int x = 10;
            for (int i = 0; i < code.length(); i++) {
                String[] rows = GLYPHS.get(code.charAt(i));
                g.setColor(new Color(random.nextInt(90), random.nextInt(90), 60 + random.nextInt(120)));
                int y = 4 + random.nextInt(HEIGHT - 7 * DOT - 6);
                if (rows != null) {
                    for (int r = 0; r < rows.length; r++) {
                        for (int c = 0; c < rows[r].length(); c++) {
                            if (rows[r].charAt(c) == '1') {
                                g.fillRect(x + c * DOT, y + r * DOT, DOT, DOT);
                            }
                        }
                    }
                }
                x += 6 * DOT + 2;
            }
        } finally {
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
