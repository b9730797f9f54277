/*
 * Builds six int arrays, once when the class is initialized, that turn an enum constant's ordinal
 * into a small positive case number, so a switch can be written over map[value.ordinal()] with
 * fixed case labels. Each array is sized from its enum's values().length, so every ordinal indexes
 * inside it. Constants given no case number keep the default value 0. Each assignment sits in its
 * own try block, so a constant that the enum lacks at run time only leaves its slot at 0 and does
 * not abort the whole initializer. The arrays are package-private static state that this class's
 * static block fills.
 */
package velnevia.automotive.powerwatcher;

import velnevia.automotive.powerwatcherlib.BmsCellStates;
import velnevia.automotive.powerwatcherlib.PwEngine;

// Maps enum ordinals to the case numbers used by the switches in ParmeterVisualizerView
class ParmeterVisualizerViewSwitchMaps {
    /**
     * Allocated in its field initializer, which runs before the static block below because static
     * initializers execute in textual order, so the block can write into it right away. Balancing,
     * OverCharge and NormalVoltage get 1, 2 and 3. Any other BmsCellStates constant maps to 0,
     * which matches none of the case labels, since those start at 1.
     */
    static final int[] bmsCellStatesMap = new int[BmsCellStates.values().length];
    /**
     * Declared blank final and assigned inside the static block, so each of these must be
     * allocated exactly once there before its first indexed write, or the class does not compile.
     */
    static final int[] voltageSensorTypesMap;
    static final int[] currentSensorTypesMap;
    static final int[] tempSensorTypesMap;
    static final int[] sensor2TypesMap;
    /**
     * Indexed by the ordinal of ParameterVisualiserStorage.eParmeterVisualizerMode and holding
     * case numbers 1 to 66. The numbers follow the order of the assignments below, which need not
     * match the enum's ordinal order.
     */
    static final int[] parmeterVisualizerModeMap;

