/*
 * Declares an empty public class with no fields or behaviour.
 */
package fabrica.sync;

public class SyncWorld {

}
