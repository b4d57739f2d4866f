/*
 * Runs a full-screen camera viewfinder that captures still photos and keeps them for the session.
 * isCameraAvailable must run first to pick a capture locator; the constructor then starts a
 * repaint thread and startPreview, which fits the video into the area between the header and
 * footer bars. A snapshot stores the raw bytes in the photos list, stops the preview and shows a
 * scaled copy until the user resets or leaves. photos, previewing, snapshotImage and running are
 * static, so every instance and the static menu builders share them.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import ru.calravo.mobile.Yapp;

public final class CameraCanvas extends Canvas implements Runnable {
    /**
     * Raw snapshot bytes in capture order; a reset drops the last entry, and getPhoto and
     * buildPhotoMenu read entries by index.
     */
    private static Vector photos;
    /**
     * True from a successful VideoControl setup in startPreview until stopPreview; it switches the
     * keys and soft-key labels between capture and review modes.
     */
    private static boolean previewing;

    private static Image snapshotImage;
    private Player player;
    private VideoControl videoControl;
    /**
     * Loop flag for run; clearing it when the right soft key leaves the screen ends the repaint
     * thread.
     */
    private static boolean running;
    /**
     * Set by isCameraAvailable to the first locator that opened; while it is empty, startPreview
     * returns at once.
     */
    private static String captureLocator;

    /**
     * The preview and the repaint thread start only with a camera; otherwise the canvas is
     * built but stays idle.
     */
    public CameraCanvas() {
        this.needsClear = true;
        if (Settings.cameraAvailable) {
            running = true;
            this.setFullScreenMode(true);
            new Thread(this).start();
            this.startPreview();
        }
    }

    public static boolean isCameraAvailable() {
        // Candidates are tried in this order, and the first one that opens wins.
        String[] locators = new String[]{"capture://image", "capture://camera", "capture://video", "capture://devcam0"};
        String[] supportedTypes;
        // A device with no capture content types has no camera, so no locator is tried.
        if ((supportedTypes = Manager.getSupportedContentTypes("capture")) == null || supportedTypes.length == 0) {
            return false;
        }

        for (int i = 0; i < locators.length; ++i) {
            try {
                // Opening a player and closing it at once proves the locator works without holding
                // the camera; any failure just moves on to the next candidate.
                Manager.createPlayer(locators[i]).close();
                captureLocator = locators[i];
                break;
            } catch (Exception e) {
            }
        }

        // Stays empty when every locator failed, but a locator found by an earlier call is kept.
        return !captureLocator.equals("");
    }

    public static byte[] getPhoto(int i) {
        // Returns null when i is at or beyond the number of stored photos.
        return photos != null && photos.size() > i ? (byte[]) photos.elementAt(i) : null;
    }

    private void startPreview() {
        try {
            if (captureLocator.equals("")) return;

            this.player = Manager.createPlayer(captureLocator);

            this.player.realize();
            this.videoControl = (VideoControl) this.player.getControl("VideoControl");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MediaException e) {
            e.printStackTrace();
            // A failed realize or getControl closes the player and clears the field.
            if (this.player != null) {
                this.player.close();
                this.player = null;
            }
        }

        // Nothing is shown unless the player yielded a VideoControl.
        if (this.videoControl != null) {
            MainCanvas.screenIndex = 4;
            // Mode 1 is VideoControl.USE_DIRECT_VIDEO, which draws the video straight onto this
            // canvas.
            this.videoControl.initDisplayMode(1, this);
            // Available height is Settings.screenHeight minus the header and footer bars.
            int height = Settings.screenHeight - Images.headerBar.getHeight() - Images.footerBar.getHeight();
            int width;
            // Fits the video's aspect ratio by cross-multiplying, so no division happens before
            // the choice. Example: a 240x320 screen with 20-pixel bars leaves height 280; for a
            // 320x240 video, 320*280 = 89600 is not below 240*240 = 57600, so width becomes 240
            // and height 240*240/320 = 180.
            if (this.videoControl.getDisplayWidth() * height < Settings.screenWidth * this.videoControl.getDisplayHeight()) {
                width = this.videoControl.getDisplayWidth() * height / this.videoControl.getDisplayHeight();
            } else {
                width = Settings.screenWidth;
                height = this.videoControl.getDisplayHeight() * Settings.screenWidth / this.videoControl.getDisplayWidth();
            }

            try {
                // Centred on the whole screen; the example above places the video at (0, 70).
                this.videoControl.setDisplayLocation((Settings.screenWidth - width) / 2, (Settings.screenHeight - height) / 2);
                this.videoControl.setDisplaySize(width, height);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    // Falls back to full screen if the device rejects the location or size.
                    this.videoControl.setDisplayFullScreen(true);
                } catch (MediaException fullScreenError) {
                    fullScreenError.printStackTrace();
                }
            }

            this.videoControl.setVisible(true);
            try {
                // Even if starting fails, previewing is still set below, so the keys act in
                // capture mode.
                this.player.prefetch();
                this.player.start();
                Yapp.display.setCurrent(this);
            } catch (MediaException e) {
                e.printStackTrace();
            }

            previewing = true;
        }
    }

    private void stopPreview() {
        try {
            // A failed stop is ignored so that close and the field resets still run; player must
            // be non-null on entry.
            this.player.stop();
        } catch (MediaException e) {
        }

        this.player.close();
        this.player = null;
        this.videoControl = null;
        previewing = false;
    }

    private void takeSnapshot() {
        try {
            byte[] snapshot;
            // getSnapshot(null) asks for the device's default image format; the bytes are decoded
            // to learn the shot's size.
            Image shot = Image.createImage((snapshot = this.videoControl.getSnapshot(null)), 0, snapshot.length);
            int height = Settings.screenHeight - Images.headerBar.getHeight() - Images.footerBar.getHeight();
            int width;
            // Same aspect fit as startPreview, but against the decoded image's own width and
            // height.
            if (height * shot.getWidth() < Settings.screenWidth * shot.getHeight()) {
                width = height * shot.getWidth() / shot.getHeight();
            } else {
                width = Settings.screenWidth;
                height = shot.getHeight() * Settings.screenWidth / shot.getWidth();
            }

            snapshotImage = ImageBox.scaleImage(shot, width, height);
            // The unscaled bytes are kept; only the on-screen copy is scaled.
            photos.addElement(snapshot);
            // Ending the preview switches the keys and labels to review mode, and paint then draws
            // snapshotImage.
            this.stopPreview();
        } catch (MediaException ignored) {
            ;
        }
    }

    private static void drawSoftKeys(Graphics g) {
        // Labels follow previewing: take_shot and cancel while capturing, reset and save after a
        // shot.
        MainCanvas.drawChrome(g, previewing ? Localization.translate("take_shot") : Localization
                .translate("reset"), previewing ? Localization.translate("take_shot") : Localization
                .translate("reset"), previewing ? Localization.translate("cancel") : Localization
                .translate("save"), false, "", false);
    }

    public final void keyPressed(int keyCode) {
        if (keyCode == Settings.softLeftKey) {
            if (previewing) {
                this.takeSnapshot();
            } else {
                // Reset discards the shot just taken, which takeSnapshot appended last, and then
                // reopens the camera.
                if (snapshotImage != null) snapshotImage = null;

                if (photos != null && photos.size() > 0) photos.removeElementAt(photos.size() - 1);
                this.startPreview();
            }
        } else if (keyCode == Settings.softRightKey) {
            // During preview this cancels and after a shot it opens the photo menu; either way
            // the screen is left, so the repaint thread ends.
            if (previewing) {
                this.stopPreview();
                running = false;
            } else {
                // No player is open here, because takeSnapshot has already stopped the preview.
                Navigator.show(buildPhotoMenu());
                running = false;
            }

            if (snapshotImage != null) snapshotImage = null;
            // Both paths return to MainCanvas with its screen index set to 1.
            MainCanvas.screenIndex = 1;
            Yapp.display.setCurrent(MainCanvas.instance);
        }

        // The FIRE game action also captures, and it is checked after the soft-key codes
        // above.
        switch (this.getGameAction(keyCode)) {
            case Canvas.FIRE:
                if (CameraCanvas.previewing) this.takeSnapshot();
                break;
        }

    }

    private boolean needsClear;

    public final void paint(Graphics g) {
        // Clears the area between the bars only once, on the first paint after construction.
        if (this.needsClear) {
            g.setColor(MainCanvas.backgroundColor);
            g.fillRect(0, Images.headerBar.getHeight(), Settings.screenWidth, Settings.screenHeight - Images.headerBar
                    .getHeight() - Images.footerBar.getHeight());
            this.needsClear = false;
        }

        // The snapshot is drawn only in review mode, centred on the full screen.
        if (snapshotImage != null && !previewing) {
            g.drawImage(snapshotImage, (Settings.screenWidth - snapshotImage.getWidth()) / 2, (Settings.screenHeight -
                    snapshotImage.getHeight()) / 2, 0);
        }

        drawSoftKeys(g);
    }

    public static Page buildPhotoMenu() {
        Page screen = new Page(Localization.translate("camera_title"));
        // Each photo adds four items: the image, its size in bytes, an upload button and a logo.
        if (photos != null && photos.size() > 0) {
            for (int i = 0; i < photos.size(); ++i) {
                byte photo[] = (byte[]) photos.elementAt(i);
                ImageBox imageBox = new ImageBox(photo, 1);
                // The image and its button share this array, whose last element is the photo
                // index; the cast wraps for indexes above 127.
                imageBox.data = new byte[]{1, 0, 9, 0, 0, 0, (byte) i};
                screen.addItem(imageBox);
                screen.addItem(new TextItem(Localization.translate("photo_size") + photo.length));
                screen.addItem(new Button("Загрузить в Yapp!", imageBox.data));
                screen.addItem(new LogoItem());
            }
        } else {
            screen.addItem(new TextItem(Localization.translate("error_no_photo")));
            screen.addItem(new Button("Сделать снимок", new byte[]{1, 0, 5}));
        }

        return screen;
    }

    public static MenuNode buildCameraMenu() {
        MenuNode menu = new MenuNode(Localization.translate("camera"));
        // Each entry carries a request packet built by ServerConnection with its own command code.
        menu.addChild(new MenuNode(Localization.translate("make_shot"), ServerConnection.buildPacket((short) 5, "")));
        menu.addChild(new MenuNode(Localization.translate("photos"), ServerConnection.buildPacket((short) 6, "")));
        // Disabled without a camera, matching the constructor, which only starts the
        // camera there.
        if (!Settings.cameraAvailable) {
            menu.enabled = false;
        }

        return menu;
    }

    public final void run() {
        // Repaints about every 30 ms while running; because the flag is static, a new instance
        // sets it again before its thread starts.
        while (running) {
            this.repaint();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    static {
        photos = new Vector();
        previewing = false;
        captureLocator = "";
    }
}
