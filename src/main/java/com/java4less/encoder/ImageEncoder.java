package com.java4less.encoder;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Writes a component, painted at its current size, to an image file.
 */
public class ImageEncoder {

    /**
     * @param component the component to paint
     * @param format    an image format known to javax.imageio, such as "JPEG"
     * @param file      the file to write
     */
    public ImageEncoder(Component component, String format, String file) {
        BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g = image.createGraphics();
        component.paint(g);
        g.dispose();
        try {
            ImageIO.write(image, format, new File(file));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
