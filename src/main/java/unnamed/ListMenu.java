/*
 * Base class for an account's contact list. It builds the list from a server snapshot, tracks the
 * selection and the first visible row, paints the rows, and applies later server updates through
 * the read* methods. Subclasses own the storage, grouping and cursor movement behind the abstract
 * methods, and the final methods here are written only against those. Scrolling works in two
 * steps: a move method changes the current item, then adjustScroll moves topItem so the selection
 * stays in view. Each read* method reads all of its fields before it acts, so the stream stays
 * aligned for the next record.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import ru.calravo.mobile.Yapp;

public abstract class ListMenu
{
    /**
     * Shared with any list built by the copy constructor; it supplies the icon sizes, status
     * images, packet creation and the protocol type used by paint.
     */
    public final Account session;

    /**
     * This is read when the object is constructed, so Images.headerBar must already be loaded at
     * that point.
     */
    public int listTop = Images.headerBar.getHeight();

    /**
     * First item drawn on screen. paintItems skips every item before it, and adjustScroll moves it
     * to keep the selection visible.
     */
    public ListItem topItem;

    /**
     * Copies only the session. Groups, contacts and topItem start empty in the new instance.
     */
    public ListMenu( ListMenu existing ) 
    {
        session = existing.session;
    }

    /**
     * Reads a full list snapshot in this order: an error string, the groups, the contacts, then an
     * optional block of message history.
     */
    public ListMenu( Account session, DataInputStream in ) throws IOException 
    {
        this.session = session;
        String error;
        // A non-empty error string aborts construction with an IOException that carries the
        // server's text.
        if( ( ( error = in.readUTF() ) != null ) && error.length() > 0 ) {
            throw new IOException( error );
        }
        short groupCount = in.readShort();
        // The capacity gets four extra slots, so a few later additions fit without growing the
        // storage.
        ensureGroupCapacity( groupCount + 4 );
        int i;
        for( i = 0; i < groupCount; i++ ) {
            String name = in.readUTF();
            int id = in.readInt();
            addGroup( id, name, 0 );
        }
        // The loop variable is reused here to hold the contact count.
        i = in.readShort();
        ensureContactCapacity( i + 4 );
        for( short j = 0; j < i; j++ ) {
            String uin = in.readUTF();
            String nickname = in.readUTF();
            byte status = in.readByte();
            int groupId = in.readInt();
            addItem( new Contact( session, uin, nickname, groupId, status ) );
        }
        boolean hasHistory;
        // The history block is read only when its flag is set and bytes remain. Its leading int
        // and byte are read and skipped.
        if( (hasHistory = in.readBoolean() ) && in.available() > 0 ) {
            in.readInt();
            in.readByte();
            short count = in.readShort();
            for( short l = 0; l < count; l++ ) {
                String uin = in.readUTF();
                String message = in.readUTF();
                long timestamp = in.readLong();
                Contact c;
                // History for a uin with no matching contact is still read from the stream, so the
                // stream stays aligned, but it is dropped.
                if( ( c = findItem( uin ) ) != null ) {
                    c.applyUpdate( new ChatMessage( message, false, true, false, timestamp ) );
                }
            }
        }
    }

    public abstract void ensureGroupCapacity( int count );

    public abstract void ensureContactCapacity( int count );

    public abstract GroupItem addGroup( int groupId, String name, int parentId );

    public abstract int moveGroupContacts( int fromGroupId, int toGroupId );

    public abstract void addItem( Contact c );

    public final Contact createItem( String uin, String nickname, int groupId, byte status ) {
        Contact c
          = new Contact( session, uin, nickname,
                         groupId, status );
        addItem( c );
        return c;
    }

    public abstract boolean isGrouped();

    public abstract Contact findItem( String uin );

    public abstract GroupItem findGroup( int groupId );

    public abstract ListItem getCurrent();

    /**
     * Returns how many visible rows lie from topItem down to the selection. The value is negative
     * when the selection is above topItem, and 0 when they are the same item or either one is not
     * found. Example: top at row 3 and selection at row 5 gives 2; selection at row 1 gives -2.
     */
    public final int getSelectionOffset() {
        Enumeration e = enumerate( true );
        ListItem current = null;
        ListItem last = null;
        ListItem selected = getCurrent();
        int offset = 0;
        while( e.hasMoreElements() ) {
            ListItem item = (ListItem) e.nextElement();
            // Whichever of the two is met first starts the count, and the other one becomes the
            // end point.
            if( current == null ) {
                if( item == topItem ) {
                    current = item;
                    last = selected;
                }
                if( item == selected ) {
                    current = selected;
                    last = topItem;
                }
            } else {
                offset++;
                if( item == last )
                    return ( last == topItem ? -offset : offset );
            }
        }
        return 0;
    }

    public abstract Enumeration enumerate( boolean visibleOnly );

    /**
     * Scrolls up by making the selection the top row when it lies above the view. Scrolls down
     * when it lies past the visible rows.
     */
    public final void adjustScroll() {
        int selectedOffset;
        int scroll;
        if( ( ( selectedOffset = getSelectionOffset() ) < 0 ) ) {
            topItem = getCurrent();
        }
        // With 5 visible rows and an offset of 6, scroll is 2. The loop below then makes the third
        // item after the old top the new top.
        if( ( ( scroll = selectedOffset - getVisibleRows() + 1 ) > 0 ) ) {
            Enumeration e = enumerate( true );
            ListItem last = null;
            int offset = -1;
            while( e.hasMoreElements() ) {
                last = (ListItem) e.nextElement();
                // Items before the current top are passed over; counting starts at the top item.
                if( offset < 0 ) {
                    if( last == topItem )
                        offset = 0;
                    continue;
                }
                if( offset == scroll ) {
                    topItem = last;
                    return;
                }
                offset++;
            }
            // If the list ends first, the last visible item becomes the top.
            topItem = last;
        }
    }

    public final boolean moveUpAndScroll() {
        boolean moved = moveUp();
        adjustScroll();
        return moved;
    }

    public abstract boolean moveUp();

    public final boolean moveDownAndScroll() {
        boolean moved = moveDown();
        adjustScroll();
        return moved;
    }

    public abstract boolean moveDown();

    public abstract boolean selectNode(ListItem item);

    /**
     * Walks the list in the chosen direction until it comes back to the starting item or lands on
     * a contact with unread messages. The loop stops only on one of those two conditions. Returns
     * true when a different item was reached.
     */
    public final boolean moveToNextUnread( boolean backward ) {
        ListItem current = getCurrent(), i;
        do {
            if( backward ) {
                moveUp();
            }
            else {
                moveDown();
            }
        } while( ( ( i = getCurrent() ) != current )
              && ( ( i == null ) || !( i instanceof Contact ) || ((Contact) i).getUnreadCount() == 0 ) );
        adjustScroll();
        return i != current;
    }

    /**
     * Moves up to |n| rows and stops early at either end. It returns the loop counter at the point
     * it stopped. Example: n = -3 with the top reached after the second step returns -1. If the
     * list is already at the end, it moves once more and returns -1 or 1. Only the path that
     * finishes the whole loop calls adjustScroll.
     */
    public final int moveBy( int n ) {
        int i = 0;
        if( n < 0 ) {
            if( atTop() ) {
                moveUp();
                return -1;
            }
            for( i = 0; i > n; i-- ) {
                moveUp();
                if( atTop() )
                    return i;
            }
        }
        if( n > 0 ) {
            if( atBottom() ) {
                moveDown();
                return 1;
            }
            for( i = 0; i < n; i++ ) {
                moveDown();
                if( atBottom() )
                    return i;
            }
        }
        adjustScroll();
        return i;
    }

    public abstract boolean atTop();

    public abstract boolean atBottom();

    public abstract boolean hasItem( String uin );

    public abstract boolean putItem( String uin, String nickname,
                     int groupId, byte status );

    public abstract int removeItem( String uin );

    public abstract SortedItemVector getGroupVector();

    /** A copy of the group vector, for callers that trim it (Contact.getOtherGroupNames). */
    public final Vector getGroups() {
        Vector groups = new Vector();
        for( int i = 0; i < getGroupVector().size(); i++ )
            groups.addElement( getGroupVector().elementAt( i ) );
        return groups;
    }

    public abstract int moveToGroup( Contact contact, GroupItem group );

    public abstract boolean removeGroup( int groupId );

    /**
     * Returns 0 for an unknown contact and the contact's current parentId for an unknown group.
     * Otherwise it returns what moveToGroup returns.
     */
    public final int moveContact( String uin, int groupId ) {
        Contact c;
        if( ( c = findItem( uin ) ) == null )
            return 0;
        GroupItem group;
        if( ( group = findGroup( groupId ) ) == null )
            return c.parentId;
        return moveToGroup( c, group );
    }

    public abstract MenuNode paintList(Graphics g);

    public final void paint(Graphics g) {
        // Clears the area between the header and footer bars. This is skipped while the header
        // image is not loaded.
        if (Images.headerBar != null) {
            g.setColor(MainCanvas.backgroundColor);
            g.fillRect(0, Images.headerBar.getHeight(), Settings.screenWidth, Settings.screenHeight - Images.headerBar.getHeight() - Images.footerBar.getHeight());
        }

        if (this.session.type >= 0) {
            switch (Account.getScreenState()) {
                case 1:
                    // Creates a selection before the first paint, so that getSelectionOffset and
                    // the highlight have an item to work from.
                    if (this.getCurrent() == null) {
                        this.ensureSelection();
                    }

                    this.paintList(g);

                    //protocol selection
                    int y = Settings.screenHeight - Images.footerBar.getHeight() - Images.protocolBar.getHeight() + 1;
                    g.drawImage(Images.protocolBar, 0, y, 0);

                    // Draws three tabs centred on the session's type. The neighbours wrap around
                    // within types 0 to 2, so type 0 shows 2, 0, 1 from left to right.
                    for (int i = 0; i < 3; ++i) {
                        int currentType;
                        if ((currentType = i + this.session.type - 1) > 2) {
                            currentType = 0;
                        } else if (currentType < 0) {
                            currentType = 2;
                        }

                        int textcolor;
                        // The middle tab, which is the current type, uses colour 69 and the side
                        // tabs use colour 70.
                        if (i == 1) {
                            textcolor = ColorSchemes.getColor(69);
                        } else {
                            textcolor = ColorSchemes.getColor(70);
                        }

                        FontHelper.drawTextClipped(g, i * Settings.tabWidth + Settings.tabWidth / 2 - FontHelper.textWidth(Settings.protocolNames[currentType], FontHelper.currentFont()) / 2, y, Settings.tabWidth, Settings.protocolNames[currentType], false, textcolor);
                    }

                    break;
                // State 2 hands painting to the session's chat screen, if one is set.
                case 2:
                    ChatScreen listener;
                    if ((listener = session.listener) != null) {
                        listener.paint(g);
                    }
                    break;
                default:
                    break;
            }
        }

        // Unread icons are drawn in every screen state, even when the session type is negative.
        MessengerScreen.drawUnreadIcons(g);
    }

    /**
     * The row height is the taller of the font and the status icon, plus 2 pixels of spacing.
     */
    public final int getRowHeight() {
        if( FontHelper.currentHeight() > session.iconHeight ) {
            return FontHelper.currentHeight() + 2;
        }
        return session.iconHeight + 2;
    }

    /**
     * Draws the contacts of one vector starting at y and returns the y below the last row drawn.
     * Items before topItem are skipped while skip is true and do not advance y. Drawing stops as
     * soon as a row would reach the protocol bar.
     */
    public final int paintItems( Graphics g,
        SortedItemVector items, int x, int y, int selectedIndex, boolean skip ) {
        // The highlight height leaves out the 2-pixel gap that getRowHeight adds.
        int height = ( session.iconHeight < FontHelper.currentHeight() )
            ? FontHelper.currentHeight() : session.iconHeight;
        for( int i = 0; i < items.size(); i++ ) {
            Contact c = (Contact) items.elementAt( i );
            int color = 0x0;
            // Items are skipped until the top item is reached
            if( skip && c == this.topItem ) {
                skip = false;
            }
            // When offline contacts are hidden, a contact with status 0 and no unread messages
            // takes no row.
            if( ( !Account.hidesOffline() || c.status != 0 || c.getUnreadCount() != 0 ) && !skip ) {

                // The selected index is compared with the item's position in this vector, and
                // hidden items still count toward that position.
                if( selectedIndex == i ) {
                    g.setColor( 0x808080 );
                    g.fillRect( 0, y - 1, Settings.screenWidth - 1, height );
                    color = MainCanvas.textColor;
                }

                // Rows at y of 0 or above the screen still advance y but are not drawn.
                if( y > 0 ) {
                    // Render the actual item
                    if( y >= ( Settings.screenHeight - Images.footerBar.getHeight()
                           - Images.protocolBar.getHeight() ) )
                        return y;
                    g.drawImage( session.statusImage( c.status ), x, y, 0 );
                    String shownName;
                    // Pinned contacts get a mark after their nickname.
                    if( session.pinnedContacts.contains( c ) ) {
                        shownName = c.nickname + " \u221a";
                    } else {
                        shownName = c.nickname;
                    }
                    FontHelper.drawTextColor( g, x + session.iconWidth + 2, y,
                                     shownName, color );

                    int unreadCount;
                    if( ( unreadCount = c.getUnreadCount() ) > 0 ) {
                        int width
                          = FontHelper.textWidth( c.nickname, FontHelper.currentFont() );
                        int x2 = x + session.iconWidth + 2 + width + 5;
                        FontHelper.drawTextColor( g, x2, y,
                                         Integer.toString( unreadCount ), color );
                        // Adding one extra character width leaves a gap between the count and the
                        // message icon.
                        x2 += FontHelper.textWidth( Integer.toString( unreadCount ) + "1",
                                               FontHelper.currentFont() );
                        g.drawImage( Account.messageImage(), x2, y, 0 );
                    }
                }
                y += getRowHeight();
            }
        }
        return y;
    }

    public abstract boolean hasUnread();

    public final MenuNode buildCurrentMenu() {
        return getCurrent().buildMenu();
    }

    /**
     * Example: a 320-pixel screen with 20-pixel header and footer bars, a 16-pixel font and
     * 18-pixel rows gives (320-20-20-16)/18 = 14 rows.
     */
    public final int getVisibleRows() {
        return ( Settings.screenHeight - Images.footerBar.getHeight() - Images.headerBar.getHeight()
            - FontHelper.currentHeight() ) / getRowHeight();
    }

    public abstract void ensureSelection();

    public abstract GroupItem getGroupAt( int index );

    /**
     * Both strings are read before the error check, so the stream is consumed the same way on
     * success and on error.
     */
    public final void readSelect( DataInputStream in ) throws IOException {
        String error = in.readUTF();
        String uin = in.readUTF();
        if( ( ( error != null ) && error.length() > 0 ) )
            return;
        findItem( uin );
    }

    /**
     * Every field is read before the error string, so a rejected update still leaves the stream at
     * the next record.
     */
    public final void readPutItem( DataInputStream in ) throws IOException {
        String uin = in.readUTF();
        String nickname = in.readUTF();
        int groupId = in.readInt();
        byte status = in.readByte();
        String error;
        if( ( ( error = in.readUTF() ) == null ) || error.length() == 0 ) {
            putItem( uin, nickname, groupId, status );
        }
    }

    public final void readAddGroup( DataInputStream in ) throws IOException {
        int id = in.readInt();
        String name = in.readUTF();
        String error;
        if( ( ( error = in.readUTF() ) == null ) || error.length() == 0 ) {
            addGroup( id, name, 0 );
        }
    }

    /**
     * A message from an unknown uin creates a contact in the fixed group 999999999, adding the
     * group first if needed. That contact uses its uin as its nickname, with status 3 for session
     * type 0 and 13 otherwise.
     */
    public final void readMessages( DataInputStream in ) throws IOException {
        short count = in.readShort();
        for( short x = 0; x < count; x++ ) {
            String uin = in.readUTF();
            String text = in.readUTF();
            // The sender's timestamp is read and discarded; the message is stamped with the local
            // clock below.
            in.readLong();
            Contact item;
            if( ( item = findItem( uin ) ) == null ) {
                if( findGroup( 999999999 ) == null ) {
                    addGroup( 999999999, "\u041d\u0435 \u0432 \u0441\u043f\u0438\u0441\u043a\u0435", 0 );
                }
                item = createItem( uin, uin, 999999999, (byte)
                    ( session.type == 0 ? 3 : 13 ) );
            }

            if (item != null) {
                item.applyUpdate(new ChatMessage(text, false, false, false, System.currentTimeMillis()));
            }

            // The device vibrates and plays a sound once for each message in the batch.
            Sounds.vibrate();
            Sounds.playSample(1);
        }
    }

    /**
     * A contact whose status is 13 keeps it; readMessages creates contacts with that status when
     * the session type is not 0.
     */
    public final void readContactStatus( DataInputStream in ) throws IOException {
        Contact item;
        if( ( ( item = findItem( in.readUTF() ) ) != null ) && item.status != 13 ) {

            item.status = in.readByte();
        }
    }

    public final void readContactName( DataInputStream in ) throws IOException {
        String uin = in.readUTF();
        String newNickname = in.readUTF();
        String error;
        if( ( ( error = in.readUTF() ) == null ) || error.length() == 0 ) {
            Contact item;
            if( ( item = findItem( uin ) ) != null )
                item.nickname = newNickname;
        }
    }

    public final void readGroupName( DataInputStream in ) throws IOException {
        int id = in.readInt();
        String newName = in.readUTF();
        String error;
        if( ( ( error = in.readUTF() ) == null ) || error.length() == 0 ) {
            GroupItem group;
            if( ( group = findGroup( id ) ) != null )
                group.name = newName;
        }
    }

    public final void readMoveContact( DataInputStream in ) throws IOException {
        String uin = in.readUTF();
        int groupId = in.readInt();
        String error;
        if( ( ( error = in.readUTF() ) == null ) || error.length() == 0 ) {
            moveContact( uin, groupId );
        }
    }

    public final void readRemoveItem( DataInputStream in ) throws IOException {
        String uin = in.readUTF();
        String error;
        if( ( ( error = in.readUTF() ) == null ) || error.length() == 0 ) {
            removeItem( uin );
        }
    }

    /**
     * Contacts are moved to the target group before the group is removed. Groups 0 and 999999999
     * are never removed, though their contacts are still moved.
     */
    public final void readRemoveGroup( DataInputStream in ) throws IOException {
        int groupId = in.readInt();
        int targetGroupId = in.readInt();
        String error;
        if( ( ( error = in.readUTF() ) == null ) || error.length() == 0 ) {
            moveGroupContacts( groupId, targetGroupId );
            if( groupId != 0 && groupId != 999999999 ) {

                removeGroup( groupId );
            }
        }
    }

    /**
     * Sends request 1120 built from a field template that includes the session type and the uin,
     * then returns the display to the main canvas.
     */
    public final void requestInfo( String uin ) {
        Packet packet = new Packet( (short) 1120 );
        packet.writeBytes( ServerConnection.encodeFields( "[i:0][b:2]"
            + "[b:" + session.type + "]"
            + "[u:" + uin + "]" ) );
        ServerConnection.send( packet );
        Yapp.display.setCurrent(MainCanvas.instance);
    }

    /**
     * Request 116 carries the uin twice, then the session type and a fixed [u:10] field.
     */
    public final void requestHistory( String uin ) {
        Packet packet = new Packet( (short) 116 );
        packet.writeBytes( ServerConnection.encodeFields( "[u:" + uin + "]"
            + "[u:" + uin + "]"
            + "[b:" + session.type + "]"
            + "[u:10]" ) );
        ServerConnection.send( packet );
        Yapp.display.setCurrent(MainCanvas.instance);
    }

    /**
     * Packets are created through the session so that they carry its account context.
     */
    public final void sendAddGroup( String name ) {
        Packet packet; ( packet = session.createPacket( (short)110 ) ).writeString( name );
        ServerConnection.send( packet );
    }

    public final void sendAddContact( String uin, int groupId ) {
        Packet packet; ( packet = session.createPacket( (short)105 ) ).writeString( uin );
        packet.writeInt( groupId );
        ServerConnection.send( packet );
    }

    /**
     * Returns true by default; subclasses may override this, since it is not final.
     */
    public boolean allowsEdit() {
        return true;
    }

    /**
     * Returns the same fixed group that readMessages uses for unknown senders, creating it with
     * the same name when it is absent.
     */
    public final GroupItem getNotInListGroup() {
        GroupItem group;
        if( ( group = findGroup( 999999999 ) ) == null ) {
            group = addGroup( 999999999, "\u041d\u0435 \u0432 \u0441\u043f\u0438\u0441\u043a\u0435", 0 );
        }
        return group;
    }

}
