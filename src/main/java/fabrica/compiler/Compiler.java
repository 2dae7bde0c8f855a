/*
 * Command-line tool that compiles game data from a source tree into .dat files. It takes four
 * arguments: a source directory, a server id, an output directory and a mode. The mode "unicode"
 * only builds Fonts/Characters.txt from Unicode.xml; any other mode runs compile, and "scripts"
 * limits it. DNA files go through a register pass and then a full parse, and both share the
 * protected lookup tables and errorCount. The DNA list and the quest list are each saved to the
 * output directory and again to a Client folder beside the source directory, then terrains and the
 * server's maps follow unless only scripts are wanted.
 */
package fabrica.compiler;

import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaList;
import fabrica.api.dna.DnaMap;
import fabrica.api.quest.Quest;
import fabrica.api.quest.QuestList;
import fabrica.api.world.TerrainDna;
import fabrica.utils.DnaUtils;
import fabrica.utils.Visitor;
import fabrica.utils.dao.FileDao;
import fabrica.utils.file.StandardFileWrapper;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class Compiler {

	/**
	 * Fewer than four arguments throws ArrayIndexOutOfBoundsException before any work is done.
	 */
	public static void main(String[] args) throws Exception {
		final File srcDir = new File(args[0]).getCanonicalFile();
		final String serverId = args[1];
		final File destDir = new File(args[2]).getCanonicalFile();
		final String param = args[3];

		if ("unicode".equals(param)) {
			UnicodeParser unicodeParser = new UnicodeParser(new Compiler(), new File(destDir, "Fonts/Characters.txt"));
			unicodeParser.visit(new File(srcDir, "Unicode.xml"));
		} else {
			new Compiler().compile(srcDir, serverId, destDir, "scripts".equals(param));
		}
	}

	/**
	 * The parsers are built with this compiler and reach these tables through it; compile
	 * recreates all of them and resets errorCount, so each run starts empty.
	 */
	protected Map<String, Element> mapElementByName;
	protected Map<Short, Dna> mapById;
	protected Map<String, Dna> mapByName;
	protected Map<String, TerrainDna> terrainMap;
	protected Map<String, Quest> questMap;
	/**
	 * Incremented only in recurse, once for each file whose visit throws.
	 */
	private int errorCount;

	public void compile(File srcDirectory, String serverId, File destDirectory, boolean scriptsOnly) throws Exception {
		mapElementByName = new HashMap<String, Element>();
		mapById = new HashMap<Short, Dna>();
		mapByName = new HashMap<String, Dna>();
		terrainMap = new HashMap<String, TerrainDna>();
		// A LinkedHashMap keeps insertion order, so questMap.values() later saves the quests in
		// the order they were added.
		questMap = new LinkedHashMap<String, Quest>();
		errorCount = 0;

		final File inputDnaDirectory = new File(srcDirectory, "Dnas/").getCanonicalFile();

		// first pass registers the DNAs
		recurse(inputDnaDirectory, new DnaRegisterParser(this));

		// Any registration error ends the run here: nothing is parsed, saved or compiled further.
		if (errorCount > 0)
			System.err.println("===============================================\n" + "DNA ERROR(S): " + errorCount + "\n" + "===============================================");
		else {

			recurse(inputDnaDirectory, new DnaParser(this));

			System.out.println("Compiling DNAs from " + inputDnaDirectory.getAbsolutePath() + "...");
			System.out.println("Total files compiled: " + mapById.size());

			// An error in the second pass only skips saving the DNA files; quests, terrains and
			// maps below still compile.
			if (errorCount > 0)
				System.err.println("===============================================\n" + "DNA ERROR(S): " + errorCount + "\n" + "===============================================");
			else {
				DnaList dnaList = new DnaList();
				// The array follows HashMap iteration order of mapById, not id order.
				dnaList.dnas = new Dna[mapById.size()];
				int i = 0;
				for (Dna dna : mapById.values()) {
					dnaList.dnas[i] = dna;
					i++;
				}

				final File outputDnaFile = new File(destDirectory, "dnas.dat").getCanonicalFile();
				FileDao<DnaList> dnaListDao = new FileDao<DnaList>(new StandardFileWrapper(outputDnaFile.getCanonicalPath()));
				dnaListDao.save(dnaList, (short) 41);
				System.out.println("Dna file saved as: " + outputDnaFile.getCanonicalPath());

				// The same list is written again to Client/dnas.dat beside the source directory,
				// reusing the DAO by switching its file.
				final File outputClientDnaFile = new File(srcDirectory.getParentFile(), "Client/dnas.dat").getCanonicalFile();
				dnaListDao.setFile(new StandardFileWrapper(outputClientDnaFile.getCanonicalPath()));
				dnaListDao.save(dnaList, (short) 41);
				System.out.println("Dna file saved as: " + outputClientDnaFile.getCanonicalPath());

				DnaMap.init(dnaList);

				DnaUtils.exportPriceList();
			}

			final File questsFile = new File(srcDirectory, "Quests/Quests.xml");
			System.out.println("Compiling Quests from " + questsFile.getAbsolutePath() + "...");
			// The quests file is visited directly rather than through recurse, so an exception
			// here is not counted and ends compile; ids are generated only after the whole file is
			// read.
			final QuestParser questParser = new QuestParser(this);
			questParser.visit(questsFile);
			questParser.generateIds();

			final String questsFilePath = new File(destDirectory, "quests.dat").getCanonicalFile().getAbsolutePath();
			FileDao<QuestList> questListDao = new FileDao<QuestList>(new StandardFileWrapper(questsFilePath));
			QuestList questList = new QuestList();
			questList.addAll(questMap.values());
			questListDao.save(questList, (short) 41);
			System.out.println("Quests file saved as: " + questsFilePath);

			final File outputQuestsClientFile = new File(new File(srcDirectory.getParentFile(), "Client"), "quests.dat").getCanonicalFile();
			questListDao.setFile(new StandardFileWrapper(outputQuestsClientFile.getAbsolutePath()));
			questListDao.save(questList, (short) 41);

			// scriptsOnly skips only terrains and maps; the DNA and quest files above are already
			// written.
			if (scriptsOnly)
				System.out.println("Compiled Scripts only.");
			else {
				final File inputTerrainDnaFile = new File(srcDirectory, "Terrains.xml");
				System.out.println("Compiling Terrain DNAS from " + inputTerrainDnaFile.getAbsolutePath() + "...");
				// recurse on a plain file just visits that one file.
				recurse(inputTerrainDnaFile, new TerrainDnaParser(this));

				final File mapsFile = new File(srcDirectory, serverId + "/Maps");
				System.out.println("Compiling maps from " + mapsFile.getAbsolutePath() + "...");
				// MapParser gets both output locations: the destination directory and the Client
				// folder.
				recurse(mapsFile, new MapParser(this, destDirectory, new File(srcDirectory.getParentFile(), "Client")));

				System.out.println("Compilation completed.");
			}
		}
	}

	/**
	 * Recursively calls visitor for each file below.
	 */
	protected void recurse(File file, Visitor<File> visitor) {
		// Walks depth-first in listFiles order. A failing file is counted and reported, and the
		// walk goes on with the next file.
		if (file.isDirectory()) {
			for (File child : file.listFiles())
				recurse(child, visitor);
		} else {
			try {
				visitor.visit(file);
			} catch (CompilerException e) {
				errorCount++;
				final String target = file.getParent() + File.separator + file.getName();
				System.err.println("===================================================");
				System.err.println("ERROR: " + e.getMessage() + " @ " + target);
				System.err.println("===================================================");
			} catch (Throwable e) {
				errorCount++;
				System.err.println("===================================================");
				System.err.println("EXCEPTION: " + file.getAbsolutePath());
				System.err.println("===================================================");
				e.printStackTrace();
			}
		}
	}
}
