package app;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * The phone of the tests: MicroEmulator set up inside the test JVM (once), a MIDlet started on it, and the
 * key presses, taps and frames a user would give and see. Each test class runs in a JVM of its own.
 */
public final class Phone {
    /**
     * Key codes passed straight to keyPressed. The game reads them as the arrows, fire and soft
     * keys.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private static boolean booted;
    private static MIDlet midlet;
    private static boolean destroyed;

    /**
     * Synchronized and guarded, so the emulator is set up once per JVM, whether save or start
     * comes first.
     */
    private static synchronized void boot() {
        if (booted) {
            return;
        }
        // A context with no window: a NoUi display component, with the J2SE display, fonts and
        // input behind it.
        EmulatorContext ctx = new EmulatorContext() {
            private final DisplayComponent dc = new NoUiDisplayComponent();
            private final InputMethod im = new J2SEInputMethod();
            private final DeviceDisplay dd = new J2SEDeviceDisplay(this);
            private final FontManager fm = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return dc; }
            public InputMethod getDeviceInputMethod() { return im; }
            public DeviceDisplay getDeviceDisplay() { return dd; }
            public FontManager getDeviceFontManager() { return fm; }
            public InputStream getResourceAsStream(String name) { return getClass().getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        Common common = new Common(ctx) {
            // Only records the end, so tests can wait for it through isDestroyed.
            public void notifyDestroyed(MIDletContext context) {
                destroyed = true;
            }
        };
        DeviceEntry dev = new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false);
        // Record stores live in memory, so nothing carries over between JVMs. The screen is 240 by
        // 320, the size frame paints.
        common.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320")),
                dev, J2SEDevice.class);
        booted = true;
    }

    /** Starts the MIDlet as the phone does: a new MIDlet context, then startApp. */
    public static MIDlet start(Class<? extends MIDlet> type) throws Exception {
        boot();
        MIDletContext mc = new MIDletContext();
        // The MIDlet context is set on this thread only while the MIDlet is made and started, then
        // cleared.
        MIDletBridge.setThreadMIDletContext(mc);
        // The record store manager is set up before the MIDlet can open a store.
        MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
        midlet = type.newInstance();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        MIDletBridge.setThreadMIDletContext(null);
        return midlet;
    }

    /** Runs code with the MIDlet's context, as calls into the MIDlet from the phone do. */
    public static MIDletAccess access() {
        return MIDletBridge.getMIDletAccess(midlet);
    }

    public static void pause() {
        access().pauseApp();
    }

    public static void resume() throws Exception {
        access().startApp();
    }

    public static boolean isDestroyed() {
        return destroyed;
    }

    public static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Paints one frame of the current canvas, as the phone's repaint does, and returns it. */
    public static Image frame() {
        Image image = Image.createImage(240, 320);
        // A frame is painted only while a canvas shows and the MIDlet lives. Otherwise the image
        // is returned blank.
        if (!destroyed && current() instanceof Canvas) {
            access().getDisplayAccess().paint(image.getGraphics());
        }
        return image;
    }

    public static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is dropped, so colours compare as 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    public static void press(int code) {
        if (destroyed) {
            return;
        }
        access().getDisplayAccess().keyPressed(code);
        // Each event is followed by a pause that gives the game's thread time to react.
        sleep(150);
    }

    public static void release(int code) {
        if (destroyed) {
            return;
        }
        access().getDisplayAccess().keyReleased(code);
        sleep(150);
    }

    /** A key pressed and released, then a moment for the game to take it. */
    public static void key(int code) {
        press(code);
        release(code);
        sleep(150);
    }

    public static void keys(int... codes) {
        for (int i = 0; i < codes.length; i++) {
            key(codes[i]);
        }
    }

    public static void tap(int x, int y) {
        access().getDisplayAccess().pointerPressed(x, y);
        sleep(100);
        access().getDisplayAccess().pointerReleased(x, y);
        sleep(250);
    }

    /** Waits, painting frames as the phone would, until the condition holds; fails after the time limit. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The limit is one minute from the first check.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Paints a frame every 50 ms while waiting, as the phone's screen would.
            frame();
            sleep(50);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interruption becomes an unchecked exception, so callers need not declare it.
            throw new RuntimeException(e);
        }
    }

    /** Writes a store as an earlier run of the game left it; may come before the start. */
    public static void save(String storeName, byte[] record) throws Exception {
        // Booting here lets stores be written before the MIDlet starts.
        boot();
        RecordStore store = RecordStore.openRecordStore(storeName, true);
        // addRecord appends, so saving to a store that already has records adds another one.
        store.addRecord(record, 0, record.length);
        store.closeRecordStore();
    }

    /** The first record of a store, or null when the store does not exist. */
    public static byte[] record(String storeName) throws Exception {
        String[] names = RecordStore.listRecordStores();
        // listRecordStores gives null when no store exists at all.
        if (names == null || !Arrays.asList(names).contains(storeName)) {
            return null;
        }
        RecordStore store = RecordStore.openRecordStore(storeName, false);
        try {
            // Reads the record with the first id the enumeration gives.
            return store.getRecord(store.enumerateRecords(null, null, false).nextRecordId());
        } finally {
            store.closeRecordStore();
        }
    }
}
