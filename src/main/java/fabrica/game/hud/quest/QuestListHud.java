/*
 * A dialog that lists the objectives from C.quests, one ObjectiveViewItem row each, in a scroll
 * view under a tip label. open reloads the items every time the dialog opens, then places the
 * scroll panel below the tip. Tapping a row sends its objective to the quest hud's
 * onObjectiveChanged, paints that row yellow and the others white, and stores it in
 * highlightedObjective. init then matches rows by key to keep that colour when they are bound
 * again. Each row can open a hint text, which grows the row and asks the list to lay out again.
 */
package fabrica.game.hud.quest;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import fabrica.C;
import fabrica.analytics.client.AnalyticsManager;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.quest.Objective;
import fabrica.api.quest.Reward;
import fabrica.assets.Assets;
import fabrica.g2d.Orientation;
import fabrica.g2d.UIButton;
import fabrica.g2d.UICollectionView;
import fabrica.g2d.UICollectionViewItem;
import fabrica.g2d.UICollectionViewItemGroup;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListView;
import fabrica.g2d.UIListener;
import fabrica.g2d.UIScrollView;
import fabrica.g2d.UIStack;
import fabrica.game.hud.dialog.DialogHud;
import fabrica.i18n.Translate;
import fabrica.objective.ObjectiveItem;

public class QuestListHud extends DialogHud
{
	private UIStack questPanel;
	private UIListView<ObjectiveItem> listView;
	private UIImage scrollPanel;
	/**
	 * Set by row taps and read by init. Null until the first tap, so every row starts white.
	 */
	public ObjectiveItem highlightedObjective;

	public QuestListHud()
	{
		super(Translate.translate("Hud.Quests"), Assets.hud.dialogDefault);

		width.set(650);

		questPanel = body.add(new UIStack());
		questPanel.y.top(0);
		questPanel.margin(20);

		UILabel tip = questPanel.add( new UILabel(Translate.translate("Hud.Quests.TouchToSelect"), Assets.font.normal));
		tip.hAlignment = BitmapFont.HAlignment.RIGHT;

		// list view
		listView = new UIListView<ObjectiveItem>()
		{
			protected UICollectionViewItem<ObjectiveItem> createViewItem(ObjectiveItem item)
			{
				// A null item gets no row.
				return item!=null ? new ObjectiveViewItem() : null;
			}
		};

		scrollPanel = body.add(new UIImage(Assets.hud.panelScroll));
		scrollPanel.margin(10);
		scrollPanel.add(new UIScrollView(listView)).margin(4, 4, 12, 4);
	}

	@Override
	public void open()
	{
		// Loaded before super.open, so the rows show the current quest states each time the dialog
		// opens.
		listView.setItems(C.quests.getObjectiveItems());
		super.open();

		scrollPanel.marginBottom = 10;
        scrollPanel.invalidate();
        scrollPanel.visible = true;
		// The tip stack is laid out first so its height is known; the list then starts 20 below
		// it. For example, a 40-unit stack puts the scroll panel 60 from the top of the body.
		questPanel.layout();
		scrollPanel.marginTop = questPanel.height.value + 20;
	}

	private class ObjectiveViewItem extends UICollectionViewItemGroup<ObjectiveItem>
	{
		/**
		 * Minimum row height; refresh can make a row taller for a long title.
		 */
		private final int COLLAPSED_HEIGHT = 110;
		private boolean expanded = false;

		private final UIIcon icon;
		private final UILabel name;
		/**
		 * Background whose colour marks the selected row: yellow when selected, white otherwise.
		 */
		final UIImage panel;

		// reward section
		private UIStack rewardPanel;
		private UILabel rewardPrompt;
		private UIIcon rewardIcon;
		private UILabel rewardLabel;

		// begin hint
		private final UIImage hintButtonIcon;
		private final UIButton hintButton;
		private final UILabel hintDescriptionLabel;
		// end hint

