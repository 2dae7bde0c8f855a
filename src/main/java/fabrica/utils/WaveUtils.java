/*
 * Declares no fields or methods.
 */
package fabrica.utils;

public class WaveUtils
{
}
