package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * horizontal strip of page numbers centred on currentPage; pages run from 1 to pageCount and wrap
 * at both ends
 */
public final class PageBar extends Widget
{
    public PageBar(short itemIndex, short count, short page, short selectedNumber, String s)
    {
        pageCount = 0;
        currentPage = 0;
        selectedPage = 0;
        title = "";
        index = 0;
        index = itemIndex;
        pageCount = count;
        currentPage = page;
        selectedPage = selectedNumber;
        title = s;
        selectable = true;
        handlesSideKeys = true;
    }

    private void drawBar(Graphics g, boolean focused)
    {
        int i = currentPage;
        int j = currentPage;
        // k is the padded label width and l centres it, e.g. screenWidth 176 and k 20 give l = 78
        int k = FontHelper.textWidth(" " + currentPage + " ", FontHelper.currentFont());
        int l = Settings.screenWidth / 2 - k / 2;
        g.setColor(200, 200, 200);
        g.fillRect(l, this.y, k, height);
        drawPage(g, currentPage, l, this.y, this.y, k);
        int i1 = k;
        int j1;
        // draw neighbouring page numbers on both sides, wrapping around
        for(j1 = k; i1 < Settings.screenWidth && j1 < Settings.screenWidth; j1 += k)
        {
            // i steps left and j steps right, each wrapping inside 1..pageCount, e.g. pageCount 5
            // and page 1 give 5,4,... on the left and 2,3,... on the right
            i = i - 1 < 1 ? pageCount : i - 1;
            j = j + 1 > pageCount ? 1 : j + 1;
            drawPage(g, i, (l - i1) - k / 2, this.y, this.y, k);
            int k1 = FontHelper.textWidth(" " + i + " ", FontHelper.currentFont());
            i1 += k1;
            drawPage(g, j, l + j1 + k1 / 2, this.y, this.y, k1);
            k = FontHelper.textWidth(" " + j + " ", FontHelper.currentFont());
        }

        if(focused)
        {
            g.setColor(0);
            // starting at x -1 pushes the frame's left edge just off screen
            g.drawRect(-1, this.y, Settings.screenWidth, height);
        }
    }

    public final void paint(Graphics g)
    {
        drawBar(g, false);
    }

    public final void paintSelected(Graphics g)
    {
        drawBar(g, true);
    }

    private void drawPage(Graphics g, int i, int j, int k, int l, int i1)
    {
        String s = Integer.toString(i);
        // the selected page gets a red cell behind its number
        if(i == selectedPage)
        {
            g.setColor(255, 0, 0);
            g.fillRect(j, k, i1, height);
        }
        // centres the number inside a cell of width i1
        j += (i1 - FontHelper.textWidth(s, FontHelper.currentFont())) / 2;
        FontHelper.drawTextColor(g, j, l, s, 0);
    }

    /**
     * s must contain the \001 placeholder, since indexOf returns -1 without it and deleteCharAt
     * then throws; e.g. "[i:\001]" with page 3 becomes "[i:3]" and is sent as one int field
     */
    public static void sendPageNumber(String s, int i, short command)
    {
        // the page number replaces the \001 placeholder in the field template
        int j = s.indexOf('\001');
        StringBuffer stringbuffer = new StringBuffer(s);
        stringbuffer.deleteCharAt(j);
        stringbuffer.insert(j, i);
        Packet packet = new Packet(command);
        packet.writeBytes(ServerConnection.encodeFields(stringbuffer.toString()));
        ServerConnection.send(packet);
        MenuView.busy = true;
    }

    public final void handleKey(int keyCode, int gameAction)
    {
        // key 4 or LEFT goes back a page, key 6 or RIGHT goes forward
        if(gameAction != 2 && keyCode != 52)
        {
            if(gameAction == 5 || keyCode == 54)
            {
                // forward past pageCount wraps to page 1
                currentPage++;
                if(currentPage > pageCount)
                    currentPage = 1;
            }
        } else
        {
            // back from page 1 wraps to pageCount
            currentPage--;
            if(currentPage < 1)
            {
                currentPage = pageCount;
                return;
            }
        }
    }

    public short pageCount;
    public short currentPage;
    public short selectedPage;
    public String title;
    public short index;
}
