/*
 * Empty class with one no-argument constructor; startApp creates one instance.
 */
package com.dorvinor.game;

public class GameStore {

	public GameStore() {
	}
}
