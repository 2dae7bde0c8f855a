/*
 * Describes a reusable feedback bundle of sounds, particle emitters, device vibration and camera
 * shake, and plays it at a spatial. An effect is built either from an XML element parsed here or
 * by an EffectController that fills the public fields through the no-argument constructor. execute
 * plays one sound, emits particles, vibrates and starts a shake. emitSound and emitParticles can
 * also be called on their own, and sound volume depends on the distance to the player.
 */
package fabrica.game.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.XmlReader;

import fabrica.C;
import fabrica.assets.Assets;
import fabrica.audio.SoundHolder;
import fabrica.g3d.Spatial;
import fabrica.utils.Log;

public class Effect {
    public String[] particles;
    public boolean randomizeParticles;
    public SoundHolder[] sounds;
    public String[] soundLists;
    public float rate;
    public int vibrate;
    public float shake;

    /**
     * Sounds and Particles are space-separated lists. Sound names are looked up as components
     * under "Sounds/", and a name that is not found leaves a null slot, which emitSound reports
     * when it picks that slot. Shake is divided by 1000, so 250 becomes 0.25.
     */
    private Effect(float rate, String sounds, String particles, int vibrate, int shake, boolean randomizeParticles) {
        this.rate = rate;

        this.vibrate = vibrate;
        this.shake = shake / 1000f;

        if (sounds != null) {
            soundLists = sounds.split(" ");
            this.sounds = new SoundHolder[soundLists.length];
            for (int i = 0; i < soundLists.length; i++) {
                this.sounds[i] = (SoundHolder) Assets.components.get("Sounds/" + soundLists[i]);
            }
        }

        this.randomizeParticles = randomizeParticles;
        if (particles != null) {
            this.particles = particles.split(" ");
            for (int i = 0; i < this.particles.length; i++) {
                String p = this.particles[i];
                // Bare names get the "Particles/" prefix, so "smoke" becomes "Particles/smoke",
                // while "fx/smoke" is left unchanged.
                if (!p.contains("/")) {
                    this.particles[i] = "Particles/" + p;
                }
            }
        } else {
            this.particles = null;
        }
    }

    public Effect() {
    }

    public Effect(XmlReader.Element el) {
        this(el.getFloatAttribute("Rate", 1f), el.getAttribute("Sounds", null), el.getAttribute("Particles", null), el.getIntAttribute("Vibrate", 0), el.getIntAttribute("Shake", 0), el.getBooleanAttribute("RandomizeParticles", false));
    }

    public void execute(Spatial from) {
        execute(from, null);
    }

    public void execute(Spatial from, Spatial target) {
        emitSound(from);

        if (particles != null) {
            if (randomizeParticles) {
                // MathUtils.random(n) includes n, so length - 1 can pick any valid index. With
                // randomizeParticles one emitter plays; otherwise every listed emitter plays.
                int random = MathUtils.random(particles.length - 1);
                C.context.particles.emit(particles[random], from.position, target);
            } else {
                for (int i = 0; i < particles.length; i++) {
                    C.context.particles.emit(particles[i], from.position, target);
                }
            }
        }

        if (vibrate > 0 && C.settings.vibrateEnabled) {
            Gdx.input.vibrate(vibrate);
        }

        if (shake > 0) {
            C.game.cameraShakeTimer = shake;
        }
    }

    public void emitSound(Spatial spatial) {
        if (!C.settings.soundEnabled) {
            return;
        }

        if (sounds != null && sounds.length > 0) {
            // Each call picks one sound from the list at random.
            int random = MathUtils.random(sounds.length - 1);
            SoundHolder sound = sounds[random];

            if (sound == null) {
                Log.e("Cannot find sound with [" + random + "] Sounds/" + soundLists[random]);
            } else {
                float dst = spatial.position.dst(C.context.player.spatial.position);
                // A sound at the player's own position plays at its default volume.
                if (dst <= 0) {
                    sound.play();
                } else {
                    // Volume fades linearly with distance up to the sound's range
                    float volume = (sound.range - dst) / sound.range * sound.baseVolume;
                    // For example, range 20, distance 5 and baseVolume 0.8 give 15 / 20 * 0.8 =
                    // 0.6. At or beyond the range the volume is zero or negative, so nothing
                    // plays.
                    if (volume > 0.005) {
                        if (volume > 1f) volume = 1f;
                        sound.play(volume);
                    }
                }
            }
        }
    }

    /**
     * Unlike execute, this emits every listed particle with no target and ignores
     * randomizeParticles.
     */
    public void emitParticles(Spatial spatial) {
        if (particles != null) {
            for (int i = 0; i < particles.length; i++) {
                C.context.particles.emit(particles[i], spatial.position);
            }
        }
    }
}
