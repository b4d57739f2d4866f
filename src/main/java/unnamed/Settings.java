/*
 * Holds global settings as public static fields that other code reads and changes, plus fixed
 * tables of protocol names; the static block fills protocolIds so that each entry starts as its
 * own index.
 */
package unnamed;

public final class Settings {

	// [Настройки]
	public static int colorSchemeIndex = 0;		// Цвета

	public static boolean loggedIn = false;

	/**
	 * While true, each selected ButtonItem paint moves its subtitle scroll on by one; otherwise
	 * the scroll stays put.
	 */
	public static boolean animated = true;

	public static boolean cameraAvailable = false;	

	public static int failedConnects = 0;

// [Опционально]
	/**
	 * Версия программы
	 */
	public static String version = "2.1";
	public static int uin = 0;

	public static String password = "";

	/**
	 * Ширина экрана прибора
	 */
	public static int screenWidth = 0;

	public static int screenHeight = 0;

	public static int softLeftKey = 0;

	// [Подключение]
	public static boolean soundEnabled = true;
	public static boolean vibrationEnabled = true;
	public static int softRightKey = 0;
	public static String serverUrl = "socket://talkline.example:6666";
	
	
	public static final String[] protocolNames = { "Talkline Live", "Аська", "М-Агент" };

	/**
	 * Короткие имена протоколов
	 */
	public static final String[] protocolShortNames = { "Talkline!", "ICQ", "MAgent" };

	public static final int protocolCount = protocolNames.length;

	public static int tabWidth;
	
	
	public static byte[] protocolIds = new byte[protocolCount];
	public static short deviceType = 0;
	static {
		// With the three names listed, protocolIds becomes {0, 1, 2}.
		for (int i = 0; i < protocolCount; i++)
			protocolIds[i] = (byte) i;
	}
	
	
}
