package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Use embeded localizations data to translate user-interface dynamic data
 */
public final class Localization {
	/* Fields */
	private static Hashtable strings = null;
	/**
	 * Chooses the resource "/RU.lng". It is read once in the static block, so changing it later
	 * has no effect.
	 */
	private static String language = "RU";

	/* Methods */
	
	/**
	 * Static constructor
	 */
	static 
	{
		try 
		{
			strings = new Hashtable();
			InputStream is = Localization.class.getResourceAsStream("/" + language + ".lng");
			String s = DeviceUtils.readText(new InputStreamReader(is, "UTF-8"));
			parseStrings(s);
			
			is.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Analyse le fichier de données de localisation
	 */
	private static void parseStrings(String src) {
		// One "id = value" per line. Lines starting with ';', '#' or '/' are comments. A value is
		// stored only when a '\n' ends it, and a repeated id replaces the earlier value.
		final int STATUS_NOTHING_SPECIAL = 0;
		final int STATUS_PROCESSING_MEANING = 1;
		final int STATUS_PROCESSING_IDENTIFIER = 2;
		final int STATUS_IN_COMMENTS = 3;
		int state = STATUS_NOTHING_SPECIAL;

		int mark = 0;
		String currentIdentifier = null; 
		String currentMeaning = null; 

		for (int i = 0; i < src.length(); i++) {
			final char currentCharacter = src.charAt(i);
			switch (state) {
			case STATUS_NOTHING_SPECIAL: // on cherche un nouvel identifiant
				// catactère d'échappement pour commentaires
				if (currentCharacter == ';' || currentCharacter == '#' || currentCharacter == '/') {
					state = STATUS_IN_COMMENTS;
					break;
				}
				else {
					mark = i;
					state = STATUS_PROCESSING_IDENTIFIER;
					break;
				}

			case STATUS_PROCESSING_IDENTIFIER: // on trouve le caractère de
				// séparation
				if (currentCharacter == '=') {
					currentIdentifier = src.substring(mark, i).trim();
					if (currentIdentifier.length() == 0)
						currentIdentifier = null;

					mark = i + 1;
					state = STATUS_PROCESSING_MEANING;
				}
				break;

			case STATUS_PROCESSING_MEANING: // cherche \n
				if (currentCharacter == '\n') {
					currentMeaning = src.substring(mark, i).trim();
					state = STATUS_NOTHING_SPECIAL;
					if (currentIdentifier != null)
						strings.put(currentIdentifier, currentMeaning);
				}
				break;

			case STATUS_IN_COMMENTS: // on cherche la fin de ligne
				if (currentCharacter == '\n') 
					state = STATUS_NOTHING_SPECIAL;
				break;
			
			}
		}

		
	}

	/**
	 * Translate some text
	 * 
	 * @param text text to translate
	 * @return translated text
	 */
	public synchronized static String translate(String text) {
		// Unknown keys return the key itself; null text gives null.
		if (text == null || strings == null)
			return null;

		final String translation = (String) strings.get(text);
		return (translation != null) ? translation : text;
	}
	
}
