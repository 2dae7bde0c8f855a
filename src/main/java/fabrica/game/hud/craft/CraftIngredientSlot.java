/*
 * Draws one CraftIngredient as a 50x50 icon above a centered count label inside the ingredient
 * grid. refresh shows "available/required", for example 3/5, or "1" when no amount is required. It
 * dims the icon to 0.8 with red text when the ingredient is not available.
 */
package fabrica.game.hud.craft;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import fabrica.assets.Assets;
import fabrica.g2d.UICollectionViewItemGroup;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UILabel;
import fabrica.game.hud.craft.model.CraftIngredient;

public class CraftIngredientSlot extends UICollectionViewItemGroup<CraftIngredient> {

  private UIIcon icon;
  private UILabel itemLabel;

  public CraftIngredientSlot() {
    icon = new UIIcon();
    icon.setSize(50, 50);
    icon.y.top(0);
    icon.x.center();
    add(icon);

    itemLabel = new UILabel("", Assets.font.light);
    itemLabel.hAlignment = BitmapFont.HAlignment.CENTER;
    itemLabel.y.bottom(2);
    add(itemLabel);
  }

  @Override
  public void refresh() {
    icon.drawable = Assets.icons.findByDna(item.dna);

    String text;
    if(item.amountRequired > 0){
      text = item.amountAvailable + "/" +item.amountRequired;
    } else {
      text = "1";
    }

    itemLabel.setText(text);

    if(item.isAvailable()){
      icon.opacity = 1;
      itemLabel.color(Color.WHITE);
    } else {
      icon.opacity = 0.8f;
      itemLabel.color(Color.RED);
    }
  }
}
