/*
 * Lets the user move a selection over a centred grid of Images.smiles with digit keys or game
 * actions. Moving past any edge wraps around. The soft-right key inserts the entry and the
 * soft-left key leaves it out; both hand the display back to the editor and clear
 * MainCanvas.overlayScreen. The selection index is the only state that key handling changes, and
 * paint recomputes the grid origin and scroll offset from it on every call.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import ru.calravo.mobile.Yapp;

/**
 * Grid of Images.smiles shown in place of a TextEditor; the chosen entry's first label is
 * inserted at the editor's caret.
 */
public final class GridPicker {
    private int index = 0;
    private TextEditor editor;
    /**
     * paint divides by cellHeight, so it must hold a positive value before the first paint.
     */
    public static int cellHeight;
    public static int cellWidth = 16;
    private int columns = 0;
    private int rows = 0;
    public int originX = 0;
    public int originY = 0;

    public GridPicker(TextEditor editor) {
        this.editor = editor;
        // Columns fit whole cells across the screen, e.g. 176 / 16 = 11. The screen must be at
        // least cellWidth wide or later divisions by columns fail.
        this.columns = Settings.screenWidth / GridPicker.cellWidth;
        // Rows round up. For example, 25 entries in 11 columns give 2 + 1 = 3 rows.
        this.rows = Images.smiles.length / this.columns;
        this.rows += Images.smiles.length % this.columns > 0 ? 1 : 0;
        Yapp.display.setCurrent(MainCanvas.instance);
    }

    public final void handleKey(int keyCode, int gameAction) {

        // Codes 50, 56, 52, 54 and 48 are the MIDP key codes for the digit keys 2, 8, 4, 6 and 0.
        if (keyCode == 50 || gameAction == Canvas.UP) {//вверх
            // Moving up from the first row wraps to the same column of the last row, or the row
            // above it if the short last row lacks that column. With 25 entries and 11 columns,
            // index 3 gives 25 and so 14, while index 1 gives 23.
            int idx = Images.smiles.length - Images.smiles.length % this.columns + this.index;
            this.index = this.index - this.columns < 0 ? (idx >= Images.smiles.length ? idx - this.columns : idx) : this.index - this.columns;
        } else if (keyCode == 56 || gameAction == Canvas.DOWN) {//вниз
            // Moving down past the end wraps to the same column of the first row. With 25 entries,
            // 11 columns and 3 rows, index 20 gives -2 + 11 = 9, and index 23 gives 1.
            int idx = this.index - this.columns * this.rows + this.columns;
            this.index = this.index + this.columns >= Images.smiles.length ? (idx >= 0 ? idx : idx + this.columns) : this.index + this.columns;
        } else if (keyCode == 52 || gameAction == Canvas.LEFT) {//влево
            int idx;
            // Left and right run linearly through the whole list, wrapping from the first entry to
            // the last and back.
            if (--this.index < 0) {
                idx = Images.smiles.length - 1;
            } else idx = this.index;
            this.index = idx;

        } else if (keyCode == 54 || gameAction == Canvas.RIGHT) {//вправо
            int idx;
            if (++this.index < Images.smiles.length) {
                idx = this.index;
            } else {
                idx = 0;
            }
            this.index = idx;
        } else if (keyCode == Settings.softRightKey) {
            // The first element of the entry's codes is inserted at the caret.
            this.editor.insert(Images.smiles[this.index].codes.firstElement().toString(), this.editor.getCaretPosition());
            Yapp.display.setCurrent(this.editor);
            MainCanvas.overlayScreen = null;

        } else if (keyCode == Settings.softLeftKey) {
            // Settings.softLeftKey holds the S:SOFT-LEFT key code; this returns to the editor without
            // inserting.
            Yapp.display.setCurrent(this.editor);
            MainCanvas.overlayScreen = null;
        } else if (keyCode == 48) {
            // Toggling fullScreen hides or shows the chrome bar that paint draws at the end.
            MenuView.fullScreen = !MenuView.fullScreen;
        }
        return;
    }

    public final void paint(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        int scrollY = MenuView.viewTop;
        // Drawing is clipped to the view area and translated by viewTop, so grid coordinates count
        // from the top of the view. The caller's clip is restored afterwards.
        g.setClip(0, MenuView.viewTop, Settings.screenWidth, MenuView.getViewHeight());
        g.translate(0, scrollY);
        g.setColor(MenuView.currentPage.backgroundColor);
        g.fillRect(0, 0, Settings.screenWidth, MenuView.getViewHeight());
        // The grid is centred vertically in the view, and its origin is clamped at 0 when it is
        // taller than the view.
        this.originY = MenuView.getViewHeight() / 2 - GridPicker.cellHeight * this.rows / 2;
        if (this.originY < 0) {
            this.originY = 0;
        }
        // When the 1-based selected row lies below the visible rows, the origin moves up until
        // that row is the last visible one. For example, a 100 px view with 20 px cells shows 5
        // rows, so index 70 with 11 columns (row 7) moves it up 40 px.
        int selectedRow = this.index / this.columns + 1;
        int maxVisibleRows = MenuView.getViewHeight() / GridPicker.cellHeight;
        int offset = 0;
        if (selectedRow > maxVisibleRows) {
            offset = selectedRow - maxVisibleRows;
        }
        this.originY -= GridPicker.cellHeight * offset;
        this.originX = Settings.screenWidth / 2 - GridPicker.cellWidth * this.columns / 2;
        int row = 0;
        while (row < this.rows) {
            int col = 0;
            while (col < this.columns) {
                int idx = this.columns * row + col;
                if (idx >= Images.smiles.length) {
                    break;
                }
                // Each image is centred in its cell.
                int indent = GridPicker.cellWidth / 2 - Images.smiles[idx].image.getWidth() / 2;
                int topIndent = GridPicker.cellHeight / 2 - Images.smiles[idx].image.getHeight() / 2;
                if (idx == this.index) {
                    g.setColor(0);
                    // The selection frame is drawn 2 px outside the image on every side.
                    g.drawRect(this.originX + indent - 2, this.originY + topIndent - 2, 4 + Images.smiles[idx].image.getWidth(), 4 + Images.smiles[idx].image.getHeight());
                }
                g.drawImage(Images.smiles[idx].image, this.originX + indent, this.originY + topIndent, 0);
                this.originX += GridPicker.cellWidth;
                col++;
            }
            this.originY += GridPicker.cellHeight;
            // Rows stop once the origin passes the view height. Rows scrolled above the view are
            // still drawn but fall outside the clip.
            if (this.originY > MenuView.getViewHeight()) {
                break;
            }
            this.originX = Settings.screenWidth / 2 - GridPicker.cellWidth * this.columns / 2;
            row++;
        }
        g.translate(0, -scrollY);
        g.setClip(clipX, clipY, clipW, clipH);
        if (!MenuView.fullScreen) {
            MainCanvas.drawChrome(g,
                    Images.smiles[this.index].smileText,
                    Localization.translate("cancel"),
                    Localization.translate("ok"),
                    false, "", false);
        }
    }
}
