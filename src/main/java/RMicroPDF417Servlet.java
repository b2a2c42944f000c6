/*
 * Serves a MicroPDF417 barcode as an image over HTTP. doGet reads the output format, image size
 * and cache headers from the request, then asks getBarcode for a barcode object configured from
 * the other parameters. It paints that barcode onto an RGB image and streams the image as GIF, PNG
 * or JPEG. doPost hands off to doGet. getBarcode writes the debug field and doGet reads it only
 * after that call, so the debug print follows the current request's DEBUG parameter.
 */
import com.java4less.rmicropdf417.MicroPDF417;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Parameter names and values are matched exactly and case-sensitively. The only exceptions are
 * DEBUG, which is compared ignoring case, and FORMAT, which is lower-cased before it is checked.
 */
public class RMicroPDF417Servlet extends HttpServlet {

    public static void main ( String args[] )
    {

    }

    /**
     * Set by every getBarcode call that has a non-null request, from the DEBUG parameter. doGet
     * reads it to decide whether to print the image size to standard output.
     */
    private boolean debug = false;

    // Largest image side served, which keeps one request from taking the server's memory
    private static final int MAX_SIZE = 2000;

    /**
     * No setup is needed here, because each request builds its own barcode object and image.
     */
    public void init() throws ServletException {
    }

