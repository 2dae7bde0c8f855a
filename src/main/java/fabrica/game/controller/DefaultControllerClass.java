package fabrica.game.controller;

/**
 * The controller of entities that name no other: a static one.
 */
public class DefaultControllerClass extends StaticControllerClass {
}
