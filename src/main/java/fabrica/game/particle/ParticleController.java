/*
 * Reads one particle kind's settings from its XML element through XmlReader's get methods, with
 * defaults that let each end value fall back to its start. A missing EndSize, MaxSpeed, EndColor,
 * MaxOffset or MaxDirection repeats the value read for its start, which keeps that quantity
 * constant.
 */
package fabrica.game.particle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.XmlReader;

import fabrica.assets.Component;
import fabrica.assets.ComponentManager;
import fabrica.g3d.Mesh;
import fabrica.game.Layer;

/**
 * How the particles of one kind are emitted and age: mesh, amount, lifetime, size, colour, speed
 * and the ranges their offset and direction are drawn from.
 */
public class ParticleController implements Component {
	public Mesh mesh;
	public int amount;
	public byte layer;
	public float time;
	public float fadeInTime;
	public float startSize, endSize;
	public float minSpeed, maxSpeed;
	public final Color startColor = new Color(Color.WHITE);
	public final Color endColor = new Color(Color.WHITE);
	public final Vector3 minOffset = new Vector3(), maxOffset = new Vector3();
	public final Vector3 minDirection = new Vector3(), maxDirection = new Vector3();
	/** Flies towards the effect's target when there is one. */
	public boolean project;
	/** Stays on the target once reached. */
	public boolean attach;
	public float lightRange;

	@Override
	public void loadProperties(ComponentManager components, XmlReader.Element category, XmlReader.Element el, String id) {
		// With no default given, el.get throws when Mesh is absent, so each particle kind must
		// name a mesh.
		mesh = components.get(el.get("Mesh"));
		amount = el.getIntAttribute("Amount", 1);
		layer = Layer.parse(el.get("Layer", "Particle"));
		time = el.getFloatAttribute("Time", 1f);
		fadeInTime = el.getFloatAttribute("FadeInTime", 0f);
		startSize = el.getFloatAttribute("StartSize", 1f);
		// This is read after startSize: StartSize 2 with no EndSize gives a size of 2 to 2, so the
		// particle does not shrink.
		endSize = el.getFloatAttribute("EndSize", startSize);
		minSpeed = el.getFloatAttribute("MinSpeed", 0f);
		maxSpeed = el.getFloatAttribute("MaxSpeed", minSpeed);
		startColor.set(Color.valueOf(el.get("StartColor", "ffffffff")));
		// A lone StartColor is reused as EndColor, so the colour does not fade.
		endColor.set(Color.valueOf(el.get("EndColor", el.get("StartColor", "ffffffff"))));
		vector(minOffset, el.get("MinOffset", "0 0 0"));
		vector(maxOffset, el.get("MaxOffset", el.get("MinOffset", "0 0 0")));
		// Directions default to 0 1 0, which points along positive y.
		vector(minDirection, el.get("MinDirection", "0 1 0"));
		vector(maxDirection, el.get("MaxDirection", el.get("MinDirection", "0 1 0")));
		project = el.getBooleanAttribute("Project", false);
		attach = el.getBooleanAttribute("Attach", false);
		lightRange = el.getFloatAttribute("LightRange", 0f);
	}

	/** "x y z" */
	private static void vector(Vector3 v, String xyz) {
		// Trimming and splitting on runs of spaces accepts " 1  2 3 ", while fewer than three
		// numbers throws.
		String[] s = xyz.trim().split(" +");
		v.set(Float.parseFloat(s[0]), Float.parseFloat(s[1]), Float.parseFloat(s[2]));
	}
}
