/*
 * The two server setups; launch picks one by its constant name.
 */
package fabrica.game;

public enum ServerConfiguration {
	TutorialServerConfiguration(),
	GameServerConfiguration()
}
