/*
 * Holds the game's shared asset groups in static fields: create loads the component definitions
 * first and then the groups built from them, dispose releases whichever groups are set, and
 * loadDnaList fills the DNA list once on demand.
 */
package fabrica.assets;

import com.badlogic.gdx.graphics.Texture;

import fabrica.C;
import fabrica.DeviceException;
import fabrica.api.dna.DnaList;
import fabrica.utils.dao.Dao;
import fabrica.utils.dao.FileDao;

public class Assets {

    public static MainAssets main;
    public static GameAssets game;
    public static TerrainAssets terrain;
    public static HudAssets hud;

    public static ComponentManager components;
    public static EffectAssets effects;
    public static FontAssets font;
    public static IconAssets icons;

    public static DnaList dnaList;

    public static void create() {
        try {
            // Components load first because the effect and HUD assets take the manager in their
            // constructors.
            components = new ComponentManager();
            components.load(C.directory, "Main.xml");
            effects = new EffectAssets(components);
            font = new FontAssets();
            hud = new HudAssets(components);
            icons = new IconAssets(new Texture(C.getTextureFile("Icons.png")), false);
        } catch (Throwable ex) {
            ex.printStackTrace();
            throw new DeviceException("Unable to load assets. Please try reinstalling.", ex);
        }
    }

    /**
     * Each group is checked for null and cleared after disposal, so a second call skips groups
     * already released.
     */
    public static void dispose() {
        if (hud != null) {
            hud.dispose();
            hud = null;
        }

        if (icons != null) {
            icons.dispose();
            icons = null;
        }

        if (font != null) {
            font.dispose();
            font = null;
        }

        if (main != null) {
            main.dispose();
            main = null;
        }

        if (game != null) {
            game.dispose();
            game = null;
        }

        if (terrain != null) {
            terrain.dispose();
            terrain = null;
        }
    }

    /**
     * If loading fails, the error is printed and the empty list stays assigned, so later calls do
     * not retry.
     */
    public static void loadDnaList() {
        if (dnaList == null) {
            dnaList = new DnaList();

            try {
                Dao<DnaList> dao = new FileDao<>(C.internal("dnas.dat"));
                dao.load(dnaList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
