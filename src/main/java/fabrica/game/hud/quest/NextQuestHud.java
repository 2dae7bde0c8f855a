/*
 * Shows one quest objective as a collapsible panel with an icon, a translated title, its rewards,
 * a progress bar for counted steps and a hint text that a button opens. onObjectiveChanged is the
 * entry point: it collapses the hint, passes the objective's current step to the quest helper, and
 * then either fills the widgets through setObjective or hides the panel through close. When it
 * sets timer back to 0, act replays the pop-up animation: the panel stays fully transparent for
 * half a second, then fades in and slides down. act also hides the panel once the shown
 * objective's quest state reports completion.
 */
package fabrica.game.hud.quest;

import fabrica.C;
import fabrica.analytics.client.AnalyticsManager;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.quest.Objective;
import fabrica.api.quest.Reward;
import fabrica.assets.Assets;
import fabrica.g2d.Direction;
import fabrica.g2d.Orientation;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.g2d.UIProgressBar;
import fabrica.g2d.UIStack;
import fabrica.i18n.Translate;
import fabrica.objective.ObjectiveItem;

/**
 * Shows the current quest objective with its rewards, progress and an expandable hint.
 */
public class NextQuestHud extends UIGroup {

	/**
	 * Last objective given to setObjective; onObjectiveChanged compares it by reference to tell a
	 * new objective from an update, and act polls its quest state. Null until the first
	 * setObjective.
	 */
	private ObjectiveItem objective;
	/**
	 * Seconds since the pop-up animation restarted; act counts it up to 0.5 while holding opacity
	 * at 0. It starts at 0, so the first objective shown also animates.
	 */
	private float timer;
	private final int WIDTH = 550;
	/**
	 * Height without the hint; expand adds the hint height on top of this and collapse restores
	 * it.
	 */
	private final int COLLAPSED_HEIGHT = 75;
	/**
	 * Checked by expand and collapse so that a second call in the same state does nothing.
	 */
	private boolean expanded = false;

	private final UIIcon questIcon;
	private final UILabel titleLabel;

	// reward section
	private UIStack rewardPanel;
	private UILabel rewardPrompt;
	private UIIcon rewardIcon;
	private UILabel rewardLabel;

	private final UIProgressBar questProgressBar;
	private final UILabel questProgressLabel;

	private final UIImage hintButtonIcon;
	private final UIButton hintButton;
	private final UILabel hintDescriptionLabel;

