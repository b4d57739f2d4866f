package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import ru.calravo.mobile.Yapp;

public class CameraTest {
    @Test
    public void withoutCameraTheSubmenuIsDisabledAndThePhotoListOffersAShot() throws Exception {
        PagesTest.login();
        assertFalse(CameraCanvas.isCameraAvailable());
        // a page with its own context menu, so the camera is the only disabled entry
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = PagesTest.head(bytes, "Portal", 0xffffff, 0, 0);
        out.writeShort(0);
        out.writeShort(1);
        out.writeUTF("More");
        PagesTest.block(out, new byte[]{1, 0, 51});
        Form2 page = Navigator.readPage(bytes.toByteArray(), true);
        Navigator.show(page);

        AppHarness.press(Settings.maxItems);
        assertTrue(MenuView.popupOpen);
        Image menu = PagesTest.press(Canvas.DOWN);
        assertTrue("camera drawn disabled", AppHarness.hasColor(menu, MenuNode.dimTextColor));
        Image fired = PagesTest.press(Canvas.FIRE);
        assertTrue(MenuView.popupOpen);
        assertArrayEquals(PagesTest.body(menu), PagesTest.body(fired));
        AppHarness.press(Settings.listenPort);
        assertFalse(MenuView.popupOpen);
        assertSame(page, MenuView.currentPage);

        // local command 6, as the camera submenu's "photos" entry carries it
        PacketHandler.handleSystemPacket(ServerConnection.buildPacket((short) 6, ""));
        Form2 photos = MenuView.currentPage;
        assertEquals(Localization.translate("camera_title"), photos.title);
        assertEquals(Localization.translate("error_no_photo"), ((Widget) photos.items.elementAt(0)).text);
        Button shot = (Button) photos.items.elementAt(1);
        assertArrayEquals(new byte[]{1, 0, 5}, shot.data);
        PagesTest.press(Canvas.DOWN);
        assertEquals(1, photos.selectedIndex);
        // the shot builds an idle camera screen: the page stays on the canvas
        PagesTest.press(Canvas.FIRE);
        AppHarness.paint();
        assertSame(MainCanvas.instance, Yapp.display.getCurrent());
        assertSame(photos, MenuView.currentPage);
    }
}
