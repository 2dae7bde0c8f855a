/*
 * Byte codes that identify message types, grouped by purpose and numbered from 0 to 46. A receiver
 * tells messages apart by comparing against these values, so each one must stay fixed once peers
 * use it.
 */
package fabrica.api;

public interface Events {
	byte Failure = 0;
	byte SignIn = 1;
	byte SignedIn = 2;
	byte TimedOut = 3;
	byte DnaList = 4;

	byte EntityAdd = 5;
	byte EntitySpawned = 6;
	byte EntityUpdate = 7;
	byte EntityRemove = 8;
	byte ContainerState = 9;
	byte WorldUpdate = 10;
	byte Chat = 11;
	byte Move = 12;
	
	byte Attack = 13;
	byte Transfer = 14;
	byte Act = 15;
	byte Craft = 16;
	byte Throw = 17;
	byte Label = 18;
	byte Reaction = 19;
	byte CharChanged = 20;
	byte Mark = 21;
	
	byte Initialize = 22;
	byte QuestInit = 23;
	byte QuestState = 24;
	byte Travel = 25;
	byte Heal = 26;
	byte Notification = 27;
	byte WorldTime = 28;
	byte PlayerList = 29;
	byte ClansChanged = 30;
	byte Purchase = 31;
	/**
	 * Shares the value 31 with Purchase, so the two are the same code on the wire. A switch can
	 * hold a case for only one of them.
	 */
	byte Support = 31;
	byte Build = 32;
	
	byte ClanChanged = 33;
	byte ItemStateUpdate = 34;
	byte MapMarks = 35;
	byte Social = 36;
	byte Sell = 37;
	byte Equip = 38;
	byte Denial = 39;
	byte StashState = 40;
	byte CreditState = 41;
	byte Analytics = 42;
	
	byte Buy = 43;
	byte ClanCreate = 44;
	byte SignedOut = 45;
	byte ServerInit = 46;

}
