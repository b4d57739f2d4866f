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
	InputStream stream = SmileEntry.class.getResourceAsStream("/smiles.txt");
	if (stream == null)
		return;
	try
	{
		InputStreamReader reader = new InputStreamReader(stream,"UTF-8");
		int length = DeviceUtils.readInt(reader);
		String txt = DeviceUtils.readText(reader);
		txt = DeviceUtils.stripCarriageReturns(txt);			
		Images.smiles = SmileEntry.parseSmiles(txt,length);
		reader.close();
	}
	catch (IOException e1)
	{
		e1.printStackTrace();
	}
}

private static SmileEntry[] parseSmiles(String txt,int size)
{
	SmileEntry[] smiles = new SmileEntry[size];
	int pos = 0;
	int code = 0;
	int from = 0;
	int sheetX = 0;
	byte state = 0;
	boolean quotemark = false;
	String cur = null;
	Image sheet;
	try
	{
		sheet = Image.createImage("/smiles.png");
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
		if (smiles[code] == null)
		{
			smiles[code] = new SmileEntry();
		}
		char ch = txt.charAt(pos);
		switch (state)
		{
			case 0:
			{
				if (ch == ',')
				{
					// width
					smiles[code].width = Integer.parseInt(txt.substring(from,pos).trim());
					if (smiles[code].width > GridPicker.cellWidth)
						GridPicker.cellWidth = smiles[code].width;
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
					smiles[code].height = Integer.parseInt(txt.substring(from,pos).trim());
					if (smiles[code].height > GridPicker.cellHeight)
						GridPicker.cellHeight = smiles[code].height;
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
						smiles[code].smileText = txt.substring(from+1,pos).trim();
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
					smiles[code].codes.addElement(cur);
					indexSmile(code,cur);
					from = pos+1;
				}
				else if (ch == '\n')
				{
					smiles[code].image = Image.createImage(smiles[code].width, smiles[code].height);
					Graphics g = smiles[code].image.getGraphics();
					g.drawRegion(sheet, sheetX, sheet.getHeight()-smiles[code].height, 
						smiles[code].width, smiles[code].height, 0, 0, 0, 0);
					cur = txt.substring(from,pos).trim();
					smiles[code].codes.addElement(cur);
					indexSmile(code,cur);
					sheetX += smiles[code].width;	
					state = 0;
					from = pos+1;
					code ++;
				}
				break;
			}
		}
		pos++;
	}
	return smiles;
}


private static void indexSmile(int smileIndex, String cur)
{
	char ch = cur.charAt(0);
	CharIndex entry = new CharIndex(ch, smileIndex);
	// search existing
	CharIndex existing;
	for (int i=0; i < charIndex.size(); ++i)
	{
		existing = (CharIndex)charIndex.elementAt(i);
		if (existing.ch == ch)
		{
			existing.indexes.addElement(new Integer(smileIndex));
			entry = null;
			break;
		}
	}
	if (entry != null)
		charIndex.addElement(entry);
}


public static String replaceSmiles(String s)
{
	String result = "";
	String piece = "";
	for (int i=0;i < s.length();i++)
	{
		char ch = s.charAt(i);
		piece = String.valueOf(ch);
		SEARCH:
		for (int j=0;j < SmileEntry.charIndex.size(); ++j)
		{
			CharIndex firstChar = (CharIndex)SmileEntry.charIndex.elementAt(j);
			if (firstChar.ch == ch)
			{
				for (int p=0; p < firstChar.indexes.size(); ++p)
				{
					int code = ((Integer)firstChar.indexes.elementAt(p)).intValue();
					for (int k=0; k < Images.smiles[code].codes.size(); ++k)
					{
						String smileCode = (String)Images.smiles[code].codes.elementAt(k);
						if (i + smileCode.length() - 1 < s.length())
						{
							if (smileCode.equals(s.substring(i,i + smileCode.length())))
							{
								i += smileCode.length() - 1;
								piece ="\u0000"+(char)code;
								break SEARCH;
							}
						}
					}
				}
			}
		}
		result += piece;
	}					
	return result;
}
}
