/*
 * A plain holder of four public int values, red, green, blue and an extra one, with a getter and
 * setter for each. The three-argument constructor leaves extra at 0. No range is enforced on any
 * value.
 */
package net.obnelin.gc;

public class RAWImage {
	public int red=0;
	public int green=0;
	public int blue=0;
	public int extra=0;
	
	public RAWImage(int red, int green, int blue) {
		this.red=red;
		this.green=green;
		this.blue=blue;
	}
	
	public RAWImage(int red, int green, int blue, int extra) {
		this.red=red;
		this.green=green;
		this.blue=blue;
		this.extra=extra;
	}
	
	public int getRED() {
		return red;
	}
	
	public int getGREEN() {
		return green;
	}
	
	public int getBLUE() {
		return blue;
	}
	
	public int getEXTRA() {
		return extra;
	}

	public void setRED(int red) {
		this.red=red;
	}
	
	public void setGREEN(int green) {
		this.green=green;
	}
	
	public void setBLUE(int blue) {
		this.blue=blue;
	}
	
	public void setEXTRA(int extra) {
		this.extra=extra;
	}
}
