/*
 * Callbacks through which decoded readings reach the consumer, one method per value: most take a
 * float, TotalDistance, CycleCount and TimeOnRoad take a long, BmsState gets an overall state,
 * BmsCellState gets one cell's CellInfo, and DeviceConnected carries no value.
 */
package velnevia.automotive.powerwatcherlib;

public interface IUpdatingDataSite {
	/**
	 * Overall states passed to BmsState, kept apart from the per-cell BmsCellStates.
	 */
	public enum BmsStates {
		None,
		Waiting,
		Charging,
		Discharging,
		LostConnection,
		UnknownError,
	};
	void Voltage(float value);
	void ChargeLevel(float value);
	void Velocity(float value);
	void VelocityMax(float value);
	void VelocityAverage(float value);
	void Ah(float value);
	void Wh(float value);
	void Current(float value);
	void CurrentMax(float value);
	void VoltageMax(float value);
	void VoltageMin(float value);
	void Temperature(float value);
	void TemperatureCurSens(float value);
	void Temperature2(float value);
	void MaxTemperature(float value);
	void MaxTemperature2(float value);
	void Distance(float value);
	void RestDistance(float value);
	void AhSpent(float value);
	void AhRecuperated(float value);
	void TotalAh(float value);
	void TotalDistance(long value);
	void CycleCount(long value);
	void TimeOnRoad(long value);
	void WhKm(float value);
	void RecuperationPercent(float value);
	void AhCharged(float value);
	void BmsState(BmsStates state);
	
	void BmsCellState(CellInfo cellInfo);
	void DeviceConnected();
}
