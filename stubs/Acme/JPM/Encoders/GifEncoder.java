// Stand-in for the outside GIF encoder that the servlet loads by name: hands the image on to javax.imageio.
package Acme.JPM.Encoders;

import java.awt.Image;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class GifEncoder {

    private final Image image;
    private final OutputStream out;

    public GifEncoder(Image image, OutputStream out) {
        this.image = image;
        this.out = out;
    }

    public void encode() throws IOException {
        // Only RenderedImage works here; Acme encodes any Image.
        ImageIO.write((RenderedImage) image, "gif", out);
    }
}