    static {
        // Each try wraps a single assignment. Reading a constant that the loaded enum no longer
        // declares throws NoSuchFieldError, and catching it per entry lets the later entries still
        // be filled. The caught error is discarded, so such a slot silently stays 0.
        try {
            // If Balancing were declared first, its ordinal 0 gives bmsCellStatesMap[0] = 1, and a
            // switch on bmsCellStatesMap[state.ordinal()] takes its case 1 for that state. No
            // bounds check is needed because ordinal() is always below values().length, which is
            // the array's size.
            bmsCellStatesMap[BmsCellStates.Balancing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            // OverCharge maps to 2 whatever its ordinal. Reordering constants in BmsCellStates
            // changes their ordinals but not these case numbers, because each slot is located
            // through ordinal() at run time.
            bmsCellStatesMap[BmsCellStates.OverCharge.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            bmsCellStatesMap[BmsCellStates.NormalVoltage.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Allocated after the BmsCellStates entries but before its own writes; the order between
        // maps does not matter, since each one reads only its own enum. Internal and Rs485 get 1
        // and 2, and any further VoltageSensorTypes constant stays 0.
        voltageSensorTypesMap = new int[PwEngine.VoltageSensorTypes.values().length];
        try {
            voltageSensorTypesMap[PwEngine.VoltageSensorTypes.Internal.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            voltageSensorTypesMap[PwEngine.VoltageSensorTypes.Rs485.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Same pattern for CurrentSensorTypes: Internal is 1, External is 2 and Rs485 is 3. Case
        // numbers belong to each array, so case 1 here and case 1 in voltageSensorTypesMap are
        // unrelated, even though both come from constants named Internal.
        currentSensorTypesMap = new int[PwEngine.CurrentSensorTypes.values().length];
        try {
            currentSensorTypesMap[PwEngine.CurrentSensorTypes.Internal.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            currentSensorTypesMap[PwEngine.CurrentSensorTypes.External.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            currentSensorTypesMap[PwEngine.CurrentSensorTypes.Rs485.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Five temperature sensor constants get 1 to 5 in the order written. A switch on this map
        // tells them apart only through these numbers, so renumbering here means changing the
        // matching case labels too.
        tempSensorTypesMap = new int[PwEngine.TempSensorTypes.values().length];
        try {
            tempSensorTypesMap[PwEngine.TempSensorTypes.NTC_3_3k.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            tempSensorTypesMap[PwEngine.TempSensorTypes.NTC_4_7k.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            tempSensorTypesMap[PwEngine.TempSensorTypes.NTC_10k.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            tempSensorTypesMap[PwEngine.TempSensorTypes.KTY83.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            tempSensorTypesMap[PwEngine.TempSensorTypes.KTY84.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        // Only PowerOn is mapped, to 1; any other Sensor2Types constant reads as 0, so a switch on
        // this map can distinguish just PowerOn from the rest.
        sensor2TypesMap = new int[PwEngine.Sensor2Types.values().length];
        try {
            sensor2TypesMap[PwEngine.Sensor2Types.PowerOn.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        // Sized from the mode enum's values().length. If the enum has constants beyond the 66
        // listed, their slots still exist and hold 0 rather than causing an
        // ArrayIndexOutOfBoundsException.
        parmeterVisualizerModeMap = new int[ParameterVisualiserStorage.eParmeterVisualizerMode.values().length];
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeContainerXXX.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeTableLayout.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeBmsCellInfoLayout.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_WheelLength.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_ShuntResistance.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_RotationPoles.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_BatteryCapacity.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_ChargedVoltage.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_ScaleMaxVelocity.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_ScaleMinCurrent.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_ScaleMaxCurrent.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_ScaleMinPower.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_ScaleMaxPower.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_SetZeroCurrent.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_CalibrateVoltage.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_ResetAllData.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_SetNewCycle.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_SelectWattsMode.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_FirmwareVersion.ordinal()] = 20;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_HardwareVersion.ordinal()] = 21;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_CurrentZeroTemperatureCorrection.ordinal()] = 22;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_MinFixedCurrent.ordinal()] = 23;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_TempSensorType.ordinal()] = 24;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_Sensor2Type.ordinal()] = 25;
        } catch (NoSuchFieldError e) {}
        try {
            // ePVModeTopLevelLayout gets 26 in the middle of the settings entries, which shows
            // that the numbering follows this list and not any grouping by name. A new mode needs
            // an assignment with the next unused number, 67, and a case with that same label in
            // the consuming switch.
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeTopLevelLayout.ordinal()] = 26;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_Orientation.ordinal()] = 27;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_DataChannel.ordinal()] = 28;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_CurrentSource.ordinal()] = 29;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_VoltageSource.ordinal()] = 30;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_MeasurementSystem.ordinal()] = 31;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_ConsumptionStyle.ordinal()] = 32;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_TurnOverStyle.ordinal()] = 33;
        } catch (NoSuchFieldError e) {}
        try {
            // ePVModeContainerXxxVertical gets its own number, 34, separate from
            // ePVModeContainerXXX at 1. A switch that should treat the two alike needs both
            // labels.
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeContainerXxxVertical.ordinal()] = 34;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeBattery.ordinal()] = 35;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeVoltage.ordinal()] = 36;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeCurrent.ordinal()] = 37;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeAh.ordinal()] = 38;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeDistance.ordinal()] = 39;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeVelocity.ordinal()] = 40;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeWh.ordinal()] = 41;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeWhKm.ordinal()] = 42;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeRecuperationPercent.ordinal()] = 43;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeAhSpent.ordinal()] = 44;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeAhRecuperated.ordinal()] = 45;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeAhCharged.ordinal()] = 46;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeChargeLevel.ordinal()] = 47;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeCurrentMax.ordinal()] = 48;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeVoltageMin.ordinal()] = 49;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeVoltageMax.ordinal()] = 50;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeVelocityMax.ordinal()] = 51;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeVelocityAverage.ordinal()] = 52;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeTimeOnRoad.ordinal()] = 53;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeCycleCount.ordinal()] = 54;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeTotalDistance.ordinal()] = 55;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeRestDistance.ordinal()] = 56;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeTotalAh.ordinal()] = 57;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeTemperature.ordinal()] = 58;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModePower.ordinal()] = 59;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeMaxTemperature.ordinal()] = 60;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeMaxTemperature2.ordinal()] = 61;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeClock.ordinal()] = 62;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeTemperature2.ordinal()] = 63;
        } catch (NoSuchFieldError e) {}
        try {
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeTemperatureCurSens.ordinal()] = 64;
        } catch (NoSuchFieldError e) {}
        try {
            // ePVModeNothing gets an explicit case number, 65, like any other mode, so a switch
            // can handle it apart from unmapped constants, which read as 0.
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeNothing.ordinal()] = 65;
        } catch (NoSuchFieldError e) {}
        try {
            // Last entry: 66 is the highest case number in parmeterVisualizerModeMap. A switch
            // over this map therefore uses labels 1 to 66, and 0 means a mode left out of this
            // list or missing when the class was initialized.
            parmeterVisualizerModeMap[ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeBigAndNiceSpeed.ordinal()] = 66;
        } catch (NoSuchFieldError e) {}
    }
}
