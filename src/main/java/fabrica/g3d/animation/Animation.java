package fabrica.g3d.animation;

import com.badlogic.gdx.utils.XmlReader.Element;

/**
 * A named sequence of poses. The XML gives the frame count and where the frames start in the
 * model's joint data; Armature.loadModel fills the poses.
 */
public class Animation {

	public final String name;
	public final int frames;
	/** A rest animation holds the bind pose of every bone. */
	public final boolean rest;
	/** Float index into ModelData.joints of the first frame. */
	public final int offset;

	public Pose[] poses;

	public Animation(Element element) {
		name = element.getAttribute("name");
		frames = element.getIntAttribute("frames", 1);
		rest = element.getBooleanAttribute("rest", false);
		offset = element.getIntAttribute("offset", 0);
	}
}
