/*
 * Draws a minimap that keeps the player centred on a map texture rotated 45 degrees, and switches
 * to a larger view with a fixed scroll position on each tap. Each frame, act maps the player's
 * world x and z onto the rotated map, moves the player pin there and scrolls the view to it. Map
 * marks are rebuilt as MapMarkHud children only when the map context reports a new modification
 * time. MapMarkHud reads ratio and mapImage to place itself with the same transform.
 */
package fabrica.game.hud.options;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;

import fabrica.C;
import fabrica.api.message.MapMark;
import fabrica.api.message.MapMarkList;
import fabrica.assets.Assets;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIImage;
import fabrica.g2d.UIListener;
import fabrica.g2d.UIScrollView;
import fabrica.game.hud.ChannelTitleHud;

public class MapHud extends UIGroup {
    protected boolean fullscreen;
    private long lastModified;
    private Vector2 mapPos = new Vector2();
    private Vector2 v2 = new Vector2();
    /**
     * Must match the angle in MapMarkHud, and is also passed to MapImage, so the texture, player
     * pin and marks rotate together.
     */
    private float angle = 45;
    private float size, initialMapSize, fullscreenMapSize, fullscreenHudSize;
    private UIImage bg;

    protected final MapImage mapImage;
    private final UIGroup marksGroup;
    private final UIIcon playerPoint;
    private ChannelTitleHud channelTitleHud;
    private UIScrollView scrollView;
    protected float ratio;

    /**
     * All sizes derive from size: with size 200 the map is 400, the fullscreen map 520 and the
     * fullscreen hud 754.
     */
    public MapHud(float size) {
        this.size = size;
        this.initialMapSize = size * 2;
        this.fullscreenMapSize = 2.6f * size;
        this.fullscreenHudSize = fullscreenMapSize * 1.45f;
        touchable = true;

        setSize(size, size);

        bg = add(new UIImage(Assets.hud.white));
        bg.color(Color.BLACK);
        bg.visible = true;

        // Reads C.context during construction, so the game context must exist before this hud is
        // built.
        mapImage = new MapImage(C.context.getMapAssets().map, angle);
        mapImage.setSize(initialMapSize, initialMapSize);

        marksGroup = mapImage.add(new UIGroup());

        playerPoint = new UIIcon(Assets.icons.badgeMapPinPlayer);
        playerPoint.setSize(25,25);

        channelTitleHud = new ChannelTitleHud();
        channelTitleHud.visible = false;
        mapImage.add(channelTitleHud);

        mapImage.add(playerPoint);

        scrollView = add(new UIScrollView(mapImage));
        scrollView.horizontalScroll = false;
        scrollView.verticalScroll = false;
        scrollView.y.bottom(1);
        scrollView.x.left(1);
        scrollView.margin(2);

        listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                switchMode();
            }
        };
    }

    @Override
    protected void act(float dt) {
        float mapSize = mapImage.getActualWidth();
        // Map pixels per world unit, recomputed each frame because the map size changes with the
        // mode.
        ratio = mapSize / C.context.terrain.size;

        final int halfTerrainSize = C.context.terrain.size / 2;

        // Rotates about the terrain centre: with terrain size 1000 and the player at 500,500 the
        // offset is 0,0, so the point stays at 500,500; on a 400-wide map (ratio 0.4) it lands at
        // 200 on both axes.
        v2.x = C.context.player.spatial.position.x - halfTerrainSize;
        v2.y = C.context.player.spatial.position.z - halfTerrainSize;

        v2.rotate(angle);
        v2.x += halfTerrainSize;
        v2.y += halfTerrainSize;

        playerPoint.offsetX = v2.x * ratio - playerPoint.getActualWidth() / 2;
        // The rotated y is measured from the opposite edge, as mapSize minus its scaled value.
        playerPoint.offsetY = mapSize - v2.y * ratio;

        float halfMapSize = size / 2 * C.resolution.scale;
        if(fullscreen) {
            //move to top-left
            final float EPSILON = 20 * C.resolution.scale;
            // In fullscreen the player is ignored, and the view scrolls to a fixed point half the
            // hud size plus a 20-unit scaled margin past the origin.
            mapPos.x = mapPos.y = -halfMapSize - EPSILON;
        } else {
            // Otherwise the scroll target is the player's map point minus half the hud size, which
            // keeps the pin in the middle of the view.
            mapPos.x = v2.x * ratio - halfMapSize;
            mapPos.y = v2.y * ratio - halfMapSize;
        }

        scrollView.scrollTo(mapPos.x, mapPos.y);

        // Marks are cleared and recreated only when the modification time changes, not on every
        // frame.
        if (lastModified != C.mapContext.getLastModified()) {
            lastModified = C.mapContext.getLastModified();

            marksGroup.clear();
            MapMarkList marks = C.mapContext.getMarks();

            for (int i = 0; i < marks.items.length; i++) {
                MapMark mark = marks.items[i];
                MapMarkHud markHud = new MapMarkHud(this, mark);
                marksGroup.add(markHud);
            }
        }
    }

    /**
     * Each tap flips the mode, resizing the hud and the map and showing the channel title only in
     * fullscreen. Invalidating both controls lets the layout pick up the new sizes.
     */
    private void switchMode() {
        fullscreen = (!fullscreen);

        if(fullscreen) {
            setSize(fullscreenHudSize, fullscreenHudSize);

            channelTitleHud.visible = true;

            mapImage.setSize(fullscreenMapSize, fullscreenMapSize);

            x.right((C.gameHud.width.value + fullscreenMapSize) / 2);
            channelTitleHud.x.center();
            channelTitleHud.y.top(10);
            bg.visible = false;
        } else {
            setSize(size, size);

            channelTitleHud.visible = false;

            mapImage.setSize(initialMapSize, initialMapSize);

            x.right(0);

            bg.visible = true;
        }

        invalidate();
        mapImage.invalidate();
    }
}
