/*
 * Holds settings and session state as public, mutable static fields that every class reads and
 * writes directly, with no accessors or validation.
 */
package unnamed;

public final class AppConfig
{
	public static int selectedProtocol = 0;
	public static boolean loggedIn = false;
	public static boolean animationEnabled = true;
	public static boolean fullScreen = false;
	public static int failedConnects = 0;
	public static String version = "2.1";
	public static int uin = 0;
	public static String password = "";
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static int softLeftKey = 0;
	public static boolean soundEnabled = true;
	public static boolean vibrationEnabled = true;
	public static int softRightKey = 0;
	public static String serverUrl = "socket://chat.example:6666";
	
	public static final String protocolNames[] = { "Chat! Live", "Аська", "М-Агент" };
	public static final String[] protocolShortNames = { "Chat!", "ICQ", "MAgent" };
	/**
	 * protocolCount follows the length of protocolNames, so adding a name grows protocolIndexes
	 * too; protocolShortNames has no such link and has to be kept the same length by hand.
	 */
	public static final int protocolCount = protocolNames.length;

	public static int tabWidth = 0;

	public static byte[] protocolIndexes = new byte[protocolCount];
	/**
	 * Fills protocolIndexes with the identity order 0, 1, 2. This works only because static
	 * initializers run in textual order, after the array above has been created.
	 */
	static 
	{
		for (int i = 0; i < protocolCount; i++)
		{
			protocolIndexes[i] = (byte) i;
		}
	}

	public static short deviceType = 0;

	public AppConfig()
	{
	}

}
