/*
 * Pairs an entity id with a reaction code and parses reaction names into those codes. The codes
 * run without gaps from 0 (None) to 27 (Teleport). On the wire the id is written as a long and the
 * code as a byte after it.
 */
package fabrica.api.action;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class Reaction extends Message {
	public static final byte None = 0;
	public static final byte Denied = 1;
	public static final byte Locked = 2;
	public static final byte Transfer = 3;
	public static final byte Consume = 4;
	public static final byte Craft = 5;
	public static final byte Rotate = 6;
	public static final byte Switch = 7;
	public static final byte Open = 8;
	public static final byte Throw = 9;
	public static final byte LevelUp = 10;
	public static final byte Equip = 11;
	public static final byte Spawn = 12;
	public static final byte Heal = 13;
	public static final byte Use = 14;
	public static final byte Cure = 15;
	public static final byte Infect = 16;
	public static final byte Panic = 17;
	public static final byte Respawn = 18;
	public static final byte Fix = 19;
	public static final byte CriticalHit = 20;
	public static final byte Explode = 21;
	public static final byte Reset = 22;
	public static final byte Death = 23;
	public static final byte Reload = 24;
	public static final byte Buy = 25;
	public static final byte AttackMiss = 26;
	public static final byte Teleport = 27;

	/**
	 * Equal to Teleport plus one, so an array of length MAX has a slot for every code. Adding a
	 * code means raising this value too.
	 */
	public static final int MAX = 28;


	public long id;
	public byte reaction;

	public Reaction() {}
	public Reaction(long id, byte reaction) {
		this.id = id;
		this.reaction = reaction;
	}

	/**
	 * Reads the id and then the code, the same order write uses.
	 */
	@Override
	public void read(MessageInputStream in, short version) throws IOException {
		id = in.readLong();
		reaction = in.readByte();
	}

	@Override
	public void write(MessageOutputStream out) throws IOException {
		out.writeLong(id);
		out.writeByte(reaction);
	}

	/**
	 * Compares str case-insensitively against each name in turn and returns the matching code, so
	 * "levelup" gives 10 and "TELEPORT" gives 27. Text with no branch below falls through to 0. A
	 * null str fails every equalsIgnoreCase test and also gives 0, so callers need not check for
	 * null. Each name is tested against a string literal, and since the names are distinct, the
	 * order of the tests does not change the result.
	 */
	public static byte parse(String str) {
		return "Locked".equalsIgnoreCase(str) ? Locked
				: "Transfer".equalsIgnoreCase(str) ? Transfer
						: "Consume".equalsIgnoreCase(str) ? Consume
								: "Craft".equalsIgnoreCase(str) ? Craft
										: "Rotate".equalsIgnoreCase(str) ? Rotate
												: "Switch".equalsIgnoreCase(str) ? Switch
														: "Open".equalsIgnoreCase(str) ? Open
																: "Throw".equalsIgnoreCase(str) ? Throw
																		: "LevelUp".equalsIgnoreCase(str) ? LevelUp
																				: "Equip".equalsIgnoreCase(str) ? Equip
																						: "Spawn".equalsIgnoreCase(str) ? Spawn
																								: "Heal".equalsIgnoreCase(str) ? Heal
																										: "Use".equalsIgnoreCase(str) ? Use
																												: "Cure".equalsIgnoreCase(str) ? Cure
																														: "Infect".equalsIgnoreCase(str) ? Infect
																																: "Panic".equalsIgnoreCase(str) ? Panic
																																		: "Respawn".equalsIgnoreCase(str) ? Respawn
																																				: "Fix".equalsIgnoreCase(str) ? Fix
																																						: "CriticalHit".equalsIgnoreCase(str) ? CriticalHit
																																								: "Explode".equalsIgnoreCase(str) ? Explode
																																										: "Reset".equalsIgnoreCase(str) ? Reset
																																												: "Death".equalsIgnoreCase(str) ? Death
																																														: "Reload".equalsIgnoreCase(str) ? Reload
																																																: "Buy".equalsIgnoreCase(str) ? Buy
																																																		: "AttackMiss".equalsIgnoreCase(str) ? AttackMiss
																																																				: "Teleport".equalsIgnoreCase(str) ? Teleport
																																																						: 0;
	}
}
