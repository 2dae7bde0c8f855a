/*
 * Holds spawner settings read from a Spawner element: an interval, a start and end hour, a range,
 * an abundance and the DNAs named in the element's text. loadFromXML applies defaults for absent
 * attributes and resolves the space-separated names through DnaMap. Names that don't resolve are
 * logged and dropped, so dnas holds only found entries.
 */
package fabrica.game.channel;

import com.badlogic.gdx.utils.XmlReader;

import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.utils.Log;

import java.util.ArrayList;

public class ChannelSpawner {
    
    public int startHour;
    public int endHour;
    
    public int abundance;
    public float range;
    public Dna[] dnas;
    public float interval;
    
    public void loadFromXML(XmlReader.Element el){
        this.interval = el.getFloatAttribute("Interval", 60f);
        this.startHour = el.getIntAttribute("StartHour", 22);
        this.endHour = el.getIntAttribute("EndHour", 5);
        // Range is parsed as an integer attribute and then widened to float.
        this.range = el.getIntAttribute("Range", 10);
        this.abundance = el.getIntAttribute("Abundance", 10);
        
        ArrayList<Dna> dnaList = parseDnaList(el.getText());
        dnas = dnaList.toArray(new Dna[dnaList.size()]);
    }
    
    /**
     * Doubled spaces produce empty names, which fail the lookup and are skipped like any unknown
     * name.
     */
    private ArrayList<Dna> parseDnaList(String value) {
        ArrayList<Dna> result = new ArrayList<Dna>();
        String[] names = value.split(" ");
        for (int i = 0; i < names.length; i++) {
            final String dnaNameOrGroup = names[i];
            final Dna dna = DnaMap.get(dnaNameOrGroup);
            if (dna == null) {
            	Log.e("Warning: <Spawner> Unable to find dna " + dnaNameOrGroup);
                continue;
            }
            result.add(dna);
        }
        return result;
    }
    
}
