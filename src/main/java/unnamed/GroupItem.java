/*
 * Represents a group node in the contact list. It orders and matches groups by groupId and builds
 * the group's context menu from the shared menu nodes in ListItem. It also supplies the rename,
 * info and delete dialogs that ListItem.executeCommand shows. User answers come back through
 * ListItem.commandAction, which calls applyRename or sendDelete here to send packet 112 or 111
 * through ServerConnection. Chat, history, add-user and move features return null or do nothing
 * for groups.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Group of users
 * 
 */
public class GroupItem extends ListItem
{

/**
 * Orders by descending groupId: with this at 3 and other at 5 the result is 2, so this sorts after
 * other. The other item must be a GroupItem or the cast throws.
 */
public final int compareTo(ListItem other)
{
	return ((GroupItem)other).groupId - this.groupId;
}

/**
 * Two groups match on groupId alone; names and parentId are ignored.
 */
public final boolean sameAs(ListItem other)
{
	if (!(other instanceof GroupItem))
		return false;
	if (this.groupId != ((GroupItem)other).groupId)
		return false;
	return true;
}

public final MenuNode buildMenu()
{
	MenuNode root = new MenuNode("Пажощ меню");
	root.addChild(mainMenuItem);

	MenuNode add = new MenuNode("Добавить");
	add.addChild(newGroupItem);
	add.addChild(newUserItem);
	root.addChild(add);

	root.addChild(myStatusItem);
	
	root.addChild(renameItem);
	root.addChild(deleteItem);
	// Clear group is offered only for groups whose parentId is 0.
	if (this.parentId == 0)
		root.addChild(clearGroupItem);
	// The settings and help nodes carry prebuilt packets 52 and 96 rather than a menu id, and both
	// are created afresh on each call.
	root.addChild(new MenuNode("Настройки",ServerConnection.buildPacket((short)52, "")));
	root.addChild(new MenuNode("Помощь",ServerConnection.buildPacket((short)96, "")));
	return root;
}

public final ChatScreen getChat() 
{ return null; }

public final void writeMessage() 
{ 
}

public final boolean isSelectable()
{ return true; }

public final int getGroupId()
{
	return this.groupId;
}

public void decorateAlert(Alert a)
{
}

public final Displayable createInfoAlert()
{
	Alert a = new Alert("Группа: " + this.name + " (" + this.groupId + ")");
	this.decorateAlert(a);
	a.addCommand(acceptCommand);
	return a;
}

public final Displayable createAddUserForm() 
{ return null; }
public final Displayable createHistory() 
{ return null; }

public int groupId;
public GroupItem(Account session,int groupId,String name,int parentId)
{
	super(session);
	this.parentId = parentId;
	this.groupId = groupId;
	this.name = name;
}

public String name;
public boolean expanded = true;

/**
 * Flips the expanded flag, which starts true, so each activation alternates between collapsed and
 * expanded.
 */
public final void activate()
{
	this.expanded = !this.expanded;
}


public final void setName(String name)
{
	this.name = name;
}

public String toString()
{
	return this.name + " #" + this.groupId;
}

public final Displayable createRenameForm()
{
	// The 25-character limit also applies to the initial text, so a current name longer than that
	// makes the TextBox constructor throw.
	TextBox tb = new TextBox("Переименовать группу ", name, 25, 
		TextField.ANY);
	tb.addCommand(cancelCommand);
	tb.addCommand(renameCommand);
	return tb;
}

public final Displayable createMoveToGroupForm() 
{ 
	return null; 
}

public final Displayable createDeleteConfirm()
{
	Alert a = new Alert("Удалить группу " + name + "?");
	a.addCommand(cancelCommand);
	a.addCommand(deleteGroupCommand);
	return a;
}

public final void applyRename(String name)
{
	// Sends packet 112 with the group id and then the new name; commandAction has already stored
	// the name locally with setName before this runs.
	Packet p = this.session.createPacket((short) 112);
	p.writeInt(this.groupId);
	p.writeString(name);
	ServerConnection.send(p);
}

public final void sendRequest(int groupId)
{
}

public final void moveTo(int groupId)
{
	
}

public final void sendDelete(int target,byte deleteGroup)
{
	// Payload is group id, target, then one byte; commandAction always passes -1 as the target.
	Packet p = this.session.createPacket((short) 111);
	p.writeInt(this.groupId);
	p.writeInt(target);
	p.writeByte(deleteGroup);
	ServerConnection.send(p);
}

/**
 * The member's parentId takes this group's id, not this group's parentId.
 */
public void addContact(Contact member)
{
	member.parentId=this.groupId;
}
}
