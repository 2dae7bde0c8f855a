/*
 * Describes one kind of game entity as a flat set of public fields and carries it over the network
 * as a Message. write emits the fields in a fixed order and read consumes them in that same order,
 * so the two methods must always change together; no field names or types go on the wire. Optional
 * sub-records are announced by an options bitmask written just before them, and each list is
 * preceded by its length. equals and hashCode rest on id alone, and the isX helpers derive
 * abilities from equip and the actions bitmask.
 */
package fabrica.api.dna;

import fabrica.api.type.ActionType;
import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.DataInputStream;
import java.io.IOException;

public class Dna extends Message {
	// options for Dna class
	static final int MORPH = 1;
	/**
	 * These values and MORPH are distinct powers of two, so any mix of them fits in one options
	 * int; LIGHT plus SPLIT gives 18.
	 */
	static final int SPLIT = 2;
	static final int SPAWN = 4;
	static final int GENERATE = 8;
	static final int LIGHT = 16;
	static final int WAVE = 32;
	static final int DISASSEMBLE = 64;

	// Index info
	public short id;
	public String name;
	/**
	 * Neither read nor write touches this field, so it stays null after read and never reaches the
	 * stream.
	 */
	public String translatedName;
	/**
	 * Bit set that DnaMap.init tests against DnaFlagType values to sort this Dna into the
	 * game-credit, rare and unique groups.
	 */
	public byte flags;
	public short iconX, iconY;
	public boolean iconIsChar;
	public String category;

	// Render info
	public String model;
	public int color;
	public String controller;
	public String attachModel;
	public boolean respawner;
	public boolean showOnMap;
	public float scale;
	public boolean fixedRotation;
	public String wearModel;
	/**
	 * These start as empty arrays rather than null so that write can take their length on a Dna
	 * built in code; read replaces each one with an array sized by a one-byte count.
	 */
	public byte[] hairModel = new byte[0], bodyModel = new byte[0],
			legsModel = new byte[0];

	// Behavior info
	public float spawnQuality, qualityCost;
	public byte security;

	public short health, energy, weight;
	public short maxWeight;
	public short defense;
	public short viewRange;
	public float actionRange;
	public long price, sellPrice, repairPrice, credits;
	public byte equip;
	public byte specialty;

	// action abilities
	public int actions;
	public short healthCost;
	public float energyCost;
	public short healthDamage;
	public float ammoCost;
	public short healthHeal, energyHeal;
	public float autoHeal;
	public float rate;
	public byte attentionRange;
	public byte explosionRange;
	public byte healRange;

	// Map info
	public byte density, abundance;
	public Light light;

	// SPAWN RELATED
	public short order, craftOrder;

	// GROUPS
	public long group, attackedBy, consumedBy, healedBy, chase, evade, follow,
			guard;

	// DNA ACTION INTERACTION
	public short switchDna, expiredDna, consumedDna, burntDna, deadDna,
			impactDna, infectedDna, curedDna, ammoDna, breakIntoDna;
	public short deathTimer;

	// AI RELATED
	public float snap;
	public int surface;
	public int mobility;
	public boolean useTerrainHeight;
	public boolean modifiable;
	public short fly;
	public float speed;
	public float boundsX, boundsY, boundsZ;

	public byte container;
	
	/**
	 * Each optional sub-record uses null to mean absent; write sets the matching options bit only
	 * when the field is non-null.
	 */
	public Split split;
	public Spawn spawn; // spawn in fixed intervals
	public Generate generate;
	public Morph morph;
	
	public Wave wave;
	
	public Disassemble disassemble;
	
	/**
	 * Empty defaults let write emit a zero count for lists never filled; read always replaces
	 * these with new arrays, empty when the count is zero, never null.
	 */
	public Recipe[] recipes = new Recipe[0];
	public PriceTag[] priceTags = new PriceTag[0];
	public CreateWith[] createWith = new CreateWith[0];
	public WaveReward[] waveRewards = new WaveReward[0];
	public String travel;
	public short teleport;
	public byte clanPoints;
	public byte mapPoints;
	public byte xpPoints;	
	public byte ownership;
	public byte vanish;
	public byte requiredLevel;
	public boolean controlPointPreserve;
	public boolean dropWhenDead;
	public DamageModifier[] damageModifiers = new DamageModifier[0];
	
