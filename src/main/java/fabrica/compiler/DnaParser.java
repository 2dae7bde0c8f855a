/*
 * Fills in the Dna objects that the register pass created. visit parses each .xml file again with
 * DnaRegisterParser.dnaElements, takes the Dna stored under each element's Name from mapByName,
 * and hands both to parse. parse writes the plain fields with their defaults first, then the
 * optional blocks, then the repeated Recipe, PriceTag, CreateWith, WaveReward and DamageModifier
 * lists, whose sizes elements caps. Prices come at the very end of parse, because DnaPrice reads
 * the fields set before it. Any unchecked exception inside parse is rethrown as a
 * CompilerException that carries the DNA name and its element, so a bad value reports where it
 * came from.
 */
package fabrica.compiler;

import fabrica.api.dna.CreateWith;
import fabrica.api.dna.DamageModifier;
import fabrica.api.dna.Disassemble;
import fabrica.api.dna.Dna;
import fabrica.api.dna.Generate;
import fabrica.api.dna.Light;
import fabrica.api.dna.Morph;
import fabrica.api.dna.PriceTag;
import fabrica.api.dna.Recipe;
import fabrica.api.dna.Spawn;
import fabrica.api.dna.Split;
import fabrica.api.dna.Wave;
import fabrica.api.dna.WaveReward;
import fabrica.api.model.BodyModel;
import fabrica.api.model.HairModel;
import fabrica.api.model.LegsModel;
import fabrica.api.type.ActionType;
import fabrica.api.type.CategoryType;
import fabrica.api.type.ContainerType;
import fabrica.api.type.DnaFlagType;
import fabrica.api.type.EquipType;
import fabrica.api.type.OwnershipType;
import fabrica.api.type.SpecialtyType;
import fabrica.api.type.Surface;
import fabrica.compiler.pricing.DnaPrice;

import java.io.File;


import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Second pass over srcDir/Dnas: fills every field of the DNAs that DnaRegisterParser registered.
 * Plain fields are child elements holding text (<Health>100</Health>), DNA references are names
 * (<DeadDna>Stump</DeadDna>), groups, actions and surfaces are space-separated names. Blocks carry
 * attributes and, as text, their DNA list: <Recipe Crafter="Workbench" Price="10">2 Wood</Recipe>.
 * Prices go through DnaPrice: "N%" of the computed value, "N!" exactly, or N times PriceMultiplier.
 */
public class DnaParser extends Parser {

	public DnaParser(Compiler compiler) {
		super(compiler);
	}

	@Override
	public void visit(File file) throws Exception {
		// This is the same filter as the register pass, applied to the lower-cased name, so
		// "Trees.XML" is read by both passes and a .txt file by neither.
		if (file.getName().toLowerCase().endsWith(".xml") == false) return;
		NodeList nodeList = DnaRegisterParser.dnaElements(file);
		for (int i = 0; i < nodeList.getLength(); i++) {
			// Elements come in document order, the same order the register pass saw them in.
			final Element dnaEl = (Element) nodeList.item(i);
			// The register pass rejected empty names and names equal ignoring case, so each
			// element here maps to exactly one registered Dna.
			final String name = dnaEl.getAttribute("Name");
			try {
				// The Dna is the object the register pass stored. parse never sets id, name or
				// group, so those keep their first-pass values, and every other field is
				// overwritten here.
				parse(mapByName.get(name), dnaEl);
			} catch (RuntimeException e) {
				// The type parsers and number parsing throw unchecked exceptions
				throw new CompilerException("Dna '" + name + "' has a problem: " + e.getMessage(), dnaEl);
			}
		}
	}

