/*
 * Shows a ChoiceField's options as an exclusive list and preselects the option whose text equals
 * the field's current text. OK copies the chosen string back into the field. Both commands return
 * to the main canvas and mark the menu for repainting. The constructor puts the form on screen
 * immediately.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import ru.calravo.mobile.Yapp;

public final class OptionsForm extends Form implements CommandListener
{
    private Command cancelCommand = new Command(Localization.translate("cancel"), Command.CANCEL, 0);
    private Command okCommand = new Command(Localization.translate("ok"), Command.OK, 0);
    private ChoiceField item;
    private ChoiceGroup choices = new ChoiceGroup("", Choice.EXCLUSIVE);

    public OptionsForm(ChoiceField item) {
        super("");
        super.append(this.choices);
        this.item = item;

        for (int i = 0; i < item.options.length; ++i) {
            this.choices.append(item.options[i], null);
            if (item.text.equals(this.choices.getString(i))) {
                this.choices.setSelectedIndex(i, true);
            }
        }

        this.addCommand(this.okCommand);
        this.addCommand(this.cancelCommand);
        this.setCommandListener(this);
        Yapp.display.setCurrent(this);
    }

    /**
     * Cancel leaves item.text unchanged. Either command returns to the main canvas and sets the
     * repaint flag.
     */
    public final void commandAction(Command cmd, Displayable displayable) {
        if (cmd.equals(this.okCommand)) {
            this.item.text = this.choices.getString(this.choices.getSelectedIndex());
        }
        Yapp.display.setCurrent(MainCanvas.instance);
        MenuView.needsRepaint = true;
    }
}