	/**
	 * Reader for the writeStrings layout: a one-byte count, then that many UTF strings. A count
	 * byte above 127 reads as negative and the array allocation throws.
	 */
	String[] readStrings(DataInputStream in) throws IOException {
		byte size = in.readByte();
		String[] result = new String[size];
		for (int i = 0; i < size; i++) {
			result[i] = in.readUTF();
		}
		return result;
	}

	/**
	 * Reads a short count, then that many shorts, matching writeShorts; a negative count makes new
	 * short[size] throw NegativeArraySizeException.
	 */
	private short[] readShorts(MessageInputStream in) throws IOException {
		int size = in.readShort();
		short[] result = new short[size];
		for (int i = 0; i < size; i++) {
			result[i] = in.readShort();
		}
		return result;
	}

	/**
	 * Reads the layout writeBytes produces; the count is a signed byte, so only lengths 0 to 127
	 * come back unchanged.
	 */
	private byte[] readBytes(MessageInputStream in) throws IOException {
		int size = in.readByte();
		byte[] result = new byte[size];
		for (int i = 0; i < size; i++) {
			result[i] = in.readByte();
		}
		return result;
	}


	/**
	 * version is not consulted: every field is read unconditionally and in exactly the order write
	 * emits it, so the stream position depends on every earlier read.
	 */
	@Override
	public void read(MessageInputStream in, short version) throws IOException {
		id = in.readShort();
		name = in.readUTF();
		category = in.readUTF();
		flags = in.readByte();
		color = in.readInt();
		iconX = in.readShort();
		iconY = in.readShort();
		iconIsChar = in.readBoolean();
		controller = in.readUTF();
		model = in.readUTF();
		attachModel = in.readUTF();
		wearModel = in.readUTF();
		hairModel = readBytes(in);
		bodyModel = readBytes(in);
		legsModel = readBytes(in);
		respawner = in.readBoolean();
		showOnMap = in.readBoolean();
		scale = in.readFloat();
		fixedRotation = in.readBoolean();
		spawnQuality = in.readFloat();
		qualityCost = in.readFloat();
		security = in.readByte();
		health = in.readShort();
		energy = in.readShort();
		weight = in.readShort();
		maxWeight = in.readShort();
		defense = in.readShort();
		price = in.readLong();
		sellPrice = in.readLong();
		repairPrice = in.readLong();
		credits = in.readLong();
		equip = in.readByte();
		
		actions = in.readInt();
		healthCost = in.readShort();
		energyCost = in.readFloat();
		healthDamage = in.readShort();
		ammoCost = in.readFloat();
		healthHeal = in.readShort();
		energyHeal = in.readShort();
		autoHeal = in.readFloat();
		rate = in.readFloat();
		viewRange = in.readShort();
		actionRange = in.readFloat();
		attentionRange = in.readByte();
		explosionRange = in.readByte();
		healRange = in.readByte();
		
		snap = in.readFloat();
		surface = in.readInt();
		mobility = in.readInt();
		useTerrainHeight = in.readBoolean();
		modifiable = in.readBoolean();
		fly = in.readShort();
				
		speed = in.readFloat();
		boundsX = in.readFloat();
		boundsY = in.readFloat();
		boundsZ = in.readFloat();
		density = in.readByte();
		abundance = in.readByte();
		order = in.readShort();
		craftOrder = in.readShort();
		
		group = in.readLong();
		attackedBy = in.readLong();
		consumedBy = in.readLong();
		healedBy = in.readLong();
		chase = in.readLong();
		evade = in.readLong();
		follow = in.readLong();
		guard = in.readLong();
		specialty = in.readByte();

		switchDna = in.readShort();
		expiredDna = in.readShort();
		consumedDna = in.readShort();
		burntDna = in.readShort();
		deadDna = in.readShort();
		impactDna = in.readShort();
		infectedDna = in.readShort();
		curedDna = in.readShort();
		ammoDna = in.readShort();
		breakIntoDna = in.readShort();
		deathTimer = in.readShort();
		container = in.readByte();

		// The options int decides which sub-records follow. Blocks are read in the fixed sequence
		// light, split, spawn, generate, morph, wave, disassemble, not in bit order, matching
		// write; with options 17 (LIGHT plus MORPH), the four light floats come first, then the
		// morph block.
		int options = in.readInt();
		// A sub-record whose bit is clear is not assigned here, so it keeps whatever value the
		// field held before read rather than being reset to null.
		if ((options & LIGHT) == LIGHT) {
			light = new Light();
			light.range = in.readFloat();
			light.r = in.readFloat();
			light.g = in.readFloat();
			light.b = in.readFloat();
		}
		if ((options & SPLIT) == SPLIT) {
			split = new Split();
			split.random = in.readByte();
			split.range = in.readShort();
			split.amountsAndDnas = readShorts(in);
		}
		if ((options & SPAWN) == SPAWN) {
			spawn = new Spawn();
			spawn.interval = in.readShort();
			spawn.range = in.readShort();
			spawn.dnas = readShorts(in);
		}
		if ((options & GENERATE) == GENERATE) {
			generate = new Generate();
			generate.interval = in.readShort();
			generate.always = in.readBoolean();
			generate.dnas = readShorts(in);
		}
		if ((options & MORPH) == MORPH) {
			morph = new Morph();
			morph.delay = in.readShort();
			morph.startHour = in.readByte();
			morph.endHour = in.readByte();
			morph.dnas = readShorts(in);
		}
		if ((options & WAVE) == WAVE) {
			wave = new Wave();
			wave.min = in.readShort();
			wave.max = in.readShort();
			wave.qualityProgression = in.readFloat();
			wave.abundance = in.readByte();
			wave.boss = in.readBoolean();
		}
		if ((options & DISASSEMBLE) == DISASSEMBLE) {
			disassemble = new Disassemble();
			disassemble.energyCost = in.readShort();
		}
		
		// Each list count is a single byte read as a signed value, and exactly that many entries
		// are then consumed; each entry's fields are read in the order write sends them.
		int recipeLength = in.readByte();
		recipes = new Recipe[recipeLength];
		for (int i = 0; i < recipes.length; i++) {
			recipes[i] = new Recipe();
			recipes[i].crafterDnaId = in.readShort();
			recipes[i].morphCrafter = in.readBoolean();
			recipes[i].upgradeDnaId = in.readShort();
			recipes[i].price = in.readLong();
			recipes[i].premiumPrice = in.readLong();
			recipes[i].ingredients = readShorts(in);
			recipes[i].ignoreOnbuildMenu = in.readBoolean();
		}
		
		int priceTagSize = in.readByte();
		priceTags = new PriceTag[priceTagSize];
		for (int i = 0; i < priceTags.length; i++) {
			priceTags[i] = new PriceTag();
			priceTags[i].sellerDnaId = in.readShort();
			priceTags[i].price = in.readLong();
			priceTags[i].premiumPrice = in.readLong();
			priceTags[i].pack = in.readShort();
		}

		int createWithSize = in.readByte();
		createWith = new CreateWith[createWithSize];
		for (int i = 0; i < createWith.length; i++) {
			createWith[i] = new CreateWith();
			createWith[i].amount = in.readByte();
			createWith[i].always = in.readBoolean();
			createWith[i].dnas = readShorts(in);
		}

		int waveRewardSize = in.readByte();
		waveRewards = new WaveReward[waveRewardSize];
		for (int i = 0; i < waveRewards.length; i++) {
			waveRewards[i] = new WaveReward();
			waveRewards[i].creditType = in.readByte();
			waveRewards[i].baseValue = in.readShort();
			waveRewards[i].levelIncreasePercentage = in.readByte();
		}

		travel = in.readUTF();
		teleport = in.readShort();
		clanPoints = in.readByte();
		mapPoints = in.readByte();
		xpPoints = in.readByte();
		ownership = in.readByte();
		vanish = in.readByte();
		requiredLevel = in.readByte();
		controlPointPreserve = in.readBoolean();
		dropWhenDead = in.readBoolean();
		
		int modifierSize = in.readByte();
		damageModifiers = new DamageModifier[modifierSize];
		for (int i = 0; i < damageModifiers.length; i++) {
			// Java evaluates constructor arguments left to right, so the long is read before the
			// byte, matching write's group-then-percent order.
			damageModifiers[i] = new DamageModifier(
					in.readLong(),
					in.readByte());
		}
	}