	private void parse(Dna dna, Element el) throws CompilerException {
		dna.category = CategoryType.parse(getString(el, "Category", CategoryType.None));
		// Flags start from None and each space-separated name is ORed in, so "A B" yields
		// parse("A") | parse("B"). With no Flags element, the single name None is parsed.
		dna.flags = DnaFlagType.None;
		for (String flag : getString(el, "Flags", "None").split(" "))
			dna.flags |= DnaFlagType.parse(flag);
		// The value is read as a long and narrowed to int, so a colour written as the unsigned
		// 32-bit value 4294967295 keeps its bits and becomes -1.
		dna.color = (int) getLong(el, "Color", 0);
		dna.iconX = getShort(el, "IconX", 1);
		dna.iconY = getShort(el, "IconY", 1);
		dna.iconIsChar = getBoolean(el, "IconIsChar", false);
		dna.controller = getString(el, "Controller", "");
		dna.model = getString(el, "Model", "");
		dna.attachModel = getString(el, "AttachModel", "");
		dna.wearModel = getString(el, "WearModel", "");
		dna.hairModel = HairModel.parseValues(getString(el, "HairModel", null));
		dna.bodyModel = BodyModel.parseValues(getString(el, "BodyModel", null));
		dna.legsModel = LegsModel.parseValues(getString(el, "LegsModel", null));
		dna.respawner = getBoolean(el, "Respawner", false);
		dna.showOnMap = getBoolean(el, "ShowOnMap", false);
		// Scale and SpawnQuality default to 1, as do the three bounds below, so a missing element
		// never yields zero for them.
		dna.scale = getFloat(el, "Scale", 1);
		dna.fixedRotation = getBoolean(el, "FixedRotation", false);
		dna.spawnQuality = getFloat(el, "SpawnQuality", 1);
		dna.qualityCost = getFloat(el, "QualityCost", 0);
		dna.security = getByte(el, "Security", 0);
		dna.health = getShort(el, "Health", 0);
		dna.energy = getShort(el, "Energy", 0);
		dna.weight = getShort(el, "Weight", 0);
		dna.maxWeight = getShort(el, "MaxWeight", 0);
		dna.defense = getShort(el, "Defense", 0);
		dna.viewRange = getShort(el, "ViewRange", 0);
		dna.actionRange = getFloat(el, "ActionRange", 0);
		dna.equip = EquipType.parse(getString(el, "Equip", "None"));
		dna.specialty = SpecialtyType.parse(getString(el, "Specialty", "None"));

		dna.actions = ActionType.parseActions(getString(el, "Actions", ""));
		dna.healthCost = getShort(el, "HealthCost", 0);
		dna.energyCost = getFloat(el, "EnergyCost", 0);
		dna.healthDamage = getShort(el, "HealthDamage", 0);
		dna.ammoCost = getFloat(el, "AmmoCost", 0);
		dna.healthHeal = getShort(el, "HealthHeal", 0);
		dna.energyHeal = getShort(el, "EnergyHeal", 0);
		dna.autoHeal = getFloat(el, "AutoHeal", 0);
		// rate divides damage and heal values (pricing, descriptions): never 0 by default
		dna.rate = getFloat(el, "Rate", 1);
		dna.attentionRange = getByte(el, "AttentionRange", 0);
		dna.explosionRange = getByte(el, "ExplosionRange", 0);
		dna.healRange = getByte(el, "HealRange", 0);

		dna.density = getByte(el, "Density", 0);
		dna.abundance = getByte(el, "Abundance", 0);
		dna.order = getShort(el, "Order", 0);
		dna.craftOrder = getShort(el, "CraftOrder", 0);

		dna.attackedBy = getGroups(el, "AttackedBy", 0);
		dna.consumedBy = getGroups(el, "ConsumedBy", 0);
		dna.healedBy = getGroups(el, "HealedBy", 0);
		dna.chase = getGroups(el, "Chase", 0);
		dna.evade = getGroups(el, "Evade", 0);
		dna.follow = getGroups(el, "Follow", 0);
		dna.guard = getGroups(el, "Guard", 0);

		// A missing reference defaults to id 0. The register pass never hands out 0, since it only
		// accepts ids from 1 to MAX_ID - 1.
		dna.switchDna = getDnaId(el, "SwitchDna", 0);
		dna.expiredDna = getDnaId(el, "ExpiredDna", 0);
		dna.consumedDna = getDnaId(el, "ConsumedDna", 0);
		dna.burntDna = getDnaId(el, "BurntDna", 0);
		dna.deadDna = getDnaId(el, "DeadDna", 0);
		dna.impactDna = getDnaId(el, "ImpactDna", 0);
		dna.infectedDna = getDnaId(el, "InfectedDna", 0);
		dna.curedDna = getDnaId(el, "CuredDna", 0);
		dna.ammoDna = getDnaId(el, "AmmoDna", 0);
		dna.breakIntoDna = getDnaId(el, "BreakIntoDna", 0);
		dna.deathTimer = getShort(el, "DeathTimer", 0);

		dna.snap = getFloat(el, "Snap", 0);
		dna.surface = Surface.parseSurfaces(getString(el, "Surface", ""));
		dna.mobility = Surface.parseSurfaces(getString(el, "Mobility", ""));
		dna.useTerrainHeight = getBoolean(el, "UseTerrainHeight", false);
		dna.modifiable = getBoolean(el, "Modifiable", false);
		dna.fly = getShort(el, "Fly", 0);
		dna.speed = getFloat(el, "Speed", 0);
		dna.boundsX = getFloat(el, "BoundsX", 1);
		dna.boundsY = getFloat(el, "BoundsY", 1);
		dna.boundsZ = getFloat(el, "BoundsZ", 1);
		dna.container = ContainerType.parse(getString(el, "Container", "None"));

		// Each block is built only when its element is present. Otherwise the field keeps whatever
		// the Dna already held, and LightRangeDnaPrice counts a null light as zero.
		Element blockEl = el(el, "Light");
		if (blockEl != null) {
			dna.light = new Light();
			dna.light.range = getFloatAttribute(blockEl, "Range", 0);
			dna.light.r = getFloatAttribute(blockEl, "R", 1);
			dna.light.g = getFloatAttribute(blockEl, "G", 1);
			dna.light.b = getFloatAttribute(blockEl, "B", 1);
		}
		blockEl = el(el, "Split");
		if (blockEl != null) {
			dna.split = new Split();
			dna.split.random = getByteAttribute(blockEl, "Random", 0);
			dna.split.range = getShortAttribute(blockEl, "Range", 1);
			dna.split.amountsAndDnas = getListOfAmountAndDna(blockEl);
		}
		blockEl = el(el, "Spawn");
		if (blockEl != null) {
			dna.spawn = new Spawn();
			// Interval and Range default to 1 here and in Generate, while Morph's Delay and the
			// Wave values default to 0.
			dna.spawn.interval = getShortAttribute(blockEl, "Interval", 1);
			dna.spawn.range = getShortAttribute(blockEl, "Range", 1);
			dna.spawn.dnas = getDnaIds(blockEl);
		}
		blockEl = el(el, "Generate");
		if (blockEl != null) {
			dna.generate = new Generate();
			dna.generate.interval = getShortAttribute(blockEl, "Interval", 1);
			dna.generate.always = getBooleanAttribute(blockEl, "Always", false);
			dna.generate.dnas = getDnaIds(blockEl);
		}
		blockEl = el(el, "Morph");
		if (blockEl != null) {
			dna.morph = new Morph();
			dna.morph.delay = getShortAttribute(blockEl, "Delay", 0);
			dna.morph.startHour = getByteAttribute(blockEl, "StartHour", 0);
			dna.morph.endHour = getByteAttribute(blockEl, "EndHour", 0);
			dna.morph.dnas = getDnaIds(blockEl);
		}
		blockEl = el(el, "Wave");
		if (blockEl != null) {
			dna.wave = new Wave();
			dna.wave.min = getShortAttribute(blockEl, "Min", 0);
			dna.wave.max = getShortAttribute(blockEl, "Max", 0);
			dna.wave.qualityProgression = getFloatAttribute(blockEl, "QualityProgression", 0);
			dna.wave.abundance = getByteAttribute(blockEl, "Abundance", 0);
			dna.wave.boss = getBooleanAttribute(blockEl, "Boss", false);
		}
		blockEl = el(el, "Disassemble");
		if (blockEl != null) {
			dna.disassemble = new Disassemble();
			dna.disassemble.energyCost = getShortAttribute(blockEl, "EnergyCost", 0);
		}

		// getElementsByTagName matches descendants at any depth, in document order, so a Recipe
		// nested inside another child still counts. With no Recipe elements the array is empty,
		// never null.
		NodeList list = elements(el, "Recipe");
		dna.recipes = new Recipe[list.getLength()];
		for (int i = 0; i < dna.recipes.length; i++) {
			final Element recipeEl = (Element) list.item(i);
			final Recipe recipe = dna.recipes[i] = new Recipe();
			// Crafter and Upgrade are DNA names turned into ids, and they are 0 when absent, like
			// the references above.
			recipe.crafterDnaId = getDnaIdAttribute(recipeEl, "Crafter", 0);
			recipe.morphCrafter = getBooleanAttribute(recipeEl, "MorphCrafter", false);
			recipe.upgradeDnaId = getDnaIdAttribute(recipeEl, "Upgrade", 0);
			recipe.ingredients = getListOfAmountAndDna(recipeEl, true);
			recipe.ignoreOnbuildMenu = getBooleanAttribute(recipeEl, "IgnoreOnBuildMenu", false);
		}
		list = elements(el, "PriceTag");
		dna.priceTags = new PriceTag[list.getLength()];
		for (int i = 0; i < dna.priceTags.length; i++) {
			// Only Seller and Pack are read here. The tag's Price waits for the pricing step at
			// the end.
			final PriceTag priceTag = dna.priceTags[i] = new PriceTag();
			priceTag.sellerDnaId = getDnaIdAttribute((Element) list.item(i), "Seller", 0);
			priceTag.pack = getShortAttribute((Element) list.item(i), "Pack", 0);
		}
		list = elements(el, "CreateWith");
		dna.createWith = new CreateWith[list.getLength()];
		for (int i = 0; i < dna.createWith.length; i++) {
			final Element createWithEl = (Element) list.item(i);
			final CreateWith createWith = dna.createWith[i] = new CreateWith();
			createWith.amount = getByteAttribute(createWithEl, "Amount", 1);
			createWith.always = getBooleanAttribute(createWithEl, "Always", false);
			createWith.dnas = getDnaIds(createWithEl);
		}
		list = elements(el, "WaveReward");
		dna.waveRewards = new WaveReward[list.getLength()];
		for (int i = 0; i < dna.waveRewards.length; i++) {
			final Element waveRewardEl = (Element) list.item(i);
			final WaveReward waveReward = dna.waveRewards[i] = new WaveReward();
			waveReward.creditType = getByteAttribute(waveRewardEl, "CreditType", 0);
			waveReward.baseValue = getShortAttribute(waveRewardEl, "BaseValue", 0);
			waveReward.levelIncreasePercentage = getByteAttribute(waveRewardEl, "LevelIncreasePercentage", 0);
		}
		list = elements(el, "DamageModifier");
		dna.damageModifiers = new DamageModifier[list.getLength()];
		for (int i = 0; i < dna.damageModifiers.length; i++) {
			final Element modifierEl = (Element) list.item(i);
			// When the attributes are absent, Percent defaults to 100 and Group to 0.
			dna.damageModifiers[i] = new DamageModifier(getGroupsAttribute(modifierEl, "Group", 0), getByteAttribute(modifierEl, "Percent", 100));
		}

		// These plain fields come after the lists but still before pricing, so DnaPrice sees them
		// too.
		dna.travel = getString(el, "Travel", "");
		dna.teleport = getShort(el, "Teleport", 0);
		dna.clanPoints = getByte(el, "ClanPoints", 0);
		dna.mapPoints = getByte(el, "MapPoints", 0);
		dna.xpPoints = getByte(el, "XpPoints", 0);
		dna.ownership = OwnershipType.parse(getString(el, "Ownership", "None"));
		dna.vanish = getByte(el, "Vanish", 0);
		dna.requiredLevel = getByte(el, "RequiredLevel", 0);
		dna.controlPointPreserve = getBoolean(el, "ControlPointPreserve", false);
		dna.dropWhenDead = getBoolean(el, "DropWhenDead", false);

		// Prices last: DnaPrice values the attributes parsed above
		final DnaPrice dnaPrice = new DnaPrice(dna);
		// The multiplier must be set before the first price call. Price, SellPrice, RepairPrice
		// and the recipe and tag Price pass usePriceMultiplier true; Credits and every
		// PremiumPrice pass false.
		dnaPrice.multiplier = getFloat(el, "PriceMultiplier", 1);
		dna.price = price(dnaPrice, getString(el, "Price", null), true);
		dna.sellPrice = price(dnaPrice, getString(el, "SellPrice", null), true);
		dna.repairPrice = price(dnaPrice, getString(el, "RepairPrice", null), true);
		dna.credits = price(dnaPrice, getString(el, "Credits", null), false);
		// The Recipe list is fetched again in the same document order, so item i is the element
		// that built dna.recipes[i] and its Price lands on the right recipe. The PriceTag loop
		// below relies on the same pairing.
		list = elements(el, "Recipe");
		for (int i = 0; i < dna.recipes.length; i++) {
			dna.recipes[i].price = price(dnaPrice, getStringAttribute((Element) list.item(i), "Price", null), true);
			dna.recipes[i].premiumPrice = price(dnaPrice, getStringAttribute((Element) list.item(i), "PremiumPrice", null), false);
		}
		list = elements(el, "PriceTag");
		for (int i = 0; i < dna.priceTags.length; i++) {
			dna.priceTags[i].price = price(dnaPrice, getStringAttribute((Element) list.item(i), "Price", null), true);
			dna.priceTags[i].premiumPrice = price(dnaPrice, getStringAttribute((Element) list.item(i), "PremiumPrice", null), false);
		}
	}

	/**
	 * Lists are written with a byte count, so a DNA holds at most 127 of each.
	 */
	private NodeList elements(Element parent, String tag) throws CompilerException {
		final NodeList list = parent.getElementsByTagName(tag);
		// Exactly 127 elements pass and 128 fail. The message names the owning Dna element through
		// CompilerException.
		if (list.getLength() > Byte.MAX_VALUE) throw new CompilerException("Too many elements of type " + tag + " (" + list.getLength() + ")", parent);
		return list;
	}

	private long price(DnaPrice dnaPrice, String value, boolean usePriceMultiplier) {
		// An absent value gives a price of 0 rather than a computed one, so a DNA with no Price
		// element is priced at 0.
		return value == null ? 0 : dnaPrice.getPrice(value, usePriceMultiplier);
	}
}
