/*
 * Tells a client why an action was refused, using a reason code from the constants below and a dna
 * id. The dna id stays 0 unless the two-argument constructor or read sets it.
 */
package fabrica.api.action;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class Denial extends Message {
	/**
	 * Reason codes start at 1. The default constructor leaves reason at 0, which matches none of
	 * them.
	 */
	public static final byte FixedArea = 1;
	public static final byte SkillAtMaxLevel = 2;
	public static final byte NotEnoughCredits = 3;
	public static final byte NotEnoughAmmo = 4;
	public static final byte BrokenItem = 5;
	public static final byte Overweight = 6;
	public static final byte BackpackEquipped = 7;
	public static final byte SafeArea = 8;
	public static final byte ClanRequired = 9;
	public static final byte NotEnoughPremiumCredits = 10;
	public static final byte CantDrag = 11;
	public static final byte LevelRequired = 12;
	public static final byte CantReach = 13;
	public static final byte UnableToTrigger = 14;
	public static final byte ExceedMaxWaveCount = 15;
	public static final byte AntidoteInterval = 16;
	public static final byte MustIntersectActiveArea = 17;
	public static final byte XpPointRequired = 18;
	public static final byte GuestUser = 19;
	public static final byte GuestUserLevelUp = 20;

	public byte reason;
	public short dnaId = 0;

	public Denial() {}
	public Denial(byte reason) {
		this.reason = reason;
	}
	public Denial(byte reason, short dnaId) {
		this.reason = reason;
		this.dnaId = dnaId;
	}

	/**
	 * dnaId is read after reason every time, even when it is 0, because write always emits both
	 * fields.
	 */
	@Override
	public void read(MessageInputStream in, short version) throws IOException {
		reason = in.readByte();
		dnaId = in.readShort();
	}

	@Override
	public void write(MessageOutputStream out) throws IOException {
		out.writeByte(reason);
		out.writeShort(dnaId);
	}
}
