package fabrica.game.controller;

/**
 * Roofs are drawn and react like other static entities.
 */
public class RoofControllerClass extends StaticControllerClass {
}
