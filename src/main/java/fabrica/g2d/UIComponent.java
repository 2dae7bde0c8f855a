/*
 * Builds a tree of UI controls from an XML UI definition and hands controls that carry ids to a
 * caller-supplied visitor. loadProperties stores the definition element, and bind walks it. For
 * each child tag, process dispatches to a per-tag parser that builds the control, applies the
 * shared layout attributes through parseUiControl, attaches the control to its parent and recurses
 * into its children. Fonts and drawables are looked up by reflection on fields of the shared asset
 * holders, using the names given in attributes. In debug builds bind also starts a directory
 * watcher that re-reads the definition and rebuilds the tree into the same base control.
 */
package fabrica.g2d;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;

import fabrica.C;
import fabrica.assets.Assets;
import fabrica.assets.Component;
import fabrica.assets.ComponentManager;
import fabrica.utils.Log;
import fabrica.utils.SimpleDirectoryWatchService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class UIComponent implements Component {

    /**
     * Receives callbacks during a bind: onBeforeBind once at its start, and visitUiComponent for
     * elements carrying an id and to create the control for a UICustomView tag.
     */
    public interface UiVisitor {

        void onBeforeBind();

        UIControl visitUiComponent(UIControl control, String id);
    }

    /**
     * The UI definition element, set by loadProperties and replaced on hot reload by the matching
     * entry from the file.
     */
    private XmlReader.Element element;

    /**
     * Id-to-control bindings that are replayed to the visitor at the end of each bind and cleared
     * before a rebind.
     */
    private HashMap<String, UIControl> bindableComponents = new HashMap<>();

    @Override
    public void loadProperties(ComponentManager components,
            XmlReader.Element category, XmlReader.Element element, String id) {
        this.element = element;
    }

    /**
     * Builds each child element of the given element and attaches it to parent when parent is
     * non-null. Normally returns the last control built at this level, or null when the element
     * has no children.
     */
    private UIControl process(XmlReader.Element element, UiVisitor visitor,
                              UIControl parent) {

        UIControl current = null;

        for (int i = 0; i < element.getChildCount(); i++) {
            XmlReader.Element el = element.getChild(i);

            boolean parseChildren = true;

            switch (el.getName()) {
                case "UIGroup": current = parseGroup(el, parent); break;
                case "UITextField": current = parseUiTextField(el, parent); break;
                case "UILabel": current = parseUiLabel(el, parent); break;
                case "UIStack": current = parseUiStack(el, parent); break;
                case "UITextFieldButton": current = parseUiTextFieldButton(el, parent); break;
                case "UIButton": current = parseUiButton(el, parent); break;
                case "UICheckBox": current = parseUiCheckbox(el, parent); break;
                case "UIIcon": current = parseUiIcon(el, parent); break;
                case "UIImage": current = parseUiImage(el, parent); break;
                // The visitor creates this control itself, receiving null and the id; when the id
                // is present, the visitor is called again below with the returned control.
                case "UICustomView": current = visitor.visitUiComponent(null, el.getAttribute("id"));break;
                case "UIScrollView":
                    current = parseUiScrollView(el, visitor, parent);
                    // The scroll view has already built its content from this element's children,
                    // so recursing here would build them a second time.
                    parseChildren = false;
                    break;

                // Applies the attributes to the existing parent and processes the children into it
                case "Parent":
                    parseUiControl(el, parent);
                    current  = process(el, visitor, parent);
                    // Returns the last control built from the Parent's children, or the parent
                    // itself when it had none.
                    if(current == null) return parent;
                    parent = current;
                    return parent;

                default: throw new RuntimeException("Failed to process children: " + el.getName());
            }

            // A scroll view's content is built with a null parent, so its top-level controls are
            // not attached here.
            if(parent != null) parent.add(current);

            if (el.getAttribute("id", null) != null)
                visitor.visitUiComponent(current, el.getAttribute("id"));

            // Children attach to the control just built, so the XML nesting becomes the control
            // nesting.
            if (parseChildren)
                process(el, visitor, current);
        }

        return current;
    }

    private UIControl parseUiScrollView(XmlReader.Element block,
        UiVisitor visitor, UIControl parent) {

        // The content is built detached, and only the last top-level child ends up wrapped, so a
        // single group element is the usual way to hold several controls.
        UIControl child = process(block, visitor, null);

        UIScrollView view = new UIScrollView(child);
        view.allowDrop = block.getBooleanAttribute("allowDrop", false);
        view.verticalScroll = block.getBooleanAttribute("verticalScroll", false);
        view.horizontalScroll = block.getBooleanAttribute("horizontalScroll", false);

        return parseUiControl(block, view);
    }


    /**
     * Requires loadProperties to have stored a definition. The definition's top-level controls are
     * attached to base, and the last one built is returned; throws when no control is produced.
     */
    public UIControl bind(UiVisitor visitor, UIControl base) {

        visitor.onBeforeBind();

        UIControl root = process(element, visitor, base);

        if(root == null) throw new RuntimeException("Root compoment missing: This is a UI file?");

        // Hands each stored binding to the visitor once the whole tree exists.
        for(Map.Entry<String, UIControl> entry: bindableComponents.entrySet())
            visitor.visitUiComponent(entry.getValue(), entry.getKey());

        // In debug builds, rebind the UI whenever the UI definitions change on disk
        if (C.debug && watchService == null) {

            // The null check keeps one watcher per component, since the rebind below calls bind
            // again.
            watchService = new SimpleDirectoryWatchService();

            watchService.addListener(new SimpleDirectoryWatchService.OnFileChangeListener() {

                @Override
                public void onFileCreate(String filePath) {

                }

                @Override
                public void onFileModify(String filePath) {
                    try {
                        XmlReader reader = new XmlReader();
                        // Any change under the directory re-reads the whole UI.xml and treats its
                        // first child element as the container of UI entries.
                        XmlReader.Element uiFile = reader.parse(new FileHandle("data/UI/UI.xml")).getChild(0);

                        for(XmlReader.Element child: uiFile.getChildrenByName("UI")) {
                            // Only the entry whose id matches the current definition replaces it;
                            // without a match the old definition is rebound.
                            if(child.getAttribute("id").equals(element.getAttribute("id"))) {
                                element = child;
                                break;
                            }
                        }

                        // The old tree is removed from base first, so the rebuilt controls do not
                        // appear beside the old ones.
                        bindableComponents.clear();
                        base.clear();
                        bind(visitor, base);
                    } catch (Exception ex) {
                        // A malformed edit is logged instead of escaping the watcher callback.
                        Log.e("Failed to rebind UI: ", ex);
                    }
                }

                @Override
                public void onFileDelete(String filePath) {

                }
            });
            try {
                watchService.watch("data/UI/");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return root;
    }

    private String getTextOrTranslation(XmlReader.Element block) {
        // The text attribute wins when both are present, and translation is only the fallback.
        String text = block.getAttribute("text", block.getAttribute("translation", null));
        if(text == null) throw new RuntimeException("Missing 'text' or 'translate' value for UILabel");
        return text;
    }

    private UIControl parseUiLabel(XmlReader.Element block, UIControl parent) {

        if(block.getAttribute("font", null) == null)
            throw new RuntimeException("Label is missing 'font' attribute");

        String text = getTextOrTranslation(block);
        boolean center = block.getBooleanAttribute("center", false);

        UILabel label = new UILabel(text, getFont(block.getAttribute("font")), center);
        label.allowDrop = block.getBooleanAttribute("allowDrop", false);
        // Alignment names are upper-cased to match the enum constants, so align="center" becomes
        // CENTER; an unknown name makes valueOf throw.
        label.hAlignment = BitmapFont.HAlignment.valueOf(block.getAttribute("align", "LEFT").toUpperCase());
        label.vAlignment = UILabel.VAlignment.valueOf(block.getAttribute("valign", "top").toUpperCase());
        label.wrap = block.getBooleanAttribute("wrap", false);

        return parseUiControl(block, label);
    }

    // Looks up an asset by the name of the field that holds it
    private Object getField(Class clazz, Object object, String fieldName) {
        try {
            // getDeclaredField sees only fields declared on the holder's runtime class itself, not
            // inherited ones, and get reads that field's value on the given instance.
            return clazz.getDeclaredField(fieldName).get(object);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException("Failed to retrieve field: " + fieldName + " from object: " + clazz.getName());
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Failed to retrieve font: " + fieldName + " from object: " + clazz.getName());
        }
    }

    private UIFont getFont(String font) {
        return (UIFont)getField(Assets.font.getClass(), Assets.font, font);
    }

    private Drawable getHudDrawable(String drawable) {
        return (Drawable)getField(Assets.hud.getClass(), Assets.hud, drawable);
    }

    private UIControl parseUiTextField(XmlReader.Element block, UIControl parent) {

        // The background and focus drawables come from fixed field names, not from attributes.
        UITextField textField = new UITextField(
                getFont(block.getAttribute("font")),
                getHudDrawable("background"),
                getHudDrawable("focused"));

        textField.autoSize = block.getBooleanAttribute("autoSize", true);
        textField.wrap = block.getBooleanAttribute("wrap", false);
        textField.hAlignment = BitmapFont.HAlignment.valueOf(block.getAttribute("align", "LEFT").toUpperCase());
        textField.vAlignment = UILabel.VAlignment.valueOf(block.getAttribute("valign", "top").toUpperCase());
        textField.placeholder = block.getAttribute("placeholder", null);
        // fontColor has no default, so a text field without it fails here; Color.valueOf expects a
        // hex colour string.
        textField.fontColor = Color.valueOf(block.getAttribute("fontColor"));
        textField.minHeight = block.getIntAttribute("minHeight", 60);
        textField.padding = block.getIntAttribute("padding", 8);

        return parseUiControl(block, textField);
    }

    private UIControl parseUiTextFieldButton(XmlReader.Element block, UIControl parent) {

        // The inner field gets the block's attributes, layout included, and parseUiControl below
        // applies the same layout attributes again to the wrapping button.
        UITextField textField = (UITextField)parseUiTextField(block, parent);

        UITextFieldButton textFieldButton = new UITextFieldButton(
                textField,
                getHudDrawable(block.getAttribute("up")),
                getHudDrawable(block.getAttribute("down")));

        return parseUiControl(block, textFieldButton);
    }

    private UIControl parseUiButton(XmlReader.Element block, UIControl parent) {

        Drawable checked = null;
        Drawable checkedDown = null;

        // The checked states are optional and stay null when absent, while up and down are
        // required.
        if (block.getAttribute("checked", null) != null)
            checked = getHudDrawable(block.getAttribute("checked"));

        if (block.getAttribute("checkedDown", null) != null)
            checkedDown = getHudDrawable(block.getAttribute("checkedDown"));

        UIButton uiButton = new UIButton(
                getHudDrawable(block.getAttribute("up")),
                getHudDrawable(block.getAttribute("down")),
                checked, checkedDown);

        uiButton.blink = block.getBooleanAttribute("blink", false);

        return parseUiControl(block, uiButton);
    }

    private UIControl parseUiCheckbox(XmlReader.Element block, UIControl parent) {

        UICheckBox uiCheckBox = new UICheckBox(
                getTextOrTranslation(block),
                getHudDrawable(block.getAttribute("checked")),
                getHudDrawable(block.getAttribute("unchecked")));

        return parseUiControl(block, uiCheckBox);
    }

    private UIControl parseUiIcon(XmlReader.Element block, UIControl parent) {

        UIIcon uiIcon = new UIIcon(getHudDrawable(block.getAttribute("icon")));
        return parseUiControl(block, uiIcon);
    }

    private UIControl parseUiImage(XmlReader.Element block, UIControl parent) {

        return parseUiControl(block, new UIImage(getHudDrawable(block.getAttribute("image"))));
    }

    private UIControl parseUiStack(XmlReader.Element block, UIControl parent) {

        UIStack stack = new UIStack();
        // Unlike the alignments, orientation is not upper-cased, so the value must match the
        // constant exactly, as the default "Vertical" does.
        stack.orientation = Orientation.valueOf(block.getAttribute("orientation", "Vertical"));
        stack.spacing = block.getIntAttribute("spacing", 5);

        return parseUiControl(block, stack);
    }

    private UIControl parseUiControl(XmlReader.Element block, UIControl control) {

        // Each attribute is applied only when present; otherwise the control keeps its own
        // default.
        if (block.getAttribute("color", null) != null)
            control.color(Color.valueOf(block.getAttribute("color")));

        if (block.getAttribute("y", null) != null)
            control.y.top(block.getIntAttribute("y"));

        // top is applied after y, so top wins when both are given.
        if (block.getAttribute("top", null) != null)
            control.y.top(block.getIntAttribute("top"));

        if (block.getAttribute("bottom", null) != null)
            control.y.bottom(block.getInt("bottom"));

        if (block.getAttribute("left", null) != null)
            control.x.left(block.getInt("left"));

        if (block.getAttribute("right", null) != null)
            control.x.right(block.getInt("right"));

        if (block.getAttribute("visible", null) != null)
            control.visible = block.getBooleanAttribute("visible");

        if (block.getAttribute("height", null) != null)
            control.height.set(block.getIntAttribute("height"));

        if (block.getAttribute("width", null) != null)
            control.width.set(block.getIntAttribute("width"));

        // The per-side margins are assigned after margin(), so any side given explicitly takes
        // effect over what margin() set.
        if (block.getAttribute("margin", null) != null)
            control.margin(block.getIntAttribute("margin"));

        if (block.getAttribute("marginTop", null) != null)
            control.marginTop = block.getIntAttribute("marginTop");

        if (block.getAttribute("marginLeft", null) != null)
            control.marginLeft = block.getIntAttribute("marginLeft");

        if (block.getAttribute("marginRight", null) != null)
            control.marginRight = block.getIntAttribute("marginRight");

        if (block.getAttribute("marginBottom", null) != null)
            control.marginBottom = block.getIntAttribute("marginBottom");

        if (block.getAttribute("ignoreParentOpacity", null) != null)
            control.ignoreParentOpacity = block.getBooleanAttribute("ignoreParentOpacity");

        if (block.getAttribute("enabled", null) != null)
            control.enabled = block.getBooleanAttribute("enabled");

        if (block.getAttribute("scale", null) != null)
            control.scale = block.getFloatAttribute("scale");

        return control;
    }

    private UIControl parseGroup(XmlReader.Element block, UIControl parent) {

        UIGroup group = new UIGroup();

        // Touchability and drop permission are overridden only when their attribute is present.
        if (block.getAttribute("touchable", null) != null)
            group.touchable = block.getBooleanAttribute("touchable");

        if (block.getAttribute("allowDrop", null) != null)
            group.allowDrop = block.getBooleanAttribute("allowDrop");

        return parseUiControl(block, group);
    }

    /**
     * Created on the first debug bind and kept for the component's lifetime.
     */
    private SimpleDirectoryWatchService watchService;
}