    /**
     * Builds a MicroPDF417 from request parameters, and any absent parameter leaves the library
     * default in place. A null request returns an unconfigured object and leaves debug unchanged.
     * Numeric parameters go through Integer.parseInt, so a non-numeric value throws
     * NumberFormatException, which doGet turns into a 400 response.
     */
    public MicroPDF417 getBarcode ( HttpServletRequest request ) {
        //---------- primero hay que crear el objeto de código de barras ----------
        MicroPDF417 cb = new MicroPDF417();
        if ( request == null )
        {
            return cb ;
        }

        // DEBUG=on in any letter case turns debugging on. Any other value, or no DEBUG at all,
        // turns it off, so the flag does not carry over from an earlier request.
        if ( (request.getParameter ("DEBUG") != null) &&
                (request.getParameter ("DEBUG").toUpperCase().compareTo ("ON") == 0) )
        {
            debug = true;
        }
        else
        {
            debug = false;
        }

        String dataStr = request.getParameter ("DATA");
        if (dataStr != null)
        {
            cb.setCode (dataStr);
        }

        // El modo debe ser TEXT, NUMERIC o BINARY.
        String mode =  request.getParameter ("MODE");
        // The value must match exactly, so "text" in lower case or an unknown mode is ignored and
        // the library's default mode stays.
        if (mode != null)
        {
            if (mode.compareTo ("TEXT") == 0)
            {
                cb.setPDFMode ("TEXT");
            }
            if (mode.compareTo ("NUMERIC") == 0)
            {
                cb.setPDFMode ("NUMERIC");
            }
            if (mode.compareTo ("BINARY") == 0)
            {
                cb.setPDFMode ("BINARY");
            }
        }

        // Tamaño del módulo y alto de las barras
        String ms = request.getParameter ("MODULE_WIDTH");
        if (ms != null)
        {
            // For example MODULE_WIDTH=2 calls setModuleSize(2), while "2px" throws
            // NumberFormatException before any later parameter is read.
            cb.setModuleSize (Integer.parseInt (ms));
        }

        ms = request.getParameter ("BARS_HEIGHT");
        if (ms != null)
        {
            cb.setbarHeight (Integer.parseInt (ms));
        }

        // Margenes
        String ma = request.getParameter ("LEFT_MARGIN");
        if (ma != null)
        {
            cb.setleftMargin (Integer.parseInt (ma));
        }
        ma = request.getParameter ("TOP_MARGIN");
        if (ma != null)
        {
            cb.settopMargin (Integer.parseInt (ma));
        }

        // Formato del PDF que se desea generar
        String preferredConf = request.getParameter ("CONFIGURATION");
        // Each FORMAT_RxC name maps to the library constant of the same name. The checks are
        // separate ifs, but because the strings all differ, at most one matches. An unknown name
        // leaves the preferred format unset.
        if (preferredConf != null)
        {
            if (preferredConf.compareTo ("FORMAT_1X11") == 0)
            {
                cb.setPDFPreferredFormat(MicroPDF417.FORMAT_1X11);
            }
            if (preferredConf.compareTo ("FORMAT_1X14") == 0)
            {
                cb.setPDFPreferredFormat(MicroPDF417.FORMAT_1X14);
            }
            if (preferredConf.compareTo ("FORMAT_1X17") == 0)
            {
                cb.setPDFPreferredFormat(MicroPDF417.FORMAT_1X17);
            }
            if (preferredConf.compareTo ("FORMAT_1X20") == 0)
            {
                cb.setPDFPreferredFormat(MicroPDF417.FORMAT_1X20);
            }
            if (preferredConf.compareTo ("FORMAT_1X24") == 0)
            {
                cb.setPDFPreferredFormat(MicroPDF417.FORMAT_1X24);
            }
            if (preferredConf.compareTo ("FORMAT_1X28") == 0)
            {
                cb.setPDFPreferredFormat(MicroPDF417.FORMAT_1X28);
            }
            if (preferredConf.compareTo ("FORMAT_2X8") == 0)
            {
                cb.setPDFPreferredFormat(MicroPDF417.FORMAT_2X8);
            }
            if (preferredConf.compareTo ("FORMAT_2X11") == 0)
            {
                cb.setPDFPreferredFormat(MicroPDF417.FORMAT_2X11);
            }
            if (preferredConf.compareTo ("FORMAT_2X14") == 0)
            {
                cb.setPDFPreferredFormat(MicroPDF417.FORMAT_2X14);
            }
            if (preferredConf.compareTo ("FORMAT_2X17") == 0)
            {
                cb.setPDFPreferredFormat(MicroPDF417.FORMAT_2X17);
            }
            if (preferredConf.compareTo ("FORMAT_2X20") == 0)
            {
                cb.setPDFPreferredFormat(MicroPDF417.FORMAT_2X20);
            }
            if (preferredConf.compareTo ("FORMAT_2X23") == 0)
            {
                cb.setPDFPreferredFormat(MicroPDF417.FORMAT_2X23);
            }
            if (preferredConf.compareTo ("FORMAT_2X26") == 0)
            {
                cb.setPDFPreferredFormat(MicroPDF417.FORMAT_2X26);
            }
            if (preferredConf.compareTo ("FORMAT_3X6") == 0)
            {
                cb.setPDFPreferredFormat(MicroPDF417.FORMAT_3X6);
            }
            if (preferredConf.compareTo ("FORMAT_3X8") == 0)
            {
                cb.setPDFPreferredFormat(MicroPDF417.FORMAT_3X8);
            }
            if (preferredConf.compareTo ("FORMAT_3X10") == 0)
            {
                cb.setPDFPreferredFormat(MicroPDF417.FORMAT_3X10);
            }
            if (preferredConf.compareTo ("FORMAT_3X12") == 0)
            {
                cb.setPDFPreferredFormat(MicroPDF417.FORMAT_3X12);
            }
            if (preferredConf.compareTo ("FORMAT_3X15") == 0)
            {
                cb.setPDFPreferredFormat(MicroPDF417.FORMAT_3X15);
            }
            if (preferredConf.compareTo ("FORMAT_3X20") == 0)
            {
                cb.setPDFPreferredFormat(MicroPDF417.FORMAT_3X20);
            }
            if (preferredConf.compareTo ("FORMAT_3X26") == 0)
            {
                cb.setPDFPreferredFormat(MicroPDF417.FORMAT_3X26);
            }
            if (preferredConf.compareTo ("FORMAT_3X32") == 0)
            {
                cb.setPDFPreferredFormat(MicroPDF417.FORMAT_3X32);
            }
            if (preferredConf.compareTo ("FORMAT_3X38") == 0)
            {
                cb.setPDFPreferredFormat(MicroPDF417.FORMAT_3X38);
            }
            if (preferredConf.compareTo ("FORMAT_3X44") == 0)
            {
                cb.setPDFPreferredFormat(MicroPDF417.FORMAT_3X44);
            }
            if (preferredConf.compareTo ("FORMAT_4X4") == 0)
            {
                cb.setPDFPreferredFormat(MicroPDF417.FORMAT_4X4);
            }
            if (preferredConf.compareTo ("FORMAT_4X6") == 0)
            {
                cb.setPDFPreferredFormat(MicroPDF417.FORMAT_4X6);
            }
            if (preferredConf.compareTo ("FORMAT_4X8") == 0)
            {
                cb.setPDFPreferredFormat(MicroPDF417.FORMAT_4X8);
            }
            if (preferredConf.compareTo ("FORMAT_4X10") == 0)
            {
                cb.setPDFPreferredFormat(MicroPDF417.FORMAT_4X10);
            }
            if (preferredConf.compareTo ("FORMAT_4X12") == 0)
            {
                cb.setPDFPreferredFormat(MicroPDF417.FORMAT_4X12);
            }
            if (preferredConf.compareTo ("FORMAT_4X15") == 0)
            {
                cb.setPDFPreferredFormat(MicroPDF417.FORMAT_4X15);
            }
            if (preferredConf.compareTo ("FORMAT_4X20") == 0)
            {
                cb.setPDFPreferredFormat(MicroPDF417.FORMAT_4X20);
            }
            if (preferredConf.compareTo ("FORMAT_4X26") == 0)
            {
                cb.setPDFPreferredFormat(MicroPDF417.FORMAT_4X26);
            }
            if (preferredConf.compareTo ("FORMAT_4X32") == 0)
            {
                cb.setPDFPreferredFormat(MicroPDF417.FORMAT_4X32);
            }
            if (preferredConf.compareTo ("FORMAT_4X38") == 0)
            {
                cb.setPDFPreferredFormat(MicroPDF417.FORMAT_4X38);
            }
            if (preferredConf.compareTo ("FORMAT_4X44") == 0)
            {
                cb.setPDFPreferredFormat(MicroPDF417.FORMAT_4X44);
            }

        }
        return cb ;
    }



