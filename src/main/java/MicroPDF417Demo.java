/*
 * A Swing window for trying out a MicroPDF417 bar code component: two tabs of fields feed the
 * component's settings, and it can then be printed or saved as JPEG. The component at the top of
 * the window holds all bar code state. Apply copies the field values into it, and print and save
 * read only that state, so edits show up in their output only after Apply. show() runs Apply once
 * so a default bar code appears when the window opens. Every component is placed by hand with
 * absolute bounds inside null layouts.
 */
import com.java4less.encoder.ImageEncoder;
import com.java4less.rmicropdf417.MicroPDF417;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Graphics;
import java.awt.PageAttributes;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * This is a demo for the MicroPDF417 bar code component.
 * It shows how to create MicroPDF417 bar codes directly from java.
 */
public class MicroPDF417Demo extends JFrame {
    
    /**
     * The single bar code component. It is shown in the window, configured by Apply and read by
     * the print and save handlers.
     */
    MicroPDF417 barcode = new MicroPDF417();
    JTabbedPane jTabbedPane1 = new JTabbedPane();
    JPanel jPanel2 = new JPanel();
    JPanel jPanel3 = new JPanel();
    JButton btnSave = new JButton();
    JButton btnApply = new JButton();
    JButton btnPrint = new JButton();
    JButton btnExit = new JButton();
    JLabel jLabel1 = new JLabel();
    JTextField txtData = new JTextField();
    JLabel jLabel2 = new JLabel();
    JLabel jLabel3 = new JLabel();
    JLabel jLabel4 = new JLabel();
    JLabel jLabel5 = new JLabel();
    JComboBox cCompaction = new JComboBox();
    JComboBox cFormat = new JComboBox();
    JTextField txtWidth = new JTextField();
    JTextField txtHeight = new JTextField();
    JLabel jLabel6 = new JLabel();
    JLabel jLabel7 = new JLabel();
    JLabel jLabel8 = new JLabel();
    JLabel jLabel9 = new JLabel();
    JLabel jLabel10 = new JLabel();
    JLabel jLabel11 = new JLabel();
    JLabel jLabel12 = new JLabel();
    JTextField txtSegment = new JTextField();
    JTextField txtSender = new JTextField();
    JTextField txtAddresse = new JTextField();
    JTextField txtTimestamp = new JTextField();
    JTextField txtFileId = new JTextField();
    JTextField txtFilename = new JTextField();
    JTextField txtFileSize = new JTextField();
    JLabel jLabel13 = new JLabel();
    JComboBox cResolution = new JComboBox();
    JTextField txtMargin = new JTextField();
    JLabel jLabel14 = new JLabel();
    
