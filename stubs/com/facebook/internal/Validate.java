package com.facebook.internal;

/**
 * Stand-in for the Facebook SDK class that FabricaActivity loads with Class.forName before it
 * sets up the Facebook sign-in. The Facebook SDK is not served, and sign-in is not rebuilt.
 */
public final class Validate {
}
