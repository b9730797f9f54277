/*
 * Plain data record for one cell, passed to IUpdatingDataSite.BmsCellState.
 */
package velnevia.automotive.powerwatcherlib;

public class CellInfo {
	public BmsCellStates State;
	public float Thermo;
	public float ThermoBal;
	public byte Num;
	public byte Ver;
	public float Voltage;
}