	/**
	 * Hashes by id alone, consistent with equals, so Dna objects sharing an id collapse to one
	 * entry in a HashSet such as DnaMap's recipe and price-tag sets.
	 */
	@Override
	public int hashCode() {
		return id;
	}

	/**
	 * Equal when both are of exactly the same class and share an id, whatever their other fields
	 * hold; because getClass is compared, a subclass instance never equals a plain Dna.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Dna other = (Dna) obj;
		if (id != other.id)
			return false;
		return true;
	}

	/**
	 * Must mirror read field for field: inserting a field here without inserting its read at the
	 * same position shifts every later field and corrupts the decode.
	 */
	@Override
	public void write(MessageOutputStream out) throws IOException {
		out.writeShort(id);
		out.writeUTF(name);
		out.writeUTF(category);
		out.writeByte(flags);
		out.writeInt(color);
		out.writeShort(iconX);
		out.writeShort(iconY);
		out.writeBoolean(iconIsChar);
		out.writeUTF(controller);
		out.writeUTF(model);
		out.writeUTF(attachModel);
		out.writeUTF(wearModel);
		writeBytes(hairModel, out);
		writeBytes(bodyModel, out);
		writeBytes(legsModel, out);
		out.writeBoolean(respawner);
		out.writeBoolean(showOnMap);
		out.writeFloat(scale);
		out.writeBoolean(fixedRotation);
		out.writeFloat(spawnQuality);
		out.writeFloat(qualityCost);
		out.writeByte(security);
		out.writeShort(health);
		out.writeShort(energy);
		out.writeShort(weight);
		out.writeShort(maxWeight);
		out.writeShort(defense);
		out.writeLong(price);
		out.writeLong(sellPrice);
		out.writeLong(repairPrice);
		out.writeLong(credits);
		out.writeByte(equip);
		
		out.writeInt(actions);
		out.writeShort(healthCost);
		out.writeFloat(energyCost);
		out.writeShort(healthDamage);
		out.writeFloat(ammoCost);
		out.writeShort(healthHeal);
		out.writeShort(energyHeal);
		out.writeFloat(autoHeal);
		out.writeFloat(rate);
		out.writeShort(viewRange);
		out.writeFloat(actionRange);
		out.writeByte(attentionRange);
		out.writeByte(explosionRange);
		out.writeByte(healRange);
		
		out.writeFloat(snap);
		out.writeInt(surface);
		out.writeInt(mobility);
		out.writeBoolean(useTerrainHeight);
		out.writeBoolean(modifiable);
		out.writeShort(fly);
		
		out.writeFloat(speed);
		out.writeFloat(boundsX);
		out.writeFloat(boundsY);
		out.writeFloat(boundsZ);
		out.writeByte(density);
		out.writeByte(abundance);
		out.writeShort(order);
		out.writeShort(craftOrder);
		
		out.writeLong(group);
		out.writeLong(attackedBy);
		out.writeLong(consumedBy);
		out.writeLong(healedBy);
		out.writeLong(chase);
		out.writeLong(evade);
		out.writeLong(follow);
		out.writeLong(guard);
		out.writeByte(specialty);
		
		out.writeShort(switchDna);
		out.writeShort(expiredDna);
		out.writeShort(consumedDna);
		out.writeShort(burntDna);
		out.writeShort(deadDna);
		out.writeShort(impactDna);
		out.writeShort(infectedDna);
		out.writeShort(curedDna);
		out.writeShort(ammoDna);
		out.writeShort(breakIntoDna);
		out.writeShort(deathTimer);
		out.writeByte(container);
		
		// Builds the bitmask from the non-null sub-records; with only light and wave set it is 16
		// | 32 = 48.
		int options = 0;
		if (light != null) {
			options |= LIGHT;
		}
		if (split != null) {
			options |= SPLIT;
		}
		if (spawn != null) {
			options |= SPAWN;
		}
		if (generate != null) {
			options |= GENERATE;
		}
		if (morph != null) {
			options |= MORPH;
		}
		if (wave != null) {
			options |= WAVE;
		}
		if (disassemble != null) {
			options |= DISASSEMBLE;
		}
		out.writeInt(options);

		// Sub-record bodies follow the same fixed sequence read expects, independent of the bit
		// values.
		if (light != null) {
			out.writeFloat(light.range);
			out.writeFloat(light.r);
			out.writeFloat(light.g);
			out.writeFloat(light.b);
		}
		if (split != null) {
			out.writeByte(split.random);
			out.writeShort(split.range);
			writeShorts(split.amountsAndDnas, out);
		}
		if (spawn != null) {
			out.writeShort(spawn.interval);
			out.writeShort(spawn.range);
			writeShorts(spawn.dnas, out);
		}
		if (generate != null) {
			out.writeShort(generate.interval);
			out.writeBoolean(generate.always);
			writeShorts(generate.dnas, out);
		}
		if (morph != null) {
			out.writeShort(morph.delay);
			out.writeByte(morph.startHour);
			out.writeByte(morph.endHour);
			writeShorts(morph.dnas, out);
		}
		if (wave != null) {
			out.writeShort(wave.min);
			out.writeShort(wave.max);
			out.writeFloat(wave.qualityProgression);
			out.writeByte(wave.abundance);
			out.writeBoolean(wave.boss);
		}
		if (disassemble != null) {
			out.writeShort(disassemble.energyCost);
		}

		// List lengths go out as one byte and read takes that byte as signed, so each of these
		// lists must hold at most 127 entries to come back intact.
		out.writeByte(recipes.length);
		for (int i=0; i<recipes.length; i++) {
			out.writeShort(recipes[i].crafterDnaId);
			out.writeBoolean(recipes[i].morphCrafter);
			out.writeShort(recipes[i].upgradeDnaId);
			out.writeLong(recipes[i].price);
			out.writeLong(recipes[i].premiumPrice);
			writeShorts(recipes[i].ingredients, out); // up to 32767
			out.writeBoolean(recipes[i].ignoreOnbuildMenu);
		}
		out.writeByte(priceTags.length);
		for (int i=0; i<priceTags.length; i++) {
			out.writeShort(priceTags[i].sellerDnaId);
			out.writeLong(priceTags[i].price);
			out.writeLong(priceTags[i].premiumPrice);
			out.writeShort(priceTags[i].pack);
		}
		out.writeByte(createWith.length);
		for (int i=0; i<createWith.length; i++) {
			out.writeByte(createWith[i].amount);
			out.writeBoolean(createWith[i].always);
			writeShorts(createWith[i].dnas, out); // up to 32767
		}
		
		out.writeByte(waveRewards.length);
		for (int i=0; i<waveRewards.length; i++) {
			out.writeByte(waveRewards[i].creditType);
			out.writeShort(waveRewards[i].baseValue);
			out.writeByte(waveRewards[i].levelIncreasePercentage);
		}
		
		out.writeUTF(travel);
		out.writeShort(teleport);
		out.writeByte(clanPoints);
		out.writeByte(mapPoints);
		out.writeByte(xpPoints);
		out.writeByte(ownership);
		out.writeByte(vanish);
		out.writeByte(requiredLevel);
		out.writeBoolean(controlPointPreserve);
		out.writeBoolean(dropWhenDead);
		
		// Damage modifiers come last: for each one, the group long, then the percent byte, which
		// is the order read passes them to the DamageModifier constructor.
		out.writeByte(damageModifiers.length);
		for (int i = 0; i < damageModifiers.length; i++) {
			out.writeLong(damageModifiers[i].group);
			out.writeByte(damageModifiers[i].percent);
		}
	}

