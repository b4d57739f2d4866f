/*
 * Tests the camera's photo list and upload, the login sound, the end of the camera's repaint
 * thread, and Sound and Sounds playback on the running program. Each test first logs in through
 * PagesTest.login. It then drives the program with local packets, dispatched commands and key
 * presses. Results are read from MenuView.currentPage, the send queue or captured System.out.
 * Tests that change static state, such as Settings.soundEnabled, Sounds.samples or the photo list,
 * put it back afterwards so that the shared JVM stays usable for later tests.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import ru.calravo.mobile.Yapp;

public class CameraTest {
    /** A shot from the empty photo list is listed with its size and uploaded as command 703. */
    @Test
    public void aShotIsListedAndUploaded() throws Exception {
        PagesTest.login();
        assertTrue(Settings.cameraAvailable);
        // local command 6, as the camera submenu's "photos" entry carries it
        PacketHandler.handleSystemPacket(ServerConnection.buildPacket((short) 6, ""));
        // The handler's page is read from MenuView.currentPage. With no shot taken yet, its first
        // item is the no-photo message.
        Page photos = MenuView.currentPage;
        assertEquals(Localization.translate("error_no_photo"), ((Widget) photos.items.elementAt(0)).text);
        // DOWN then FIRE activates the second entry. The camera screen replaces the canvas
        // asynchronously, so the test waits for it.
        PagesTest.press(Canvas.DOWN);
        PagesTest.press(Canvas.FIRE);
        AppHarness.waitFor(() -> Yapp.display.getCurrent() instanceof CameraCanvas);
        CameraCanvas camera = (CameraCanvas) Yapp.display.getCurrent();
        // One FIRE stores one shot. Index 0 holds it and index 1 is null, which proves exactly one
        // photo was kept.
        camera.keyPressed(camera.getKeyCode(Canvas.FIRE));
        byte[] photo = CameraCanvas.getPhoto(0);
        assertNull(CameraCanvas.getPhoto(1));

        // The right soft key returns to MainCanvas. The page is fetched again, and its second item
        // is the photo_size text followed by the shot's byte length.
        camera.keyPressed(Settings.softRightKey);
        AppHarness.waitFor(() -> Yapp.display.getCurrent() == MainCanvas.instance);
        photos = MenuView.currentPage;
        assertEquals(Localization.translate("photo_size") + photo.length, ((Widget) photos.items.elementAt(1)).text);
        // Two DOWN presses and FIRE pick the upload entry. The newest queued packet must be
        // command 703 with the photo bytes as its body.
        PagesTest.press(Canvas.DOWN);
        PagesTest.press(Canvas.DOWN);
        PagesTest.press(Canvas.FIRE);
        Packet upload = (Packet) MessengerTest.queue().lastElement();
        assertEquals(703, upload.command);
        assertArrayEquals(photo, upload.toByteArray());
        // Removing the packet and clearing MenuView.busy keep the upload and the busy flag from
        // reaching later tests.
        MessengerTest.queue().removeElement(upload);
        MenuView.busy = false;
    }

    /** The Yapp login plays sample 0 with sound on, and nothing with sound off. */
    @Test
    public void loginPlaysItsSoundOnlyWithSoundOn() {
        PagesTest.login();
        boolean sound = Settings.soundEnabled;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Playback shows up on stdout as "Sound: <type>, <n> bytes", so stdout is captured and
        // restored in finally.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            Settings.soundEnabled = true;
            PacketHandler.dispatchCommand((short) 202, new byte[0]);
            assertTrue(out.toString().contains("Sound: audio/midi, " + Sounds.samples[0].length + " bytes"));
            // Clearing the buffer means the second check sees only what the sound-off dispatch
            // printed.
            out.reset();
            Settings.soundEnabled = false;
            PacketHandler.dispatchCommand((short) 202, new byte[0]);
            assertFalse(out.toString().contains("Sound:"));
        } finally {
            System.setOut(stdout);
            Settings.soundEnabled = sound;
            Settings.loggedIn = false;
        }
    }

    /** Leaving a shot for the photo menu ends the camera's repaint thread. */
    @Test
    public void thePhotoMenuEndsTheRepaintThread() throws Exception {
        PagesTest.login();
        // Local command 5 opens the camera directly, without going through the photo page.
        PacketHandler.handleSystemPacket(ServerConnection.buildPacket((short) 5, ""));
        AppHarness.waitFor(() -> Yapp.display.getCurrent() instanceof CameraCanvas);
        CameraCanvas camera = (CameraCanvas) Yapp.display.getCurrent();
        camera.keyPressed(camera.getKeyCode(Canvas.FIRE));
        camera.keyPressed(Settings.softRightKey);
        Field photos = CameraCanvas.class.getDeclaredField("photos");
        photos.setAccessible(true);
        ((Vector) photos.get(null)).removeAllElements();
        // Passes once no thread has CameraCanvas.run on its stack. waitFor gives the thread up to
        // 10 s to stop.
        AppHarness.waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(f -> f.getClassName().equals("unnamed.CameraCanvas") && f.getMethodName().equals("run")));
    }

    /** Sound and Sounds play MIDI though the phone lists a type after it, and go on after an empty slot. */
    @Test
    public void soundsPlayAsMidiAfterAnEmptySlot() throws Exception {
        PagesTest.login();
        boolean sound = Settings.soundEnabled;
        byte[] second = Sounds.samples[1];
        Sound.loadSounds();
        Field sounds = Sound.class.getDeclaredField("sounds");
        sounds.setAccessible(true);
        // String.class finds no resource of the program on this JDK, so Sound's slots stay empty
        ((byte[][]) sounds.get(null))[0] = Sounds.samples[0];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            Settings.soundEnabled = true;
            // Sounds' slot 1 is emptied here, and Sound's slot 1 was never filled, so the sequence
            // 0, 1, 0 meets an empty slot in both classes.
            Sounds.samples[1] = null;
            for (int n : new int[]{0, 1, 0}) {
                Sounds.playSample(n);
                Sound.playSound(n);
            }
        } finally {
            System.setOut(stdout);
            Settings.soundEnabled = sound;
            Sounds.samples[1] = second;
        }
        // With limit -1, split keeps trailing empty pieces, so the piece count minus one equals
        // the number of matches. Sample 0 plays twice in each of the two classes, which gives 4.
        assertEquals(4, out.toString().split("Sound: audio/midi, " + Sounds.samples[0].length + " bytes", -1).length - 1);
    }
}
