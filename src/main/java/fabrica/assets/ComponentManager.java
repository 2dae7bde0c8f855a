/*
 * Builds a registry of named components from XML definition files. load parses the main file and
 * every file it includes, creates one object per element with an id, keyed by category name and
 * id, and only after all exist calls loadProperties on each, so a component can look up others
 * while it configures itself. Callers then fetch components by path, with an optional fallback
 * path or a null result when absent.
 */
package fabrica.assets;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.XmlReader;

import fabrica.audio.MusicHolder;
import fabrica.audio.SoundHolder;
import fabrica.g2d.UIComponent;
import fabrica.g3d.Mesh;
import fabrica.g3d.animation.Armature;
import fabrica.game.controller.BipedControllerClass;
import fabrica.game.controller.DefaultControllerClass;
import fabrica.game.controller.GameCreditControllerClass;
import fabrica.game.controller.QuadrupedControllerClass;
import fabrica.game.controller.RoofControllerClass;
import fabrica.game.controller.StaticControllerClass;
import fabrica.game.effect.EffectController;
import fabrica.game.particle.ParticleController;
import fabrica.utils.Log;
import fabrica.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ComponentManager {

    /**
     * Maps each XML element name to the class created for it; a name missing here is logged and
     * its element skipped along with its children.
     */
    static HashMap<String, Class<? extends Component>> types = new HashMap<String, Class<? extends Component>>();
    /**
     * Keyed by path category/id, e.g. an Armature element with id Armature under category Chars is
     * stored as Chars/Armature.
     */
    private final HashMap<String, ComponentHolder> components = new HashMap<String, ComponentHolder>();
    private final XmlReader reader = new XmlReader();

    static {
        types.put("Config", ConfigComponent.class);
        types.put("Sound", SoundHolder.class);
        types.put("Music", MusicHolder.class);
        types.put("TextureRegion", TextureRegionComponent.class);
        types.put("Region", TextureRegionDrawableComponent.class);
        types.put("NinePatch", NinePatchComponent.class);
        types.put("Effect", EffectController.class);
        types.put("Mesh", Mesh.class);
        types.put("Armature", Armature.class);
        types.put("ParticleController", ParticleController.class);
        types.put("DefaultController", DefaultControllerClass.class);
        types.put("BipedController", BipedControllerClass.class);
        types.put("StaticController", StaticControllerClass.class);
        types.put("RoofController", RoofControllerClass.class);
        types.put("QuadrupedController", QuadrupedControllerClass.class);
        types.put("GameCreditController", GameCreditControllerClass.class);
    }

    public void load(FileHandle directory, String mainXmlFile) {
        try {
            ArrayList<XmlReader.Element> documents = new ArrayList<XmlReader.Element>();
            // Collects the main root first and then each included root depth-first, so an included
            // file follows the file that includes it.
            include(directory, mainXmlFile, documents);

            for (XmlReader.Element doc : documents) {
                for (int i = 0; i < doc.getChildCount(); ++i) {
                    XmlReader.Element category = doc.getChild(i);

                    // Each child of a root is a category, and each child of a category is a
                    // component definition.
                    for (int j = 0; j < category.getChildCount(); ++j) {
                        parse(category, category.getChild(j));
                    }
                }
            }

            // Runs only after every file is parsed, so loadProperties can reach any component
            // wherever it was defined.
            initComponents();
        } catch (IOException e) {
            throw new IllegalStateException("Unable to load " + mainXmlFile, e);
        }
    }

    private void include(FileHandle directory, String filename, ArrayList<XmlReader.Element> documents) throws IOException {
        // A root not named Components is dropped, and any Include elements inside it are not
        // followed.
        XmlReader.Element root = reader.parse(directory.child(filename));

        if ("Components".equals(root.getName())) {
            documents.add(root);

            for (@SuppressWarnings("hiding") XmlReader.Element el : root.getChildrenByName("Include")) {
                // The src attribute is resolved against the main file's directory, not the
                // including file's location.
                include(directory, el.getAttribute("src"), documents);
            }
        }
    }

    private void parse(XmlReader.Element category, XmlReader.Element el) {
        String name = el.getName();

        if (types.containsKey(name)) {
            String id = el.getAttribute("id", null);

            if (id != null) {
                String path = category.getName() + '/' + id;

                // A duplicate path is only logged; the new holder then replaces the old one, so
                // the last definition parsed wins.
                if (components.containsKey(path)) {
                    ComponentHolder existing = components.get(path);
                    Log.e("Duplicated component " + path + " @ " + el + " -> Existing: " + existing.el);
                }

                try {
                    components.put(path, new ComponentHolder(types.get(name), category, el, path));
                } catch (Throwable ex) {
                    throw new IllegalStateException("Unable to instantiate component " + path + " @ " + el, ex);
                }
            } else {// Element without id: parse its children.
                for (int i = 0; i < el.getChildCount(); ++i) {
                    XmlReader.Element child = el.getChild(i);
                    parse(category, child);
                }
            }
        } else {
            Log.e(name + " is not a valid Component");
        }
    }

    private void initComponents() {
        // HashMap order is unspecified, so loadProperties must not rely on another component
        // having been initialized first.
        for (ComponentHolder ch : components.values()) {
            ch.init(this);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Component> T get(String path) {
        return (T) find(path, null);
    }

    @SuppressWarnings("unchecked")
    public <T extends Component> T get(String path, String fallback) {
        return (T) find(path, fallback);
    }

    public UIComponent getUIComponent(String path) {
        return get(path);
    }

    /**
     * Throws if path is missing and no fallback is given, or if the fallback is missing too; a
     * fallback that is used gets logged.
     */
    private Component find(String path, String fallback) {
        ComponentHolder holder = components.get(path);

        if (holder == null) {
            if (fallback == null) {
                throw new IllegalStateException("Component not found: " + path);
            } else {
                Log.e("Component not found: " + path + " -> fallback " + fallback);
                holder = components.get(fallback);

                if (holder == null) {
                    throw new IllegalStateException("Fallback component not found: " + fallback);
                }
            }
        }

        return holder.componentInstance;
    }

    @SuppressWarnings("unchecked")
    public <T extends Component> T findOrReturnNull(String path) {
        Component component = null;

        if (!StringUtils.isNullOrEmpty(path)) {
            ComponentHolder holder = components.get(path);

            if (holder != null) {
                component = holder.componentInstance;
            }
        }

        return (T) component;
    }

    /**
     * Keeps the definition element and category beside the instance so init can configure it once
     * all instances exist.
     */
    class ComponentHolder {
        private Component componentInstance;
        private final XmlReader.Element category;
        private final XmlReader.Element el;
        private final String path;

        public ComponentHolder(Class<? extends Component> componentClass, XmlReader.Element category, XmlReader.Element el, String path) {
            try {
                // newInstance needs an accessible no-argument constructor on every registered
                // class.
                this.componentInstance = componentClass.newInstance();
            } catch (Throwable ex) {
                throw new IllegalStateException("Unable to instantiate component " + path + " @ " + el, ex);
            }

            this.category = category;
            this.el = el;
            this.path = path;
        }

        public void init(ComponentManager manager) {
            componentInstance.loadProperties(manager, category, el, path);
        }
    }
}
