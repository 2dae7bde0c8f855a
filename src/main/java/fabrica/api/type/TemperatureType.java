/*
 * Byte codes for temperature states; these are sequential codes, not bit flags.
 */
package fabrica.api.type;

public interface TemperatureType
{
    byte Normal = 0;
    byte Frozen = 1;
    byte Burning = 2;
    byte Poison = 3;
    byte Electricity = 4;
}
