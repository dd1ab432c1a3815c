/*
 * Holds string constants naming two pre-cache actions: move, delete all.
 */
package com.elmefen;

public class PreCacheHandler
{
	public static final String MOVE = "move";
	
	public static final String DELETE_ALL = "deleteAll";
}
