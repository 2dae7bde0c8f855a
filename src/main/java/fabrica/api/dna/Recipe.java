/*
 * One crafting recipe in Dna.recipes; Dna serializes ingredients after both prices.
 */
package fabrica.api.dna;

public class Recipe {
	public short crafterDnaId;
	public short[] ingredients;
	public boolean morphCrafter;
	public short upgradeDnaId;
	public long price;
	public long premiumPrice;
	public boolean ignoreOnbuildMenu;	
}
