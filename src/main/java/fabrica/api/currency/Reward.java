/*
 * Carries a credit reward for a user as a network message. The type byte tells how the primary and
 * secondary values are read. The wave constructor derives a game credit amount from the Dna wave
 * rewards.
 */
package fabrica.api.currency;

import fabrica.api.dna.Dna;
import fabrica.api.dna.WaveReward;
import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class Reward extends Message {
	public static final byte None = 0;
	public static final byte GameCredit = 1;
	public static final byte PremiumCredit = 2;
	public static final byte GameAndPremiumCredit = 3;
	
	public byte type = None;
	public String userKey = "";
	public long primaryValue;
	public long secondaryValue;
	
	public Reward() {
	}
	
	public Reward(String userKey, Dna dna, int waveLevel) {
		this.type = GameCredit;
		
		long value = 0;
		for(int i=0; i<dna.waveRewards.length; i++) {
			WaveReward waveReward = dna.waveRewards[i];
			
			// credit type 1 is game credit
			if(waveReward.creditType == 1) {
				// For example, base 100 with 10 percent per level at wave 5 gives 1 + 50/100 =
				// 1.5, for a value of 150. The long cast then truncates any fraction.
				float boostPercentage = 1 + (waveReward.levelIncreasePercentage * waveLevel / 100f);					
				value = (long)(waveReward.baseValue * boostPercentage);
				
				// Only the first matching entry counts. If no entry has credit type 1, the value
				// stays 0 even though the type is GameCredit.
				break;
			}
		}
		
		this.primaryValue = value;
		this.userKey = userKey;
	}
	
	public void read(MessageInputStream in, short version) throws IOException {
		type = in.readByte();
		userKey = in.readUTF();
		primaryValue = in.readLong();
		secondaryValue = in.readLong();
	}

	public void write(MessageOutputStream out) throws IOException {
		out.writeByte(type);
		out.writeUTF(userKey);
		out.writeLong(primaryValue);
		out.writeLong(secondaryValue);
	}
	
	/**
	 * Returns every field to its initial default so the instance can be refilled.
	 */
	public void reset() {
		type = None;
		userKey = "";
		primaryValue = 0;
		secondaryValue = 0;
	}
}
