package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * horizontal strip of page numbers centred on currentPage; pages run from 1 to pageCount and wrap
 * at both ends
 */
public final class PageBar extends Widget
{
    public PageBar(short command, short count, short page, short selected, String template)
    {
        pageCount = 0;
        currentPage = 0;
        selectedPage = 0;
        this.template = "";
        this.command = 0;
        this.command = command;
        pageCount = count;
        currentPage = page;
        selectedPage = selected;
        this.template = template;
        selectable = true;
        handlesSideKeys = true;
    }

    private void drawBar(Graphics g, boolean selected)
    {
        int left = currentPage;
        int right = currentPage;
        // width is the padded label width and cellX centres it, e.g. screenWidth 176 and width 20
        // give cellX = 78
        int width = FontHelper.textWidth(" " + currentPage + " ", FontHelper.currentFont());
        int cellX = Settings.screenWidth / 2 - width / 2;
        g.setColor(200, 200, 200);
        g.fillRect(cellX, this.y, width, height);
        drawPage(g, currentPage, cellX, this.y, this.y, width);
        int leftSpan = width;
        int rightSpan;
        // draw neighbouring page numbers on both sides, wrapping around
        for(rightSpan = width; leftSpan < Settings.screenWidth && rightSpan < Settings.screenWidth; rightSpan += width)
        {
            // left steps left and right steps right, each wrapping inside 1..pageCount, e.g.
            // pageCount 5 and page 1 give 5,4,... on the left and 2,3,... on the right
            left = left - 1 < 1 ? pageCount : left - 1;
            right = right + 1 > pageCount ? 1 : right + 1;
            drawPage(g, left, (cellX - leftSpan) - width / 2, this.y, this.y, width);
            int leftWidth = FontHelper.textWidth(" " + left + " ", FontHelper.currentFont());
            leftSpan += leftWidth;
            drawPage(g, right, cellX + rightSpan + leftWidth / 2, this.y, this.y, leftWidth);
            width = FontHelper.textWidth(" " + right + " ", FontHelper.currentFont());
        }

        if(selected)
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

    private void drawPage(Graphics g, int page, int x, int y, int textY, int width)
    {
        String label = Integer.toString(page);
        // the selected page gets a red cell behind its number
        if(page == selectedPage)
        {
            g.setColor(255, 0, 0);
            g.fillRect(x, y, width, height);
        }
        // centres the number inside a cell of that width
        x += (width - FontHelper.textWidth(label, FontHelper.currentFont())) / 2;
        FontHelper.drawTextColor(g, x, textY, label, 0);
    }

    /**
     * template must contain the \001 placeholder, since indexOf returns -1 without it and
     * deleteCharAt then throws; e.g. "[i:\001]" with page 3 becomes "[i:3]" and is sent as one int field
     */
    public static void sendPageNumber(String template, int page, short command)
    {
        // the page number replaces the \001 placeholder in the field template
        int at = template.indexOf('\001');
        StringBuffer stringbuffer = new StringBuffer(template);
        stringbuffer.deleteCharAt(at);
        stringbuffer.insert(at, page);
        Packet packet = new Packet(command);
        packet.writeBytes(ServerConnection.encodeFields(stringbuffer.toString()));
        ServerConnection.send(packet);
        MenuView.busy = true;
    }

    public final void handleKey(int keyCode, int gameAction)
    {
        // key 4 or LEFT goes back a page, key 6 or RIGHT goes forward
        if(gameAction != Canvas.LEFT && keyCode != Canvas.KEY_NUM4)
        {
            if(gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6)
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
    public String template;
    public short command;
}
