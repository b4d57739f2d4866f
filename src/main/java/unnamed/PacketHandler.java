package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

import ru.calravo.mobile.Yapp;

/**
 * Runs local packets from menus, pages and popups ([byte kind][short code][rest]) and the packets
 * the server sends ([short cookie] + payload, from the reader thread). README lists every code.
 */
public final class PacketHandler {

    /**
     * Kind 1 runs the local command in bytes 1-2; kind 0 sends everything after the kind byte to
     * the server and waits for its answer. A body after the code is read only by code 9.
     */
    public static void handleSystemPacket(byte[] packet) throws Exception {
        if (packet == null || packet.length < 3)
            return;
        if (packet[0] == 0) {
            byte[] rest = new byte[packet.length - 1];
            System.arraycopy(packet, 1, rest, 0, rest.length);
            MenuView.busy = true;
            ServerConnection.send(new Packet(rest));
        } else if (packet[0] == 1) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet, 3, packet.length - 3));
            Page page = MenuView.currentPage;
            switch ((short) ((packet[1] & 0xff) << 8 | packet[2] & 0xff)) {
                case 51:
                    Navigator.showLibraryIntro();
                    break;
                case 52:
                    Navigator.showSettings();
                    break;
                case 53:
                    Yapp.yapp.destroy();
                    break;
                case 54:
                    Yapp.setMinimized(true);
                    break;
                case 96:
                    Navigator.showControlsHelp();
                    break;
                case 97:
                    Navigator.showGprsHelp();
                    break;
                case 5:
                    new CameraCanvas();
                    break;
                case 6:
                    Navigator.show(CameraCanvas.buildPhotoMenu());
                    break;
                case 9: {
                    Packet photo = new Packet(CameraCanvas.getPhoto(in.readInt()));
                    photo.setCommand((short) 703);
                    MenuView.busy = true;
                    ServerConnection.send(photo);
                    break;
                }
                case 101:
                    MenuView.sendCredentials();
                    break;
                case 199:
                    MainCanvas.screenIndex = 2;
                    Account.current().refresh();
                    break;
                case 8:
                    // Back to the first page of the history, the portal's main page.
                    MainCanvas.screenIndex = 1;
                    Navigator.goBack(true);
                    break;
                case 40: {
                    // Settings page item 1 is the font choice.
                    String size = ((Widget) page.items.elementAt(1)).text;
                    FontHelper.fontIndex = (short) (size.equals(FontHelper.SIZE_LARGE) ? 6 : size.equals(FontHelper.SIZE_MIDDLE) ? 3 : 0);
                    SettingsStore.saveNumber("S:FONT-SIZE", FontHelper.fontIndex);
                    FontHelper.initFonts();
                    // Pages in the history are laid out again, with the new font, when they return.
                    for (int i = 0; i < Navigator.history.size(); i++)
                        ((Page) Navigator.history.elementAt(i)).laidOut = false;
                    reshowSettings(page);
                    break;
                }
                case 41:
                    BacklightController.enabled = !BacklightController.enabled;
                    SettingsStore.saveNumber("S:LIGHT-CONTROL", (short) (BacklightController.enabled ? 1 : 0));
                    reshowSettings(page);
                    break;
                case 42: {
                    // Settings page item 6 is the brightness choice, "NN%".
                    String level = ((Widget) page.items.elementAt(6)).text;
                    BacklightController.setLevel(Integer.parseInt(level.substring(0, level.indexOf('%'))));
                    break;
                }
                case 50:
                    // Sound and vibration share the code: the vibration button is item 12.
                    if (page.selectedIndex == 12) {
                        Settings.vibrationEnabled = !Settings.vibrationEnabled;
                        SettingsStore.saveNumber("S:VIBRO", (short) (Settings.vibrationEnabled ? 1 : 0));
                    } else {
                        Settings.soundEnabled = !Settings.soundEnabled;
                        SettingsStore.saveNumber("S:SOUND", (short) (Settings.soundEnabled ? 1 : 0));
                    }
                    reshowSettings(page);
                    break;
                case 99: {
                    // Login page: item 1 number, 3 password, 4 "remember". Every frame carries
                    // the two; an empty number leaves the old one, as SettingsStore does.
                    String number = ((Widget) page.items.elementAt(1)).text;
                    String password = ((Widget) page.items.elementAt(3)).text;
                    if (!number.equals(""))
                        Settings.uin = Integer.parseInt(number);
                    Settings.password = password;
                    boolean remember = ((CheckBoxItem) page.items.elementAt(4)).checked;
                    SettingsStore.saveValue("M:YAPP-UIN", (remember ? number : "").getBytes());
                    SettingsStore.saveValue("M:YAPP-PWD", (remember ? password : "").getBytes());
                    MenuView.busy = true;
                    Packet login = new Packet((short) 99);
                    login.writeString(Settings.version);
                    login.writeString(DeviceUtils.getPlatformInfo());
                    ServerConnection.send(login);
                    break;
                }
            }
        }
        MainCanvas.requestRedraw();
    }

    /**
     * The settings page is built again so that it shows the new values, keeping the cursor.
     */
    private static void reshowSettings(Page old) {
        Navigator.showSettings();
        MenuView.currentPage.selectedIndex = old.selectedIndex;
        MenuView.currentPage.scrollY = old.scrollY;
    }

    /**
     * Runs on the reader thread, so it catches everything: an exception here would close the
     * socket. Account packets start with the protocol index of their account.
     */
    public static void dispatchCommand(short cookie, byte[] payload) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload));
            switch (cookie) {
                case 66: {
                    Page page = Navigator.readPage(payload, true);
                    // A page that tracks its reading position is kept for the library.
                    if (page.trackPosition) {
                        SettingsStore.saveValue("B:WEBPAGE", payload);
                        SettingsStore.saveValue("B:POSITION", "0".getBytes());
                    }
                    Navigator.show(page);
                    break;
                }
                case 200: {
                    MessageBox box = new MessageBox(in.readUTF(), in.readUTF());
                    box.closeKey = in.readByte();
                    byte[] image = Navigator.readBlock(in);
                    if (image != null)
                        box.image = Image.createImage(image, 0, image.length);
                    box.payload = Navigator.readBlock(in);
                    MenuView.busy = false;
                    synchronized (MainCanvas.popupStack) {
                        MainCanvas.popupStack.addElement(box);
                    }
                    break;
                }
                case 201:
                    new SmsSender(in.readUTF(), in.readUTF());
                    break;
                case 202:
                    // Yapp login accepted: the main menu and messenger entries appear.
                    Settings.loggedIn = true;
                    MenuView.busy = false;
                    Sounds.playSample(0);
                    MainCanvas.buildRootMenu();
                    break;
                case 101:
                case 103:
                case 104:
                case 105:
                case 106:
                case 107:
                case 108:
                case 109:
                case 110:
                case 111:
                case 112:
                case 203:
                case 204:
                case 205: {
                    byte index = in.readByte();
                    Account account = Account.get(index);
                    switch (cookie) {
                        case 101:
                            account.readReply(in);
                            break;
                        case 103:
                            Account.readContactListFor(index, in);
                            break;
                        case 107:
                            account.readOwnStatus(in);
                            break;
                        case 205:
                            account.resetOwnStatus();
                            break;
                        case 104:
                            account.contactList.readMessages(in);
                            break;
                        case 105:
                            account.contactList.readPutItem(in);
                            break;
                        case 106:
                            account.contactList.readRemoveItem(in);
                            break;
                        case 108:
                            account.contactList.readMoveContact(in);
                            break;
                        case 109:
                            account.contactList.readContactName(in);
                            break;
                        case 110:
                            account.contactList.readAddGroup(in);
                            break;
                        case 111:
                            account.contactList.readRemoveGroup(in);
                            break;
                        case 112:
                            account.contactList.readGroupName(in);
                            break;
                        case 203:
                            account.contactList.readContactStatus(in);
                            break;
                        case 204:
                            account.contactList.readSelect(in);
                            break;
                    }
                    break;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        MainCanvas.requestRedraw();
    }
}
