/*
 * One sale offer in Dna.priceTags, serialized by Dna in field order.
 */
package fabrica.api.dna;

public class PriceTag {
	public short sellerDnaId;
	public long price;
	public long premiumPrice;
	public short pack;
}
