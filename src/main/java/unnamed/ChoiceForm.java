/*
 * Shows a ChoiceItem's lines as a single-choice list, preselects the line equal to its current
 * value and copies the chosen line back on OK. The form makes itself current as soon as it is
 * built.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import ru.calravo.mobile.MainScreen;
import ru.calravo.mobile.Yapp;

/**
 * Full-screen picker for a ChoiceItem's lines. Both commands return to the main screen and
 * request a redraw.
 */
public final class ChoiceForm extends Form implements CommandListener {
    private Command cancelCommand = new Command(Strings2.getString("cancel"), Command.CANCEL, 0);
    private Command okCommand = new Command(Strings2.getString("ok"), Command.OK, 0);
    private ChoiceGroup choices = new ChoiceGroup("", Choice.EXCLUSIVE);
    private ChoiceItem source;

    public ChoiceForm(ChoiceItem source) {
        super("");

        append(choices);

        this.source = source;

        for (int i = 0; i < source.lines.length; i++) {
            choices.append(source.lines[i], null);

            // Matching is by exact string. If no line matches, the exclusive group keeps the
            // default selection MIDP gives it, its first element.
            if (source.selectedValue.equals(choices.getString(i))) {
                choices.setSelectedIndex(i, true);
            }
        }

        addCommand(okCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
        Yapp.display.setCurrent(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c.equals(okCommand)) {
            // Only OK writes back; cancel leaves selectedValue as it was.
            source.selectedValue = choices.getString(choices.getSelectedIndex());
        }

        Yapp.display.setCurrent(MainScreen.instance);
        AppState.needsRedraw = true;
    }
}
