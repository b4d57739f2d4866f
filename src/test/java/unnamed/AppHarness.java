package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import ru.calravo.mobile.Yapp;

/**
 * Boots the real program once per test JVM in MicroEmulator's headless device (in-memory record
 * stores) and paints its canvas offscreen. Yapp.startApp waits for the first paint, so start()
 * paints MainCanvas.instance until startApp has returned.
 */
public final class AppHarness {
    /** The first frame painted during start-up: the splash. */
    public static Image splash;
    private static boolean started;

    public static synchronized void start() {
        if (started)
            return;
        started = true;
        System.setProperty("java.awt.headless", "true");
        Thread boot = new Thread(() -> org.microemu.app.Headless.main(new String[]{"--rms", "memory",
                "--appclassloader", "system", "ru.calravo.mobile.Yapp"}), "boot");
        boot.setDaemon(true);
        boot.start();
        long deadline = System.currentTimeMillis() + 60000;
        while (boot.isAlive()) {
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("Yapp.startApp did not return");
            if (MainCanvas.instance != null) {
                Image frame = paint();
                if (splash == null)
                    splash = frame;
            }
            sleep(10);
        }
        if (splash == null)
            throw new AssertionError("Yapp did not show its canvas");
    }

    /**
     * Paints a whole frame of MainCanvas.instance (after MainCanvas.requestRedraw) into a fresh
     * white offscreen image, on the emulator's event thread so it does not interleave with its
     * own paints.
     */
    public static Image paint() {
        MainCanvas canvas = MainCanvas.instance;
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        Throwable[] failure = new Throwable[1];
        CountDownLatch done = new CountDownLatch(1);
        Yapp.display.callSerially(() -> {
            try {
                MainCanvas.requestRedraw();
                canvas.paint(image.getGraphics());
            } catch (Throwable t) {
                failure[0] = t;
            } finally {
                done.countDown();
            }
        });
        try {
            if (!done.await(10, TimeUnit.SECONDS))
                throw new AssertionError("paint did not run");
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (failure[0] != null)
            throw new AssertionError("paint failed", failure[0]);
        return image;
    }

    /** Presses and releases a key, waits until the canvas loop has taken it, then paints once. */
    public static Image press(int keyCode) {
        MainCanvas canvas = MainCanvas.instance;
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        try {
            Field pending = MainCanvas.class.getDeclaredField("pendingKey");
            pending.setAccessible(true);
            for (int i = 0; i < 250 && pending.getInt(canvas) != 0; i++)
                sleep(20);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return paint();
    }

    /** Whether the image has a pixel of the given RGB colour. */
    public static boolean hasColor(Image image, int rgb) {
        int w = image.getWidth(), h = image.getHeight();
        int[] px = new int[w * h];
        image.getRGB(px, 0, w, 0, 0, w, h);
        for (int p : px)
            if ((p & 0xffffff) == rgb)
                return true;
        return false;
    }

    /** Waits up to 10 s for the condition, then asserts it. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
            sleep(50);
        if (!condition.getAsBoolean())
            throw new AssertionError("condition not reached");
    }

    /** One client frame from a loopback test server: int total, then total bytes of RSA blocks. */
    static byte[] readFrame(Socket socket) throws IOException {
        socket.setSoTimeout(20000);
        DataInputStream in = new DataInputStream(socket.getInputStream());
        int total = in.readInt();
        byte[] frame = ByteBuffer.allocate(4 + total).putInt(total).array();
        in.readFully(frame, 4, total);
        return frame;
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
