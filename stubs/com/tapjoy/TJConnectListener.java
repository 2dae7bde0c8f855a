package com.tapjoy;

/**
 * Stand-in for Tapjoy's connect listener (the Tapjoy SDK is not served): the two callbacks that
 * FabricaActivity implements. Nothing connects to Tapjoy, so neither is called.
 */
public interface TJConnectListener {
	void onConnectSuccess();

	void onConnectFailure();
}
