/*
 * Maintenance states: none, client update required, or server updating.
 */
package fabrica.game;

public enum MaintenanceMode {
    None,
    ClientUpdateRequired,
    UpdatingServer
    ;
}