		public ObjectiveViewItem()
		{
			panel = add(new UIImage(Assets.hud.panel));
			// For the 650-wide dialog a row is 640 wide, with 5 of margin on the left.
			setSize(QuestListHud.this.width.value-10, COLLAPSED_HEIGHT);
			marginLeft = 5;
			marginBottom = 5;

			icon = add(new UIIcon());
			icon.setSize(100, 100);
			icon.x.left(5);
			icon.y.top(5);

			name = add(new UILabel("", Assets.font.normal));
			name.wrap = true;
			name.marginLeft = 115;
			name.marginRight = 10;
			name.y.top(5);
			name.color(255, 100, 50);

			// begin reward panel
			rewardPanel = add(new UIStack());
			rewardPanel.height.set(50);
			rewardPanel.y.top(40);
			rewardPanel.marginLeft = 115;
			rewardPanel.orientation = Orientation.Horizontal;

			rewardPrompt = new UILabel("", Assets.font.normal);
			rewardPanel.add(rewardPrompt);
			rewardIcon = new UIIcon();
			rewardIcon.setBounds(0,0,30,30);
			rewardPanel.add(rewardIcon);
			rewardLabel = rewardPanel.add(new UILabel("", Assets.font.normal));
			rewardLabel.height.fill();
			rewardLabel = new UILabel("", Assets.font.normal);
			rewardLabel.width.set(100);
			rewardPanel.add(rewardLabel);
			// end reward panel


			// begin hint button
			hintButtonIcon = new UIImage(Assets.hud.iconHintOpen, 50, true);
			hintButton = new UIButton(null, null);
			hintButton.width.set(60);
			hintButton.height.set(60);
			hintButton.x.right(50);
			hintButton.y.top(10);
			hintButton.add(hintButtonIcon);
			hintButton.listener = new UIListener() {
				@Override
				public void onTap(UIControl sender, float x, float y, int pointer) {
					if (!expanded)
						expand();
					else
						collapse();
				}
			};
			add(hintButton);
			// end hint button

			// begin hint label
			hintDescriptionLabel = new UILabel("", Assets.font.normal);
			hintDescriptionLabel.wrap = true;
			hintDescriptionLabel.marginRight = 40;
			hintDescriptionLabel.marginLeft = 10;
			hintDescriptionLabel.y.top(95);
			hintDescriptionLabel.visible = false;
			add(hintDescriptionLabel);
			// end hint label

			touchable = true;
			listener = new UIListener()
			{
				@Override
				public void onTap(UIControl sender, float x, float y, int pointer)
				{
					// item is the objective bound by init. Every row in the owner is first reset
					// to white; the cast holds because createViewItem only builds
					// ObjectiveViewItem.
					C.game.hud.getQuestHud().onObjectiveChanged(item);
					for (UICollectionViewItem<ObjectiveItem> collectionViewItem : owner.getViewItems()) {
						((ObjectiveViewItem)collectionViewItem).panel.color(Color.WHITE);
					}
					panel.color(Color.YELLOW);
					highlightedObjective = item;
				}
			};
		}

		/**
		 * Binds the row to item, which must not be null because its key is read. It then rebuilds
		 * the contents through refresh before setting the colour.
		 */
		@Override public void init(UICollectionView<ObjectiveItem> owner, ObjectiveItem item)
		{
			super.init(owner, item);
			highlight = null;
			refresh();
			// The highlight matches by objective key, so only the tapped row's objective turns
			// yellow when re-initialised.
			if (highlightedObjective != null && item.getKey().equals(highlightedObjective.getKey())) {
                panel.color(Color.YELLOW);
            } else {
				panel.color(Color.WHITE);
			}
		}

