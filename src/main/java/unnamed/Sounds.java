/*
 * Picks an audio format the device can play, loads two sound samples from the application's
 * resources into memory and plays them on demand through a single shared Player. playSample does
 * nothing until loadSamples has succeeded, and it also needs sound enabled in Settings. vibrate is
 * separate and checks only Settings.vibrationEnabled.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import ru.calravo.mobile.Yapp;

public final class Sounds {
    public static byte[][] samples = null;
    private static String extension = "";
    private static String mimeType = "";
    private static Player player;
    public static boolean loaded = false;

    public static void loadSamples() {
        String[] types = Manager.getSupportedContentTypes(null);

        // MPEG ends the search at once while MIDI keeps looking, so MPEG wins whenever both are
        // listed: a device listing MIDI and then MPEG gets .mp3.
        for (int it = 0; it < types.length; ++it) {
            if (types[it].equals("audio/mpeg")) {
                mimeType = types[it];
                extension = ".mp3";
                break;
            }

            if (types[it].equals("audio/midi")) {
                mimeType = types[it];
                extension = ".mid";
            }
        }

        // With neither type listed, samples stays null and loaded stays false.
        if (extension.equals("")) {
            return;
        }

        samples = new byte[2][];

        for (int i = 0; i < 2; ++i) {
            try {
                // Resources are named s0 and s1 plus the extension; a missing or unreadable one
                // leaves that slot null.
                InputStream source = Sounds.class.getResourceAsStream("/s" + i + extension);
                ByteArrayOutputStream output = new ByteArrayOutputStream();

                int val;
                while ((val = source.read()) != -1) {
                    output.write(val);
                }

                output.flush();
                output.close();
                source.close();
                samples[i] = output.toByteArray();
            } catch (Exception e) {
            }
        }

        // Set even when a sample failed to load; playSample skips null slots.
        loaded = true;
    }

    public static void playSample(int index) {
        if (samples != null && Settings.soundEnabled && loaded && index < samples.length) {
            try {
                // The previous sound is stopped and released first, so at most one plays at a
                // time.
                if (player != null) {
                    player.stop();
                    player.deallocate();
                    player.close();
                    player = null;
                }

                if (samples[index] != null) {
                    player = Manager.createPlayer(new ByteArrayInputStream(samples[index]), mimeType);
                    player.setLoopCount(1);
                    player.realize();
                    player.prefetch();
                    VolumeControl volume;
                    if ((volume = (VolumeControl) player.getControl("VolumeControl")) != null) {
                        // Sets 50 on the control's 0 to 100 scale.
                        volume.setLevel(50);
                    }

                    player.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    public static void vibrate() {
        if (Settings.vibrationEnabled) {
            // A 250 ms vibration, gated by Settings.vibrationEnabled.
            Yapp.display.vibrate(250);
        }
    }

}
