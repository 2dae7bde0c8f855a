/*
 * One 25-unit marker on the minimap, made of an icon and an optional tag label. Each frame it is
 * placed with the same rotation and scale that the owning MapHud uses for the player pin.
 */
package fabrica.game.hud.options;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;

import fabrica.C;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.MapMark;
import fabrica.assets.Assets;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UILabel;

public class MapMarkHud extends UIGroup {
    private MapHud mapHud;
    private MapMark mapMark;
    private final UIIcon pin;
    /**
     * Must equal MapHud's angle, or the marks drift away from the rotated texture.
     */
    private float angle = 45;
    public final UILabel label;
    public boolean changed;

    public MapMarkHud(MapHud mapHud, MapMark mapMark) {
        this.mapHud = mapHud;
        this.mapMark = mapMark;

        setSize(25, 25);

        pin = add(new UIIcon(Assets.icons.badgeMapPin));
        label = add(new UILabel("", Assets.font.light));
        label.hAlignment = BitmapFont.HAlignment.CENTER;

        label.y.set(25, (byte) 0);

        // An empty tag hides the label.
        if (mapMark.tag.length() > 0) {
            label.setText(mapMark.tag);
            label.visible = true;
        } else
            label.visible = false;

        // Marks with a dna id show that item's icon under a dimmer label; others use the plain
        // pin, and quest markers are tinted red in either case.
        if (mapMark.dnaId > 0) {
            Dna dna = DnaMap.get(mapMark.dnaId);

            label.opacity = 0.75f;
            pin.drawable = Assets.icons.findByDna(dna);
        } else {
            label.opacity = 1;
            pin.drawable = Assets.icons.badgeMapPin;
        }

        if (mapMark.type == MapMark.QuestMarker)
            pin.color(Color.RED);
    }

    Vector2 v2 = new Vector2();

    @Override
    protected void act(float dt) {
        int halfTerrainSize = C.context.terrain.size / 2;

        v2.x = mapMark.x - halfTerrainSize;
        v2.y = mapMark.y - halfTerrainSize;

        v2.rotate(angle);
        v2.x += halfTerrainSize;
        v2.y += halfTerrainSize;

        // Reads ratio as last set by MapHud.act, centres the pin horizontally on the point, and
        // measures y from the far edge of the map image.
        offsetX = v2.x * mapHud.ratio - getActualWidth() / 2;
        offsetY = mapHud.mapImage.getActualHeight() - v2.y * mapHud.ratio;

        super.act(dt);
    }
}
