package fabrica.g3d;

import com.badlogic.gdx.utils.XmlReader;

import fabrica.assets.Component;
import fabrica.assets.ComponentManager;

/**
 * A slice of the index buffer of one model file. Which MeshData it indexes is chosen by the layer of
 * the renderable that draws it.
 */
public class Mesh implements Component {

    /** Number of indices drawn. */
    public int indices;
    /** First index of the slice. */
    public int indexOffset;

    @Override
    public void loadProperties(ComponentManager components, XmlReader.Element category, XmlReader.Element element, String id) {
        indexOffset = element.getIntAttribute("indexOffset", 0);
        indices = element.getIntAttribute("indices");
    }
}
