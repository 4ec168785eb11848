/*
 * Shared list of running tasks: the indicator shows while any name remains, and each add needs one
 * matching remove.
 */
package net.obnelin.browser;

import java.util.ArrayList;

public class Busy {
	public static ArrayList stack = new ArrayList();
	
	public static void add(String thing) {
		stack.add(thing);
	}
	
	public static void remove(String thing) {
		stack.remove(thing);
	}
	
	public static boolean isBusy() {
		if (stack.size() > 0) return true;
		else return false;
	}
}
