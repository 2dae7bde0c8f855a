/*
 * Passes a received QuestState to the quest manager's onQuestStateChanged without further handling
 * here.
 */
package fabrica.session.event;

import fabrica.C;
import fabrica.api.quest.QuestState;
import fabrica.network.Event;
import fabrica.session.ClientSession;

public class QuestStateEvent extends Event<ClientSession, QuestState> {

	public QuestStateEvent() {
		super((byte) 24);
	}
	
	@Override
	public void onTriggered(ClientSession session, QuestState state) {
		C.quests.onQuestStateChanged(state);
	}
	
	@Override
	protected QuestState create() {
		return new QuestState();
	}
}
