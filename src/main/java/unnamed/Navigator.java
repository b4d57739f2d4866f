/*
 * Turns binary page descriptions into Page objects, builds fixed pages in code, and switches
 * between them while keeping a stack of earlier pages. readPage decodes a byte array into a Page
 * with its widgets, per-type icons and a context-menu section. show lays a page out, pushes the
 * outgoing page onto history if that page allows it, and hands the new one to MenuView. goBack and
 * trimHistory pop or prune that stack. All of these share static state: the history vector,
 * MenuView.currentPage and MainCanvas.screenIndex.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

public final class Navigator
{
    /**
     * Holds Page objects in the order they were left, so the last element is the most recently
     * left page; entries are cast back to Page on every read.
     */
    public static Vector history         = new Vector();

    /**
     * Layout happens before setPage, so MenuView receives a page already measured; screenIndex is
     * then forced to 1 whatever screen was active.
     */
    public static void show ( Page p )
    {
        // Загружаем данные для страницы, если они еще не загружены
        if ( p.laidOut == false ) FormLayout.layout( p );

        // Сохраняем текущую страницу в историю
        // (Только тогда, когда она сохраняется)

        if ( MenuView.currentPage != null && MenuView.currentPage.keepInHistory )
            history.addElement( MenuView.currentPage );

        // Runs after the push, so currentPage still named the outgoing page when it was stored.
        MenuView.setPage( p );
        MainCanvas.screenIndex     = 1;
    }

    /**
     * With wholeHistory false the newest entry is taken and removed; with true the oldest entry
     * (index 0) is taken and the whole list is cleared. Example: history [A,B,C] gives C and
     * leaves [A,B] for false, or gives A and leaves [] for true. An empty history does nothing.
     */
    public static void goBack ( boolean wholeHistory )
    {
        int         index   = wholeHistory?0:(history.size()-1);
        // Вытаскиваем предыдущую страницу из списка исторических страниц
        if ( history.size() > 0 )
        {
            Page    page    = (Page) history.elementAt(index);
            // Если нужно запомнить текущее положение, то пишем его в хранилище.
            if( MenuView.currentPage.trackPosition )
                SettingsStore.saveValue( "B:POSITION" , ( ""+MenuView.currentPage.scrollY).getBytes());

            // Перемещаем историческую страницу "в текущую"
            if( page.kind != 1 ) MainCanvas.screenIndex = page.kind;
            else {
                // A kind-1 page is laid out lazily, as in show, then made current; unlike show,
                // nothing is pushed onto history. Pages of any other kind only switch screenIndex
                // to their kind value.
                if ( page.laidOut == false ) FormLayout.layout(page);
                MenuView.setPage( page );
            }
            
            // Если возврат по всей истории назад - очищаем список исторических страниц
            if( wholeHistory )  history.removeAllElements();
            else                history.removeElementAt(index);
        }
    }

    /**
     * Clears the progress text and busy flag and asks for a repaint; history and the current page
     * are left as they are.
     */
    public static void resetSession() {
        MenuView.progressText    = "";
        MenuView.busy    = false;
        MenuView.needsRepaint = true;
    }

    /**
     * Stream layout: UTF title, int background colour, keepInHistory byte (1 means true),
     * trackPosition byte, int selected link, then a short item count and items, then a short icon
     * count and icon records, then a short menu-child count and children. Java evaluates
     * constructor arguments left to right, so each constructor's parameter order is the field
     * order in the stream. Any failure, checked or not, leaves through rethrow unchanged.
     */
    public static Page readPage ( byte [] page_data , boolean switch_screen )
    {
        try
        {

        if( switch_screen ) MainCanvas.screenIndex     = 1;
        ByteArrayInputStream bais         = new ByteArrayInputStream( page_data );
        DataInputStream      dis          = new DataInputStream(bais);
        Page                 p            = new Page( dis.readUTF());

        p.backgroundColor                 = dis.readInt();
        p.keepInHistory                   = (dis.readByte()==1);
        p.trackPosition                   = (dis.readByte()==1);
        p.selectLink( dis.readInt());

        // readShort is signed, so a count above 32767 arrives negative and the loop reads no
        // items.
        int                  items_count  = dis.readShort();
        for ( int i = 0 ; i < items_count ; i++ ) {
            byte item_type                = dis.readByte();

            // A type byte with no matching case reads nothing more, so the bytes that follow are
            // taken as the next item's type.
            switch ( item_type ) {
            case 2:
                p.addItem( new TextItem(
                        dis.readByte(),
                        dis.readInt(),
                        dis.readUTF(),
                        dis.readByte(),
                        dis.readByte())
                );
                break;

            case 8:
                {
                    Button o = new Button(
                            dis.readByte(),
                            dis.readUTF());
                    // The two-argument readBlock rejects lengths larger than the bytes left and
                    // returns null for them or for a length of zero or less. In those cases data
                    // is null but the length int has still been consumed.
                    o.data = readBlock(dis, bais);
                    p.addItem( o );
                }
                break;
            case 3 :
                {
                    LinkItem o = new LinkItem(
                            dis.readByte(),
                            dis.readInt(),
                            dis.readInt(),
                            dis.readUTF(),
                            dis.readByte(),
                            dis.readByte());
                    o.data = readBlock(dis, bais);
                    p.addItem ( o );
                }
                break;
            case 1 :
                {
                    ButtonItem o = new ButtonItem(
                            dis.readByte(),
                            dis.readUTF(),
                            dis.readUTF()
                            );
                    o.data = readBlock(dis, bais);
                    p.addItem( o );
                }
                break;
            case 7:
                {
                    ImageBox o = new ImageBox( dis.readByte());
                    o.data = readBlock(dis, bais);
                    // Image bytes follow the action block. checkLength throws EOFException if the
                    // declared size exceeds what remains, so the array can never be larger than
                    // the input itself.
                    int data_len = dis.readInt();
                    byte [] image_data = new byte[checkLength(data_len, bais)];
                    dis.readFully(image_data);
                    ByteArrayInputStream image_stream = new ByteArrayInputStream(image_data);
                    o.image         = javax.microedition.lcdui.Image.createImage(image_stream);
                    image_stream.close();
                    o.width         = o.image.getWidth();
                    o.height        = o.image.getHeight();
                    p.addItem(o);
                }
                break;
            case 10 :
                p.addItem(
                        new LogoItem()
                );
                break;
            case 4 :
                p.addItem(
                        new TextInputField(
                                dis.readUTF(),
                                dis.readUTF(),
                                dis.readShort(),
                                dis.readInt())
                );
                break;
            case 11 :
                p.addItem(
                        new PageBar(
                                dis.readShort(),
                                dis.readShort(),
                                dis.readShort(),
                                dis.readShort(),
                                dis.readUTF())
                );
                break;
            case 6 :
                p.addItem(
                        new CheckBoxItem(
                            dis.readUTF(),
                            dis.readByte() == 1)
                );
                break;
            case 5 :
                {
                    ChoiceField oo = new ChoiceField(
                            dis.readUTF(),
                            dis.readUTF());
                    // The option count is a signed byte; a value above 127 is negative, new
                    // String[] throws NegativeArraySizeException, and the catch below passes it
                    // out.
                    String [] array = new String[dis.readByte()];
                    for ( int j = 0 ; j < array.length ; j++ ) array[j] = dis.readUTF();
                    oo.options =    array;
                    p.addItem ( oo );
                }
                break;
            }
        }

        int                  icons_count  = dis.readShort();

        
        for ( int i = 0 ; i < icons_count ; i++)
        {
            // Only tag 9 has a body that is read; any other tag consumes just its one byte.
            switch ( dis.readByte())
            {
            case 9:
                {
                    // The icon is tied to a widget type, not to one item. Every item on the page
                    // whose type equals this byte gets the same Image, and a later record for the
                    // same type replaces it.
                    byte    item_type   = dis.readByte();
                    int     data_len    = dis.readInt();
                    byte [] image_data  = new byte[checkLength(data_len, bais)];

                    dis.readFully(image_data);
                    ByteArrayInputStream image_stream = new ByteArrayInputStream(image_data);
                    javax.microedition.lcdui.Image image
                            = javax.microedition.lcdui.Image.createImage(image_stream);
                    image_stream.close();

                    for ( int j = 0 ; j < p.items.size() ; j++ )
                    {
                        Widget item = ((Widget) p.items.elementAt(j));
                        if ( item != null && item.type == item_type ) item.icon = image;
                    }
                }
                break;
            }
        }        

        // Хвост данных - связанный раздел для контекстного меню.
        MenuNode    section  = new MenuNode((byte) 5,"Дополнительно");
        // The section is enabled only when the stream lists at least one child, so an empty tail
        // gives a disabled menu rather than no menu.
        section.clearItems();
        
        int     children_count = dis.readShort();

        if( children_count > 0 )
        {
            section.enabled     = true;
            for( int i = 0 ; i < children_count ; i++ )
            {
                // Each child is a UTF label followed by a length-prefixed action block, read with
                // the same length check as item data.
                MenuNode s = new MenuNode( dis.readUTF() );
                s.data  = readBlock(dis, bais);
                section.addChild(s);
            }
        }
        else                    section.enabled     = false;
        p.menu          = section;

        return p;
        }
        catch ( Throwable e ){
            // rethrow never returns. Writing throw lets this branch end the method without a
            // return statement, and T is inferred as RuntimeException here, so readPage needs no
            // throws clause.
            throw rethrow( e );
        }
    }

    /**
     * Needs a non-empty history, because elementAt(size-1) is read first. Each pass walks down
     * from the newest entry while pages have kind 1, and stops at index 0, which is read but never
     * removed. The first pass only finds where the walk stops. If it reaches 0 the method returns
     * with nothing removed; otherwise the second pass deletes the kind-1 run above the stopping
     * point. Example: kinds [1,3,1,1] stop at index 1 and become [1,3], while [3,1,1] reaches 0
     * and stays unchanged.
     */
    public static void trimHistory()
    {

        boolean secondPass = false;

        // Первый проход только проверяет, есть ли раздел выше начала истории;
        // второй удаляет страницы, лежащие после него.
        while(true)
        {
            int i;
            for( i = history.size() - 1; ((Page) history.elementAt(i)).kind == 1 && i > 0; i-- )
            {
                if( secondPass ) history.removeElementAt(i);
            }

            // Ends after the first pass when the walk reached 0, and always ends after the second
            // pass.
            if( secondPass || i == 0 ) return;
            secondPass = true;
        }
    }
    /**
     * Reads an int length and then that many bytes, with no check against the input that remains.
     * A length of zero or less gives null, and any exception is swallowed and also gives null.
     */
    public static byte [] readBlock( DataInputStream dis ) { try {
        int len = dis.readInt();
        if( len <= 0 ) return null;
        else
        {
            byte    data [] = new byte[len];
            dis.read( data );
            return data;
        }
    }
    catch( Exception e ) { return null; }
    }   

    /**
     * Same format as the public overload, but the length is first passed through checkLength
     * against the wrapped byte stream; the EOFException that check throws is caught here, so
     * callers see null.
     */
    private static byte [] readBlock( DataInputStream dis, ByteArrayInputStream source ) { try {
        int len = dis.readInt();
        if( len <= 0 ) return null;
        else
        {
            byte    data [] = new byte[checkLength(len, source)];
            dis.read( data );
            return data;
        }
    }
    catch( Exception e ) { return null; }
    }

    /**
     * DataInputStream wraps the ByteArrayInputStream directly, so available() is exactly the
     * number of unread bytes at the current read position. Example: with 10 bytes left, len 12
     * throws and len 10 passes.
     */
    private static int checkLength( int len, ByteArrayInputStream source ) throws IOException
    {
        if( len < 0 || len > source.available() ) throw new EOFException();
        return len;
    }

    /**
     * Makes the login page current; history is not cleared here.
     */
    public static void reset()
    {
        showLoginScreen();
    }

    public static void showLoginScreen()
    {
        Page page      = new Page( "Talkio! beta "+ Settings.version );
        page.addItem( new TextItem      ( Localization.translate("yapp_number") ) );
        // A positive uin fills in the number field, checks "remember" and selects menu
        // type 5 instead of 7.
        page.addItem( new TextInputField( Localization.translate("type_your_number"), (Settings.uin > 0 )?Integer.toString(Settings.uin):"" , 2));
        page.addItem( new TextItem      ( Localization.translate("password") ) );
        // The password field is prefilled only when a saved password is non-empty.
        page.addItem( new TextInputField( Localization.translate("type_your_password"), (Settings.password.length() > 0 )?Settings.password:"" , 65536));
        page.addItem( new CheckBoxItem   ( Localization.translate("remember") , (Settings.uin > 0)) );
        page.addItem( new Button        ( Localization.translate("connect") , new byte[]{ 1, 0, 99 } ) );
        page.addItem( new LogoItem      ( ));
        page.addItem( new LinkItem      ( Localization.translate("register"), new byte[]{ 0, 6,(byte) 165}) );
        page.addItem( new LinkItem      ( Localization.translate("forget_password"), new byte[]{ 0, 14, 117}));
        page.addItem( new LinkItem      ( Localization.translate("cant_login"), new byte[]{ 1, 0, 97}));
        // The index counts items in the order added: 5 is the connect button and 7 is the register
        // link.
        page.selectedIndex = (Settings.uin > 0) ? 5 : 7;
        
        show(page);
        // The splash image reference is dropped only after the login page has been shown.
        if( Images.splash != null ) Images.splash	= null;
    }
    public static void showGprsHelp()
    {
        Page page = new Page ( Localization.translate ( "cant_login" ) );
        // Because keepInHistory is false, show will not push this page when the user leaves it, so
        // goBack skips over it.
        page.keepInHistory = false;
        page.addItem( new TextItem( Localization.translate( "Вероятно у Вас неправильно настроен GPRS. Эту проблему Вы сможете решить одним из следующих способов:\n\n1). Зайти на наш сайт www.calravo.ru и в разделе \"Помощь\" ознакомиться с подробной инструкцией как правильно настроить Ваш телефон.\n\n2). Зайти в любой салон связи, где Вам помогут настроить GPRS-Internet.\n\n3). Обратиться к Вашему сотовому оператору с просьбой прислать настройки GPRS-Internet для Вашего телефона.\n\nПотратьте минуту своего времени, и Вам откроется мир Yapp! с более чем 20 развлекательными сервисами\n\nYapp! Общайся иначе! Знакомься быстрее!")));
        show( page );
    }

    public static void showControlsHelp ()
    {
        Page page = new Page ( "" );
        page.keepInHistory = false;
        // This text is shown as written; unlike most labels it is not passed through
        // Localization.translate.
        page.addItem( new TextItem( "Как пользоваться:\n\nВ режиме контакт-листа:\n\nцентр джойстика – открыть диалог или закрыть\\открыть группу.\nджойстик вверх и вниз - перейти между пользователями или группами.\nджойстик влево и вправо - перейти между Talkio! Live, Аськой и М-Агентом.\n\n1 - переключить вид с группами <-> без групп.\n2 и 8 - перейти вверх <-> вниз к ближайшему прикрепленному пользователю.\n3 и 9 - перейти вверх <-> вниз к пользователю с непрочитанным сообщением.\n4 и 6 - перейти на 5 контактов вверх <-> вниз.\n5 - открыть последнее непрочитанное сообщение.\n7 – скрыть - открыть оффлайн контакты\n\nВ режиме общения:\n\nцентр джойстика – написать сообщение.\nджойстик вверх и вниз – листать историю сообщений по одной строке.\nджойстик влево и вправо - листать историю сообщений по пять строк.\n\n2 и 8 - перейти вверх <-> вниз к ближайшему прикрепленному пользователю, открыть его чат.\n3 и 9 - перейти вверх <-> вниз к пользователю с непрочитанным сообщением, открыть его чат.\n5 - цитировать текущее сообщение.\n\nВажно:\n\nЧтобы войти в Аську или М-Агент, введите номер и пароль Аськи или логин и пароль М-Агента." ));
        show( page );
    }

    public static void showLibraryIntro()
    {
        // The saved page is restored only once, because libraryPage stays set after the first
        // success.
        if ( MenuView.libraryPage != null ) return;

        // Если гражданин не просматривал еще библиотеку:
        byte [] current_page = SettingsStore.loadValue("B:WEBPAGE");

        // The saved page is decoded without switching screen, laid out, given its saved scroll
        // offset, and then shown. The offset is the decimal string that goBack writes for pages
        // with trackPosition set.
        if( current_page != null )
        {
            Page page = null;
            try
            {
                FormLayout.layout(page=Navigator.readPage(current_page,false));
                
                byte [] position = SettingsStore.loadValue("B:POSITION");
                try {
                    // A missing position gives a null array, new String then throws, and the catch
                    // only logs it. The page is still shown with scrollY unchanged.
                    page.scrollY = Integer.parseInt( new String(position));
                } catch ( Exception e ) { e.printStackTrace(); }

                MenuView.libraryPage = page;
                show(page);
            }
            catch ( Exception e )
            {
                // A page that cannot be decoded is logged and nothing is shown; libraryPage stays
                // null, so a later call tries the stored bytes again.
                e.printStackTrace();
                return;
            }
        }
        else
        {
            // With nothing stored, a placeholder page that is kept out of history is shown
            // instead.
            Page page = new Page ( "Библиотека" );
            page.keepInHistory = false;
            page.addItem( new TextItem( "Выберете часть книги для чтения и она станет доступна для чтения в \"Offline\" без подключения, или доступа к сети."));
            show( page );
        }
    }

    /**
     * Each setting is a label or ChoiceField followed by a Button carrying fixed action bytes. The
     * sound and vibration lines use Russian text directly, and their two buttons carry the same
     * bytes.
     */
    public static void showSettings () {
        Page page = new Page ( Localization.translate("preferences") );
        page.keepInHistory = false;
        String fontName = Localization.translate("small");
        // Only font indexes 0, 3 and 6 have labels; any other value keeps the "small" label set
        // above.
        switch( FontHelper.fontIndex )
        {
            case 0 : fontName    = Localization.translate("small"); break;
            case 3 : fontName    = Localization.translate("middle"); break;
            case 6 : fontName    = Localization.translate("large"); break;
        }
        page.addItem( new TextItem( Localization.translate("font")+":" ) );

        ChoiceField ch = new ChoiceField (Localization.translate("font"), fontName);
        ch.options = new String[]{ Localization.translate("small"), Localization.translate("middle"), Localization.translate("large") };
        page.addItem( ch );
        
        page.addItem( new Button( Localization.translate("change"), new byte[]{ 1, 0, 40 }));
        page.addItem( new TextItem( Localization.translate("light_control")+": " + (BacklightController.enabled ? Localization.translate("on") : Localization.translate("off")) ));
        page.addItem( new Button( Localization.translate("change"), new byte[]{ 1, 0, 41 }));
        page.addItem( new TextItem( Localization.translate("brightness_tip") ));
        // The current value is shown as the level followed by "%"; it appears as written in the
        // options below only when the level is a multiple of 10 from 0 to 100.
        ch = new ChoiceField(Localization.translate("brightness"), Integer.toString( BacklightController.getLevel())+"%");
        ch.options = new String[] {"0%","10%", "20%", "30%", "40%","50%","60%","70%","80%", "90%","100%"};
        page.addItem( ch );
        page.addItem( new Button( Localization.translate("change"), new byte[]{ 1, 0, 42 }));
        page.addItem( new TextItem("Вы можете включить, либо выключить звук, который играет при получении сообщения и удачном входе в Talkio!") );
        page.addItem( new TextItem( "Звук: "+ ((Settings.soundEnabled==true)?"Включен":"Выключен") )  );
        page.addItem( new Button( Localization.translate("change"), new byte[]{ 1, 0, 50 }));
        page.addItem( new TextItem( "Вибрация: " + ((Settings.vibrationEnabled==true)?"Включена":"Выключена") ));
        page.addItem( new Button( Localization.translate("change"), new byte[]{ 1, 0, 50 }));
        show ( page );
    }

    // Пробрасывает любое исключение без объявления throws.
    private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T
    {
        // The cast to T has no effect at runtime, so the original Throwable, checked or not, is
        // thrown as it is; the RuntimeException return type only lets callers write throw
        // rethrow(e).
        throw (T) thrown;
    }

}