		/**
		 * Rebuilds the row from item each time it is bound. The icon, title and reward rules are
		 * the same as in NextQuestHud.setObjective. The height comes from the title only; expanded
		 * and the hint label's visibility are left as they were.
		 */
		@Override
		public void refresh()
		{
			setSize(QuestListHud.this.width.value-10, COLLAPSED_HEIGHT);
			Objective currentObjective = item.currentObjective();

			// if this objective requires no other Dnas, use the current player icon
			if (currentObjective.dnaIds.length==0 && currentObjective.spawns.length==0 && item.questState.getCurrentObjective().dnaId==0)
				icon.drawable = Assets.icons.findByDna(C.context.player.dna);
			else {
				short dnaId;
				if (currentObjective.dnaIds.length > 0)
					dnaId = currentObjective.dnaIds[0];
				else if (currentObjective.spawns.length > 0)
					dnaId = currentObjective.spawns[0].dnaId;
				else
					dnaId = item.questState.getCurrentObjective().dnaId;
				icon.drawable = Assets.icons.findByDna(DnaMap.get(dnaId));
			}

			String titleStr = Translate.translate("Objective."+item.getKey()+".Title");
			name.setText(titleStr);
			if (item.questState.getCurrentObjective().dnaId > 0)
				name.setText(name.getText() + ": " + Translate.translate(DnaMap.get(item.questState.getCurrentObjective().dnaId)));

			// get hint text
			String hintTextStr = Translate.translate("Objective."+item.getKey());
			hintDescriptionLabel.setText(hintTextStr);


			// begin reward prompt
			if (currentObjective.rewards.length > 0) {
				rewardPanel.visible = true;
				rewardPrompt.setText(Translate.translate("Hud.Quests.Reward"));
				rewardPrompt.setToTextWidth();

				String rewardStr = "";
				// As in NextQuestHud, credit and item rewards replace the text and the single
				// icon, XP appends after ", ", and a reward with an amount of 0 or below shrinks
				// the icon to 0x0.
				for (int i = 0; i < currentObjective.rewards.length; i++) {
					Reward reward = currentObjective.rewards[i];
					if (reward.amount > 0) {
						rewardIcon.setBounds(0,0,40,40);
						if (reward.type == Reward.Type.GameCredit) {
							rewardStr = Translate.translateFormat("Hud.Quests.Reward.GameCredit", reward.amount);
							rewardIcon.drawable = Assets.icons.badgeGameCurrency;
						} else if (reward.type == Reward.Type.PremiumCredit) {
							rewardStr = Translate.translateFormat("Hud.Quests.Reward.PremiumCredit", reward.amount);
							rewardIcon.drawable = Assets.icons.badgePremiumCurrency;
						} else if (reward.type == Reward.Type.Item) {
							Dna rewardItemDna = DnaMap.get(reward.dnaId);
							rewardStr = Translate.translateFormat("Hud.Quests.Reward.Item", reward.amount, Translate.translate(rewardItemDna));
							if (reward.chance < 100)
								rewardStr += "(chance)";
							rewardIcon.drawable = Assets.icons.findByDna(rewardItemDna);
						}
						else if (reward.type == Reward.Type.Xp) {
							if (!rewardStr.isEmpty())
								rewardStr += ", ";
							rewardStr += Translate.translateFormat("Hud.Quests.XpPoints", reward.amount);
						}
					} else {
						rewardIcon.setBounds(0,0,0,0);
					}

				}
				rewardLabel.setText(rewardStr);
				rewardLabel.setToTextWidth();
				rewardPanel.layout();
			} else {
				rewardPanel.visible = false;
			}
			// end reward prompt


			float h = name.setToTextHeight(width.value-name.marginLeft-name.marginRight-marginLeft) + 20;
			if (h < COLLAPSED_HEIGHT) h = COLLAPSED_HEIGHT;
			height.set(h);

			invalidate();
			// Set on every refresh, so a bound row is always drawn opaque and accepts taps.
			opacity = 1;
			enabled = true;
		}

		// just add description to the existing hint label (we already show title, etc)
		private void expand() {
			if (!expanded) {

				// The event carries the row title so the opened entry can be told apart.
				AnalyticsManager.event("UIC.QuestListEntry.Expand", 300, "name", name.getText());

				hintButtonIcon.drawable = Assets.hud.iconHintClose;
				expanded = true;
				hintDescriptionLabel.visible = true;
				// Same sizing as the quest hud's hint, but with a minimum of 110. For example,
				// text 50 tall gives 70, raised to 110, so the row grows to 220.
				float h = hintDescriptionLabel.setToTextHeight(width.value-marginLeft-hintDescriptionLabel.marginLeft-hintDescriptionLabel.marginRight) + 20;
				if (h < COLLAPSED_HEIGHT) h = COLLAPSED_HEIGHT;
				hintDescriptionLabel.height.set(h);
				height.set(COLLAPSED_HEIGHT+h);
				invalidated = true;
				// Rows below this one move only after the list lays out again, so this call is
				// needed whenever the height changes.
				getOwner().refreshLayout();
				animate(0.1f, new Runnable() { @Override public void run() { } });
			}
		}

		/**
		 * Height returns to COLLAPSED_HEIGHT, not to the title-based height that refresh computed.
		 * The list is laid out again so the rows below move back up.
		 */
		private void collapse() {
			if (expanded) {
				hintButtonIcon.drawable = Assets.hud.iconHintOpen;
				expanded = false;
				hintDescriptionLabel.visible = false;
				height.set(COLLAPSED_HEIGHT);
				invalidated = true;
				getOwner().refreshLayout();
				animate(0.1f, new Runnable() { @Override public void run() { } });
			}
		}

	}
}
