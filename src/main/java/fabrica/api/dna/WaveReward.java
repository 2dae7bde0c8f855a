/*
 * One entry of Dna.waveRewards, written and read by Dna in field order.
 */
package fabrica.api.dna;

public class WaveReward {
	public byte creditType;
	public short baseValue;
	public byte levelIncreasePercentage;
}
