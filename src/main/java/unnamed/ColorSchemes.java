package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

/**
 * Цветовые схемы
 */
public final class ColorSchemes {
// Field

	/**
	 * Цвета по умолчанию
	 */
	private static int[] palette = { 16671301, 13172736, 16687778, 8554636, 14740210, 13172736, 16671301, 16687778,
			14740210, 8554636, 13619151, 15329769, 14145495, 13092807, 13092807, 16777215, 3947580, 13172736, 16669756,
			13566976, 13172736, 13172736, 16687778, 0, 13619151, 15329769, 14145495, 13092807, 13092807, 3947580,
			13172736, 16669756, 13566976, 13172736, 13172736, 0, 16777215, 14145495, 3947580, 15529983, 13172736,
			16777215, 16777215, 13092807, 13172736, 15529983, 12632256, 3947580, 0, 16777215, 16121343, 16777215, 0,
			13092807, 13172736, 16777215, 1601970, 16777215, 16777215, 15529983, 14145495, 13172736, 15442851,
			11119017, 6184542, 8223869, 8158332, 6250335, 5658198, 16777215, 11645361, 16777215 };

	/**
	 * Текущие цвета
	 */
	private static int[] activeColors = new int[palette.length];

	private static int[][] schemes;
	private static String[] schemeNames;

	// Constructor
	static
	{
		// Schemes must be loaded before selectScheme reads schemeNames. Changes to
		// colorSchemeIndex after this need their own selectScheme call.
		loadSchemes();
		selectScheme(Settings.colorSchemeIndex);
	}

	/**
	 * Разбирает текст цветовых схем
	 */
	private static void parseSchemes(String src, Vector names, Vector schemeColors) {
		// Format: "[name]" opens a section, ';' or '#' comments to end of line, and "index ...
		// 0hex" sets a colour. Each section starts as a copy of palette, so it only lists
		// overrides. Colour lines must follow a section header, since colors is null before the
		// first '['.
		int state = 0;
		int colorIndex = 0;
		int mark = 0;

		String schemeName = null;
		int[] colors = null;

		for (int i = 0; i < src.length(); i++) {
			final char currentCharacter = src.charAt(i);

			switch (state) {

			case 0: // on cherche un caractère
				// catactère d'échappement
				if (currentCharacter == ';'
				// commentaires dans les fichiers de configurations
						|| currentCharacter == '#') {
					state = 6;
					break;
				}
				// c'est le début d'une nouvelle section
				else if (currentCharacter == '[') {
					// enregistrement de la section précédente
					if (null != schemeName) {
						names.addElement(schemeName);
						schemeColors.addElement(colors);
					}

					mark = i + 1;
					colors = new int[palette.length];
					System.arraycopy(palette, 0, colors, 0, colors.length);

					state = 1;
					break;
				}

				if (currentCharacter >= '0' && currentCharacter <= '9') {
					mark = i;

					state = 2;
					break;
				}
				else
					break;

			case 1: // lecture du nom de la section, en attendant le ']'
				if (currentCharacter == ']') {
					schemeName = src.substring(mark, i).trim();
					// A blank name sets schemeName to null, so that section is never stored.
					if (schemeName.length() == 0)
						schemeName = null;

					mark = i + 1;
					state = 0;
				}
				break;

			case 2: // lecture du numéro de la couleur
				if (currentCharacter >= '0' && currentCharacter <= '9')
					break;
				// le nombre s'arrête
				else {

					colorIndex = Integer.parseInt(src.substring(mark, i).trim());

					state = 3;
				}
				break;

			case 3: // on cherche un '0'
				// Everything up to the first '0' is skipped; after it, non-hex characters such as
				// 'x' are skipped too. For "5 = 0xFF0000", colour 5 gets FF0000.
				if (currentCharacter == '0') {
					state = 4;
				}
				break;

			case 4:

				char upperCase = Character.toUpperCase(currentCharacter);

				// on est sur le premier caractère de la couleur
				if (upperCase >= '0' && upperCase <= '9' || upperCase >= 'A' && upperCase <= 'F') {

					mark = i;
					state = 5;
					break;
				}
				else
					break;

			case 5: // on traverse les caractère qui doivent être numérique en
				// notation hexadécimale
				upperCase = Character.toUpperCase(currentCharacter);
				if (upperCase >= '0' && upperCase <= '9' || upperCase >= 'A' && upperCase <= 'F') {
					break;
				}

				// la couleur est fini, on l'enregistre
				if (colorIndex < colors.length) {
					colors[colorIndex] = Integer.parseInt(src.substring(mark, i).trim(), 16);
				}

				state = 0;

				break;

			case 6: // on est dans un commentaire, jusqu'au '\n'
				if (currentCharacter == '\n') 
					state = 0;
				break;
			}
		}

		// a colour at the very end has no character after it to store it in state 5
		if (state == 5 && colorIndex < colors.length) {
			colors[colorIndex] = Integer.parseInt(src.substring(mark).trim(), 16);
		}

		// on n'oublie pas de stocker l'éventuel dernière section
		if (null != schemeName) {
			names.addElement(schemeName);
			schemeColors.addElement(colors);
		}
	}

	/**
	 * Charge les schémas de couleurs
	 */
	private static void loadSchemes() {
		Vector names = new Vector();
		Vector schemeColors = new Vector();

		// le schema minimal obligatoire
		names.addElement("Стандартная тема");
		// The default scheme is the palette array itself. selectScheme copies, so activeColors
		// never writes into it.
		schemeColors.addElement(palette);

		// chargement des schémas depuis le fichier externe des palettes de
		// couleurs
		try {
			InputStream is = schemeColors.getClass().getResourceAsStream("/schemes.txt");

			if (null != is) {
				Reader r = new InputStreamReader(is, "UTF-8");

				try {
					String text = DeviceUtils.readText(r);
					parseSchemes(DeviceUtils.stripCarriageReturns(text), names, schemeColors);
				}
				finally {
					r.close();
				}
			}
		}
		catch (Exception e) {
			// Sections parsed before a failure stay, and the default scheme is always present.
			e.printStackTrace();
		}

		schemes = new int[schemeColors.size()][];
		schemeColors.copyInto(schemes);

		schemeNames = new String[names.size()];
		names.copyInto(schemeNames);
	}

	/**
	 * Возвращает цвет
	 * 
	 * @param id ID цвета
	 * @return цвет, или 0xfeeffe при неверном ID
	 */
	public static int getColor(int id) {
		try {
			return activeColors[id];
		} catch (Exception e) {
			return 0xfeeffe;
		}
	}

	/**
	 * Sélectionne une palette de couleurs
	 * 
	 * @param index le schéma
	 */
	public static void selectScheme(int index) {
		// Indexes past the end fall back to the default scheme.
		if (index >= schemeNames.length)
			index = 0;

		System.arraycopy(schemes[index], 0, activeColors, 0, activeColors.length);
	}
}
