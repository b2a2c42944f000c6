// Stand-in for the outside PNG encoder that the servlet loads by name: hands the image on to javax.imageio.
package com.bigfoot.bugar.image;

import java.awt.Image;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class PNGEncoder {

    private final Image image;
    private final OutputStream out;

    public PNGEncoder(Image image, OutputStream out) {
        this.image = image;
        this.out = out;
    }

    public void encodeImage() throws IOException {
        ImageIO.write((RenderedImage) image, "png", out);
    }
}
