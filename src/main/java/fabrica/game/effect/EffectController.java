/*
 * A component that parses an effect definition from XML once and then hands out Effect instances
 * built from the parsed data through alloc. Parsing follows Effect's XML constructor:
 * space-separated lists, sound lookup under "Sounds/", a "Particles/" prefix for bare names, and
 * shake divided by 1000.
 */
package fabrica.game.effect;

import com.badlogic.gdx.utils.XmlReader;

import fabrica.assets.Assets;
import fabrica.assets.Component;
import fabrica.assets.ComponentManager;
import fabrica.audio.SoundHolder;

public class EffectController implements Component {

    private SoundHolder[] soundHolders;
    private String[] soundLists;
    private String[] particles;
    private float rate;
    private boolean randomizeParticles;
    private float shake;
    private int vibrate;

    /**
     * The returned Effect holds the same array references, so every allocated effect shares this
     * controller's sound and particle arrays; changing an element in one changes it in all.
     */
    public Effect alloc() {
        Effect effect = new Effect();
        effect.particles = this.particles;
        effect.randomizeParticles = this.randomizeParticles;
        effect.rate = this.rate;
        effect.sounds = this.soundHolders;
        effect.vibrate = this.vibrate;
        effect.shake = this.shake;
        effect.soundLists = this.soundLists;
        return effect;
    }

    @Override
    public void loadProperties(ComponentManager components, XmlReader.Element category, XmlReader.Element el, String id) {
        String sounds = el.getAttribute("Sounds", null);
        String particles = el.getAttribute("Particles", null);

        rate = el.getFloatAttribute("Rate", 1f);
        vibrate = el.getIntAttribute("Vibrate", 0);
        shake = el.getIntAttribute("Shake", 0) / 1000f;

        randomizeParticles = el.getBooleanAttribute("RandomizeParticles", false);

        // When Sounds is absent, the sound arrays keep any earlier values. An absent Particles
        // attribute, by contrast, resets particles to null.
        if (sounds != null) {
            soundLists = sounds.split(" ");
            soundHolders = new SoundHolder[soundLists.length];
            for (int i = 0; i < soundLists.length; i++) {
                soundHolders[i] = (SoundHolder) Assets.components.get("Sounds/" + soundLists[i]);
            }
        }
        if (particles != null) {
            this.particles = particles.split(" ");
            for (int i = 0; i < this.particles.length; i++) {
                String p = this.particles[i];
                if (!p.contains("/")) {
                    this.particles[i] = "Particles/" + p;
                }
            }
        } else {
            this.particles = null;
        }
    }
}
