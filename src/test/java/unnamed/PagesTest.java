/*
 * Drives the running mobile program through a test harness and checks the results mostly by
 * comparing painted pixels. Every test starts with login(), which clears the static state all
 * tests share: the popup stack, the overlay screen, the menu popup flag, the current display and
 * the navigator history. press() turns a game action into the canvas key code and returns the
 * frame painted after that key, which body(), indicatorTop() and rightLabelEmpty() then sample.
 * head(), block() and longPage() write byte streams in the order Navigator.readPage consumes them:
 * the head, the item records, a short count of trailing tags, then a short count of menu entries.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import ru.calravo.mobile.Yapp;

public class PagesTest {
    /**
     * Game actions, not key codes; press() maps them through the canvas so the tests do not depend
     * on the device's key layout.
     */
    static final int UP = Canvas.UP, DOWN = Canvas.DOWN, RIGHT = Canvas.RIGHT, FIRE = Canvas.FIRE;

    /** Starts the program (once) and puts the login page up, with no popup, menu or history. */
    static Page login() {
        AppHarness.start();
        // These statics outlive a test, so a popup, overlay or history left over from an earlier
        // test would change which page is current and what the back key does.
        MainCanvas.popupStack.removeAllElements();
        MainCanvas.overlayScreen = null;
        MenuView.popupOpen = false;
        Yapp.display.setCurrent(MainCanvas.instance);
        Navigator.reset();
        Navigator.history.removeAllElements();
        return MenuView.currentPage;
    }

    /**
     * getKeyCode gives the canvas key for the action. Tests use the returned image as the frame
     * painted after that key.
     */
    static Image press(int gameAction) {
        return AppHarness.press(MainCanvas.instance.getKeyCode(gameAction));
    }

    /** The pixels between the header and the footer bar. */
    static int[] body(Image im) {
        // For example, a 320-row screen with 30-row header and footer bars gives h = 260 rows.
        int top = Images.headerBar.getHeight(), h = Settings.screenHeight - top - Images.footerBar.getHeight();
        int[] px = new int[im.getWidth() * h];
        // The offset is 0 and the scan length is the full width, so px holds rows top to top+h-1
        // packed one after another.
        im.getRGB(px, 0, im.getWidth(), 0, top, im.getWidth(), h);
        return px;
    }

    /** FIRE on the selected input field, type text into the editor it opens and confirm. */
    static TextEditor type(String text, boolean ok) {
        press(FIRE);
        // The cast holds only while FIRE on the selected item opened a text editor. With ok false
        // the editor stays current, so the caller can still send it other commands.
        TextEditor editor = (TextEditor) Yapp.display.getCurrent();
        editor.setString(text);
        if (ok)
            editor.commandAction(editor.okCommand, editor);
        return editor;
    }

    /** Writes a page head as Navigator.readPage reads it: title, colour, history and tracking flags. */
    static DataOutputStream head(ByteArrayOutputStream bytes, String title, int colour, int tracked, int items) throws IOException {
        // After the title, colour and two flag bytes come an int 0 and the item count. The caller
        // must then write exactly that many item records, followed by the two trailing short
        // counts.
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(title);
        out.writeInt(colour);
        out.writeByte(1);
        out.writeByte(tracked);
        out.writeInt(0);
        out.writeShort(items);
        return out;
    }

    static void block(DataOutputStream out, byte[] data) throws IOException {
        // An int length comes before the bytes. readPage checks this length against the bytes that
        // remain, as readPageRejectsLengthsBeyondItsBytes shows.
        out.writeInt(data.length);
        out.write(data);
    }

    static byte[] png() throws IOException {
        // Gives the tests real image bytes from the test classpath; readAllBytes needs Java 9 or
        // later.
        return PagesTest.class.getResourceAsStream("/splash.png").readAllBytes();
    }

    /** A page of one ASCII text long enough to scroll, and nothing after it. */
    static byte[] longPage(String title, int tracked, String extra) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = head(bytes, title, 0x102030, tracked, 1);
        // Tag 2 is read as a TextItem. Its fields are a byte, an int colour, the text and two more
        // bytes, the same shape as the tag 2 record in pageReadFromBytesIsLaidOutShownAndScrolls.
        out.writeByte(2);
        out.writeByte(0);
        out.writeInt(0);
        // Sixty lines make the text taller than the view, so RIGHT has something to scroll. Every
        // caller here passes "" as extra.
        out.writeUTF(extra + "line\n".repeat(60));
        out.writeByte(0);
        out.writeByte(0);
        // No trailing tags and no menu entries.
        out.writeShort(0);
        out.writeShort(0);
        return bytes.toByteArray();
    }

    @Test
    public void loginPageSelectsEditsMasksAndToggles() {
        Page page = login();
        // from "register" (or "connect" when a number is stored) up to the number field
        for (int expected : new int[]{5, 4, 3, 1})
            if (page.selectedIndex != expected) {
                press(UP);
                assertEquals(expected, page.selectedIndex);
            }
        int[] before = body(AppHarness.paint());
        type("12345", true);
        assertEquals("12345", ((Widget) page.items.elementAt(1)).text);
        assertFalse("typed number painted", Arrays.equals(before, body(AppHarness.paint())));
        press(DOWN);
        type("abc", true);
        int[] abc = body(AppHarness.paint());
        // "abc" and "xyz" have the same length, so equal bodies mean the characters themselves are
        // not drawn.
        type("xyz", true);
        assertArrayEquals("password masked", abc, body(AppHarness.paint()));
        press(DOWN);
        CheckBoxItem remember = (CheckBoxItem) page.items.elementAt(4);
        // Two presses cover both states, and the checked background colour must appear in the
        // frame exactly when the box is checked.
        for (int i = 0; i < 2; i++) {
            boolean was = remember.checked;
            Image frame = press(FIRE);
            assertEquals(!was, remember.checked);
            assertEquals(remember.checked, AppHarness.hasColor(frame, CheckBoxItem.checkedBackground));
        }
    }

    @Test
    public void pageReadFromBytesIsLaidOutShownAndScrolls() throws IOException {
        login();
        byte[] png = png();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The count of 11 has to match the eleven item records written below, one for each class
        // in kinds.
        DataOutputStream out = head(bytes, "Read page", 0x123456, 0, 11);
        out.writeByte(1); out.writeByte(4); out.writeUTF("Two"); out.writeUTF("lines"); block(out, new byte[]{1, 0, 97});
        out.writeByte(2); out.writeByte(1); out.writeInt(0xff0000); out.writeUTF("Label"); out.writeByte(3); out.writeByte(0);
        out.writeByte(3); out.writeByte(0); out.writeInt(0); out.writeInt(0xffffff); out.writeUTF("Link"); out.writeByte(0); out.writeByte(0); block(out, new byte[]{1, 0, 96});
        out.writeByte(4); out.writeUTF("hint"); out.writeUTF("value"); out.writeShort(10); out.writeInt(0);
        out.writeByte(5); out.writeUTF("choice"); out.writeUTF("b"); out.writeByte(2); out.writeUTF("a"); out.writeUTF("b");
        out.writeByte(6); out.writeUTF("check"); out.writeByte(1);
        out.writeByte(7); out.writeByte(1); block(out, new byte[]{1, 0, 9}); block(out, png);
        out.writeByte(8); out.writeByte(3); out.writeUTF("Button"); block(out, new byte[]{1, 0, 52});
        out.writeByte(10);
        // Tag 11 carries four shorts and a string. The test checks only that it becomes a PageBar.
        out.writeByte(11); out.writeShort(77); out.writeShort(5); out.writeShort(2); out.writeShort(2); out.writeUTF("[p:\001]");
        out.writeByte(2); out.writeByte(0); out.writeInt(0); out.writeUTF("long\n".repeat(60)); out.writeByte(0); out.writeByte(0);
        // The trailing tag count is 2: the tag 9 icon record and then a lone tag 8.
        out.writeShort(2);
        out.writeByte(9); out.writeByte(3); block(out, png);
        out.writeByte(8);
        // One menu entry, a label plus a data block; this is what makes page.menu.enabled true
        // below.
        out.writeShort(1);
        out.writeUTF("More"); block(out, new byte[]{1, 0, 51});

        Page page = Navigator.readPage(bytes.toByteArray(), true);
        Class<?>[] kinds = {ButtonItem.class, TextItem.class, LinkItem.class, TextInputField.class, ChoiceField.class,
                CheckBoxItem.class, ImageBox.class, Button.class, LogoItem.class, PageBar.class, TextItem.class};
        // Items keep the order of their tags in the stream.
        for (int i = 0; i < kinds.length; i++)
            assertSame(kinds[i], page.items.elementAt(i).getClass());
        assertEquals("b", ((ChoiceField) page.items.elementAt(4)).options[1]);
        assertTrue(((CheckBoxItem) page.items.elementAt(5)).checked);
        // tag 9 puts its icon on every item of that type; the type 8 tag reads nothing more
        for (int i = 0; i < kinds.length; i++)
            assertEquals(i == 1 || i == 7, ((Widget) page.items.elementAt(i)).icon != null);
        assertTrue(page.menu.enabled);
        Navigator.show(page);
        assertSame(page, MenuView.currentPage);
        assertTrue(page.laidOut);
        Image frame = AppHarness.paint();
        assertTrue("page colour", AppHarness.hasColor(frame, 0x123456));

        // RIGHT pages down, LEFT back up; the scroll bar indicator follows
        int view = MenuView.getViewHeight();
        // More than three views of content means one RIGHT moves exactly one view and one LEFT
        // back from the bottom does too. For example, with view 200 and contentHeight 700, RIGHT
        // goes 200, 400, then clamps at 500, and LEFT then gives 300 = 700 - 2*200.
        assertTrue(page.contentHeight > 3 * view);
        int bar = indicatorTop(frame);
        frame = press(RIGHT);
        assertEquals(view, page.scrollY);
        assertTrue(indicatorTop(frame) > bar);
        // Twenty presses are more than enough to reach the clamp at contentHeight - view.
        for (int i = 0; i < 20; i++)
            press(RIGHT);
        assertEquals(page.contentHeight - view, page.scrollY);
        press(Canvas.LEFT);
        assertEquals(page.contentHeight - 2 * view, page.scrollY);
        for (int i = 0; i < 20; i++)
            frame = press(Canvas.LEFT);
        assertEquals(0, page.scrollY);
        // Back at 0, the indicator returns to the row it started on.
        assertEquals(bar, indicatorTop(frame));
    }

    /** The first row of the scroll bar's indicator, in the middle column of the bar. */
    static int indicatorTop(Image frame) {
        int[] bar = new int[1], px = new int[Settings.screenHeight];
        int x = Images.scrollIndicator.getWidth() / 2;
        // One pixel is taken from the top row of the indicator image, in its middle column.
        Images.scrollIndicator.getRGB(bar, 0, 1, x, 0, 1, 1);
        // The indicator is taken to be drawn flush with the right edge, so the same column of the
        // frame is read from the top of the screen to the bottom.
        frame.getRGB(px, 0, 1, frame.getWidth() - Images.scrollIndicator.getWidth() + x, 0, 1, px.length);
        // The scan starts below the header, so a header pixel of the same colour cannot match.
        for (int y = Images.headerBar.getHeight(); y < px.length; y++)
            if (px[y] == bar[0])
                return y;
        throw new AssertionError("no scroll indicator");
    }

    @Test
    public void choiceOpensOptionsAndShowsTheChosenOne() throws Exception {
        login();
        Navigator.showSettings();
        Page page = MenuView.currentPage;
        press(DOWN);
        // One DOWN from the first item selects the font choice;
        // settingsAndHelpPagesShowTheirContent shows that item 1 has three options.
        ChoiceField font = (ChoiceField) page.items.elementAt(page.selectedIndex);
        int[] before = body(AppHarness.paint());
        press(FIRE);
        OptionsForm form = (OptionsForm) Yapp.display.getCurrent();
        ChoiceGroup choices = (ChoiceGroup) form.get(0);
        assertEquals(3, choices.size());
        choices.setSelectedIndex(2, true);
        // okCommand is not visible from the test, so reflection reads it to send the form's own OK
        // command.
        Field ok = OptionsForm.class.getDeclaredField("okCommand");
        ok.setAccessible(true);
        form.commandAction((Command) ok.get(form), form);
        assertEquals(Localization.translate("large"), font.text);
        assertFalse(Arrays.equals(before, body(AppHarness.paint())));
        // Confirming the form returns the display to the canvas.
        assertSame(MainCanvas.instance, Yapp.display.getCurrent());
    }

    @Test
    public void rightSoftKeyGoesBackAndHasNoLabelWithoutHistory() {
        Page login = login();
        // Opening the help page pushes the login page onto the history, which gives the right soft
        // key something to go back to.
        Navigator.showGprsHelp();
        assertEquals(1, Navigator.history.size());
        Image frame = AppHarness.paint();
        assertFalse(rightLabelEmpty(frame));
        frame = AppHarness.press(Settings.softRightKey);
        assertSame(login, MenuView.currentPage);
        assertEquals(0, Navigator.history.size());
        // This is the frame painted after going back, when the history is empty, so no back label
        // is drawn.
        assertTrue(rightLabelEmpty(frame));
        // without history the key does nothing
        AppHarness.press(Settings.softRightKey);
        assertSame(login, MenuView.currentPage);
    }

    /** Whether the right quarter of the footer shows only the footer bar image. */
    static boolean rightLabelEmpty(Image frame) {
        Image footer = Images.footerBar;
        int w = frame.getWidth() / 4, h = footer.getHeight();
        int[] shown = new int[w * h], bar = new int[w * h];
        // The right quarter of the bottom footer-height rows of the frame.
        frame.getRGB(shown, 0, w, frame.getWidth() - w, Settings.screenHeight - h, w, h);
        // Compared with the right end of the footer image, so the footer image must be at least a
        // quarter of the screen wide.
        footer.getRGB(bar, 0, w, footer.getWidth() - w, 0, w, h);
        return Arrays.equals(shown, bar);
    }

    @Test
    public void libraryShowsIntroThenStoredPageAndKeepsPosition() throws Exception {
        Page login = login();
        MenuView.libraryPage = null;
        // After the records whose first byte is 7 are deleted, showLibraryIntro shows its intro
        // page and leaves libraryPage null.
        RecordStore store = RecordStore.openRecordStore("Yapp!", false);
        RecordEnumeration records = store.enumerateRecords(null, null, false);
        while (records.hasNextElement()) {
            int id = records.nextRecordId();
            if (store.getRecord(id)[0] == 7)
                store.deleteRecord(id);
        }
        Navigator.showLibraryIntro();
        assertEquals("Библиотека", MenuView.currentPage.title);
        assertNull(MenuView.libraryPage);

        login = login();
        SettingsStore.saveValue("B:WEBPAGE", longPage("Book", 1, ""));
        // The position is stored as decimal ASCII digits, and it is read back the same way below.
        SettingsStore.saveValue("B:POSITION", "40".getBytes());
        Navigator.showLibraryIntro();
        Page book = MenuView.currentPage;
        assertEquals("Book", book.title);
        assertEquals(40, book.scrollY);
        assertSame(book, MenuView.libraryPage);
        press(RIGHT);
        int position = book.scrollY;
        assertTrue(position > 40);
        // Going back from the tracked page writes its current scrollY into B:POSITION.
        AppHarness.press(Settings.softRightKey);
        assertSame(login, MenuView.currentPage);
        assertEquals(Integer.toString(position), new String(SettingsStore.loadValue("B:POSITION")));
        // an untracked page leaves the stored position alone
        Navigator.show(Navigator.readPage(longPage("Other", 0, ""), true));
        press(RIGHT);
        AppHarness.press(Settings.softRightKey);
        assertEquals(Integer.toString(position), new String(SettingsStore.loadValue("B:POSITION")));
    }

    @Test
    public void settingsAndHelpPagesShowTheirContent() {
        login();
        Navigator.showSettings();
        Page settings = MenuView.currentPage;
        assertEquals(Localization.translate("preferences"), settings.title);
        // The sizes here tie the test to the settings page as it is built: 13 items, three font
        // sizes at item 1 and eleven options at item 6.
        assertEquals(13, settings.items.size());
        assertEquals(3, ((ChoiceField) settings.items.elementAt(1)).options.length);
        assertEquals(11, ((ChoiceField) settings.items.elementAt(6)).options.length);
        Navigator.showGprsHelp();
        assertTrue(((Widget) MenuView.currentPage.items.elementAt(0)).text.contains("GPRS"));
        Navigator.showControlsHelp();
        assertTrue(((Widget) MenuView.currentPage.items.elementAt(0)).text.startsWith("Как пользоваться"));
        // each help page is long text, laid out over many lines and painted
        TextItem text = (TextItem) MenuView.currentPage.items.elementAt(0);
        // More than 20 pieces means the help text was wrapped over many lines, not kept as one.
        assertTrue(text.pieces.size() > 20);
        int[] page = body(AppHarness.paint());
        // More than one distinct colour means something was drawn over the background.
        assertTrue(Arrays.stream(page).distinct().count() > 1);
        // the two help pages and the settings page stay out of the history
        assertEquals(1, Navigator.history.size());
    }

    @Test
    public void smileyPickerInsertsTheChosenCode() throws IOException {
        login();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = head(bytes, "Chat", 0xffffff, 0, 1);
        // One input field with an empty value; the short 50 and the int follow the tag 4 layout
        // above.
        out.writeByte(4); out.writeUTF("hint"); out.writeUTF(""); out.writeShort(50); out.writeInt(0);
        out.writeShort(0);
        out.writeShort(0);
        Page page = Navigator.readPage(bytes.toByteArray(), true);
        Navigator.show(page);
        // DOWN selects the field, and its frame is the page as it looks before the picker opens.
        int[] shown = body(press(DOWN));
        // With ok false the editor stays open, so the smiley command can be sent to it.
        TextEditor editor = type("hi ", false);
        editor.commandAction(editor.smilesCommand, editor);
        assertNotNull(MainCanvas.overlayScreen);
        Image picker = AppHarness.paint();
        // The picker is drawn as an overlay on the canvas, so the canvas, not the editor, is
        // current.
        assertSame(MainCanvas.instance, Yapp.display.getCurrent());
        assertFalse(Arrays.equals(shown, body(picker)));
        // RIGHT moves the picker's selection, which changes the body.
        assertFalse(Arrays.equals(body(picker), body(press(RIGHT))));
        AppHarness.press(Settings.softRightKey);
        assertNull(MainCanvas.overlayScreen);
        AppHarness.paint();
        // Once the overlay is closed and repainted, the display is back on the same editor, with
        // the chosen code added to its text.
        assertSame(editor, Yapp.display.getCurrent());
        assertTrue(editor.getString().contains(":("));
        editor.commandAction(editor.okCommand, editor);
        // The code reaches the field only after OK commits the editor's text.
        assertTrue(((Widget) page.items.elementAt(0)).text.contains(":("));
    }

    @Test
    public void imageBoxIsDecodedFromItsPictureNotItsPacket() throws IOException {
        login();
        Page form = new Page("Photos");
        ImageBox box = new ImageBox(png(), 1);
        // The data field is replaced with a short packet that is not an image, so the size can
        // only come from the picture given to the constructor.
        box.data = new byte[]{1, 0, 9, 0, 0, 0, 0};
        form.addItem(box);
        FormLayout.layout(form);
        // The 1 by 1 size is what this picture gives here; decoding the packet could not give it.
        assertEquals(1, box.image.getWidth());
        assertEquals(1, box.height);
    }

    @Test
    public void historyKeepsEnabledPagesTrimsAndGoesBackWhole() {
        Page login = login();
        Navigator.showSettings();
        Navigator.showGprsHelp();
        assertEquals(1, Navigator.history.size());
        // trimming keeps the history up to the last page of another kind
        Page other = new Page("list", (byte) 2);
        Navigator.history.addElement(other);
        Navigator.history.addElement(new Page("a"));
        Navigator.history.addElement(new Page("b"));
        // Everything after the last page of another kind is dropped, so [login, list, a, b]
        // becomes [login, list]. Running it again leaves the two pages as they are.
        Navigator.trimHistory();
        assertEquals(Arrays.asList(login, other), Navigator.history);
        Navigator.trimHistory();
        assertEquals(2, Navigator.history.size());
        // going back over the whole history shows the oldest page and forgets the rest
        Navigator.goBack(true);
        assertSame(login, MenuView.currentPage);
        assertEquals(0, Navigator.history.size());
    }

    @Test
    public void readPageRejectsLengthsBeyondItsBytes() throws IOException {
        login();
        for (int len : new int[]{-1, 1000}) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = head(bytes, "Bad", 0, 0, 1);
            // The first block is empty. The second claims -1 or 1000 bytes while only 20 follow,
            // and both must end in an EOFException.
            out.writeByte(7); out.writeByte(0); out.writeInt(0); out.writeInt(len);
            out.write(new byte[20]);
            try {
                Navigator.readPage(bytes.toByteArray(), false);
                // fail throws an AssertionError, which catch (Exception) does not catch, so a read
                // that succeeds still fails the test.
                fail("read an image of length " + len);
            } catch (Exception e) {
                assertTrue(e instanceof EOFException);
            }
        }
        // a data block that is too long is dropped; reading goes on from after its length
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = head(bytes, "Odd", 0, 0, 1);
        out.writeByte(8); out.writeByte(0); out.writeUTF("B"); out.writeInt(1000);
        // After the dropped block, these two zero shorts are read as the trailing tag and menu
        // counts, so the page ends normally with the menu disabled.
        out.writeShort(0);
        out.writeShort(0);
        Page page = Navigator.readPage(bytes.toByteArray(), false);
        assertNull(((Widget) page.items.elementAt(0)).data);
        assertFalse(page.menu.enabled);
    }

    @Test
    public void wordWiderThanTheLineIsCutOnceAndANewlineAfterItEndsTheLine() {
        login();
        for (String end : new String[]{"", "\n"}) {
            // A 60-letter word cannot fit in 60 pixels, so it must be cut. The optional newline
            // checks that a line break right after the cut word still ends the line.
            TextItem item = new TextItem("a " + "abcdefghij".repeat(6) + end + "z");
            FormLayout.layoutText(item, 60);
            assertTrue(item.pieces.size() > 3);
            // Joining the pieces gives back the text without its newlines, so nothing is lost or
            // repeated and the spaces are kept.
            assertEquals(item.text.replace("\n", ""), String.join("", item.pieces));
        }
    }

    @Test
    public void clippedTextKeepsToItsWidthAtAnyX() {
        login();
        // A mutable MIDP image starts out white, so every non-white pixel below comes from the
        // text.
        Image image = Image.createImage(200, 30);
        FontHelper.drawTextClipped(image.getGraphics(), 40, 5, 60, "abcdefghij".repeat(4), false, 0);
        int[] px = new int[200 * 30];
        image.getRGB(px, 0, 200, 0, 0, 200, 30);
        int left = 200, right = -1;
        for (int i = 0; i < px.length; i++)
            if ((px[i] & 0xffffff) != 0xffffff) {
                left = Math.min(left, i % 200);
                right = Math.max(right, i % 200);
            }
        // The drawn text must stay within x 40 to 99, and reaching past 90 shows it was clipped at
        // the width rather than cut short early.
        assertTrue(left + " " + right, left >= 40 && right < 100 && right > 90);
    }
}