    /**
     * Construct the frame
     */
    public MicroPDF417Demo() {
        // Any exception from building the components is printed and swallowed, so the frame can
        // still open with only part of its components.
        try {
            initComponents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Main method
     */
    public static void main(String[] args) {
        MicroPDF417Demo microPDF417Demo = new MicroPDF417Demo();
        // The size fits the absolute bounds below: the tabs end at y 227+212=439 and the buttons
        // at y 444+27=471.
        microPDF417Demo.setSize(410, 515);
        microPDF417Demo.setLocation(100, 100);
        // This calls the overridden show() below, which also builds the first bar code.
        microPDF417Demo.show();
        
    }
    
    //Component initialization
    private void initComponents() throws Exception {
        // With a null layout, nothing moves or resizes itself, and each position comes only from
        // setBounds.
        this.getContentPane().setLayout(null);
        barcode.setBounds(new Rectangle(2, 3, 395, 223));
        jTabbedPane1.setBounds(new Rectangle(3, 227, 394, 212));
        // The text and bounds set here are set again further down with values a pixel or two
        // apart, and the later calls are the ones in effect.
        btnSave.setBounds(new Rectangle(200, 446, 79, 27));
        btnSave.setText("Save");
        btnApply.setText("Apply");
        btnApply.setBounds(new Rectangle(23, 446, 79, 27));
        btnPrint.setText("Print");
        btnPrint.setBounds(new Rectangle(111, 446, 79, 27));
        btnExit.setBounds(new Rectangle(291, 446, 79, 27));
        btnExit.setText("Exit");
        btnSave.setText("Save");
        btnSave.setBounds(new Rectangle(199, 444, 79, 27));
        // Each button forwards its event to a handler method on the enclosing frame.
        btnSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MicroPDF417Demo.this.btnSave_actionPerformed(e);
            }
        });
        btnApply.setText("Apply");
        btnApply.setBounds(new Rectangle(22, 444, 79, 27));
        btnApply.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MicroPDF417Demo.this.btnApply_actionPerformed(e);
            }
        });
        btnPrint.setText("Print");
        btnPrint.setBounds(new Rectangle(110, 444, 79, 27));
        btnPrint.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MicroPDF417Demo.this.btnPrint_actionPerformed(e);
            }
        });
        btnExit.setText("Exit");
        btnExit.setBounds(new Rectangle(290, 444, 79, 27));
        btnExit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MicroPDF417Demo.this.btnExit_actionPerformed(e);
            }
        });
        jPanel2.setLayout(null);
        jLabel1.setToolTipText("");
        jLabel1.setText("Data");
        jLabel1.setBounds(new Rectangle(9, 12, 41, 17));
        txtData.setToolTipText("");
        txtData.setText("Micro PDF 417 test");
        txtData.setBounds(new Rectangle(63, 12, 308, 21));
        jLabel2.setText("Compaction");
        jLabel2.setBounds(new Rectangle( 9, 40, 75, 17));
        jLabel3.setText("Format");
        jLabel3.setBounds(new Rectangle( 9, 70, 64, 17));
        jLabel4.setToolTipText("");
        jLabel4.setText("Bar width");
        jLabel4.setBounds(new Rectangle(9, 100, 79, 17));
        jLabel5.setText("Bar height");
        jLabel5.setBounds(new Rectangle(9, 126, 72, 17));
        cCompaction.setBounds(new Rectangle(87, 39, 125, 21));
        cFormat.setBounds(new Rectangle(87, 66, 125, 21));
        txtWidth.setText("2");
        txtWidth.setBounds(new Rectangle(87, 96, 125, 21));
        // These bounds are replaced two lines down.
        txtHeight.setBounds(new Rectangle(86, 106, 124, 21));
        txtHeight.setText("7");
        txtHeight.setBounds(new Rectangle(87, 123, 125, 21));
        jPanel3.setLayout(null);
        jLabel6.setText("Segment");
        jLabel6.setBounds(new Rectangle(13, 19, 73, 17));
        jLabel7.setText("Sender");
        jLabel7.setBounds(new Rectangle(13, 51, 41, 17));
        jLabel8.setText("Addresse");
        jLabel8.setBounds(new Rectangle(13, 81, 84, 17));
        jLabel9.setText("Timestamp");
        jLabel9.setBounds(new Rectangle(13, 115, 75, 17));
        jLabel10.setText("Filename");
        jLabel10.setBounds(new Rectangle(207,  55, 87, 17));
        jLabel11.setText("File Id");
        jLabel11.setBounds(new Rectangle(207, 21, 70, 17));
        jLabel12.setText("File size");
        jLabel12.setBounds(new Rectangle(207, 84, 66, 17));
        // -1 is the "no structured append" value: Apply only prepares structured append when the
        // segment is above -1.
        txtSegment.setText("-1");
        txtSegment.setBounds(new Rectangle(88, 19, 63, 21));
        txtSender.setBounds(new Rectangle(88, 50, 111, 21));
        // As with the other fields here, the first bounds are replaced by a later setBounds call.
        txtAddresse.setBounds(new Rectangle(88, 50, 63, 21));
        txtAddresse.setBounds(new Rectangle(89, 78, 111, 21));
        txtTimestamp.setBounds(new Rectangle(88, 50, 63, 21));
        txtTimestamp.setText("0");
        txtTimestamp.setBounds(new Rectangle( 89, 108, 111, 21));
        txtFileId.setBounds(new Rectangle(88, 50, 63, 21));
        txtFileId.setToolTipText("");
        txtFileId.setText("0");
        txtFileId.setBounds(new Rectangle(269, 21, 111, 21));
        txtFilename.setBounds(new Rectangle(88, 50, 63, 21));
        txtFilename.setBounds(new Rectangle(270, 51, 111, 21));
        txtFileSize.setBounds(new Rectangle( 88, 50, 63, 21));
        txtFileSize.setText("0");
        txtFileSize.setBounds(new Rectangle(270, 80, 111, 21));
        jLabel13.setBounds(new Rectangle( 8, 152, 119, 17));
        jLabel13.setText("Printer Resolution");
        cResolution.setBounds(new Rectangle( 128, 151, 85, 21));
        this.setTitle("Micro PDF 417 Demo");
        txtMargin.setBounds(new Rectangle(310, 41, 61, 21));
        txtMargin.setText("20");
        jLabel14.setBounds(new Rectangle(232, 45, 79, 17));
        jLabel14.setText("Margin");
        jLabel14.setToolTipText("");
        this.getContentPane().add(jTabbedPane1, null);
        // Tab order follows the add order: the MicroPDF settings come first and the structured
        // append fields second.
        jTabbedPane1.add(jPanel2, "MicroPDF");
        jPanel2.add(cFormat, null);
        jPanel2.add(jLabel1, null);
        jPanel2.add(txtData, null);
        jPanel2.add(cCompaction, null);
        jPanel2.add(jLabel2, null);
        jPanel2.add(jLabel3, null);
        jPanel2.add(txtWidth, null);
        jPanel2.add(jLabel4, null);
        jPanel2.add(jLabel5, null);
        jPanel2.add(txtHeight, null);
        jPanel2.add(jLabel13, null);
        jPanel2.add(cResolution, null);
        jPanel2.add(txtMargin, null);
        jPanel2.add(jLabel14, null);
        jTabbedPane1.add(jPanel3, "Structured Append");
        jPanel3.add(jLabel6, null);
        jPanel3.add(jLabel11, null);
        jPanel3.add(jLabel9, null);
        jPanel3.add(jLabel8, null);
        jPanel3.add(jLabel7, null);
        jPanel3.add(jLabel12, null);
        jPanel3.add(jLabel10, null);
        jPanel3.add(txtSegment, null);
        jPanel3.add(txtSender, null);
        jPanel3.add(txtAddresse, null);
        jPanel3.add(txtTimestamp, null);
        jPanel3.add(txtFileId, null);
        jPanel3.add(txtFilename, null);
        jPanel3.add(txtFileSize, null);
        this.getContentPane().add(barcode, null);
        this.getContentPane().add(btnExit, null);
        this.getContentPane().add(btnApply, null);
        this.getContentPane().add(btnPrint, null);
        this.getContentPane().add(btnSave, null);
        
        // The selected item's text is passed unchanged to setPDFMode, so these strings are the
        // mode names the component receives.
        cCompaction.addItem("BINARY");
        cCompaction.addItem("TEXT");
        cCompaction.addItem("NUMERIC");
        // Apply passes the selected index, not the text, to setPDFPreferredFormat, so inserting or
        // reordering items changes which format each choice produces.
        cFormat.addItem("1X11");
        cFormat.addItem("1X14");
        cFormat.addItem("1X17");
        cFormat.addItem("1X20");
        cFormat.addItem("1X24");
        cFormat.addItem("1X28");
        cFormat.addItem("2X8");
        cFormat.addItem("2X11");
        cFormat.addItem("2X14");
        cFormat.addItem("2X17");
        cFormat.addItem("2X20");
        cFormat.addItem("2X23");
        cFormat.addItem("2X26");
        cFormat.addItem("3X6");
        cFormat.addItem("3X8");
        cFormat.addItem("3X10");
        cFormat.addItem("3X12");
        cFormat.addItem("3X15");
        cFormat.addItem("3X20");
        cFormat.addItem("3X26");
        cFormat.addItem("3X32");
        cFormat.addItem("3X38");
        cFormat.addItem("3X44");
        cFormat.addItem("4X4");
        cFormat.addItem("4X6");
        cFormat.addItem("4X8");
        cFormat.addItem("4X10");
        cFormat.addItem("4X12");
        cFormat.addItem("4X15");
        cFormat.addItem("4X20");
        cFormat.addItem("4X26");
        cFormat.addItem("4X32");
        cFormat.addItem("4X38");
        cFormat.addItem("4X44");
        
        // Only indexes 1 and 2 set a resolution when printing, and index 0 leaves PageAttributes
        // at its default.
        cResolution.addItem("72 dpi (default)");
        cResolution.addItem("300 dpi");
        cResolution.addItem("600 dpi");
    }
    
    /**
     * Show window and create default barcode
     */
    public void show() {
        // The frame is made visible first, because getGraphics() returns null for a component that
        // is not yet displayable and Apply paints with it.
        super.show();
        // The handler never reads its event, so null is enough here.
        btnApply_actionPerformed(null);
    }
    
    
    void btnApply_actionPerformed(ActionEvent e)  {
        barcode.setCode(txtData.getText());
        
        // A fallback for when the combo box has no selection (index -1). Otherwise the selected
        // index replaces it.
        barcode.setPDFPreferredFormat(barcode.FORMAT_1X11);
        if (cFormat.getSelectedIndex() >= 0)
            barcode.setPDFPreferredFormat(cFormat.getSelectedIndex());
        
        barcode.setPDFMode("TEXT");
        if (cCompaction.getSelectedIndex() >= 0)
            barcode.setPDFMode((String) cCompaction.getSelectedItem());
        
        // The plain text settings are copied before the parsing block, so they take effect even if
        // a number field below fails to parse.
        barcode.setPDFStructuredAppendAddresse(txtAddresse.getText());
        barcode.setPDFStructuredAppendFileName(txtFilename.getText());
        barcode.setPDFStructuredAppendSender(txtSender.getText());
        barcode.setPDFStructuredAppendTimeStamp(txtTimestamp.getText());
        barcode.setPDFStructuredAppendSegment(-1);
        
        // The first unparsable field ends the block. Setters that already ran keep their new
        // values, and the rest keep their old ones. For example, a bar width of "x" leaves height,
        // file size, margins and file id unchanged, and the segment at the -1 set above.
        try {
            barcode.setModuleSize(Integer.parseInt(txtWidth.getText()));
            barcode.setbarHeight(Integer.parseInt(txtHeight.getText()));
            barcode.setPDFStructuredAppendSegment(Integer.parseInt(txtSegment.getText()));
            // An empty file size is written back as "0", so the field shows the value that was
            // used. The margin field has no such default, so an empty margin throws and leaves the
            // margins and file id as they were.
            if (txtFileSize.getText().length() == 0) txtFileSize.setText("0");
            barcode.setPDFStructuredAppendFileSize(Integer.parseInt(txtFileSize.getText()));
            
            // Setting margin
            barcode.setleftMargin(Integer.parseInt(txtMargin.getText()));
            // The same margin text is parsed again for the top margin, so both margins are always
            // equal.
            barcode.settopMargin(Integer.parseInt(txtMargin.getText()));
            
            if (txtFileId.getText().length() == 0) txtFileId.setText("0");
            barcode.setPDFStructuredAppendFileId(Integer.parseInt(txtFileId.getText()));
            
        }  catch(Exception ex) {
            ex.printStackTrace();
        }
        // Any earlier structured append preparation is cleared first. Then, when a segment was
        // given, preparation runs with the segment set to 1 and the user's segment is restored
        // afterwards. For example, an entered segment of 3 is prepared as 1 and then set back to
        // 3.
        barcode.resetStructuredAppendPDF();
        if (barcode.getPDFStructuredAppendSegment() > -1) {
            int segment = barcode.getPDFStructuredAppendSegment();
            barcode.setPDFStructuredAppendSegment(1);
            barcode.prepareStructuredAppendPDF();
            barcode.setPDFStructuredAppendSegment(segment);
        }
        
        // Paint the window and the barcode
        paintAll(getGraphics());
        repaint();
        barcode.paint(barcode.getGraphics());
    }
    
    void btnPrint_actionPerformed(ActionEvent e) {
        // A fresh PageAttributes is used for each job, so the resolution reflects the current
        // combo box choice.
        PageAttributes pa = new PageAttributes();
        if (cResolution.getSelectedIndex() == 1)  pa.setPrinterResolution(300);
        if (cResolution.getSelectedIndex() == 2)  pa.setPrinterResolution(600);
        // This opens the platform print dialog and returns null if the user cancels it.
        PrintJob pj = Toolkit.getDefaultToolkit().getPrintJob(this,"MicroPDF417",null, pa);
        // The print dialog was cancelled
        if (pj == null) return;
        // The bar code is rendered off screen at its current on-screen size into an RGB image,
        // which is then drawn onto the page.
        BufferedImage im = new BufferedImage(barcode.getWidth(),barcode.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g2 = im.createGraphics();
        barcode.paintAll(g2);
        Graphics g = pj.getGraphics();
        // The image's top-left corner goes at half the page width and a third of its height. On a
        // 612x792 page that is (306, 264), so the left edge of the bar code sits at the page's
        // horizontal center.
        g.drawImage(im,pj.getPageDimension().width/2,pj.getPageDimension().height/3,null);
        // Ending the job sends the page to the printer and releases the job.
        pj.end();
    }
    
    void btnSave_actionPerformed(ActionEvent e){
        // show() on the modal dialog blocks until it closes, and getFile() is null if it was
        // cancelled.
        FileDialog f = new FileDialog(this,"Select JPG File",FileDialog.SAVE);
        f.show();
        if (f.getFile() != null) {
            // The component is resized to its preferred size before it goes to the encoder, and
            // this also changes its size in the window.
            barcode.setSize(barcode.getPreferredSize());
            String fi = f.getDirectory() + f.getFile();
            // The check ignores case: "code" becomes "code.jpg", "code.JPG" is kept as is, and
            // "code.jpeg" becomes "code.jpeg.jpg" because it ends in "PEG", not "JPG".
            if (! fi.toUpperCase().endsWith("JPG"))
                fi += ".jpg";
            // The final path is echoed to standard output.
            System.out.println(fi);
            // The encoder is called with the component, the format name and the path, and no
            // reference to it is kept.
            new ImageEncoder(barcode, "JPEG", fi);
            JOptionPane.showMessageDialog(this,"The JPEG file has been saved. We recommend you to use GIF or PNG formats for scanning purposes. See Documentation.");
        }
        
    }
    
    void btnExit_actionPerformed(ActionEvent e) {
        // This ends the whole JVM at once, without disposing the frame first.
        System.exit(0);
    }
    
    
}