	/**
	 * Writes a byte count, then each string as UTF; readStrings parses this layout.
	 */
	void writeStrings(String[] items, MessageOutputStream out)
			throws IOException {
		out.writeByte(items.length);
		for (int i=0; i<items.length; i++) {
			out.writeUTF(items[i]);
		}
	}


	private void writeShorts(short[] items, MessageOutputStream out)
			throws IOException {
		out.writeShort(items.length); // max 32767
		for (int i=0; i<items.length; i++) {
			out.writeShort(items[i]);
		}
	}
	

	/**
	 * Byte-counted writer used for the three model arrays; an array longer than 127 does not read
	 * back at the same length.
	 */
	private void writeBytes(byte[] items, MessageOutputStream out) throws IOException {
		out.writeByte(items.length);
		for (int i=0; i<items.length; i++) {
			out.writeByte(items[i]);
		}
	}

	@Override
	public String toString() {
		return "DNA " + id + " " + name;
	}

	/**
	 * True when equip is nonzero or ActionType.match reports Throw in the actions mask, so a Dna
	 * with the Throw action counts as equippable even with equip 0.
	 */
	public boolean isEquippable() {
		return equip != 0 || ActionType.match(actions, ActionType.Throw);
	}
	
	public boolean isPackable() {
		return ActionType.match(actions, ActionType.Pack);
	}
	
	/**
	 * Either check is enough; a Dna matching Pack, with equip 0 and no Throw action, still
	 * qualifies.
	 */
	public boolean isEquipAndPackAllowed() {
		return isEquippable() || isPackable();
	}
}
