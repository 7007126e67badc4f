/*
 * Turns Android bitmaps and label parameters into printer byte streams and leaves delivery to
 * subclasses through sendText and sendBytes. Receipt printing goes from printBitmap to printPage
 * to sendRasterLines. sendRasterLines slices an encoded image into GS v 0 bands and, every
 * linesPerBatch bands, calls waitPrintReady so a subclass can pace output. Label printing goes
 * through printLabel, which emits SIZE, GAP, DIRECTION, BITMAP and PRINT text commands in that
 * order. The state, pollIntervalMs, timeoutMs and linesPerBatch fields are set by subclasses and
 * read by their polling loops.
 */
package com.melritor.driver;

import android.graphics.Bitmap;

import com.norrevik.fabikds.util.AppLogger;
import printer.model.LabelInfo;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class BasePrinterDriver {
    public static final byte[] EMPTY_BYTES = new byte[]{};
    private static final byte[] EMPTY_INIT = new byte[]{};
    private static final byte[] EMPTY_FLUSH = new byte[]{};
    private static final byte[] EMPTY_SEND = new byte[]{};
    public static byte[] LINE_FEED = new byte[]{0x0A};
    private static final byte[] EMPTY_STATUS = new byte[]{};
    private static final byte[] EMPTY_RESET = new byte[]{};
    public static String defaultLabelSize = "38 * 30";
    public static String defaultWidth = "38";
    public static String defaultHeight = "30";
    public static String defaultSpeed = "50";
    public static String defaultDensity = "35";
    public static String defaultMode = "3";
    public static String defaultCopies = "1";
    public static String defaultRotation = "2";
    public static String defaultOffsetX = "0";
    public static String defaultOffsetY = "0";
    public static String defaultPrintWidth = "200";
    public static String defaultPrintHeight = "200";
    private final String logTag = BasePrinterDriver.class.getCanonicalName();
    private boolean enabled = true;
    protected String charsetName = "UTF-8";
    public StringBuffer outputBuffer = new StringBuffer("");
    /**
     * Connection flag where 1 means connected; WifiPrintDriver maintains it and initPrinter checks
     * it, while UsbPrintDriver keeps its own currentState, so this stays 0 there.
     */
    protected int state;

    /**
     * Counts bands sent since the last pause; it persists across pages and copies, so a pause can
     * fall in the middle of a page.
     */
    protected int linesPrinted = 0;
    /**
     * Polling step and overall budget for subclass waitPrintReady loops, which allow roughly
     * timeoutMs / pollIntervalMs silent polls.
     */
    protected long pollIntervalMs = 30;
    protected long timeoutMs = 1000;
    protected int linesPerBatch = 50;
    
   

    /**
     * Mode 1 selects the monochrome encoding; any other value, including whatever density
     * printPage passes in, selects the general bitmap encoding.
     */
    private byte[] encodeBitmap(int pMode, Bitmap bitmap) {
        if (pMode == 1)
            return BitmapUtils.toMonochromeBytes(bitmap);
        else
            return BitmapUtils.toBitmapBytes(bitmap);
    }

    
    
    /**
     * Sends lineCount bands, each as a GS v 0 header carrying the row width in bytes (byteL,
     * byteH) and the band height, then that band's bytes, then a line feed. Full bands span
     * lineThickness rows, and the final band takes all remaining bytes. Only the line feed after
     * the last band decides the return value.
     */
    private boolean sendRasterLines(int lineCount, byte byteL, byte byteH, byte[] imgBytes, int lineThickness, int width, Bitmap bitmap) {

        boolean result = true;

        AppLogger.logVerbose(logTag, "line Loop " + lineCount + "/ " + lineThickness + "/ " + bitmap.getHeight());

        for (int k = 0; k < lineCount; k++) {

        	linesPrinted++;

            // GS v 0: raster image header for this band
            if (k != lineCount - 1) {
                
                result = sendBytes(new byte[]{0x1D, 'v', '0', (byte) (0), byteL,
                        byteH, (byte) lineThickness, (byte) (0)});
                // Band k covers bytes from width*k*lineThickness up to width*lineThickness*(k+1);
                // with width 72 and thickness 30, band 1 is bytes 2160 to 4319.
                byte []  chunk = Arrays.copyOfRange(imgBytes, width * k * lineThickness, width * (lineThickness) * (k + 1));
                sendBytes(chunk);

                result = sendBytes(LINE_FEED);

            } else {
            	
            	// 48 is ASCII '0', so this is the same header, but its height is the leftover row
            	// count: a 100-row image with 30-row bands ends with a 10-row band.
            	sendBytes(new byte[]{0x1D, 'v', 48, (byte) (0), byteL,
                        byteH, (byte) (bitmap.getHeight() % lineThickness), (byte) (0)});
                byte []  bb = Arrays.copyOfRange(imgBytes, k * lineThickness * width, imgBytes.length);
                sendBytes(bb);

                result = sendBytes(LINE_FEED);
            }

            // waitPrintReady does nothing in this class; the USB and Wi-Fi drivers override it to
            // block until the printer answers or their poll budget runs out.
            if (linesPrinted >= linesPerBatch) {
                linesPrinted = 0;
                waitPrintReady();
                AppLogger.logVerbose(logTag, "nex printer " + linesPerBatch + "/ " + timeoutMs);
            }
        }

        AppLogger.logVerbose(logTag, "total line reload ");
        return result;
    }

    /**
     * Computes the band geometry once, then for each copy sends the whole image, three CR/LF pairs
     * and the cut command. Example: a 576x100 bitmap gives 72 bytes per row, 30-row bands and
     * (100+29)/30 = 4 bands. When the height is a multiple of 30, 31-row bands are used instead:
     * 90 rows become bands of 31, 31 and 28 rows.
     */
    private boolean printPage(Bitmap bitmap, int copies, int density) {
        boolean result = false;
        
        
        // Row width in bytes, rounded up and split into low and high byte for the header; 2000
        // pixels gives 250 bytes, low 250 and high 0.
        byte byteL = (byte) (((bitmap.getWidth() + 7) / 8) % 256);
        byte byteH = (byte) (((bitmap.getWidth() + 7) / 8) / 256);
        
        // rows per band
        int lineThickness = (bitmap.getHeight() % 30 == 0) ? 31 : 30;
        // number of bands
        int lineCount = (bitmap.getHeight() + lineThickness - 1) / lineThickness;
        // bytes per row
        int width = (bitmap.getWidth() + 7) / 8;
        result = true;
        AppLogger.logVerbose(logTag, "handel 1.1 " + width + "/ " + lineThickness);

        // The density argument is passed on as the encoding mode.
        byte[] imgBytes = encodeBitmap(density, bitmap);

        AppLogger.logVerbose(logTag, "handel 1.2");

        for (int i = 0; i< copies; i++){
            result = sendRasterLines(lineCount, byteL, byteH, imgBytes, lineThickness, width, bitmap);
            carriageReturn();
            feedLine();
            carriageReturn();
            feedLine();
            carriageReturn();
            feedLine();

            cutPaper();
        }

        return result;

    }
    
    public void waitPrintReady() {

    }

    // 重置打印机 
    public void resetPrinter() {
        // Three NUL bytes and a 100 ms pause come before ESC @, and the ESC @ is skipped unless
        // state is 1.
        sendNullPadding();
        initPrinter();
    }
    
    // 走纸
    public void feedLine() {
        sendBytes(new byte[]{0x0A});
    }
    
    // 切纸 
    public void cutPaper() {
        // ESC i; ObnoviaPrinterDriver replaces this with a delay only.
        sendBytes(new byte[]{0x1B, 0x69});
    }
    
    // 初始化打印机
    public boolean initPrinter() {
    	byte[] command = {0x1b,0x40};
        // On Wi-Fi, connect2 sets state to 1 before onConnected calls resetPrinter, so the
        // initialisation reaches the printer.
        if ( state != 1) {
        	
            return false;
        }
        sendBytes(command);

        return true;
    }

    
    public void carriageReturn() {
        sendBytes(new byte[]{0x0D});
    }
    
    // 打开钱箱
    public void openCashDrawer() {
        sendDrawerPulse((byte)0, (byte)5, (byte)0);
    }
    
    // ESC p m t1 t2: drawer kick pulse
    public void sendDrawerPulse(byte m, byte t1, byte t2) {
        // Three NUL bytes pad the front of ESC p m t1 t2.
        sendBytes(new byte[]{0x00, 0x00, 0x00, 0x1B, 0x70, m, t1, t2});
    }
    
    /**
     * An empty array carries no data; on Wi-Fi it still flushes the socket stream, and on USB it
     * makes no transfer and reports success.
     */
    public void flushOutput() {
        sendBytes("".getBytes());
    }
    
    /**
     * Sends "DIRECTION d\r\n"; an empty dir becomes "0", and a null dir throws at equals.
     */
    public void setDirection(String dir){
    	String direction = dir;
    	if(direction.equals("")){
        	direction = "0";
        }
        StringBuffer m_formatting_Buffer = new StringBuffer();
        // Only the first size slots of the 1024-entry array are appended; a null argument is
        // appended as the text "null".
        String[] Label_Buffer = new String[1024];
        Label_Buffer[0] = "DIRECTION";
        Label_Buffer[1] = " ";
        Label_Buffer[2] = direction;
        Label_Buffer[3] = "\r\n";
        
        int size = 4;

        for (int i = 0; i < size; i++) {
                m_formatting_Buffer.append(Label_Buffer[i]);
        }
        
        sendText(m_formatting_Buffer.toString());
    }
    
    /**
     * Example: setGap("2", "0") sends "GAP 2 mm,0 mm\r\n".
     */
    public void setGap(String Gap_distance, String Gap_offset){
    	StringBuffer m_formatting_Buffer = new StringBuffer();
        String[] Label_Buffer = new String[1024];
        Label_Buffer[0] = "GAP";
        Label_Buffer[1] = " ";
        Label_Buffer[2] = Gap_distance;
        Label_Buffer[3] = " ";
        Label_Buffer[4] = "mm";
        Label_Buffer[5] = ",";
        Label_Buffer[6] = Gap_offset;
        Label_Buffer[7] = " ";
        Label_Buffer[8] = "mm";
        Label_Buffer[9] = "\r\n";
        
        int size =10;

        for (int i = 0; i < size; i++) {
                m_formatting_Buffer.append(Label_Buffer[i]);
        }
        
        sendText(m_formatting_Buffer.toString());
    }
    
    
    /**
     * Example: sendPrintCommand("1", "3") sends "PRINT 1,3\r\n".
     */
    public void sendPrintCommand(String quantity, String sets){
    	StringBuffer m_formatting_Buffer = new StringBuffer();
        String[] Label_Buffer = new String[1024];
        Label_Buffer[0] = "PRINT";
        Label_Buffer[1] = " ";
        Label_Buffer[2] = quantity;
        Label_Buffer[3] = ",";
        Label_Buffer[4] = sets;
        Label_Buffer[5] = "\r\n";
        
        int size =6;

        for (int i = 0; i < size; i++) {
                m_formatting_Buffer.append(Label_Buffer[i]);
        }
        
        sendText(m_formatting_Buffer.toString());
    }
    
    /**
     * Example: setLabelSize("38", "30") sends "SIZE 38 mm,30 mm\r\n", the default 38 * 30 label.
     */
    public void setLabelSize(String Width, String Height){
    	StringBuffer m_formatting_Buffer = new StringBuffer();
        String[] Label_Buffer = new String[1024];
        Label_Buffer[0] = "SIZE";
        Label_Buffer[1] = " ";
        Label_Buffer[2] = Width;
        Label_Buffer[3] = " ";
        Label_Buffer[4] = "mm";
        Label_Buffer[5] = ",";
        Label_Buffer[6] = Height;
        Label_Buffer[7] = " ";
        Label_Buffer[8] = "mm";
        Label_Buffer[9] = "\r\n";
        
        int size = 10;

        for (int i = 0; i < size; i++) {
                m_formatting_Buffer.append(Label_Buffer[i]);
        }
        
        sendText(m_formatting_Buffer.toString());
    }
    
    public void sendBitmap(String x, String y, String widthBytes, String height, String mode, byte[] data){
    	sendBitmapData(x, y, widthBytes, height, mode, data);
    }
    
    public void sendNullPadding() {        
        // Any exception, from the send or the sleep, is printed and swallowed.
        try{
            sendBytes(new byte[]{0x00, 0x00, 0x00});
            Thread.sleep(100);
        }catch(Exception e){
            e.printStackTrace();
        }

    }
    
	/**
	 * Sends a BITMAP command followed by the raw bitmap data.
	 * 
	 * @param widthBytes
	 *            width/8
	 */
	public void sendBitmapData(String x, String y, String widthBytes, String height, String mode, byte[] data){
		// The header goes out as text, the raw bytes follow directly after its trailing comma, and
		// a CRLF closes the command; x 0, y 0, 48 bytes wide, 240 high and mode 0 give "BITMAP
		// 0,0,48,240,0,".
		StringBuffer m_formatting_Buffer = new StringBuffer();
        String[] Label_Buffer = new String[1024];
        Label_Buffer[0] = "BITMAP";
        Label_Buffer[1] = " ";
        Label_Buffer[2] = x;
        Label_Buffer[3] = ",";
        Label_Buffer[4] = y;
        Label_Buffer[5] = ",";
        Label_Buffer[6] = widthBytes;
        Label_Buffer[7] = ",";
        Label_Buffer[8] = height;
        Label_Buffer[9] = ",";
        Label_Buffer[10] = mode;
        Label_Buffer[11] = ",";// bit flow begin
        
        int size = 12;

        for (int i = 0; i < size; i++) {
                m_formatting_Buffer.append(Label_Buffer[i]);
        }
        
        sendText(m_formatting_Buffer.toString());
        sendBytes(data);
        sendText("\r\n");
	}
	
	public void endJob(){
        sendBytes("".getBytes());
	}
    /**
     * A paperWidth of 300 or less is replaced by 580 as the target width. Both the scaled and the
     * original bitmap are recycled afterwards, so callers must not reuse the bitmap they passed;
     * the drawer pulse follows all copies.
     */
    public boolean printBitmap(Bitmap bitmap, boolean openDrawer, int paperWidth, int copies, int density) {
        int defaultWidth = 580;
        
        Bitmap scaled = BitmapUtils.scaleBitmap(bitmap, (paperWidth <= 300) ? defaultWidth : paperWidth, 10000);
        boolean res = printPage(scaled, copies, density);
        if (openDrawer)
            openCashDrawer();
        // Recycling errors are swallowed so they never change the returned result.
        try {
        	scaled.recycle();
        	bitmap.recycle();
        }catch(Exception e){
        	
        }
        return res;
    }
    
    /**
     * Returns -1 for a null bitmap and 1 otherwise, whatever the sends report; byte width and
     * height come from the bitmap, while label size, gap and origin come from labelInfo.
     */
    public int printLabel(Bitmap bitmap, String copies, LabelInfo labelInfo) {
        if (bitmap == null) {
            return -1;
        }
        String LabelWidth = "";
        String LabelHeight = "";
        String Gap = "";
        LabelWidth = labelInfo.getWSizeLabel();
        LabelHeight = labelInfo.getHSizeLabel();
        int width = (bitmap.getWidth() + 7) / 8;
        int height = bitmap.getHeight();
        AppLogger.logVerbose("", "width = " + width);
        AppLogger.logVerbose("", "height = " + height);
        AppLogger.logVerbose("", "mao:labelWidth = " + LabelWidth);
        AppLogger.logVerbose("", "mao:labelHeight = " + LabelHeight);
        byte[] bt = BitmapUtils.toRasterBytes(bitmap);
        String Gap_offset = "0";
        Gap = labelInfo.getGabLabel();
        AppLogger.logVerbose("", ""+LabelWidth+"|"+LabelHeight+"| gap " + Gap);
        setLabelSize(LabelWidth, LabelHeight);
        setGap(Gap, Gap_offset);
        // defaultOffsetY, "0" unless changed, is used as the DIRECTION value.
        setDirection(defaultOffsetY);
        flushOutput();
        
        sendBitmap(labelInfo.getXLabel(), labelInfo.getYLabel(),String.valueOf(width),
        		String.valueOf(height), "0", bt);
        
        
        sendPrintCommand("1", copies);
        endJob();
        return 1;
    }

    /**
     * Returns true at once here; WifiPrintDriver overrides it with a polling loop.
     */
    public boolean waitForBatchDone(ArrayList list) {
        return true;
    }

    /**
     * Every command builder above funnels through these two hooks, and subclasses decide encoding
     * and delivery.
     */
    public abstract boolean sendText(String pLabelCommand);

    public abstract boolean sendBytes(byte[] pData);

    public synchronized void disconnect() {

    }
    
    public void prepare(){
    	
    }
}
