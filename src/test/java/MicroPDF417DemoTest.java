/*
 * Drives the demo window through its fields and Apply action, then reads the symbol back from its
 * bar code component. Results are checked against zint's dump, a hand-worked codeword list, and
 * the size of the JPEG that ImageEncoder writes. Each test starts from a shown window whose width
 * and height fields hold 1 and margin field 0, the one pixel a module that Symbols reads.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.java4less.encoder.ImageEncoder;
import com.java4less.rmicropdf417.Symbols;

/** Runs the demo in a real window: needs a display, such as Xvfb's. */
public class MicroPDF417DemoTest {

    private MicroPDF417Demo demo;

    @Before
    public void show() {
        demo = new MicroPDF417Demo();
        demo.setSize(410, 515);
        demo.setLocation(100, 100);
        demo.show();
        demo.txtWidth.setText("1");
        demo.txtHeight.setText("1");
        demo.txtMargin.setText("0");
    }

    @After
    public void dispose() {
        demo.dispose();
    }

    @Test
    public void applyShowsTheSymbolOfTheFields() throws Exception {
        demo.txtData.setText("HELLO WORLD 123 abc");
        demo.cCompaction.setSelectedItem("TEXT");
        demo.cFormat.setSelectedItem("3X6");
        demo.btnApply_actionPerformed(null);
        assertEquals(Symbols.zint("--cols=3", "-d", "HELLO WORLD 123 abc"), Symbols.hex(Symbols.bits(demo.barcode)));
    }

    @Test
    public void applyShowsTheStructuredAppendSegment() {
        demo.txtData.setText("ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        demo.cCompaction.setSelectedItem("TEXT");
        demo.cFormat.setSelectedItem("4X10");
        demo.txtSegment.setText("1");
        demo.txtSender.setText("ME");
        demo.btnApply_actionPerformed(null);
        // The second of 2 pieces, "YZ", then pads and the last segment's block: index 1, file id 0, count 2, sender "ME".
        List<Integer> codewords = Symbols.codewords(Symbols.bits(demo.barcode));
        // Y and Z give 30 x 24 + 25 = 745; ten 900 pads follow, and the 12 codeword block fills
        // positions 12 to 23 of 4X10's 24.
        assertEquals(List.of(900, 745, 900, 900, 900, 900, 900, 900, 900, 900, 900, 900,
                928, 111, 101, 0, 923, 1, 111, 102, 923, 3, 364, 922), codewords.subList(0, 24));
    }

    @Test
    public void imageEncoderWritesAJpegOfTheComponentsSize() throws Exception {
        File file = File.createTempFile("micropdf417", ".jpg");
        file.deleteOnExit();
        // ImageEncoder paints at the current size, so fixing it here gives the size the JPEG must
        // match.
        demo.barcode.setSize(demo.barcode.getPreferredSize());
        new ImageEncoder(demo.barcode, "JPEG", file.getPath());
        BufferedImage image = ImageIO.read(file);
        assertEquals(demo.barcode.getSize(), new Dimension(image.getWidth(), image.getHeight()));
    }
}
