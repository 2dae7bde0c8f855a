/*
 * A tappable card for one craftable item, showing its name, icon, description, a
 * selected/available count and the ingredients of one chosen recipe. Each tap adds one to the
 * selected amount, capped at the available amount, and restarts a one-second timer. act counts the
 * timer down and shows it in a cooldown circle. When the timer ends it sends one Craft action for
 * the whole selection, so taps made within a second of each other are batched into one request.
 * After sending, the card lowers its own available count and resets the selection.
 */
package fabrica.game.hud.craft;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import fabrica.C;
import fabrica.analytics.client.AnalyticsManager;
import fabrica.api.action.Craft;
import fabrica.assets.Assets;
import fabrica.g2d.UICollectionViewItem;
import fabrica.g2d.UICollectionViewItemButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGridView;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.g2d.UIProgressCircle;
import fabrica.g2d.UIStack;
import fabrica.game.hud.craft.model.CraftDna;
import fabrica.game.hud.craft.model.CraftIngredient;
import fabrica.game.hud.craft.model.CraftRecipe;
import fabrica.i18n.Translate;
import fabrica.utils.DnaDescription;

public class CraftListCard
  extends UICollectionViewItemButton<CraftDna> {

  /**
   * Seconds between the last tap and the craft being sent.
   */
  protected static final float ACTION_TIME = 1f;

  /**
   * Remaining delay; set only by a tap that leaves amountSelected above zero.
   */
  private float actionTimer;

  /**
   * Recipe whose ingredients and amounts the card shows and crafts; chosen in refresh, may stay
   * null.
   */
  private CraftRecipe mainRecipe;

  private final UILabel name;
  private final UIIcon icon;
  private UIProgressCircle coolDownProgress;
  private final UILabel amountLabel;
  private UILabel descriptionLabel;

  private UIImage ingredientsHelperControl;
  private UIImage ingredientsBg;
  private UIGridView<CraftIngredient> ingredientsView;

  public CraftListCard(float cardWidth, float cardHeight) {
    super(Assets.hud.buttonCraftUp, Assets.hud.buttonCraftDown);
    width.set(cardWidth);
    height.set(cardHeight);

    UIStack mainPanel = add(new UIStack());
    mainPanel.spacing = 12;
    mainPanel.y.top(0);
    mainPanel.margin(10);

    name = new UILabel("", Assets.font.normal);
    name.marginLeft = 10;
    name.marginRight = 10;
    name.vAlignment = UILabel.VAlignment.BOTTOM;
    name.hAlignment = BitmapFont.HAlignment.CENTER;
    name.wrap = true;
    mainPanel.add(name);

    icon = new UIIcon();
    icon.setSize(100, 100);
    icon.x.center();
    mainPanel.add(icon);

    coolDownProgress = new UIProgressCircle(Assets.hud.progressCooldown);
    coolDownProgress.visible = true;
    coolDownProgress.padding = 1;
    coolDownProgress.opacity = 0.75f;
    coolDownProgress.position = 0f;
    icon.add(coolDownProgress);

    amountLabel = new UILabel("", Assets.font.normal);
    // Sits 25 below the icon's bottom edge, under the icon.
    amountLabel.y.bottom(-25);
    amountLabel.vAlignment = UILabel.VAlignment.TOP;
    amountLabel.hAlignment = BitmapFont.HAlignment.CENTER;
    amountLabel.wrap = true;
    icon.add(amountLabel);

    descriptionLabel = new UILabel("", Assets.font.light);
    descriptionLabel.height.set(80);
    descriptionLabel.marginLeft = 10;
    descriptionLabel.marginRight = 10;
    descriptionLabel.vAlignment = UILabel.VAlignment.CENTER;
    descriptionLabel.hAlignment = BitmapFont.HAlignment.CENTER;
    descriptionLabel.wrap = true;
    mainPanel.add(descriptionLabel);

    UIGroup ingredientsPanel = mainPanel.add(new UIGroup());
    ingredientsPanel.height.set(100);

    ingredientsHelperControl = ingredientsPanel.add(new UIImage());
    ingredientsHelperControl.setSize(10, 10);
    ingredientsHelperControl.x.center();
    // Small 10x10 anchor placed below the panel; getHelperControl returns it when the main recipe
    // cannot be crafted.
    ingredientsHelperControl.y.bottom(-90);

    ingredientsBg = ingredientsPanel.add(new UIImage(Assets.hud.slot));
    ingredientsBg.opacity = 0.25f;
    ingredientsBg.x.center();
    ingredientsBg.y.center();

    ingredientsView = ingredientsPanel.add(new UIGridView<CraftIngredient>() {
      @Override
      protected UICollectionViewItem<CraftIngredient> createViewItem(CraftIngredient item) {
        return new CraftIngredientSlot();
      }
    });
    ingredientsView.y.center();
    ingredientsView.x.center();

    refresh();

    listener = new UIListener() {
      @Override
      public void onTap(UIControl sender, float x, float y, int pointer) {
        // With amountAvailable 2, three taps give selections 1, 2, 2, each restarting the timer;
        // with amountAvailable 0 the selection stays 0 and no timer starts.
        if (mainRecipe != null) {
          mainRecipe.amountSelected++;
          if (mainRecipe.amountSelected > mainRecipe.amountAvailable) {
            mainRecipe.amountSelected = mainRecipe.amountAvailable;
          }

          if(mainRecipe.amountSelected > 0){
            actionTimer = ACTION_TIME;
          }

          refreshAmount();
        }
      }
    };
  }

  @Override
  protected void act(float dt) {
    super.act(dt);

    // Hidden on every frame unless the timer below is running.
    coolDownProgress.visible = false;

    if (actionTimer > 0) {
      actionTimer -= dt;
      coolDownProgress.visible = true;
      // Goes from 1 down to 0 over ACTION_TIME; with 0.25 s left it is 0.25.
      coolDownProgress.position = actionTimer / ACTION_TIME;
      if (actionTimer <= 0) {
        // The timer may go below zero but is not reset, so this fires once per run; nothing is
        // sent if the selection is 0.
        if (mainRecipe != null && mainRecipe.amountSelected > 0) {
          craft();
        }
      }
    }
  }

  private void craft() {
    Craft craft = new Craft();
    craft.amount = (byte) mainRecipe.amountSelected;
    craft.crafterId = item.crafter.id;
    craft.recipeDnaId = item.dna.id;
    craft.recipeIndex = mainRecipe.recipeIndex;
    craft.toId = C.context.player.id;
    craft.usePremiumCredit = false;
    // Sent without waiting for a reply; the transfer animation and analytics event follow at once.
    C.session.send((byte) 16, craft);

    C.game.showTransferAnimation(item.dna, icon, C.gameHud.getVisibleBackpackUI());

    AnalyticsManager.event("A.CraftItemAction", 200,
      "dna", item.dna.name, "on", item.crafter.dna.name, "amount", craft.amount,
      "worldTime", C.context.environment.getWorldTimeOfTheDay());

    // Available 5 and selected 2 leave "0 / 3", so later taps cap at what is left.
    mainRecipe.amountAvailable -= mainRecipe.amountSelected;
    mainRecipe.amountSelected = 0;
    refreshAmount();
  }

  @Override
  public void refresh() {
    if (item != null) {
      icon.drawable = Assets.icons.findByDna(item.dna);

      name.setText(Translate.translate(item.dna));
      amountLabel.setText("");
      descriptionLabel.setText(DnaDescription.describe(item.dna, C.context.player).toString());
      enabled = true;

      C.quests.applyHightlightEffect(this);

      // mainRecipe ends as the last Ingredients-type recipe seen up to and including the first
      // available recipe; if the first available recipe is of another type, an earlier Ingredients
      // recipe or null is kept.
      mainRecipe = null;
      for (CraftRecipe recipe : item.recipes) {
        if (recipe.type == CraftRecipe.CraftRecipeType.Ingredients) {
          mainRecipe = recipe;
        }
        if (recipe.isAvailable()) {
          break;
        }
      }

      if (mainRecipe != null && mainRecipe.ingredients.size() > 0) {
        ingredientsView.visible = true;
        ingredientsBg.visible = true;

        // More than three ingredients wrap into three columns 225 wide (3 * 75); two ingredients
        // give two columns 150 wide.
        if (mainRecipe.ingredients.size() > 3) {
          ingredientsView.setColumns(3);
          ingredientsView.width.set(225);
        } else {
          ingredientsView.setColumns(mainRecipe.ingredients.size());
          ingredientsView.width.set(mainRecipe.ingredients.size() * 75);
        }
        ingredientsView.setItems(mainRecipe.ingredients);
        refreshAmount();

        // Sized after the items are set, leaving 10 extra in width and height around the grid.
        ingredientsBg.setSize(ingredientsView.width.value + 10, ingredientsView.height.value + 10);

        invalidate();

        // Cards whose main recipe cannot be crafted are drawn at 0.65 opacity.
        opacity = mainRecipe.isAvailable() ? 1f : 0.65f;
      } else {
        ingredientsView.visible = false;
        ingredientsBg.visible = false;
      }

      C.quests.applyHightlightEffect(this);
    }
  }

  /**
   * Shows "selected / available", such as "1 / 4"; left unchanged when there is no main recipe.
   */
  public void refreshAmount() {
    if (mainRecipe != null) {
      amountLabel.setText(mainRecipe.amountSelected + " / " + mainRecipe.amountAvailable);
    }
  }

  /**
   * Gives the icon when the main recipe can be crafted, otherwise the small anchor below the
   * ingredients.
   */
  public UIControl getHelperControl() {
    if(mainRecipe != null && mainRecipe.isAvailable()){
      return icon;
    }
    return ingredientsHelperControl;
  }
}