	public NextQuestHud() {
		width.set(WIDTH);
		height.set(COLLAPSED_HEIGHT);

		// Hidden and ignoring input until an objective arrives through onObjectiveChanged or
		// setObjective.
		visible = false;
		enabled = false;
		
		//we show a background image with the panel design
		UIImage back = new UIImage(Assets.hud.panelQuest);
		add(back);

		//we start from the left with the icon
		questIcon = new UIIcon();
		questIcon.setBounds(10, 5, 65, 65);
		questIcon.y.top(5);
		add(questIcon);

		//we need a title label (displaying objective title)
		float yFromTop = 10;
		titleLabel = new UILabel("", Assets.font.normal);
		titleLabel.wrap = true;
		titleLabel.vAlignment = UILabel.VAlignment.TOP;
		titleLabel.y.top(yFromTop);
		titleLabel.marginLeft = 85;
		titleLabel.marginRight = 70;
		titleLabel.color(255, 100, 50);
		add(titleLabel);

		// begin reward panel
		yFromTop += 10;
		rewardPanel = add(new UIStack());
		rewardPanel.height.set(40);
		rewardPanel.y.top(yFromTop);
		rewardPanel.marginLeft = 85;
		rewardPanel.orientation = Orientation.Horizontal;

		rewardPrompt = new UILabel("", Assets.font.normal);
		rewardPanel.add(rewardPrompt);
		rewardIcon = new UIIcon();
		// Zero size until setObjective meets a reward with a positive amount, so the horizontal
		// stack leaves no gap for an empty icon.
		rewardIcon.setBounds(0,0,0,0);
		rewardPanel.add(rewardIcon);
		rewardLabel = new UILabel("", Assets.font.normal);
		rewardLabel.width.set(100);
		rewardPanel.add(rewardLabel);
		// end reward panel





		questProgressBar = new UIProgressBar(Assets.hud.progressBarDefaultBack, Assets.hud.progressBarDefaultFront);
		questProgressBar.direction = Direction.LeftToRight;
		questProgressBar.foregroundColor.set(1, 0, 0, 1);
		questProgressBar.backgroundColor.set(1, 1, 1, 1);
		questProgressBar.height.set(30);
		questProgressBar.padding = 1;
		questProgressBar.y.top(-30);
		questProgressBar.marginLeft = 0;
		questProgressBar.marginRight = 275;
		// Hidden until setObjective finds a count above 1 that is not yet finished.
		questProgressBar.visible = false;
		add(questProgressBar);

		questProgressLabel = new UILabel("", Assets.font.normal);
		questProgressLabel.x.left(10);
		questProgressLabel.height.fill();
		// The count text is a child of the bar, so it moves and hides with the bar.
		questProgressBar.add(questProgressLabel);

		hintButtonIcon = new UIImage(Assets.hud.iconHintOpen, 50, true);
		hintButton = new UIButton(null, null);
		hintButton.width.set(60);
		hintButton.height.set(60);
		hintButton.x.right(10);
		hintButton.y.top(0);
		hintButton.add(hintButtonIcon);
		hintButton.listener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				// Each tap toggles the hint, and the panel height changes with it.
				if (!expanded)
					expand();
				else
					collapse();
			}
		};

		add(hintButton);

		//begin hint label
		yFromTop += 40;
		hintDescriptionLabel = new UILabel("", Assets.font.normal);
		hintDescriptionLabel.wrap = true;
		hintDescriptionLabel.marginRight = 10;
		hintDescriptionLabel.marginLeft = 10;
		hintDescriptionLabel.y.top(yFromTop);
		hintDescriptionLabel.visible = false;
		add(hintDescriptionLabel);
		//end hint label
	}

	/**
	 * Null hides the panel. Only a different object reference restarts the pop-up animation; the
	 * same object only refreshes the contents in place. For example, tapping a row in the quest
	 * list passes that row's objective, which replays the animation unless that objective is
	 * already shown.
	 */
	public void onObjectiveChanged(ObjectiveItem newObjective)
	{
		// Collapse first, so a hint sized for the previous text does not stay open over the new
		// one.
		collapse();
		// No objective, as after its quest is completed, stops the helper of the one before.
		C.quests.setObjectiveHelper(newObjective != null ? newObjective.currentObjective() : null);
		if (objective != newObjective)
		{
			// a different objective: show it if there is one
			if (newObjective != null)
			{
				this.timer = 0; // pop-up animation
				enabled = true;
				visible = true;
				setObjective(newObjective);
			}
			else
				close();
		}
		else
		{
			// this objective is currently visible, we either show an update or close
			if (newObjective != null)
				setObjective(newObjective);
			else
				close();
		}
	}

	/**
	 * Runs each frame with dt in seconds. With dt = 0.016 the wait lasts 32 frames (timer 0.512).
	 * On that frame the panel is placed centred, 300 above the bottom. The fade then adds dt to
	 * opacity each frame and passes 1 after 63 frames; at that point the bottom target becomes 0
	 * and animate(.4f) moves the panel there.
	 */
	@Override
	protected void act(float dt) {
		//if the objective has been completed, close hud
		if (objective!=null && objective.questState.isCompleted()) {
			// close keeps objective set, so this check fires again on every frame while the quest
			// stays completed.
			close();
		}

		//pop-up animation: wait, then fade in and slide down
		if (timer < 0.5f) {
			timer += dt;
			opacity = 0;
			if (timer >= 0.5f) {
				x.center();
				y.bottom(300);
				invalidate();
			}
		}
		else if (opacity < 1) {
			opacity += dt;
			if (opacity > 1) {
				opacity = 1;
				x.center();
				y.bottom(0);
				animate(.4f);
			}
		}

		super.act(dt);
	}

	/**
	 * The objective and timer are kept, so a later update of the same objective brings the panel
	 * back without the pop-up animation.
	 */
	public void close() {
		visible = false;
		enabled = false;
	}

	/**
	 * newObjective is dereferenced at once, so it must not be null. This makes the panel visible
	 * but leaves timer alone, so a direct call skips the pop-up animation.
	 */
	public void setObjective(ObjectiveItem newObjective) {
		enabled = true;
		visible = true;

		objective = newObjective;

		// if this objective requires no other Dnas, use the current player icon
		Objective currentObjective = newObjective.currentObjective();
		// The player's own icon is used only when the step names no dna ids, no spawns and a
		// quest-state dna of 0.
		if (currentObjective.dnaIds.length==0 && newObjective.currentObjective().spawns.length==0 && newObjective.questState.getCurrentObjective().dnaId==0)
			questIcon.drawable = Assets.icons.findByDna(C.context.player.dna);
		else {

			// Otherwise the icon comes from the first of these that is present: the first required
			// dna id, then the first spawn's dna, then the quest state's dna.
			short dnaId;
			if (currentObjective.dnaIds.length > 0)
				dnaId = currentObjective.dnaIds[0];
			else if (currentObjective.spawns.length > 0)
				dnaId = currentObjective.spawns[0].dnaId;
			else
				dnaId = newObjective.questState.getCurrentObjective().dnaId;

			questIcon.drawable = Assets.icons.findByDna(DnaMap.get(dnaId));
		}

		String titleStr = Translate.translate("Objective."+newObjective.getKey()+".Title");
		titleLabel.setText(titleStr);
		// A quest-state dna above 0 adds its translated name after a colon, as in "Title: Name".
		if (newObjective.questState.getCurrentObjective().dnaId > 0)
			titleLabel.setText(titleLabel.getText() + ": " + Translate.translate(DnaMap.get(newObjective.questState.getCurrentObjective().dnaId)));

		// begin reward prompt
		if (currentObjective.rewards.length > 0) {
			rewardPanel.visible = true;
			rewardPrompt.setText(Translate.translate("Hud.Quests.Reward"));
			rewardPrompt.setToTextWidth();
			String rewardStr = "";
			// Rewards are read in order into one shared icon and one text. Credit and item rewards
			// replace the text and the icon, while XP appends ", " and its own text. For example,
			// [GameCredit 50, Xp 10] shows the credit text plus the XP text beside the credit
			// badge, while [Xp 10, GameCredit 50] ends with only the credit text. A reward with an
			// amount of 0 or below shrinks the icon to 0x0.
			for (int i = 0; i < currentObjective.rewards.length; i++) {
				Reward reward = currentObjective.rewards[i];
				if (reward.amount > 0) {
					rewardIcon.setBounds(0, 0, 40, 40);
					if (reward.type == Reward.Type.GameCredit) {
						rewardStr = Translate.translateFormat("Hud.Quests.Reward.GameCredit", reward.amount);
						rewardIcon.drawable = Assets.icons.badgeGameCurrency;
					} else if (reward.type == Reward.Type.PremiumCredit) {
						rewardStr = Translate.translateFormat("Hud.Quests.Reward.PremiumCredit", reward.amount);
						rewardIcon.drawable = Assets.icons.badgePremiumCurrency;
					} else if (reward.type == Reward.Type.Item) {
						Dna rewardItemDna = DnaMap.get(reward.dnaId);
						rewardStr = Translate.translateFormat("Hud.Quests.Reward.Item", reward.amount, Translate.translate(rewardItemDna));
						// An item that drops with a chance below 100 gets the "(chance)" marker.
						if (reward.chance < 100) {
							rewardStr += "(chance)";
						}
						rewardIcon.drawable = Assets.icons.findByDna(rewardItemDna);
					} else if (reward.type == Reward.Type.Xp) {
						if (!rewardStr.isEmpty())
							rewardStr += ", ";
						rewardStr += Translate.translateFormat("Hud.Quests.XpPoints", reward.amount);
					}
				} else {
					rewardIcon.setBounds(0,0,0,0);
				}
			}
			// Both labels are resized to fit their text before layout, so the stack can place the
			// prompt, icon and label side by side.
			rewardLabel.setText(rewardStr);
			rewardLabel.setToTextWidth();
			rewardPanel.layout();
		} else {
			rewardPanel.visible = false;
		}

		// end reward prompt

		// begin progress bar
		if (currentObjective.amount > 1 && newObjective.questState.getCurrentObjective().amountCompleted < currentObjective.amount) {
			String progressStr = Translate.translateFormat("Hud.Objective.Progress",
					newObjective.questState.getCurrentObjective().amountCompleted, currentObjective.amount);
			questProgressLabel.setText(progressStr);
			float progressPos = (float) newObjective.questState.getCurrentObjective().amountCompleted /
					(float) currentObjective.amount;
			questProgressBar.setPosition(progressPos, 0.1f);
			questProgressBar.visible = true;
		} else {
			questProgressBar.visible = false;
		}

		// end progress bar

		String hintTextStr = Translate.translate("Objective."+newObjective.getKey());
		hintDescriptionLabel.setText(hintTextStr);
		
		invalidate();
	}

	/**
	 * Analytics records each opening. The hint height is the wrapped text height for the panel
	 * width minus the margins, plus 20, and never less than 75. For example, text 40 units tall
	 * gives 60, raised to 75, so the panel grows to 150.
	 */
	private void expand() {
		if (!expanded) {

			AnalyticsManager.event("UIC.NextQuestHud.Hint", 300);

			hintButtonIcon.drawable = Assets.hud.iconHintClose;
			expanded = true;
			hintDescriptionLabel.visible = true;
			float h = hintDescriptionLabel.setToTextHeight(width.value-marginLeft-hintDescriptionLabel.marginLeft-hintDescriptionLabel.marginRight) + 20;
			if (h < COLLAPSED_HEIGHT) h = COLLAPSED_HEIGHT;
			hintDescriptionLabel.height.set(h);
			height.set(COLLAPSED_HEIGHT+h);
			invalidated = true;
			animate(0.1f, new Runnable() { @Override public void run() { } });
		}
	}

	/**
	 * Reverses expand and restores the 75-unit height.
	 */
	private void collapse() {
		if (expanded) {
			hintButtonIcon.drawable = Assets.hud.iconHintOpen;
			expanded = false;
			hintDescriptionLabel.visible = false;
			height.set(COLLAPSED_HEIGHT);
			invalidated = true;
			animate(0.1f, new Runnable() { @Override public void run() { } });
		}
	}

    /**
     * Null until the first setObjective.
     */
    public ObjectiveItem getCurrentObjective() {
        return objective;
    }
}
