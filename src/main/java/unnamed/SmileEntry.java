package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite frame for smile set
 * 
 */
public final class SmileEntry
{
public Vector codes = new Vector();
public String smileText = "";	

public Image image;
public int width,height;

public static Vector charIndex = new Vector();

private static class CharIndex
{
	public char ch;
	public Vector indexes = new Vector();
	CharIndex(char ch,int index)
	{
		this.ch = ch;
		this.indexes.addElement(new Integer(index));
	}
}

public static void load()
{
	InputStream i1 = SmileEntry.class.getResourceAsStream("/smiles.txt");
	if (i1 == null)
		return;
	try
	{
		InputStreamReader i2 = new InputStreamReader(i1,"UTF-8");
		int length = DeviceUtils.readInt(i2);
		String txt = DeviceUtils.readText(i2);
		txt = DeviceUtils.stripCarriageReturns(txt);			
		SmileEntry[] e = SmileEntry.parseSmiles(txt,length);
		Images.frameTypes = e;
		i2.close();
	}
	catch (IOException e1)
	{
		e1.printStackTrace();
	}
}

private static SmileEntry[] parseSmiles(String txt,int size)
{
	SmileEntry[] e = new SmileEntry[size];
	int pos = 0;
	int code = 0;
	int from = 0;
	int indent = 0;
	byte state = 0;
	boolean quotemark = false;
	String cur = null;
	Image i;
	try
	{
		i = Image.createImage("/smiles.png");
	} 
	catch (IOException e1)
	{
		e1.printStackTrace();
		return null;
	}
	for (;;)
	{
		if (pos >= txt.length())
			break;
		if (e[code] == null)
		{
			e[code] = new SmileEntry();
		}
		char ch = txt.charAt(pos);
		switch (state)
		{
			case 0:
			{
				if (ch == ',')
				{
					// width
					e[code].width = Integer.parseInt(txt.substring(from,pos).trim());
					if (e[code].width > GridPicker.cellWidth)
						GridPicker.cellWidth = e[code].width;
					from = pos+1;
					state ++;
				}
				break;
			}
			case 1:
			{
				// height
				if (ch == ',')
				{
					e[code].height = Integer.parseInt(txt.substring(from,pos).trim());
					if (e[code].height > GridPicker.cellHeight)
						GridPicker.cellHeight = e[code].height;
					from = pos+1;
					state ++;
				}
				break;
			}
			case 2:
			{
				if (ch == '\"')
				{
					quotemark = !quotemark;
					if (!quotemark)
						// end of quoted text
						e[code].smileText = txt.substring(from+1,pos).trim();
				}
				if (ch == ',' && !quotemark)
				{
					state = 3;
					from = pos+1;
				}
				break;
			}
			case 3: // smile codes
			{
				if (ch == ',')
				{
					cur = txt.substring(from,pos).trim();
					e[code].codes.addElement(cur);
					indexSmile(code,cur);
					from = pos+1;
				}
				else if (ch == '\n')
				{
					e[code].image = Image.createImage(e[code].width, e[code].height);
					Graphics g = e[code].image.getGraphics();
					g.drawRegion(i, indent, i.getHeight()-e[code].height, 
						e[code].width, e[code].height, 0, 0, 0, 0);
					cur = txt.substring(from,pos).trim();
					e[code].codes.addElement(cur);
					indexSmile(code,cur);
					indent += e[code].width;	
					state = 0;
					from = pos+1;
					code ++;
				}
				break;
			}
		}
		pos++;
	}
	return e;
}


private static void indexSmile(int packNo, String cur)
{
	char ch = cur.charAt(0);
	CharIndex vi = new CharIndex(ch, packNo);
	// search existing
	CharIndex e;
	for (int i=0; i < charIndex.size(); ++i)
	{
		e = (CharIndex)charIndex.elementAt(i);
		if (e.ch == ch)
		{
			e.indexes.addElement(new Integer(packNo));
			vi = null;
			break;
		}
	}
	if (vi != null)
		charIndex.addElement(vi);
}


public static String replaceSmiles(String s)
{
	String b = "";
	String d = "";
	for (int i=0;i < s.length();i++)
	{
		char n = s.charAt(i);
		d = String.valueOf(n);
		SEARCH:
		for (int j=0;j < SmileEntry.charIndex.size(); ++j)
		{
			CharIndex firstChar = (CharIndex)SmileEntry.charIndex.elementAt(j);
			if (firstChar.ch == n)
			{
				for (int p=0; p < firstChar.indexes.size(); ++p)
				{
					int code = ((Integer)firstChar.indexes.elementAt(p)).intValue();
					for (int k=0; k < Images.frameTypes[code].codes.size(); ++k)
					{
						String e = (String)Images.frameTypes[code].codes.elementAt(k);
						if (i + e.length() - 1 < s.length())
						{
							if (e.equals(s.substring(i,i + e.length())))
							{
								i += e.length() - 1;
								d ="\u0000"+(char)code;
								break SEARCH;
							}
						}
					}
				}
			}
		}
		b += d;
	}					
	return b;
}
}
