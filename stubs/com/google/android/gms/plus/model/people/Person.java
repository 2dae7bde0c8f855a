package com.google.android.gms.plus.model.people;

/**
 * Stand-in for Google+'s person (Play services are not served): the id GooglePlusConnect reads.
 */
public interface Person {
	String getId();
}
