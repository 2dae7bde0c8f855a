/*
 * Holds UI layers in insertion order; reset empties the list and getLayers returns the live array.
 */
package fabrica.g2d;

import com.badlogic.gdx.utils.Array;

public class UIContext {
    private Array<UILayer> layers = new Array<>(UILayer.class);

    public void reset() {
        layers.clear();
    }

    public void addLayer(UILayer layer) {
        layers.add(layer);
    }

    public Array<UILayer> getLayers() {
        return layers;
    }
}
