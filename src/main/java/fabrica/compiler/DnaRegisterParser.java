package fabrica.compiler;

import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * First pass over srcDir/Dnas: registers every <Dna Id=".." Name=".."> element by id and name, with
 * its Group, so that the second pass (DnaParser) can resolve names and "Group:" lists in any order.
 * Files that are not *.xml are skipped.
 */
public class DnaRegisterParser extends Parser {

	public DnaRegisterParser(Compiler compiler) {
		super(compiler);
	}

	@Override
	public void visit(File file) throws Exception {
		if (file.getName().toLowerCase().endsWith(".xml") == false) return;
		NodeList nodeList = dnaElements(file);
		for (int i = 0; i < nodeList.getLength(); i++) {
			final Element dnaEl = (Element) nodeList.item(i);
			final String name = dnaEl.getAttribute("Name");
			if (name.length() == 0) throw new CompilerException("Dna without a name", dnaEl);
			// DnaMap looks names up in lower case, so names must differ in more than case.
			for (String other : mapByName.keySet()) {
				if (other.equalsIgnoreCase(name)) throw new CompilerException("Duplicated dna name: " + name, dnaEl);
			}
			final short id = getShortAttribute(dnaEl, "Id", 0);
			if (id <= 0 || id >= DnaMap.MAX_ID) throw new CompilerException("Dna id must be 1.." + (DnaMap.MAX_ID - 1), dnaEl);
			if (mapById.containsKey(id)) throw new CompilerException("Duplicated dna id " + id + " (" + mapById.get(id).name + ")", dnaEl);
			final Dna dna = new Dna();
			dna.id = id;
			dna.name = name;
			dna.group = getGroups(dnaEl, "Group", 0);
			mapById.put(id, dna);
			mapByName.put(name, dna);
			mapElementByName.put(name, dnaEl);
		}
	}

	/**
	 * The <Dna> elements of a source file, read by both passes.
	 */
	static NodeList dnaElements(File file) throws Exception {
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		builderFactory.setExpandEntityReferences(false);
		DocumentBuilder documentBuilder = builderFactory.newDocumentBuilder();
		Document document = documentBuilder.parse(file);
		return document.getDocumentElement().getElementsByTagName("Dna");
	}
}