    /**
     * Renders the barcode into a w by h image and writes it to the response in the chosen format.
     * Number errors in WIDTH, HEIGHT or the barcode parameters produce a 400 with the parse
     * message. Any other failure is printed and rethrown as ServletException.
     */
    public void doGet( HttpServletRequest request, HttpServletResponse response )
            throws IOException, ServletException
    {
        String encode = "jpeg";
        if (request != null)
        {
            if (request.getParameter ("FORMAT") != null)
            {
                encode = request.getParameter ("FORMAT").toLowerCase();
            }
            // FORMAT is lower-cased first, so GIF or Png are accepted. Anything else, such as
            // FORMAT=BMP, falls back to jpeg, which also stays in place when the request is null.
            if ((encode.toLowerCase().compareTo ("gif") == 0) ||
                    (encode.toLowerCase().compareTo ("png") == 0) )
            {
                // OK, any of both are supported
            }
            else
            {
                encode = "jpeg";
            }
        }
        // By default output JPEG
        response.setContentType("image/"+encode);
        // The content type is set from the final encode value before the stream is fetched, so
        // FORMAT=png gives image/png.
        ServletOutputStream outb = response.getOutputStream();

        response.setHeader ("Pragma", "no-cache");
        response.setHeader ("Cache-Control", "no-cache");
        response.setDateHeader ("Expires", 0);

        // OPERACIONES PARA GENERAR EL BARCODE EN IMAGEN
        try
        {
            // Default image size is 400 by 200 pixels when WIDTH or HEIGHT is absent.
            int w = 400;
            int h = 200;
            if (request != null)
            {
                if (request.getParameter ("WIDTH") != null)
                {
                    // new Integer(String) parses like Integer.parseInt, so WIDTH=abc throws
                    // NumberFormatException and lands in the 400 handler below.
                    w = (new Integer (request.getParameter ("WIDTH"))).intValue();
                }
                if (request.getParameter ("HEIGHT") != null)
                {
                    h = (new Integer (request.getParameter ("HEIGHT"))).intValue();
                }
            }
            // The limit is checked before the BufferedImage is allocated. For example WIDTH=2500
            // is rejected with 400, while 2000 by 2000 is still built.
            if (w > MAX_SIZE || h > MAX_SIZE)
            {
                response.sendError (HttpServletResponse.SC_BAD_REQUEST, "WIDTH and HEIGHT may be at most " + MAX_SIZE);
                return;
            }
            // TYPE_INT_RGB stores one int per pixel, so a 2000 by 2000 image takes about
            // 16,000,000 bytes.
            final BufferedImage BarImage = new BufferedImage (w, h, BufferedImage.TYPE_INT_RGB);
            final Graphics2D BarGraphics = BarImage.createGraphics();

            // getBarcode has to run before the debug check below, because it is what sets debug
            // for this request.
            MicroPDF417 cb = getBarcode ( request );

            if (debug) System.out.println ("Size: "+w+" "+h);

            // The barcode is given the full image size before it paints onto the image's
            // Graphics2D.
            cb.setSize (w, h);

            cb.paint (BarGraphics);
            // The GIF and PNG encoders are loaded by class name through reflection, so this code
            // compiles without them. If a class is absent, ClassNotFoundException reaches the
            // generic handler and becomes a ServletException.
            if (encode.toLowerCase().compareTo ("gif") == 0)
            {
                Class enClass = Class.forName ("Acme.JPM.Encoders.GifEncoder");
                Class[] constructorParams = new Class[2];
                constructorParams[0] = Class.forName ("java.awt.Image");
                constructorParams[1] = Class.forName ("java.io.OutputStream");

                Object[] constructorObj = new Object[2];
                constructorObj[0] = BarImage;
                constructorObj[1] = outb;

                // Looks up the constructor taking (java.awt.Image, java.io.OutputStream) and
                // passes the painted image and the response stream, so the encoder writes directly
                // to the client.
                Object encoder = enClass.getConstructor (constructorParams).newInstance (constructorObj);

                Class[] encodeParams = new Class[0];
                Object[] encodeObj = new Object[0];

                // The GIF encoder's encode method takes no arguments and writes to the stream
                // given to its constructor.
                enClass.getMethod ("encode", encodeParams).invoke (encoder, encodeObj);
            }
            else if (encode.toLowerCase().compareTo ("png") == 0)
            {
                Class enClass = Class.forName ("com.bigfoot.bugar.image.PNGEncoder");
                Class[] constructorParams = new Class[2];
                constructorParams[0] = Class.forName ("java.awt.Image");
                constructorParams[1] = Class.forName ("java.io.OutputStream");

                Object[] constructorObj = new Object[2];
                constructorObj[0] = BarImage;
                constructorObj[1] = outb;

                Object encoder = enClass.getConstructor (constructorParams).newInstance (constructorObj);

                Class[] encodeParams = new Class[0];
                Object[] encodeObj = new Object[0];

                // The PNG class names its no-argument writing method encodeImage rather than
                // encode, so the two lookups are not interchangeable.
                enClass.getMethod ("encodeImage", encodeParams).invoke (encoder, encodeObj);
            }
            else
            // Encode the picture as JPEG
            {
                // The com.sun JPEG codec writes the image straight to the response stream with its
                // default settings.
                JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder (outb);
                encoder.encode (BarImage);
            }
        }
        catch (final NumberFormatException e)
        {
            // The parse message, for example For input string: "abc", becomes the text of the 400
            // error.
            response.sendError (HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
        }
        catch (final Exception e)
        {
            // Other failures, including reflection errors from a missing encoder, are printed to
            // standard error and wrapped in ServletException for the container.
            e.printStackTrace();
            throw new ServletException (e);
        }
    }

    /**
     * POST requests are handled exactly as GET and read the same parameters. IOException from
     * doGet is wrapped as well, because this override declares only ServletException.
     */
    public void doPost (HttpServletRequest request, HttpServletResponse response)
            throws ServletException
    {
        try
        {
            this.doGet (request, response);
        }
        catch (final Exception e)
        {
            e.printStackTrace();
            throw new ServletException (e);
        }
    }
}
