package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import ru.calravo.mobile.MainScreen;

public final class MenuController {

    public static ListItem backupPage = null;
    public static ListItem currentPage = null;
    public static String inputText = "";
    public static boolean isBusy = false;
    public static boolean fullScreen = false;
    public static boolean menuOpen = false;
    
    public static boolean needsRedraw = true;
    public static int scrollOffset = 0;
    private static int visibleHeight = AppConfig.screenHeight;

    public static int getVisibleHeight() {
        visibleHeight = AppConfig.screenHeight;

        if (!fullScreen || menuOpen) {
            visibleHeight -= Resources.barBottom.getHeight() + Resources.barTop.getHeight();
        }

        return visibleHeight;
    }

    public static void setPage(ListItem page) {
        currentPage = page;
        inputText = "";
        isBusy = false;
        needsRedraw = true;
    }

    public static void paint(Graphics g) {
        if (needsRedraw) {
            needsRedraw = false;
            
            g.setColor(currentPage.color);
            g.fillRect(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
            scrollOffset = 0;
            
            if (!fullScreen || menuOpen) {
            	scrollOffset += Resources.barTop.getHeight();
            }
            
            visibleHeight = getVisibleHeight();
            
            int blendX = g.getClipX();
            int blendY = g.getClipY();
            int width = g.getClipWidth();
            int height = g.getClipHeight();
            int dy = -currentPage.offset + scrollOffset;

            g.setClip(0, scrollOffset, AppConfig.screenWidth, visibleHeight);
            g.translate(0, dy);

            if (currentPage.entries.size() > 0) {
                for (int i = 0; i < currentPage.entries.size(); i++) {
                    Element element;
                    element = (Element) currentPage.entries.elementAt(i);
                    if (element.y < currentPage.offset && element.y + element.height > currentPage.offset || element.y < currentPage.offset + visibleHeight && element.y + element.height > currentPage.offset + visibleHeight || element.y >= currentPage.offset && element.y + element.height <= currentPage.offset + visibleHeight) {
                        if (element instanceof TextList) {
                            TextList textList;
                            textList = (TextList) element;
                            textList.viewHeight = currentPage.offset;
                            textList.scrollOffset = currentPage.offset + visibleHeight;
                        }

                        if (i == currentPage.selectedIndex) {
                            element.paintScrolled(g);
                       } else {
                            element.paint(g);
                        }
                    }
                }
            }

            g.translate(0, -dy);
            g.setClip(blendX, blendY, width, height);

            MenuController.drawScrollBar(g, currentPage.scrollPosition, currentPage.offset);

            String lSoftLabel = "\u0412\u044b\u0431\u0440\u0430\u0442\u044c";
            String rSoftLabel = "\u041d\u0430\u0437\u0430\u0434";

            if (!fullScreen || menuOpen) {
                if (!menuOpen) {
                    lSoftLabel = "\u041c\u0435\u043d\u044e";
                }

                if (menuOpen || isBusy) {
                    rSoftLabel = "\u041e\u0442\u043c\u0435\u043d\u0430";
                } else {
                	if (PageNavigator.history.size() < 1) {
                        rSoftLabel = "";
                   }
                }

                MainScreen.drawStatusBar(g, currentPage.label, lSoftLabel, rSoftLabel, fullScreen, inputText, isBusy);
            }

            if (menuOpen) {
                MenuItem.paintMenu(g, MainScreen.rootMenu, 0, 0);
            }
        }
    }

    public static void drawScrollBar(Graphics g, int totalHeight, int visibleOffset) {
        int indicatorHeight = totalHeight > visibleHeight ? visibleHeight * visibleHeight / totalHeight : visibleHeight;
        int indicatorOffset = totalHeight <= 0 ? 0 : visibleOffset * visibleHeight / totalHeight;
        
        if (indicatorOffset + indicatorHeight > visibleHeight) {
            indicatorOffset = visibleHeight - indicatorHeight;
        }
        
        int scrollLineWidth = Resources.separatorLine.getWidth();
        g.drawRegion(Resources.separatorLine, 0, 0, scrollLineWidth, visibleHeight, 0, AppConfig.screenWidth - scrollLineWidth, scrollOffset, Graphics.LEFT | Graphics.TOP);

        scrollLineWidth = Resources.separatorFill.getWidth();
        g.drawRegion(Resources.separatorFill, 0, 0, scrollLineWidth, indicatorHeight, 0, AppConfig.screenWidth - scrollLineWidth, scrollOffset + indicatorOffset, Graphics.LEFT | Graphics.TOP);
    }

    public static void handleKey(int button, int keyCode) {
    	if (!menuOpen) {
            int selectedIndex = -1;
            
            if (currentPage.selectedIndex >= 0 && currentPage.entries.elementAt(currentPage.selectedIndex) != null && ((Element) currentPage.entries.elementAt(currentPage.selectedIndex)).dirty) {
                selectedIndex = currentPage.selectedIndex;
            }
            
            if (button == AppConfig.softLeftKey) {
                MainScreen.buildMenu();
                menuOpen = true;
            } else if (!isBusy) {
                if (button == AppConfig.selectedIndex) {
                    if (PageNavigator.history.size() > 0) {
                        isBusy = true;
                        PageNavigator.goBack(false);
                    }
                } else if (button != Canvas.KEY_NUM2 && keyCode != Canvas.UP) {
                    if (button != Canvas.KEY_NUM8 && keyCode != Canvas.DOWN) {
                        if (button != Canvas.KEY_NUM4 && keyCode != Canvas.LEFT) {
                            if (button != Canvas.KEY_NUM6 && keyCode != Canvas.RIGHT) {
                                if (button == Canvas.KEY_NUM0) {
                                    fullScreen = !fullScreen;
                                } else if (keyCode == Canvas.FIRE && selectedIndex != -1) {
                                    Element fld = (Element) currentPage.entries.elementAt(selectedIndex);
                                    inputText = "";
                                    if (fld instanceof TextInputItem) {
                                        new TextEditor((TextInputItem) fld);
                                    } else if (fld instanceof ButtonItem) {
                                        new ChoiceForm((ButtonItem) fld);
                                    } else if (fld instanceof ButtonItem2) {
                                        ButtonItem2 b;
                                        (b = (ButtonItem2) fld).flat = !b.flat;
                                        needsRedraw = true;
                                    } else if (fld instanceof SpinnerItem) {
                                        SpinnerItem s;
                                        if (!(s = (SpinnerItem) fld).label.equals("")) {
                                            String text = s.label;
                                            short value = s.value;
                                            short packetId = s.minValue;
                                            // Replace the \u0001 placeholder with the current value
                                            int idx = text.indexOf(1);
                                            StringBuffer buf;
                                            (buf = new StringBuffer(text)).deleteCharAt(idx);
                                            buf.insert(idx, value);
                                            PacketWriter temp2;
                                            (temp2 = new PacketWriter(packetId)).writeString(SocketSender.encodeTaggedFields(buf.toString()));
                                            SocketSender.enqueue(temp2);
                                            isBusy = true;
                                        }
                                    } else if (fld.dirty && fld.data != null && fld.data.length > 0) {
                                        try {
                                            PacketDispatcher.handlePacket(fld.data);
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                }
                            } else if (selectedIndex != -1 && ((Element) currentPage.entries.elementAt(selectedIndex)).selected) {
                                ((Element) currentPage.entries.elementAt(selectedIndex)).setPosition(button, keyCode);
                            } else {
                                int cpH = getVisibleHeight();
                                if (cpH < currentPage.scrollPosition) {
                                    if (currentPage.offset + cpH >= currentPage.scrollPosition - cpH) {
                                        currentPage.offset = currentPage.scrollPosition - cpH;
                                    } else {
                                        currentPage.offset += cpH;
                                    }
                                }

                                if (currentPage.offset > 0) {
                                    cpH = getVisibleHeight();
                                }

                                if (cpH < currentPage.scrollPosition) {
                                    if (currentPage.offset + cpH >= currentPage.scrollPosition - cpH) {
                                        currentPage.offset = currentPage.scrollPosition - cpH;
                                    }
                                } else {
                                    currentPage.offset = 0;
                                }

                                needsRedraw = true;
                            }
                        } else if (selectedIndex != -1 && ((Element) currentPage.entries.elementAt(selectedIndex)).selected) {
                        	((Element) currentPage.entries.elementAt(selectedIndex)).setPosition(button, keyCode);
                        } else {
                            int cpH = getVisibleHeight();
                            if (currentPage.offset >= cpH) {
                                currentPage.offset -= cpH;
                            } else {
                                currentPage.offset = 0;
                            }

                            needsRedraw = true;
                        }
                    } else {
                        int pageHeight = getVisibleHeight();
                        int next;
                        if (isSelectedVisible()) {
                            next = findNextSelectable();
                        } else {
                            next = findVisibleItem(currentPage.offset, pageHeight);
                        }

                        if (next == -1 || ((Element) currentPage.entries.elementAt(next)).y >= currentPage.offset + pageHeight) {
                            if (pageHeight < currentPage.scrollPosition) {
                                currentPage.offset += 40;
                            }
                            if (currentPage.offset + pageHeight > currentPage.scrollPosition && pageHeight < currentPage.scrollPosition) {
                                currentPage.offset = currentPage.scrollPosition - pageHeight;
                            }
                            int height = getVisibleHeight();
                            int tmp;
                            if ((tmp = findNextSelectable()) != -1 && (currentPage.selectedIndex == -1 || ((Element) currentPage.entries.elementAt(tmp)).y + ((Element) currentPage.entries.elementAt(tmp)).height <= currentPage.offset + height)) {
                                currentPage.selectedIndex = tmp;
                            }
                        } else {
                            Element ext = (Element) currentPage.entries.elementAt(next);
                            currentPage.selectedIndex = next;
                            if (ext.y + ext.height > currentPage.offset + pageHeight) {
                                int height = getVisibleHeight();
                                if (ext.y + ext.height > currentPage.offset + height) {
                                    currentPage.offset = ext.y + ext.height - height;
                                }
                            }
                        }

                        needsRedraw = true;
                    }
                } else {
                    int pageHeight = getVisibleHeight();
                    int prev;
                    if (isSelectedVisible()) {
                        prev = findPrevSelectable();
                    } else {
                        prev = findLastVisibleItem(currentPage.offset, pageHeight);
                    }

                    if (prev != -1 && ((Element) currentPage.entries.elementAt(prev)).y >= currentPage.offset) {
                        currentPage.selectedIndex = prev;
                    } else if (currentPage.offset > 0) {
                        currentPage.offset -= 40;
                        if (currentPage.offset <= 0) {
                            currentPage.offset = 0;
                        }
                    }
                    needsRedraw = true;
                }
            } else if (button == AppConfig.selectedIndex) {
                isBusy = false;
                inputText = "";
            }
        } else if (MainScreen.rootMenu != null) {
            MenuItem.handleKey(button, keyCode);
        }
        needsRedraw = true;
    }

    private static boolean isSelectedVisible() {
        if (currentPage.selectedIndex > -1 && ((Element) currentPage.entries.elementAt(currentPage.selectedIndex)).y + ((Element) currentPage.entries.elementAt(currentPage.selectedIndex)).height > currentPage.offset) {
            Element selectedElement = (Element) currentPage.entries.elementAt(currentPage.selectedIndex);
            int visibleHeight = getVisibleHeight();
            if (selectedElement.y < currentPage.offset + visibleHeight) {
                return true;
            }
        }

        return false;
    }

    private static int findNextSelectable() {
        if (currentPage != null && currentPage.entries.size() > 0) {
            int iValue = -1;
            boolean bFound = false;
            for (int i = currentPage.selectedIndex + 1; i < currentPage.entries.size() && !bFound; i++) {
                Element element = (Element) currentPage.entries.elementAt(i);
                if (element != null && element.dirty) {
                    iValue = i;
                    bFound = true;
                }
            }

            if (bFound) {
                return iValue;
            }
        }

        return -1;
    }

    private static int findPrevSelectable() {
        if (currentPage != null && currentPage.entries.size() > 0) {
            int iValue = -1;
            boolean bFound = false;
            for (int i = currentPage.selectedIndex - 1; i >= 0 && !bFound; i--) {
                Element element = (Element) currentPage.entries.elementAt(i);
                if (element != null && element.dirty) {
                    iValue = i;
                    bFound = true;
                }
            }

            if (bFound) {
                return iValue;
            }
        }

        return -1;
    }

    private static int findVisibleItem(int visibleOffset, int visibleHeight) {
        int selectedIndex = -1;
        if (currentPage != null && currentPage.entries.size() > 0) {
            boolean bFound = false;
            for (int i = 0; i < currentPage.entries.size() && !bFound; i++) {
                Element element = (Element) currentPage.entries.elementAt(i);
                if (element.y + element.height > visibleOffset && element.y < visibleOffset + visibleHeight && element.dirty) {
                    selectedIndex = i;
                    bFound = true;
                }
            }
        }

        return selectedIndex;
    }

    private static int findLastVisibleItem(int visibleOffset, int visibleHeight) {
        int selectedIndex = -1;
        if (currentPage != null && currentPage.entries.size() > 0) {
            boolean bFound = false;
            for (int i = currentPage.entries.size() - 1; i >= 0 && !bFound; i--) {
                Element element = (Element) currentPage.entries.elementAt(i);
                if (element.y + element.height > visibleOffset && element.y < visibleOffset + visibleHeight && element.dirty) {
                    selectedIndex = i;
                    bFound = true;
                }
            }
        }

        return selectedIndex;
    }

    public static void sendCredentials() {
        Element[] extElements = new Element[currentPage.entries.size()];

        for (int i = 0; i < extElements.length; i++) {
            extElements[i] = (Element) currentPage.entries.elementAt(i);
        }

        boolean saveNewAccount = ((ButtonItem2) extElements[4]).flat;
        byte accountIndex = MessengerAccount.getCurrentIndex();
        MessengerAccount account;
        (account = MessengerAccount.getAccount(accountIndex)).setNickname("");
        
        String uin = "";
        if (extElements[1].text != null) {
            uin = extElements[1].text;
        }

        Settings.writeSetting("M:MESSENGER" + accountIndex + "-UIN", uin.getBytes());
        String pwd = "";
        if (extElements[3].text != null) {
            int passlen = 8;
            if (extElements[3].text.length() <= passlen) {
                passlen = extElements[3].text.length();
            }

            int passint = 0;
            if (passlen > 0) {
                passint = passlen;
            }

            pwd = extElements[3].text.substring(0, passint);
        }

        if (saveNewAccount) {
            Settings.writeSetting("M:MESSENGER" + accountIndex + "-PWD", pwd.getBytes());
        } else {
            Settings.writeSetting("M:MESSENGER" + accountIndex + "-PWD", "".getBytes());
        }

        MessengerAccount currentAccount = MessengerAccount.getCurrentAccount();
        currentAccount.sendCredentials(uin, pwd);
        isBusy = true;
        needsRedraw = true;
    }
}
