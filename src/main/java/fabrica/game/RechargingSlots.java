/*
 * Keeps seven slot countdowns and one heal cooldown. Each stores the time left and the time it
 * started from, and progress is time left divided by start time.
 */
package fabrica.game;

public class RechargingSlots {

	private float healCooldownTimer;
	private final float[] slotTime = new float[7]; 
	private final float[] slotMaxTime = new float[7];

	private float healCooldownMaxTime = 1;

	public void recharge (byte slot, float time) {
		slotTime[slot] = time;
		this.slotMaxTime[slot] = time;
	}

	public float getProgress (byte slot) {
		return slotTime[slot] / this.slotMaxTime[slot];
	}

	public void rechargeHeal (float time) {
		healCooldownTimer = time;
		this.healCooldownMaxTime = time;
	}

	public float getHealProgress () {
		return healCooldownTimer / this.healCooldownMaxTime;
	}

	public boolean isRechargingHeal () {
		return healCooldownTimer > 0;
	}

	public boolean isRecharging (byte slot) {
		return slotTime[slot] > 0;
	}

	/**
	 * Counts down slots 0, 5 and 6 and the heal timer. Timers keep falling below zero, so recharge
	 * 2 followed by 2.5 seconds of updates gives progress -0.25.
	 */
	public void update (float dt) {
		slotTime[0] -= dt;
		slotTime[6] -= dt;
		slotTime[5] -= dt;
		healCooldownTimer -= dt;
	}

}
