/*
 * Holds lighting and camera settings with built-in defaults; loadProperties overrides only the
 * values whose elements appear under Environment in the definition, leaving the rest at their
 * defaults.
 */
package fabrica.assets;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.XmlReader;

public class ConfigComponent implements Component {
    /**
     * These defaults match the fallbacks in loadProperties, so a missing attribute gives the same
     * value as a missing element.
     */
    public Vector3 lightDirection = new Vector3(6, 8, 4);
    public float cameraZoomFactor = 1;
    public float cameraFieldOfViewY = 27;
    public float cameraCullingFactor = 1.45f;
    public Vector3 cameraOffset = new Vector3(15, 26, 15);

    private Vector3 readVector(XmlReader.Element element) {
        return new Vector3(
                element.getFloatAttribute("X"),
                element.getFloatAttribute("Y"),
                element.getFloatAttribute("Z")
        );
    }

    @Override
    public void loadProperties(ComponentManager components, XmlReader.Element category, XmlReader.Element element, String id) {
        XmlReader.Element environmentEl = element.getChildByName("Environment");

        if (environmentEl != null) {
            // Each axis falls back separately, e.g. LightDirection with only Y=10 gives (6, 10,
            // 4); the existing vector is updated in place.
            XmlReader.Element el = environmentEl.getChildByName("LightDirection");

            if (el != null) {
                lightDirection.x = el.getFloatAttribute("X", 6);
                lightDirection.y = el.getFloatAttribute("Y", 8);
                lightDirection.z = el.getFloatAttribute("Z", 4);
            }

            el = environmentEl.getChildByName("Camera");

            if (el != null) {
                XmlReader.Element elem = el.getChildByName("ZoomFactor");

                if (elem != null) {
                    cameraZoomFactor = elem.getFloatAttribute("value", 1);
                }

                elem = el.getChildByName("FieldOfViewY");

                if (elem != null) {
                    cameraFieldOfViewY = elem.getFloatAttribute("value", 27);
                }

                elem = el.getChildByName("OffSet");

                if (elem != null) {
                    // Unlike LightDirection, this replaces the vector object, and readVector has
                    // no defaults, so an OffSet element must carry all of X, Y and Z.
                    cameraOffset = readVector(elem);
                }

                elem = el.getChildByName("CullingFactor");

                if (elem != null) {
                    cameraCullingFactor = elem.getFloatAttribute("value", 1.45f);
                }
            }
        }
    }
}
