/*
 * Looks up currency packs by kind, the free game pack, or product id.
 */
package fabrica.api.currency;

public interface CurrencyPackManager {
	PackType[] getPremiumCurrencyPacks();
	
	PackType[] getGameCurrencyPacks();
	
	PackType getFreeGameCurrencyPack();
	
	PackType findByProductId(String productId);
}
