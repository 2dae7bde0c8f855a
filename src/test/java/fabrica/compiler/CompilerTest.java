/*
 * Tests the data compiler as a whole and in parts. One test writes a small source tree into a
 * temporary folder, runs Compiler.main, and reads the client and server .dat files back through
 * FileDao. Another loads the shipped data/Server/dnas.dat into DnaMap. The rest drive
 * UnicodeParser, the two DNA parsers on a Compiler whose maps are set by hand, and DnaPrice on its
 * own. Source XML is written with single quotes, which write turns into double quotes.
 */
package fabrica.compiler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaList;
import fabrica.api.dna.DnaMap;
import fabrica.api.quest.Quest;
import fabrica.api.quest.QuestList;
import fabrica.compiler.pricing.DnaPrice;
import fabrica.game.terrain.Terrain;
import fabrica.network.Message;
import fabrica.utils.dao.FileDao;
import fabrica.utils.file.StandardFileWrapper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompilerTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Five DNAs that refer to each other by name: Hero is created with Bag, Log is crafted at
	 * Bench from Log, Bench splits into Log, and Ghoul is in the Zombie group that the quest's
	 * Hunt objective targets.
	 */
	private static final String DNAS = "<Dnas>"
			+ "<Dna Id='1' Name='Hero'><Category>Player</Category><Group>Player</Group><Speed>4</Speed>"
			+ "<CreateWith Amount='1' Always='true'>Bag</CreateWith></Dna>"
			+ "<Dna Id='7' Name='Bag'><Equip>Backpack</Equip><MaxWeight>50</MaxWeight></Dna>"
			+ "<Dna Id='8' Name='Log'><Health>20</Health><SellPrice>50%</SellPrice>"
			+ "<Recipe Crafter='Bench' Price='5!'>2 Log</Recipe></Dna>"
			+ "<Dna Id='9' Name='Bench'><Group>Structure</Group><Actions>Craft</Actions><Split Range='1'>2 Log</Split></Dna>"
			+ "<Dna Id='10' Name='Ghoul'><Group>Zombie Enemy</Group></Dna>"
			+ "</Dnas>";

	/**
	 * Makes any missing parent folders and turns single quotes into double quotes, so the XML can
	 * be written inside Java strings.
	 */
	private File write(File dir, String name, String text) throws Exception {
		File file = new File(dir, name);
		file.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(file);
		writer.write(text.replace('\'', '"'));
		writer.close();
		return file;
	}

	private <T extends Message> T load(File file, T message) throws Exception {
		// Reads the binary file into the given message and returns that same object.
		new FileDao<T>(new StandardFileWrapper(file.getPath())).load(message);
		return message;
	}

	@Test
	public void compilesSourceIntoServerAndClientFiles() throws Exception {
		// Source and Server sit under one root, and the client files are read back from
		// root/Client, next to Server.
		File root = tmp.getRoot(), src = new File(root, "Source"), server = new File(root, "Server");
		write(src, "Dnas/Things.xml", DNAS);
		write(src, "Quests/Quests.xml", "<Quests><Quest Name='Q' Category='Individual'>"
				+ "<Objective Name='Chop' Trigger='Pack' Amount='2' Dna='Log'><Rewards><Reward Type='Item' Amount='3' Dna='Log'/></Rewards></Objective>"
				+ "<Objective Name='Hunt' Trigger='Kill' Dna='Group:Zombie'><TargetHealthPercentage>50</TargetHealthPercentage></Objective>"
				+ "</Quest></Quests>");
		write(src, "Terrains.xml", "<Terrains><Terrain Name='Grass' Color='00FF00'><Id>1</Id><Generate Abundance='5'>Log</Generate></Terrain>"
				+ "<Terrain Name='Water' Color='0000FF'><Id>2</Id><Surface>Water</Surface><Density>100</Density></Terrain></Terrains>");
		// Bench and Rock are both decorators, but afterwards the server map holds only Bench and
		// the client map lists Rock first.
		write(src, "Main/Maps/Isle.xml", "<Map><World><TileSet>2</TileSet></World><Decorators>"
				+ "<Bench x='1' z='0' layer='19'/><Rock x='0' z='1' layer='3'/></Decorators></Map>");
		BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
		// These three pixels have Grass's colour, so the server map's terrain ids come out 1, 1,
		// 1, 2, row by row.
		image.setRGB(0, 0, 0x00FF00);
		image.setRGB(1, 0, 0x00FF00);
		image.setRGB(0, 1, 0x00FF00);
		image.setRGB(1, 1, 0xFF0000); // red pixel = BGR "0000FF" = Water
		ImageIO.write(image, "bmp", new File(src, "Main/Maps/Isle.bmp"));
		// The output Maps folders exist before compiling; both map files are written into them.
		new File(server, "Maps").mkdirs();
		new File(root, "Client/Maps").mkdirs();

		// The arguments are the source folder, its Main subfolder, which holds Maps, the server
		// output folder, and "all".
		Compiler.main(new String[] { src.getPath(), "Main", server.getPath(), "all" });

		DnaList dnas = load(new File(root, "Client/dnas.dat"), new DnaList());
		assertEquals(5, dnas.dnas.length);
		HashMap<String, Dna> byName = new HashMap<String, Dna>();
		for (Dna dna : dnas.dnas) byName.put(dna.name, dna);
		Dna log = byName.get("Log"), bench = byName.get("Bench");
		assertEquals(8, log.id);
		assertEquals(9, log.recipes[0].crafterDnaId);
		// Ingredients are stored as count and id pairs: "2 Log" becomes {2, 8}.
		assertArrayEquals(new short[] { 2, 8 }, log.recipes[0].ingredients);
		// "5!" is an exact price, stored as 5 with nothing applied to it.
		assertEquals(5, log.recipes[0].price);
		assertEquals(5, log.sellPrice); // 50% of the value 10 (health 20 * 0.5)
		assertArrayEquals(new short[] { 2, 8 }, bench.split.amountsAndDnas);
		assertArrayEquals(new short[] { 7 }, byName.get("Hero").createWith[0].dnas);
		// Bench gives no controller or rate, so these are the values the compiler fills in.
		assertEquals("", bench.controller);
		assertEquals(1f, bench.rate, 0f);

		QuestList quests = load(new File(server, "quests.dat"), new QuestList());
		Quest quest = quests.items[0];
		assertEquals(1, quest.id);
		assertEquals("Hunt", quest.items[1].name);
		// "Group:Zombie" becomes the ids of the DNAs in that group, which here is only Ghoul, id
		// 10.
		assertArrayEquals(new short[] { 10 }, quest.items[1].dnaIds);
		// A percentage of 50 is stored as the fraction 0.5.
		assertEquals(0.5f, quest.items[1].targetHealthPercentage, 0f);
		assertEquals(8, quest.items[0].rewards[0].dnaId);

		Terrain serverMap = load(new File(server, "Maps/Isle.dat"), new Terrain());
		assertEquals(2, serverMap.tileSet);
		assertEquals(2, serverMap.size);
		assertArrayEquals(new byte[] { 1, 1, 1, 2 }, serverMap.terrainArray);
		// map is indexed by terrain id: map[2] is Water with density 100, and map[1] is Grass,
		// whose Generate lists Log (id 8).
		assertEquals(100, serverMap.map[2].density);
		assertArrayEquals(new short[] { 8 }, serverMap.map[1].generate.dnas);
		assertEquals("Bench", serverMap.terrainEntities[0].mesh);
		assertEquals(1, serverMap.terrainEntities.length);
		Terrain clientMap = load(new File(root, "Client/Maps/Isle.dat"), new Terrain());
		assertEquals("Rock", clientMap.terrainEntities[0].mesh);
	}

	@Test
	public void shippedDataRepairsUpgradesAndPaysCredits() throws Exception {
		// data/Source as the build's process-classes step compiled it
		DnaMap.init(load(new File("data/Server/dnas.dat"), new DnaList()));
		// These numbers come from data/Source, so a change there must be made here too.
		Dna axe = DnaMap.get("Axe"), sword = DnaMap.get("Sword");
		assertEquals(20, axe.repairPrice);
		assertEquals(axe.id, sword.recipes[1].upgradeDnaId);
		assertEquals(DnaMap.get("PlayerMale").id, sword.recipes[1].crafterDnaId);
		assertEquals(DnaMap.get("PlayerFemale").id, sword.recipes[2].crafterDnaId);
		assertEquals(20, sword.recipes[1].price);
		assertEquals(5, DnaMap.getGameCreditDna().credits);
		assertEquals(10, DnaMap.get("Zombie").credits);
		// Zombie is the first of the wave DNAs.
		assertEquals(DnaMap.get("Zombie"), DnaMap.getWaveDnas().get(0));
		assertEquals(2, DnaMap.get("Jacket").requiredLevel);
	}

	@Test
	public void unicodeParserTakesSourceAndDestinationFromItsArguments() throws Exception {
		File out = new File(tmp.getRoot(), "Characters.txt");
		// The first argument is the source XML and the second the output file, which must start
		// with the "#Latn" line.
		UnicodeParser.main(new String[] { "data/Source/Unicode.xml", out.getPath() });
		assertTrue(new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8).startsWith("#Latn\n"));
	}

	/**
	 * Sets the lookup maps by hand, so the parsers can run on their own without Compiler.compile.
	 */
	private Compiler emptyCompiler() {
		Compiler compiler = new Compiler();
		compiler.mapElementByName = new HashMap<String, org.w3c.dom.Element>();
		compiler.mapById = new HashMap<Short, Dna>();
		compiler.mapByName = new HashMap<String, Dna>();
		compiler.terrainMap = new HashMap<String, fabrica.api.world.TerrainDna>();
		compiler.questMap = new LinkedHashMap<String, Quest>();
		return compiler;
	}

	@Test
	public void sourceErrorsAreCompilerExceptions() throws Exception {
		File unknown = write(tmp.getRoot(), "Unknown.xml", "<Dnas><Dna Id='1' Name='Axe'><Recipe>2 Wood</Recipe></Dna></Dnas>");
		Compiler compiler = emptyCompiler();
		// The register pass records Axe only, so DnaParser meets "Wood" as an unknown name and
		// names it in the error.
		new DnaRegisterParser(compiler).visit(unknown);
		try {
			new DnaParser(compiler).visit(unknown);
			fail("unknown dna name accepted");
		} catch (CompilerException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("Wood"));
		}

		File duplicate = write(tmp.getRoot(), "Duplicate.xml", "<Dnas><Dna Id='1' Name='Axe'/><Dna Id='2' Name='axe'/></Dnas>");
		try {
			// Names that differ only in case count as duplicates, and the message names the second
			// one, "axe".
			new DnaRegisterParser(emptyCompiler()).visit(duplicate);
			fail("duplicate dna name accepted");
		} catch (CompilerException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("axe"));
		}

		// Compiler.compile counts the error and writes no dnas.dat
		File src = new File(tmp.getRoot(), "Source");
		write(src, "Dnas/Duplicate.xml", "<Dnas><Dna Id='1' Name='Axe'/><Dna Id='1' Name='Saw'/></Dnas>");
		// compile catches the duplicate id itself and doesn't throw; its only sign here is the
		// missing output file.
		new Compiler().compile(src, "Main", tmp.getRoot(), true);
		assertFalse(new File(tmp.getRoot(), "dnas.dat").exists());
	}

	@Test
	public void pricesFollowTheirRules() {
		Dna dna = new Dna();
		dna.health = 100; // HealthDnaPrice: 100 * 0.5 = 50
		dna.rate = 1;
		DnaPrice price = new DnaPrice(dna);
		// The boolean given to getPrice decides whether the multiplier and rounding apply: "50%"
		// gives 60 with true and 30 with false.
		price.multiplier = 2;
		assertEquals(60, price.getPrice("50%", true)); // 25 rounds up to 30, then x2
		assertEquals(30, price.getPrice("50%", false));
		assertEquals(10, price.getPrice("10%", true)); // 5 is below 10: no rounding, then x2
		assertEquals(7, price.getPrice("6.2!", true)); // exact, rounded up, no multiplier
		// A bare number is the value itself, doubled by the multiplier: 12 gives 24.
		assertEquals(24, price.getPrice("12", true));
		dna.weight = 1000; // WeightDnaPrice makes the value negative: clamped at 0
		assertEquals(0, new DnaPrice(dna).getPrice("100%", true));
	}
}
