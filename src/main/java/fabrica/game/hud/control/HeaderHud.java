/*
 * Title bar 60 px tall at the top of its parent. It has an entity icon at the left, hidden until a
 * setIcon call, and a centered, wrapped title that fills the bar between 80 px side margins.
 * adjustToSmallHeader shrinks the bar to 40 px with matching icon size and margins. invalidate
 * passes on to the label so its wrapped text is laid out again along with the group.
 */
package fabrica.game.hud.control;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.api.dna.Dna;
import fabrica.assets.Assets;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UILabel;
import fabrica.game.LocalEntity;

public class HeaderHud extends UIGroup {
    private EntityIcon icon;
    private UILabel label;

    public HeaderHud(String title) {
        height.set(60);
        y.top(0);
        // The group, icon and label all get the same invScale times textureScale factor.
        scale = resolution.invScale * resolution.textureScale;

        icon = add(new EntityIcon());
        icon.setSize(50, 50);
        icon.x.left(10);
        icon.y.top(5);
        icon.scale = resolution.invScale * resolution.textureScale;
        icon.visible = false;

        label = add(new UILabel(title, Assets.font.normal));
        label.hAlignment = BitmapFont.HAlignment.CENTER;
        label.width.fill();
        label.height.fill();
        label.marginLeft = 80;
        label.marginRight = 80;
        label.wrap = true;
        label.scale = resolution.invScale * resolution.textureScale;
    }

    /**
     * Call after construction; the margins drop to 40 so the title uses the width freed by the
     * smaller icon.
     */
    public void adjustToSmallHeader() {
        height.set(40);

        icon.setSize(40, 40);
        icon.x.left(0);
        icon.y.top(0);
        label.marginLeft = 40;
        label.marginRight = 40;
    }

    public void setTitle( String text ) {
        label.setText(text);
    }

    public UILabel getLabel() {
        return label;
    }

    public EntityIcon getIcon() {
        return icon;
    }

    public void setIcon(LocalEntity entity) {
        icon.setIcon(entity.state);
        icon.visible = true;
    }

    public void setIcon(Dna dna) {
        icon.setIcon(dna);
        icon.visible = true;
    }

    public void setIcon(Drawable drawable) {
        icon.drawable = drawable;
        icon.visible = true;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // The label is invalidated explicitly so its wrapped text is laid out again along with the
        // group.
        label.invalidate();
    }
}
