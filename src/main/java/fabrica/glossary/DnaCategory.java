package fabrica.glossary;

/**
 * One row of the glossary's category list: the shown name and the dna category it selects.
 */
public class DnaCategory {
	public String name;
	public String category;
}
