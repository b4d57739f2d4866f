/*
 * Builds a second contact list from either a flat ItemList or a GroupedListModel and keeps the
 * source as base. Each non-null Contact from the source is wrapped in an OrderedItem. Entries
 * added later go into this list only when they have actions, while base gains any contact whose
 * user id it lacks.
 */
package unnamed;

import java.util.Enumeration;

public final class ContactSnapshot extends ItemList {
  private final ItemList2 base;

  public ContactSnapshot(ItemList source) {
      super(source);
      this.base = source;
      this.ensureGroupCapacity(source.items.size());
      this.ensureContactCapacity(source.getEntryList().size());
      Enumeration enumeration = source.entries.elements();

      while(enumeration.hasMoreElements()) {
          Object element;
          if((element = enumeration.nextElement()) != null) {
              this.addItem(new OrderedItem((Contact) element));
          }
      }
   }

  public ContactSnapshot(GroupedListModel model) {
      super((ItemList2) model);
      this.ensureGroupCapacity(model.groups.size());
      // Reserves eight contacts per group, so 5 groups reserve 40 slots.
      this.ensureContactCapacity(model.groups.size() << 3);
      this.base = model;
      for(int i = 0; i < model.groups.size(); ++i) {
          ContactGroup group;
          if((group = model.getGroup(i)) != null) {
              Enumeration enumeration = group.getContacts().elements();

              while(enumeration.hasMoreElements()) {
                  Object element;
                  if((element = enumeration.nextElement()) != null) {
                      this.addItem(new OrderedItem((Contact) element));
                  }
              }
          }
      }
   }




  /**
   * Always reports itself as not visible.
   */
  public final boolean isVisible() {
      return false;
   }

  public final void addItem(GroupItem group) {}

  /**
   * Null contacts are ignored, and a contact is kept locally only when getActionCount() is above
   * 0.
   */
  public final void addEntry(Contact contact) {
      if(contact != null) {
          if(contact.getActionCount() > 0) {
              this.entries.addItem(contact);
          }

          // The containsName check on userId keeps base from receiving a second entry for the same
          // user.
          if(!this.base.containsName(contact.userId)) {
              this.base.addEntry(contact);
          }
      }
   }

  public final ItemList2 getBase() {
      return this.base;
   }
}
