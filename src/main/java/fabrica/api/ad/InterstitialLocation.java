/*
 * Groups the string keys that name the places where an interstitial ad can be requested.
 */
package fabrica.api.ad;

public class InterstitialLocation {
	public static final String LOCATION_DEFAULT = "Default";
	
	/**
	 * Screen and menu keys; the values are case-sensitive strings.
	 */
	public static final String LOCATION_STARTUP = "Startup";
	public static final String LOCATION_MAIN_MENU = "MainMenu";
	public static final String LOCATION_QUESTS = "Quests";
	public static final String LOCATION_ACHIEVEMENTS = "Achievements";
	public static final String LOCATION_LEADERBOARD = "Leaderboard";
	public static final String LOCATION_SETTINGS = "Settings";
	public static final String LOCATION_QUIT = "Quit";
		
	/**
	 * These keys are compared as exact strings, so the two pack keys must keep their lower-case
	 * first letter, unlike the other keys.
	 */
	public static final String LOCATION_GAMEOVER = "GameOver";
	public static final String LOCATION_TRAVEL = "Travel";
	public static final String LOCATION_PAUSE = "Pause";
	public static final String LOCATION_PACK_START = "packStart";
	public static final String LOCATION_PACK_COMPLETE = "packComplete";
	
	public static final String LOCATION_GAME_SCREEN = "GameScreen";
	public static final String LOCATION_HOME_SCREEN = "HomeScreen";
	/**
	 * The value starts with a G that the constant name lacks, so refer to it by the constant
	 * rather than retyping the name.
	 */
	public static final String LOCATION_ITEM_STORE = "GItemStore";
	public static final String LOCATION_IAP_STORE = "IAPStore";
}
