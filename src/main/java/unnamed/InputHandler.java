package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import ru.calravo.mobile.MainScreen;

public final class InputHandler {
	private static boolean hudVisible = true;

	/** Needs repaint flag. */
	public static boolean needsRepaint = true;

	/**
	 * Routes a key press. Any exception is printed and dropped, and a repaint is always requested
	 * afterward.
	 */
	public final static void dispatchKey(int keyCode, int action) {
		MessengerAccount account = MessengerAccount.getCurrentAccount();

		try {
			if (MessengerAccount.isIdle()) {
				// Digits 4 and 6 can carry the LEFT and RIGHT game actions, so they bypass account
				// switching.
				if (keyCode != Canvas.KEY_NUM4 && keyCode != Canvas.KEY_NUM6) {
					switch (action) {
					case Canvas.LEFT:
						MessengerAccount.previousAccount();
						break;
					case Canvas.RIGHT:
						MessengerAccount.nextAccount();
						break;
					default:
						MenuController.handleKey(keyCode, action);
						break;
					}
				} else {
					MenuController.handleKey(keyCode, action);
				}
			} else {
				ItemList2 contactList;

				// Session keys apply only when a session exists and no menu is open. Otherwise an
				// open root menu gets the key.
				if ((contactList = account.getContactList()) != null && !MenuController.isActive) {
					MessageListScreen current;

					// In state 2, a callback screen receives every key.
					if (MessengerAccount.getState() != 2 || (current = contactList.host.getCallback()) == null) {
						if (keyCode == AppConfig.softLeftKey) {
							MenuScreen selected = contactList.currentItem();

							if (selected != null) {
								MainScreen.rootMenu = selected.createMenu();
								MenuController.isActive = true;
							}
						} else if (keyCode == AppConfig.softRightKey) {
							MainScreen.screenState = 1;
							PageNavigator.goBack(false);
						} else {
							switch (keyCode) {
							// Key 0 is consumed here so it never reaches the game-action switch.
							case Canvas.KEY_NUM0:
								break;
							case Canvas.KEY_NUM7:
								account.toggleUnreadOnly();
								break;
							case Canvas.KEY_NUM9:
								contactList.moveSkipping(false);
								break;
							case Canvas.KEY_NUM1:
								account.toggleGroups();
								break;
							case Canvas.KEY_NUM3:
								contactList.moveSkipping(true);
								break;
							case Canvas.KEY_NUM5:
								account.toggleHideOffline();
								break;
							case Canvas.KEY_NUM2:
								account.moveSelection(true);
								break;
							case Canvas.KEY_NUM4:
								// Key codes are matched before game actions, so 4 and 6 jump five
								// items instead of switching accounts.
								contactList.move(-5);
								break;
							case Canvas.KEY_NUM8:
								account.moveSelection(false);
								break;
							case Canvas.KEY_NUM6:
								contactList.move(5);
								break;
							default:
								switch (action) {
								case Canvas.UP:
									contactList.movePrevious();
									contactList.scrollIntoView();
									break;
								case Canvas.DOWN:
									contactList.moveNext();
									contactList.scrollIntoView();
									break;
								case Canvas.LEFT:
									MessengerAccount.previousAccount();
									break;
								case Canvas.RIGHT:
									MessengerAccount.nextAccount();
									break;
								case Canvas.FIRE:
									MenuScreen currentItem = contactList.currentItem();

									if (currentItem != null)
										currentItem.toggleExpanded();

									break;
								}
								break;
							}
						}
					} else {
						current.handleKey(keyCode, action);
					}
				} else if (MainScreen.rootMenu != null) {
					MenuItem.handleKey(keyCode, action);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		InputHandler.needsRepaint = true;
	}

	/***
	 * Draws indicators of accounts with unread messages.
	 * 
	 * @param g
	 *          Graphics context
	 * @return whether icons were drawn
	 */
	public final static boolean drawUnreadIcons(Graphics g) {
		// Accounts with unread messages are counted first so the icons can be centered.
		int iconCount = 0;

		// Indicate accounts with unread messages
		if (hudVisible) {
			try {
				for (byte j = 0; j < MessengerAccount.getAccountCount(); j++) {
					if (MessengerAccount.getAccount(j).hasUnreadMessages()) {
						iconCount++;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (iconCount > 0) {
				// Icons are 10 pixels apart and end at the center; three accounts on a 240 pixel
				// screen give x = 90, 100, 110.
				int right = iconCount * 10;

				for (int j = 0; j < AppConfig.protocolIndexes.length; j++) {
					// Negative entries mark unused protocol slots.
					if (AppConfig.protocolIndexes[j] >= 0) {
						MessengerAccount account = MessengerAccount.getAccount(AppConfig.protocolIndexes[j]);

						if (account.hasUnreadMessages()) {
							g.drawImage(account.getMessageImage(), AppConfig.screenWidth / 2 - right,
							    AppConfig.screenHeight - Resources.barBottom.getHeight() + 6, 0);
							right -= 10;
						}
					}
				}
			}
		}

		// Always false while the HUD is hidden.
		if (iconCount > 0) {
			return true;
		} else {
			return false;
		}
	}

	/** Paint screen objects. **/
	public final static void paint(Graphics g) {
		// Nothing is drawn until needsRepaint is set again, for example by a key press.
		if (needsRepaint) {
			if (MessengerAccount.isIdle()) {
				MenuController.paint(g);
			} else {
				ItemList2 contactList;

				if ((contactList = MessengerAccount.getCurrentContactList()) != null)
					contactList.paint(g);
			}

			// The status bar is hidden only in fullscreen mode with no menu open.
			if (!MenuController.isFullscreen || MenuController.isActive) {
				String left = "Выбрать";
				String right = "Назад";

				if (!MenuController.isActive) {
					left = "Меню";
				}

				if (!MenuController.isActive && !MenuController.isBusy) {
					// The right label is blank when there is no history to go back to.
					if (PageNavigator.history.size() < 1) {
						right = "";
					}
				} else {
					right = "Отмена";
				}

				MainScreen.drawStatusBar(g, MessengerAccount.getDisplayName(), left, right, MenuController.isFullscreen,
				    MenuController.inputText, MenuController.isBusy);
			}

			// The menu is drawn last so that it overlays everything else.
			if (MenuController.isActive) {
				MenuItem.paintMenu(g, MainScreen.rootMenu, 0, 0);
			}

			InputHandler.needsRepaint = false;
		}
	}
}
