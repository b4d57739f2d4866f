/*
 * Chooses an audio format the device supports, loads two sound clips from resources into memory,
 * and plays them through a single shared Player. It also vibrates the display on request.
 * loadSounds must run first, since playSound does nothing while the clips are unloaded.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import ru.calravo.mobile.Yapp;

public final class Sound {

    private static byte[][] sounds;
    private static String fileExtension = "";
    private static String mimeType = "";
    private static boolean loaded = false;
    private static Player player;


    public static void loadSounds() {
        String[] types = Manager.getSupportedContentTypes(null);
        // audio/mpeg ends the search at once, while audio/midi is only recorded, so MP3 wins
        // wherever it appears in the list.
        for(int i = 0; i < types.length; ++i) {
            if(types[i].equals("audio/mpeg")) {
                mimeType = types[i];
                fileExtension = ".mp3";
                break;
            }

            if(types[i].equals("audio/midi")) {
                mimeType = types[i];
                fileExtension = ".mid";
            }
        }

        // With neither format, sounds stays null and loaded stays false, which makes every later
        // playSound call return silently.
        if(fileExtension.equals("")) {
            return;
        }

        Sound.sounds = new byte[2][];

        for(int i = 0; i < 2; ++i) {
            try {
                // Reads /s0 and /s1 with the chosen extension; a missing resource or read error is
                // swallowed and leaves that slot null.
                InputStream in = String.class.getResourceAsStream("/s" + i + fileExtension);
                ByteArrayOutputStream b = new ByteArrayOutputStream();

                int n;
                while((n = in.read()) != -1) {
                    b.write(n);
                }

                b.flush();
                b.close();
                in.close();
                sounds[i] = b.toByteArray();
            } catch (Exception e) {
            }
        }
        loaded = true;
    }

    public static void playSound(int n) {

        if (sounds == null || !AppConfig.soundEnabled || !loaded || n >= sounds.length) {
            ;
        } else {

            VolumeControl volumeControl;
            try {
                // Any previous clip is stopped and released before the next starts, so only one
                // Player is held at a time.
                if(player != null) {
                    player.stop();
                    player.deallocate();
                    player.close();
                    player = null;
                }
                if(sounds[n] != null) {
                    player = Manager.createPlayer(new ByteArrayInputStream(sounds[n]), mimeType);
                    // Loop count 1 plays the clip once, and the volume is set to 50 on the 0 to
                    // 100 scale when the player offers a VolumeControl.
                    player.setLoopCount(1);
                    player.realize();
                    player.prefetch();
                    if((volumeControl = (VolumeControl) player.getControl("VolumeControl")) != null) {
                        volumeControl.setLevel(50);
                    }

                    player.start();
                }

                return;
            }
            catch (Exception e) {
                e.printStackTrace();

                return;
            }
            catch(OutOfMemoryError error) {
                error.printStackTrace();

            }
        }
    }


 public static void vibrate() {
     if (AppConfig.vibrationEnabled) {
         // Vibrates for 250 milliseconds, only when vibration is enabled in AppConfig.
         Yapp.display.vibrate(250);

     }
  }
}
