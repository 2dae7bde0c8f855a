/*
 * Two byte codes, implicitly static and final as interface constants.
 */
package fabrica.api.type;

public interface TravelType
{
    byte Server = 0;
    byte Channel = 1;
}
