/*
 * Shows a full-screen text box that edits a TextInputField, opening with the field's current text.
 * On OK, commandAction copies the text back into the field; on Cancel, the field keeps its old
 * text. Both return to the main canvas and flag the menu for repainting. Smiles opens a GridPicker
 * overlay that is given this editor.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import ru.calravo.mobile.Yapp;

public final class TextEditor extends TextBox implements CommandListener {

    public final Command smilesCommand = new Command(Localization.translate("smiles"), Command.EXIT, 1);
    private Command cancelCommand = new Command(Localization.translate("cancel"), Command.BACK, 1);
    public final Command okCommand = new Command(Localization.translate("ok"), Command.OK, 1);

    private TextInputField field;

    public TextEditor(TextInputField field) {
        // The field's label becomes the title, and maxLength and flags limit what can be typed.
        super(field.label, "", field.maxLength, field.flags);
        this.field = field;

        // A null field text opens the box empty.
        if (field.text != null) {
            setString(field.text);
        } else {
            setString("");
        }

        addCommand(cancelCommand);
        addCommand(okCommand);
        // Smiles is offered only when the flags equal ANY exactly, so ANY combined with any
        // modifier bit hides it.
        if (field.flags == TextField.ANY) {
            addCommand(smilesCommand);
        }

        setCommandListener(this);
        // Building an editor is enough to show it, because the constructor makes it current
        // itself.
        Yapp.display.setCurrent(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c.equals(okCommand)) {
            field.text = getString();

            Yapp.display.setCurrent(MainCanvas.instance);
            MenuView.needsRepaint = true;
        } else if (c.equals(cancelCommand)) {
            // Cancel clears only the box and leaves field.text unchanged.
            setString("");

            Yapp.display.setCurrent(MainCanvas.instance);
            MenuView.needsRepaint = true;
        } else if (c.equals(smilesCommand)) {
            // The display is not switched here; only the canvas overlay is set.
            MainCanvas.overlayScreen = new GridPicker(this);
        }
    }
}
