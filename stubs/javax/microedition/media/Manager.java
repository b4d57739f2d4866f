// Stand-in for the phone's camera and speaker, in place of MicroEmulator's Manager, which lists no
// content types and makes no player: only the members the program calls. The camera paints and
// encodes its own picture (there is no video renderer); the speaker prints a line for each sound.
package javax.microedition.media;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;

import org.microemu.midp.media.BasicPlayer;

public final class Manager {
    /** A picture type for the "capture" protocol; otherwise (null asks for all) the type of /s0.mid and /s1.mid, then WAV as a phone lists more. */
    public static String[] getSupportedContentTypes(String protocol) {
        return "capture".equals(protocol) ? new String[]{"image/png"} : new String[]{"audio/midi", "audio/x-wav"};
    }

    /** The camera for a capture:// locator; there is no other locator to play. */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator == null || !locator.startsWith("capture://"))
            throw new MediaException("No player for " + locator);
        return new Camera();
    }

    /** A speaker player for the whole stream. */
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        return new Speaker(type, stream.readAllBytes().length);
    }

    private static final class Speaker extends BasicPlayer {
        private final String type;
        private final int length;

        Speaker(String type, int length) {
            this.type = type;
            this.length = length;
        }

        public synchronized void start() throws MediaException {
            super.start();
            System.out.println("Sound: " + type + ", " + length + " bytes");
        }

        /** As a phone's player, a closed one can't be stopped. */
        public synchronized void stop() throws MediaException {
            if (getState() == CLOSED)
                throw new IllegalStateException("closed");
            super.stop();
        }

        public void close() {
            setState(CLOSED);
        }

        public String getContentType() {
            return type;
        }

        public Control[] getControls() {
            return new Control[0];
        }

        public Control getControl(String name) {
            return null;
        }
    }

    private static final class Camera extends BasicPlayer implements VideoControl {
        private static final int WIDTH = 160, HEIGHT = 120;

        public void close() {
            setState(CLOSED);
        }

        public String getContentType() {
            return "image/png";
        }

        public Control[] getControls() {
            return new Control[]{this};
        }

        public Control getControl(String name) {
            return "VideoControl".equals(name) ? this : null;
        }

        public Object initDisplayMode(int mode, Object arg) {
            return null;
        }

        public int getDisplayWidth() {
            return WIDTH;
        }

        public int getDisplayHeight() {
            return HEIGHT;
        }

        public void setDisplayLocation(int x, int y) {
        }

        public void setDisplaySize(int width, int height) {
        }

        public void setDisplayFullScreen(boolean fullScreen) {
        }

        public void setVisible(boolean visible) {
        }

        /** A PNG filled with a colour taken from the time of the shot, so two shots differ. */
        public byte[] getSnapshot(String type) throws MediaException {
            BufferedImage picture = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
            int rgb = (int) (System.nanoTime() >> 10) & 0xffffff;
            for (int y = 0; y < HEIGHT; y++)
                for (int x = 0; x < WIDTH; x++)
                    picture.setRGB(x, y, rgb);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(picture, "png", png);
            } catch (IOException e) {
                throw new MediaException(e.toString());
            }
            return png.toByteArray();
        }
    }
}
