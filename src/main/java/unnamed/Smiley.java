/*
 * Loads smiley definitions from /smiles.txt and their pictures from the /smiles.png strip into
 * ScreenHolder.tabs, widening GalleryScreen's cell size to fit the largest smiley. While parsing,
 * each code is filed in a static index under its first character. toSmileCodes uses that index
 * together with tabs to replace codes in a text with a '\0' marker and the smiley's index. load
 * must run before toSmileCodes, since both tables are filled there.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Smiley{
    /**
     * One SymbolPositions per distinct first character of a code, holding the indices in tabs of
     * the smileys that have a code starting with that character.
     */
    private static Vector symbolIndex; // Vector of SymbolPositions

    private int width;
    private int height;
    public Image image;

    public Vector codes = new Vector(); // Vetor of Strings
    public String text = "";

    static {
        symbolIndex = new Vector(); // Vector of SymbolPositions
    }

    /**
     * A missing resource returns quietly and leaves tabs unchanged. The count at the head of the
     * file sizes the array. The rest is parsed with carriage returns removed, so lines end in '\n'
     * alone.
     */
    public static void load() {
        InputStream in = new Object().getClass().getResourceAsStream("/smiles.txt");

        try {
            if (in == null) {
                return;
            }

            InputStreamReader reader = new InputStreamReader(in, "UTF-8");

            int smileCount = DeviceUtil.readInt(reader);

            // One read may return any part of the rest, so it is read until the end of the stream.
            char[] charBuf = new char[256];
            StringBuffer configBuf = new StringBuffer();

            int charsRead;
            while ((charsRead = reader.read(charBuf)) != -1) {
                configBuf.append(charBuf, 0, charsRead);
            }
            String config = configBuf.toString();

            // tabs becomes null if the strip image cannot be loaded.
            ScreenHolder.tabs = Smiley.parseSmiles(DeviceUtil.stripCarriageReturns(config), smileCount);

            reader.close();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each line is "width, height, "text", code, code, ...". A smiley is completed, its image cut
     * and the index advanced only at '\n'. smileCount must cover every line, or result overflows.
     * Returns null when the strip image cannot be loaded.
     */
    private static Smiley[] parseSmiles(String config, int smileCount) {
        Smiley[] result = new Smiley[smileCount];

        int resultIndex = 0;

        final int widthState = 0;
        final int heightState = 1;
        final int textState = 2;
        final int codesState = 3;

        int state = widthState;

        int imageWidthPos = 0;

        Image strip = null;

        try {
            strip = Image.createImage("/smiles.png");
        }
        catch (IOException ex) {
            ex.printStackTrace();

            return null;
        }

        int from = 0;

        boolean insideText = false;

        for (int i = 0; i < config.length(); i++) {
            if (result[resultIndex] == null) {
                result[resultIndex] = new Smiley();
            }

            char c = config.charAt(i);

            switch (state) {
            case widthState:
                if (c == ',') {
                    result[resultIndex].width = Integer.parseInt(config.substring(from, i).trim());

                    if (result[resultIndex].width > GalleryScreen.cellWidth) {
                        GalleryScreen.cellWidth = result[resultIndex].width;
                    }

                    from = i + 1;
                    state = heightState;
                }

                break;
            case heightState:
                if (c == ',') {
                    result[resultIndex].height = Integer.parseInt(config.substring(from, i).trim());

                    if (result[resultIndex].height > GalleryScreen.cellHeight) {
                        GalleryScreen.cellHeight = result[resultIndex].height;
                    }

                    from = i + 1;
                    state = textState;
                }

                break;
            case textState:

                // Commas between the quotes do not end the field, because the state changes only
                // on a comma seen outside them.
                if (c == '"') {
                    insideText = !insideText;

                    if (!insideText) {
                        result[resultIndex].text = config.substring(from + 1, i).trim();
                    }
                }

                if (c == ',' && !insideText) {
                    state = codesState;
                    from = i + 1;
                }

                break;
            case codesState:
                // Every code but the last ends at a comma and the last ends at '\n'. Each line,
                // the last included, therefore needs a closing '\n', or its image is never cut and
                // its final code never filed.
                if (c == ',') {
                    String code = config.substring(from, i).trim();
                    result[resultIndex].codes.addElement(code);

                    Smiley.indexSmile(resultIndex, code);

                    from = i + 1;
                }
                else if (c == '\n') {
                    // Images lie side by side in the strip, in line order and aligned to its
                    // bottom edge. The region starts at the summed widths of earlier smileys and
                    // at the strip height minus this one's height. Example: a strip 24 high and a
                    // 16 by 18 smiley after two 20-wide ones give x 40 and y 6.
                    result[resultIndex].image = Image.createImage(result[resultIndex].width, result[resultIndex].height);

                    Graphics g = result[resultIndex].image.getGraphics();
                    g.drawRegion(strip, imageWidthPos, strip.getHeight() - result[resultIndex].height, result[resultIndex].width,
                        result[resultIndex].height, 0, 0, 0, 0);

                    String code = config.substring(from, i).trim();
                    result[resultIndex].codes.addElement(code);

                    Smiley.indexSmile(resultIndex, code);

                    imageWidthPos += result[resultIndex].width;

                    state = widthState;
                    from = i + 1;

                    resultIndex++;
                }

                break;

            }
        }

        return result;
    }

    /**
     * A smiley with two codes sharing a first character is listed twice under it. An empty code,
     * as from two commas in a row, makes charAt throw.
     */
    private static void indexSmile(int smileIndex, String code) {
        char c = code.charAt(0);

        SymbolPositions pos = new SymbolPositions(c, smileIndex);

        for (int i = 0; i < Smiley.symbolIndex.size(); i++) {
            SymbolPositions spos = (SymbolPositions)Smiley.symbolIndex.elementAt(i);

            if (spos.symbol == c) {
                spos.positions.addElement(new Integer(smileIndex));
                pos = null;

                break;
            }
        }

        if (pos != null) {
            Smiley.symbolIndex.addElement(pos);
        }
    }

    /**
     * Scans left to right. At each character it tries the smileys filed under that character in
     * index order, and their codes in list order. The first code that fits within the text and
     * matches wins, not the longest one, and unmatched characters are copied unchanged. Example:
     * with :) as a code of smiley 3, "hi :)" becomes "hi " plus '\0' and the char with value 3.
     */
    public static String toSmileCodes(String text) {
        String result = "";

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String piece = String.valueOf(c);

            searching:
            for (int j = 0; j < Smiley.symbolIndex.size(); j++) {
                SymbolPositions pos = (SymbolPositions)Smiley.symbolIndex.elementAt(j);

                if (pos.symbol == c) {
                    for (int k = 0; k < pos.positions.size(); k++) {
                        int smileIndex = ((Integer)pos.positions.elementAt(k)).intValue();

                        for (int m = 0; m < ScreenHolder.tabs[smileIndex].codes.size(); m++) {
                            String code = (String)ScreenHolder.tabs[smileIndex].codes.elementAt(m);

                            if (i + code.length() - 1 >= text.length()) {
                                continue;
                            }

                            if (code.equals(text.substring(i, i + code.length()))) {
                                // a smile is encoded as '\0' followed by its index
                                piece = "\0" + (char)smileIndex;
                                // Skips the rest of the matched code; the loop's own increment
                                // passes its last character.
                                i += code.length() - 1;

                                break searching;
                            }
                        }
                    }
                }
            }

            result = result.concat(piece);
        }

        return result;
    }
}
