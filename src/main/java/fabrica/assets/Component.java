package fabrica.assets;

import com.badlogic.gdx.utils.XmlReader;

/**
 * A part declared in the component XML (Main.xml and its includes), created by ComponentManager
 * with its no-argument constructor and stored under "Category/id".
 */
public interface Component {
	/**
	 * Reads the element's attributes and children once every component is registered.
	 */
	void loadProperties(ComponentManager components, XmlReader.Element category, XmlReader.Element element, String id);
}
