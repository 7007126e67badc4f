/*
 * Starts a TCP server on loopback that records every byte sent to it, points printer settings at
 * its port, and sends print jobs through PrinterManager. setUp clears the singletons and saved
 * printers and starts an accept thread that gives each connection its own reader thread; all
 * readers append to one shared buffer. Tests push work forward with await(), which idles the main
 * looper and sleeps until a condition over the received bytes holds. They then check the receipt
 * output as ESC/POS raster bands and the label output as TSPL text with a BITMAP. Both are parsed
 * with plain byte searches.
 */
package com.norrevik.fabikds.service.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;
import com.norrevik.fabikds.model.sale.Sale;
import com.norrevik.fabikds.model.sale.SaleDetail2;
import com.norrevik.fabikds.service.SynService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.database.KdsDatabaseHelper;
import app.database.PrinterDao;
import app.tracking.KdsStatusSender;
import printer.model.LabelInfo;
import printer.model.PrintJob;
import printer.model.PrinterDevice;
import stub.webview.TextWebView;

/**
 * A printer self-test (SynService task 4) goes PrinterManager -> PrinterTaskManager -> HTML render
 * -> Wifi driver, and reaches a TCP "printer" on 127.0.0.1 as ESC/POS raster (receipt printer) or
 * TSPL (label printer), drawn by the WebView stand-in (stubs/shadow).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintPipelineTest {

    /** GS v 0 with 580 dots a row = 73 bytes (xL 73, xH 0). */
    private static final byte[] RASTER = {0x1D, 'v', '0', 0, 73, 0};

    /**
     * Bound in setUp to a free loopback port, which wifiPrinter copies into each device.
     */
    private ServerSocket printer;
    /**
     * Every connection's bytes go here in arrival order, guarded by this object's monitor.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    @Before
    public void setUp() throws Exception {
        // Each listed class must have a static field named instance; nulling it makes the next
        // getInstance build a fresh object for this test.
        for (Class<?> type : new Class<?>[]{KdsDatabaseHelper.class, PrinterDao.class, PrinterManager.class}) {
            Field f = type.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // the database file outlives a test: start without saved printers
        PrinterDao.getInstance(RuntimeEnvironment.getApplication()).deleteAll();
        printer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // Loops until close() in tearDown makes accept() throw, which ends the thread.
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = printer.accept();
                    // One reader per connection, so jobs that open several connections all land in
                    // the buffer.
                    Thread reader = new Thread(() -> read(socket));
                    reader.setDaemon(true);
                    reader.start();
                }
            } catch (Exception ignored) {
            }
        });
        // Daemon threads cannot keep the JVM alive after the tests.
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void read(Socket socket) {
        try (InputStream in = socket.getInputStream()) {
            byte[] buffer = new byte[4096];
            // read() returns -1 at end of stream, which ends the loop; the lock matches the one in
            // bytes().
            for (int n; (n = in.read(buffer)) > 0; ) {
                synchronized (received) {
                    received.write(buffer, 0, n);
                }
            }
        } catch (Exception ignored) {
        }
    }

    @After
    public void tearDown() throws Exception {
        printer.close();
    }

    @Test
    public void receiptSelfTestReachesPrinterAsEscPosRaster() {
        App app = (App) RuntimeEnvironment.getApplication();
        // The store info is put in preferences before initStorage reads it, so the receipt has a
        // header to draw.
        app.getPreferences().putString("STORE_INFO", "{\"store_name\":\"Norrevik Pho 1\",\"address\":\"12 Hang Bac\"}");
        app.initStorage();

        printSelfTest(wifiPrinter("PRINT_HS"));

        // ESC @ on connect, then GS v 0 bands of 580 dots = 73 bytes a row (xL 73, xH 0)
        byte[] init = {0x1B, 0x40};
        awaitBytes(RASTER);
        byte[] bytes = bytes();
        // The printer reset must come before the first raster band.
        assertTrue(indexOf(bytes, init) >= 0 && indexOf(bytes, init) < indexOf(bytes, RASTER));
        // In ESC/POS raster data a set bit is a printed dot.
        assertPrintsText(awaitRasterDots(), true);
    }

    @Test
    public void labelSelfTestReachesPrinterAsTspl() {
        printSelfTest(wifiPrinter("PRINT_LABLE"));

        // PRINT ends the TSPL job, so every byte before it has arrived.
        awaitBytes("PRINT 1,1\r\n".getBytes(StandardCharsets.US_ASCII));
        // ISO-8859-1 maps each byte to one char, so string offsets match byte offsets in the
        // bitmap.
        String text = new String(bytes(), StandardCharsets.ISO_8859_1);
        assertTrue(text, text.startsWith("SIZE 38 mm,30 mm\r\nGAP 3 mm,0 mm\r\nDIRECTION 0\r\n"));
        // a label 300 px wide: 38 bytes a row, then 38 bytes for each row before the line end
        Matcher bitmap = Pattern.compile("BITMAP 0,0,38,(\\d+),0,").matcher(text);
        assertTrue(text, bitmap.find());
        // With a height of 240 rows, for example, the data runs 38 × 240 = 9120 bytes past the
        // header.
        int end = bitmap.end() + 38 * Integer.parseInt(bitmap.group(1));
        // Only the line end and one PRINT may follow, so the job holds a single bitmap and prints
        // once.
        assertEquals("\r\nPRINT 1,1\r\n", text.substring(end));
        // TSPL prints a dot for bit 0
        assertPrintsText(text.substring(bitmap.end(), end).getBytes(StandardCharsets.ISO_8859_1), false);
    }

    /**
     * An order ticket (as KdsStatusSender sends it, with no printer) goes to the first
     * saved printer with order printing on, one raster page per sale line.
     */
    @Test
    public void orderTicketIsRoutedToOrderPrinter() {
        App app = (App) RuntimeEnvironment.getApplication();
        PrinterDevice other = wifiPrinter("PRINT_HS");
        // Saved first, with order printing off and port 1, so routing to it would send nothing to
        // the test socket.
        other.setPort(1);
        PrinterDao.getInstance(app).save(other);
        PrinterDevice orders = wifiPrinter("PRINT_HS");
        orders.setPrintOrder(true);
        PrinterDao.getInstance(app).save(orders);
        Sale sale = Sale.newInstance();
        sale.setTableName("T1");
        sale.setOrderNo("7");
        for (String name : new String[]{"Pho bo", "Tra da"}) {
            SaleDetail2 line = new SaleDetail2();
            line.setItemName(name);
            line.setQuantity(1);
            sale.getSaleDetails().add(line);
        }

        // Under Robolectric a started service is only recorded; the test takes the intent and
        // submits its job the way the service would.
        SynService.startSyncWith(app, new PrintJob(sale, "PRINT_ORDER"));
        Intent intent = shadowOf(app).getNextStartedService();
        PrinterManager.getInstance(app).submitPrintRequest((PrintJob) intent.getSerializableExtra("KEY_DATA"));

        // each page ends with a cut (ESC i)
        byte[] cut = {0x1B, 0x69};
        await(() -> count(bytes(), cut) >= 2);
        // Two sale lines give two pages, so exactly two cuts.
        assertEquals(2, count(bytes(), cut));
        assertTrue(indexOf(bytes(), RASTER) >= 0);
    }

    /** "Trả đồ" on a POS line prints a label per unit, each with the line's price. */
    @Test
    @Config(shadows = PageRecorder.class)
    public void doneItemPrintsALabelPerUnitWithItsPrice() {
        App app = (App) RuntimeEnvironment.getApplication();
        PrinterDevice labels = wifiPrinter("PRINT_LABLE");
        labels.setPrintOrder(true);
        PrinterDao.getInstance(app).save(labels);
        OrderSaleDetail item = new OrderSaleDetail();
        item.setIdSaleDetail("SD-1001-1");
        item.setTranId("TRAN-1001");
        item.setName("Pho bo");
        item.setQuantity(2);
        item.setDataFromJson("{\"item_name\":\"Pho bo\",\"quantity\":2,\"price\":35000,\"price_org\":35000}");

        // Tracking the item can start other services first; the loop below skips intents that
        // carry no PrintJob.
        KdsStatusSender.trackItem(item);
        Intent intent = shadowOf(app).getNextStartedService();
        while (!(intent.getSerializableExtra("KEY_DATA") instanceof PrintJob)) intent = shadowOf(app).getNextStartedService();
        PrintJob job = (PrintJob) intent.getSerializableExtra("KEY_DATA");
        // 2 units at 35000 each give 70000.
        assertEquals(70000, ((SaleDetail2) job.getSaleSnapshot().getSaleDetails().get(0)).getComputedTotal(), 0);
        PrinterManager.getInstance(app).submitPrintRequest(job);

        byte[] print = "PRINT 1,1\r\n".getBytes(StandardCharsets.US_ASCII);
        await(() -> count(bytes(), print) >= 2);
        // Quantity 2 gives one label per unit, so exactly two PRINT commands.
        assertEquals(2, count(bytes(), print));
        String pages = String.join("\n", PageRecorder.pages);
        assertTrue(pages, pages.contains("(1/2)") && pages.contains("(2/2)"));
        // (?s) lets .* span the line breaks in the HTML.
        for (String page : PageRecorder.pages) assertTrue(page, page.matches("(?s).*<b>35.000 ₫</b>.*"));
    }

    /** The label pages as HTML, as the renderer hands them to the WebView. */
    @Implements(WebView.class)
    public static class PageRecorder extends TextWebView {
        /**
         * Static, so it outlives a single shadow instance; the copy-on-write list can be iterated
         * while pages are still being added.
         */
        static final List<String> pages = new CopyOnWriteArrayList<>();

        @Override
        @Implementation
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            // Records the page, then still calls the parent so rendering goes on.
            pages.add(data);
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    private PrinterDevice wifiPrinter(String type) {
        PrinterDevice device = new PrinterDevice();
        device.setPrinterName("Test printer");
        device.setType(type);
        device.setTypeConnected("Wifi");
        device.setIp("127.0.0.1");
        device.setPort(printer.getLocalPort());
        // A default LabelInfo, so label printing has extra data to read.
        device.setExtraData(new LabelInfo());
        return device;
    }

    /** What the settings screen's "test" does, then what SynService does with task 4. */
    private void printSelfTest(PrinterDevice device) {
        App app = (App) RuntimeEnvironment.getApplication();
        SynService.startPrinterTest(app, device);
        Intent intent = shadowOf(app).getNextStartedService();
        // The intent must ask for task 4 before its job is handed to PrinterManager.
        assertEquals(4, intent.getIntExtra("ACTION_SERVICE_SYN", 0));
        PrinterManager.getInstance(app).submitPrintRequest((PrintJob) intent.getSerializableExtra("KEY_DATA"));
    }

    /** The render runs on the main looper while the print thread waits for it. */
    private void awaitBytes(byte[] expected) {
        // Runs await() until the pattern shows up anywhere in the received bytes.
        await(() -> indexOf(bytes(), expected) >= 0);
    }

    /** The raster data of all bands, once the last band is in; each band must be whole. */
    private byte[] awaitRasterDots() {
        byte[][] dots = new byte[1][];
        // The lambda stores each result in the array slot, so the last non-null walk is returned.
        await(() -> (dots[0] = rasterDots(bytes())) != null);
        return dots[0];
    }

    /**
     * Walks the GS v 0 bands from the first: a header, then 73 bytes for each of its rows, then LF.
     * Null while bands are still coming.
     */
    private static byte[] rasterDots(byte[] data) {
        ByteArrayOutputStream dots = new ByteArrayOutputStream();
        int at = indexOf(data, RASTER);
        // The header is 8 bytes: the 6 bytes of RASTER followed by yL and yH.
        while (at >= 0 && at + 8 <= data.length) {
            // A byte other than GS where the next band would start means the bands are over.
            if (data[at] != 0x1D) return dots.toByteArray();
            // Each band must start with the exact RASTER header, with the same width and mode.
            assertEquals(at, indexOf(data, RASTER, at));
            // Only yL is read; with yL 24, for example, the band runs 8 + 73 × 24 = 1760 bytes
            // before its LF.
            int end = at + 8 + 73 * (data[at + 6] & 0xFF);
            // The LF has not arrived yet, so null tells await to keep waiting.
            if (end >= data.length) return null;
            assertEquals("each band ends with LF after its rows", 0x0A, data[end]);
            dots.write(data, at + 8, end - at - 8);
            at = end + 1;
        }
        // Running out of data at a band boundary also means more may come; the walk only ends on a
        // following command.
        return null;
    }

    /** Text on white paper: some dots print, but fewer than half (neither blank nor solid). */
    private static void assertPrintsText(byte[] dots, boolean printBit) {
        int set = 0;
        for (byte b : dots) set += Integer.bitCount(b & 0xFF);
        // For TSPL the unset bits are the printed dots, so they are counted instead.
        int printed = printBit ? set : dots.length * 8 - set;
        // length × 4 is half of all dots; 7300 bytes give 58400 dots, so 1 to 29199 must print.
        assertTrue("printed dots: " + printed + " of " + dots.length * 8, printed > 0 && printed < dots.length * 4);
    }

    private void await(BooleanSupplier condition) {
        // A 20 s deadline for the whole condition; the failure message shows how many bytes
        // arrived.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("printer got: " + bytes().length + " bytes", System.currentTimeMillis() < end);
            // Rendering is posted to the main looper, so it is idled here; the sleep gives the
            // socket threads time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private byte[] bytes() {
        synchronized (received) {
            // Returns a copy taken under the readers' lock, so callers never see a half-written
            // chunk.
            return received.toByteArray();
        }
    }

    private static int count(byte[] data, byte[] part) {
        int n = 0;
        // Restarts the search one past each match, so overlapping matches are counted too.
        for (int i = indexOf(data, part); i >= 0; i = indexOf(data, part, i + 1)) n++;
        return n;
    }

    private static int indexOf(byte[] data, byte[] part) {
        return indexOf(data, part, 0);
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        // On a mismatch the labelled continue moves to the next start; -1 means no match at or
        // after from.
        outer:
        for (int i = from; i + part.length <= data.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
