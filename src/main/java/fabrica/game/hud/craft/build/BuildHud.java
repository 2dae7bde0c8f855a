/*
 * A slide-in dialog that lists everything the player can build, with one tab per DNA category. The
 * first open builds the CraftDna models and the tabs. Later opens only refresh the rows that
 * already exist. The models are grouped in a TreeMap, so tabs follow the category keys in sorted
 * order. Within a tab, rows are sorted by craftOrder. Each tab's list reports back when it is
 * shown, and the dialog then updates its header title and the category reported by
 * getSelectedCategory.
 */
package fabrica.game.hud.craft.build;

import fabrica.C;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.assets.Assets;
import fabrica.g2d.Direction;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIListener;
import fabrica.g2d.UITabGroup;
import fabrica.game.hud.craft.model.CraftDna;
import fabrica.game.hud.craft.model.CraftRecipe;
import fabrica.game.hud.dialog.DialogHud;
import fabrica.i18n.Translate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BuildHud extends DialogHud {
    private static final int WIDTH = 330;

    /**
     * One list per tab, in tab order; it is the list walked by both refresh callbacks.
     */
    private List<BuildListHud> tabContentList = new ArrayList<BuildListHud>();
    /**
     * Created on the first open; until then it is null.
     */
    private Map<String, List<CraftDna>> categories;
    private boolean initialized;

    /**
     * Sorts ascending by craftOrder. Ties return 0, and Collections.sort is stable, so equal
     * orders keep the order DnaMap returned them in.
     */
    private Comparator<CraftDna> listComparator = new Comparator<CraftDna>() {
        @Override
        public int compare(CraftDna a, CraftDna b) {
            return a.dna.craftOrder < b.dna.craftOrder ? -1 : a.dna.craftOrder > b.dna.craftOrder ?  1 : 0;
        }
    };

    private byte xAlignment;
    private float xOffsetClosed;
    private float xOffsetOpened;

    private UITabGroup tabGroup;
    private String selectedCategory;
    private Map<String, UIControl> tabCategories;

    public BuildHud() {
        super(Translate.translate("Hud.Crafts.Player"), Assets.hud.dialogBuild);
        header.adjustToSmallHeader();
        body.marginTop = 60; // space from header

        xAlignment = 0;
        // Closed means the panel is shifted left by its full 330 width, which takes it out of
        // view. Opened puts it back at offset 0.
        xOffsetClosed = -WIDTH;
        xOffsetOpened = 0;
        width.set(WIDTH);
        height.set(1f, (byte) 1);
        x.set(xOffsetClosed, xAlignment);
        y.center();

        marginTop = 150;
        marginBottom = 5;

        // tabs
        tabGroup = body.add(new UITabGroup(85));
        tabGroup.margin(10);
        tabGroup.direction = Direction.RightToLeft;
        tabGroup.tabSelectedOffset = 6;
        tabGroup.width.set(413);
    }

    @Override
    public void open() {
        visible = true;
        x.set(xOffsetOpened, xAlignment);
        animate(0.1f);
        // addRecipes runs once per dialog. Every later open only re-evaluates the existing models
        // through the lists' refresh.
        if (!initialized) {
            initialized = true;
            addRecipes();
        } else {
            onEntityContentChanged();
        }
    }

    @Override
    public void close() {
        // The guard keeps a second close on a hidden panel from starting another slide-out.
        if (visible) {
            x.set(xOffsetClosed, xAlignment);
            // visible is cleared only when the animation ends, so the slide-out stays drawn while
            // it runs.
            animate(0.1f, new Runnable() {
                @Override
                public void run() {
                    visible = false;
                }
            });
        }
    }

    public void onEntityItemChanged() {
        for (BuildListHud content : tabContentList) {
            content.refresh();
        }
    }

    public void onEntityContentChanged() {
        for (BuildListHud content : tabContentList) {
            content.refresh();
        }
    }

    private void addRecipes() {
        categories = new TreeMap<String, List<CraftDna>>();
        tabCategories = new HashMap<String, UIControl>();
        // Read once per build. Changing the channel flag afterwards does not add or remove DNAs,
        // because the tabs are never rebuilt.
        boolean isSecureItemsAllowed = C.context.channelState.allowSecureItems;
        for (Dna recipeDna : DnaMap.getDnasWithRecipes()) {
            // Any DNA whose security value is non-zero is left out unless the channel allows
            // secure items.
            if (recipeDna.security != 0 && !isSecureItemsAllowed)
                continue;
            CraftDna craftDna = new CraftDna(recipeDna);
            craftDna.addBuildRecipes();
            // A DNA gets a row only if it has at least one build recipe. The extra CraftRecipe
            // built from the CraftDna itself is appended after those recipes.
            if (craftDna.getRecipes().size() > 0) {
                craftDna.recipes.add(new CraftRecipe(craftDna));

                List<CraftDna> list = categories.get(recipeDna.category);
                if (list == null) {
                    list = new ArrayList<CraftDna>();
                    categories.put(recipeDna.category, list);
                }
                // The model is updated before it is listed, so the row's first refresh sees
                // current availability.
                craftDna.update();
                list.add(craftDna);
            }
        }

        // build the tabs - view
        tabGroup.clearTabs();
        // Keeps the content list aligned with the freshly cleared tab group.
        tabContentList.clear();
        for (final String category : categories.keySet()) {
            List<CraftDna> list = categories.get(category);
            Collections.sort(list, listComparator);
            UIButton tab = new UIButton(Assets.hud.buttonTabRightUp, Assets.hud.buttonTabRightDown);
            tab.setSize(85, 85);
            UIIcon icon = tab.add(new UIIcon());
            icon.width.set(76.5f);
            icon.height.set(76.5f);
            icon.x.center();
            icon.y.center();
            // Every category list holds at least one model, since lists are created only when one
            // is added. After sorting, the tab icon comes from the entry with the lowest
            // craftOrder.
            icon.drawable = Assets.icons.findByDna(list.get(0).dna);

            BuildListHud buildListHud = new BuildListHud(list);
            buildListHud.listener = new UIListener() {
                @Override
                public void onShow(UIControl sender) {
                    // category is final so the listener captures the key for this specific tab.
                    header.setTitle(Translate.translate("Category." + category));
                    selectedCategory = category;
                }
            };
            buildListHud.refresh();
            tabGroup.add(tab, buildListHud);

            tabContentList.add(buildListHud);
            tabCategories.put(category, tab);
        }
    }

    public String getSelectedCategory() {
        return selectedCategory;
    }

    /**
     * Relies on open having run once, because tabCategories is created in addRecipes. Unknown
     * categories return null.
     */
    public UIControl getCategoryTab(String category) {
        return tabCategories.get(category);
    }
}
