/*
 * States that one cell can report, held in CellInfo.State.
 */
package velnevia.automotive.powerwatcherlib;

public enum BmsCellStates {
	None,
	LowVoltage,
	NormalVoltage,
	ChargedVoltage,
	Balancing,
	OverCharge,
	OverHeatPlate,
	UnknownError,
}
