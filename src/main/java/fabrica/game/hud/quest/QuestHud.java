/*
 * Centres a 680x70 container 5 units above the bottom and forwards objective changes to the one
 * NextQuestHud it holds.
 */
package fabrica.game.hud.quest;

import fabrica.g2d.UIGroup;
import fabrica.objective.ObjectiveItem;

/**
 * Holds the hud that shows the current quest objective.
 */
public class QuestHud extends UIGroup
{
	private NextQuestHud nextQuestHud;

	public QuestHud()
	{
		x.center();
		y.bottom(5);
		setSize(680, 70);
		nextQuestHud = add(new NextQuestHud());
	}
	
	public NextQuestHud getNextQuestHud()
	{
		return nextQuestHud;
	}

	public void onObjectiveChanged(ObjectiveItem newObjective)
	{
		nextQuestHud.onObjectiveChanged(newObjective);
	}

}
