/*
 * Holds wave spawn settings parsed from a Wave element. loadFromXML reads each attribute with a
 * default, turns AbundanceFactor from a percentage into a fraction, maps Mode onto WaveMode and
 * resolves an optional TargetDna child through DnaMap. The two negative int constants sit beside
 * these settings as fixed codes.
 */
package fabrica.game.channel;

import com.badlogic.gdx.utils.XmlReader;

import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;

public class ChannelWave {

    public static final int EXCEEDED_MAX_WAVE_COUNT = -1;
    public static final int UNABLE_TO_TRIGGER = -2;
    public enum WaveMode{
        Progressive,
        Static,
        Adaptive
    };

    public float abundanceFactor;
    public float abundanceIncreasePerMapPoints;
    public float abundanceIncreasePerPlayer;
    public int max;
    public int min;
    public float maxAbundance;
    public WaveMode mode;
    public float qualityDampingFactor;
    public float spawnInterval;
    public Dna targetDna;
    public int maxMapPoints;

    /** 
     * super wave interval (default:7)
     */
    public int superWaveInterval;
    public float superWaveQuality;

    public void loadFromXML(XmlReader.Element waveEl) {
        this.abundanceIncreasePerPlayer = waveEl.getFloatAttribute("AbundanceIncreasePerPlayer", 1f);
        this.abundanceIncreasePerMapPoints = waveEl.getFloatAttribute("AbundanceIncreasePerMapPoints", 1f);
        
        // AbundanceFactor is given in percent.
        this.abundanceFactor = waveEl.getFloatAttribute("AbundanceFactor", 1f) / 100f;
        this.maxAbundance = waveEl.getFloatAttribute("MaxAbundance", 100f);
        this.spawnInterval = waveEl.getFloatAttribute("SpawnInterval", 30f);
        this.min = waveEl.getIntAttribute("Min", 0);
        this.max = waveEl.getIntAttribute("Max", 0);
        // Mode must match a WaveMode constant exactly, including case, or valueOf throws
        // IllegalArgumentException; an absent Mode gives Static.
        this.mode = WaveMode.valueOf(waveEl.getAttribute("Mode", "Static"));
        
        this.maxMapPoints = waveEl.getIntAttribute("MaxMapPoints", 1000);

        this.superWaveInterval = waveEl.getIntAttribute("SuperWaveInterval", 7);
        this.superWaveQuality = waveEl.getFloatAttribute("SuperWaveQuality", 1.5f);
        this.qualityDampingFactor = waveEl.getFloatAttribute("QualityDampingFactor", 1f);
        
        XmlReader.Element targetDnaEl = waveEl.getChildByName("TargetDna");
        if (targetDnaEl != null) {
            // targetDna stays null when there is no TargetDna child; the lookup result itself is
            // stored unchecked.
            this.targetDna = DnaMap.get(targetDnaEl.getText());
        }
    }
}
