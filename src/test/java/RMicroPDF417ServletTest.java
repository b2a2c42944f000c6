/*
 * Starts the web application from src/main/webapp in an embedded Jetty on a free local port and
 * checks the bar code servlet over HTTP. Responses must carry the requested image type and, module
 * by module, match a MicroPDF417 painted directly with the same data, module width, bar height and
 * size. POST must answer like GET, and an oversized image request must get status 400.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import javax.imageio.ImageIO;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.java4less.rmicropdf417.MicroPDF417;

public class RMicroPDF417ServletTest {

    private static final String QUERY = "DATA=HELLO&MODULE_WIDTH=4&BARS_HEIGHT=8&WIDTH=300&HEIGHT=150";

    private static Server server;
    private static String url;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port, read back from the connector after start.
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
        // Classes are looked up in the parent loader first, so the web application sees those of
        // the test's class path.
        webapp.setParentLoaderPriority(true);
        server.setHandler(webapp);
        server.start();
        url = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/RMicroPDF417Servlet";
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static BufferedImage get(String query, String type) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url + "?" + query).openConnection();
        // The content type is checked before the body is read.
        assertEquals(type, connection.getContentType());
        return ImageIO.read(connection.getInputStream());
    }

    /** Compares the image with the symbol painted directly, at the centre of each module. */
    private static void assertSymbol(BufferedImage image) {
        assertEquals(300, image.getWidth());
        assertEquals(150, image.getHeight());
        MicroPDF417 barcode = new MicroPDF417();
        barcode.setCode("HELLO");
        barcode.setModuleSize(4);
        barcode.setbarHeight(8);
        barcode.setSize(300, 150);
        BufferedImage expected = new BufferedImage(300, 150, BufferedImage.TYPE_INT_RGB);
        Graphics g = expected.createGraphics();
        barcode.paint(g);
        // Samples the centre of every module: with the default margins of 20 and modules of 4 by 8
        // pixels, x from 22 and y from 24 hit the middle of the first module. Only the blue
        // channel's darkness is compared, which lets JPEG noise pass.
        for (int y = 24; y < 150; y += 8)
            for (int x = 22; x < 300; x += 4)
                assertEquals("module at " + x + "," + y, (expected.getRGB(x, y) & 0xff) < 128, (image.getRGB(x, y) & 0xff) < 128);
    }

    @Test
    public void getAnswersWithTheSymbolInEachFormat() throws Exception {
        assertSymbol(get(QUERY, "image/jpeg"));
        assertSymbol(get(QUERY + "&FORMAT=png", "image/png"));
        assertSymbol(get(QUERY + "&FORMAT=gif", "image/gif"));
    }

    @Test
    public void postAnswersAsGet() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write((QUERY + "&FORMAT=png").getBytes("US-ASCII"));
        }
        assertEquals("image/png", connection.getContentType());
        assertSymbol(ImageIO.read(connection.getInputStream()));
    }

    @Test
    public void refusesAnImageTooLargeToServe() throws Exception {
        // A 50000 x 50000 image must be refused with 400.
        HttpURLConnection connection = (HttpURLConnection) new URL(url + "?DATA=HELLO&WIDTH=50000&HEIGHT=50000").openConnection();
        assertEquals(400, connection.getResponseCode());
    }
}
