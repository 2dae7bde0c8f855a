package fabrica;

/**
 * Told of a completed store purchase (see C.onPurchase).
 */
public interface PurchaseListener {
	void onPurchased(String data);
}
