package velnevia.automotive.powerwatcher;

import android.widget.EditText;
import android.widget.RelativeLayout;
import velnevia.automotive.powerwatcherlib.IUpdatingDataSite;
import velnevia.automotive.powerwatcherlib.PwEngine;

import java.text.NumberFormat;

public class ParmeterVisualizerView extends RelativeLayout implements IUpdatingDataSite 
{
	ParameterVisualiserStorage.eParmeterVisualizerMode mParmeterVisualizerMode;
	static ParameterVisualiserStorage.eMeasurementSystems _MeasurementSystem = ParameterVisualiserStorage.eMeasurementSystems.Metric;
	

	/**
	 * Only the listed modes are editable. Every other mode, including the action and version
	 * modes, is read-only.
	 */
	private static boolean stat_SettingsItem_IsReadOnly(ParameterVisualiserStorage.eParmeterVisualizerMode aParmeterVisualizerMode)
	{
		switch(aParmeterVisualizerMode)
		{
			case ePVModeSettingsLayout_WheelLength:				return false;
			case ePVModeSettingsLayout_ShuntResistance:			return false;
			case ePVModeSettingsLayout_RotationPoles:			return false;
			case ePVModeSettingsLayout_BatteryCapacity:			return false;
			case ePVModeSettingsLayout_ChargedVoltage:			return false;
			case ePVModeSettingsLayout_ScaleMaxVelocity:		return false;
			case ePVModeSettingsLayout_ScaleMinCurrent:			return false;
			case ePVModeSettingsLayout_ScaleMaxCurrent:			return false;
			case ePVModeSettingsLayout_ScaleMinPower:			return false;
			case ePVModeSettingsLayout_ScaleMaxPower:			return false;
			case ePVModeSettingsLayout_CalibrateVoltage:		return false;
			case ePVModeSettingsLayout_SelectWattsMode:			return false;
			case ePVModeSettingsLayout_CurrentZeroTemperatureCorrection: return false;
			case ePVModeSettingsLayout_MinFixedCurrent:			return false;
			case ePVModeSettingsLayout_TempSensorType:			return false;
			case ePVModeSettingsLayout_Sensor2Type:				return false;
		}
		return true;
	}

	/**
	 * The caption uses a string resource with an English fallback. Imperial mode switches the
	 * wheel-length and velocity captions, so _MeasurementSystem must be set before captions are
	 * built. Unknown modes return "?".
	 */
	private static String stat_SettingsItem_GetCatpion(ParameterVisualiserStorage.eParmeterVisualizerMode aParmeterVisualizerMode)
	{
		switch(aParmeterVisualizerMode)
		{
			case ePVModeSettingsLayout_WheelLength:				return _MeasurementSystem==ParameterVisualiserStorage.eMeasurementSystems.Metric ? _ResGet(R.string.WheelLength,"Wheel Length, mm") : _ResGet(R.string.WheelLengthImperial,"Wheel Length, inch");
			case ePVModeSettingsLayout_ShuntResistance:			return _ResGet(R.string.Currentsensorsensitivity,"Current sensor sensitivity mkV/A");
			case ePVModeSettingsLayout_RotationPoles:			return _ResGet(R.string.NumberofSpeedSensorRotationPoles,"Number of Speed Sensor's Rotation Poles");
			case ePVModeSettingsLayout_BatteryCapacity:			return _ResGet(R.string.BatteryCapacity,"Battery Capacity, A/H");
			case ePVModeSettingsLayout_ChargedVoltage:			return _ResGet(R.string.ChargedVoltage,"Charged Voltage, V");
			case ePVModeSettingsLayout_ScaleMaxVelocity:		return _MeasurementSystem==ParameterVisualiserStorage.eMeasurementSystems.Metric ? _ResGet(R.string.VelocityGaugeMax, "Velocity Gauge Max, Km/H") : _ResGet(R.string.VelocityGaugeMaxImperial,"Velocity Gauge Max, M/H");
			case ePVModeSettingsLayout_ScaleMinCurrent:			return _ResGet(R.string.CurrentGaugeMin, "Current Gauge Min, A");
			case ePVModeSettingsLayout_ScaleMaxCurrent:			return _ResGet(R.string.CurrentGaugeMax, "Current Gauge Max, A");
			case ePVModeSettingsLayout_ScaleMinPower:			return _ResGet(R.string.PowerGaugeMin, "Power Gauge Min, W");
			case ePVModeSettingsLayout_ScaleMaxPower:			return _ResGet(R.string.PowerGaugeMax, "Power Gauge Max, W");
			case ePVModeSettingsLayout_SetZeroCurrent:			return _ResGet(R.string.Resetcurrentoffsettozero, "Reset current offset to zero");
			case ePVModeSettingsLayout_CalibrateVoltage:		return _ResGet(R.string.CalibrateVoltage, "Calibrate Voltage, V");
			case ePVModeSettingsLayout_ResetAllData:			return _ResGet(R.string.Resetallstoreddata, "Reset all stored data");
			case ePVModeSettingsLayout_SetNewCycle:				return _ResGet(R.string.SetNewCycle, "Set New Cycle");

			case ePVModeSettingsLayout_SelectWattsMode:			return _ResGet(R.string.DisplaypowerinKW, "Display power in KW");
			case ePVModeSettingsLayout_FirmwareVersion:			return _ResGet(R.string.Firmwareversion, "Firmware version");
			case ePVModeSettingsLayout_HardwareVersion:			return _ResGet(R.string.Hardwareversion, "Hardware version");

			case ePVModeSettingsLayout_CurrentZeroTemperatureCorrection: return _ResGet(R.string.CurrentZeroTemperatureCorrection, "Temp. zero correction");
			case ePVModeSettingsLayout_MinFixedCurrent:			return _ResGet(R.string.MinFixedCurrentRatio, "Min fixed current ratio");
			case ePVModeSettingsLayout_TempSensorType:			return _ResGet(R.string.TempSensorType, "Temp. sensor type");
			case ePVModeSettingsLayout_Sensor2Type:				return _ResGet(R.string.Sensor2Type, "Sensor2 type");
		}
		return "?";
	}

	/**
	 * This returns the same resource choice as the caption getter, and 0 for modes with no
	 * caption. The two switches must be kept in step.
	 */
	private static int stat_SettingsItem_GetCatpionId(ParameterVisualiserStorage.eParmeterVisualizerMode aParmeterVisualizerMode)
	{
		switch(aParmeterVisualizerMode)
		{
			case ePVModeSettingsLayout_WheelLength:				return _MeasurementSystem==ParameterVisualiserStorage.eMeasurementSystems.Metric ? R.string.WheelLength : R.string.WheelLengthImperial;
			case ePVModeSettingsLayout_ShuntResistance:			return R.string.Currentsensorsensitivity;
			case ePVModeSettingsLayout_RotationPoles:			return R.string.NumberofSpeedSensorRotationPoles;
			case ePVModeSettingsLayout_BatteryCapacity:			return R.string.BatteryCapacity;
			case ePVModeSettingsLayout_ChargedVoltage:			return R.string.ChargedVoltage;
			case ePVModeSettingsLayout_ScaleMaxVelocity:		return _MeasurementSystem==ParameterVisualiserStorage.eMeasurementSystems.Metric ? R.string.VelocityGaugeMax : R.string.VelocityGaugeMaxImperial;
			case ePVModeSettingsLayout_ScaleMinCurrent:			return R.string.CurrentGaugeMin;
			case ePVModeSettingsLayout_ScaleMaxCurrent:			return R.string.CurrentGaugeMax;
			case ePVModeSettingsLayout_ScaleMinPower:			return R.string.PowerGaugeMin;
			case ePVModeSettingsLayout_ScaleMaxPower:			return R.string.PowerGaugeMax;
			case ePVModeSettingsLayout_SetZeroCurrent:			return R.string.Resetcurrentoffsettozero; 
			case ePVModeSettingsLayout_CalibrateVoltage:		return R.string.CalibrateVoltage;
			case ePVModeSettingsLayout_ResetAllData:			return R.string.Resetallstoreddata;
			case ePVModeSettingsLayout_SetNewCycle:				return R.string.SetNewCycle;

			case ePVModeSettingsLayout_SelectWattsMode:			return R.string.DisplaypowerinKW;
			case ePVModeSettingsLayout_FirmwareVersion:			return R.string.Firmwareversion;
			case ePVModeSettingsLayout_HardwareVersion:			return R.string.Hardwareversion;

			case ePVModeSettingsLayout_CurrentZeroTemperatureCorrection: return R.string.CurrentZeroTemperatureCorrection;
			case ePVModeSettingsLayout_MinFixedCurrent:			return R.string.MinFixedCurrentRatio;
			case ePVModeSettingsLayout_TempSensorType:			return R.string.TempSensorType;
			case ePVModeSettingsLayout_Sensor2Type:				return R.string.Sensor2Type;
		}
		return 0;
	}

	private static float stat_SettingsItem_GetValue_divider(ParameterVisualiserStorage.eParmeterVisualizerMode aParmeterVisualizerMode)
	{
		// no mode uses a divider other than 1
		switch(aParmeterVisualizerMode)
		{
		}
		return 1.0f;
	}

	/**
	 * The which argument selects the lower bound, the upper bound, or the current stored value in
	 * display units. Modes without a listed bound return 0 for both bounds.
	 */
	private static float stat_SettingsItem_GetValue_float_real(ParameterVisualiserStorage.eParmeterVisualizerMode aParmeterVisualizerMode, int which /*<0-min, >0-max, 0-current*/)
	{
		if (which < 0)
		{
			switch (aParmeterVisualizerMode) 
			{
				case ePVModeSettingsLayout_WheelLength: return  1;
				// The sensitivity bounds span from 1e-6 to 1e6, but the setter truncates to int,
				// so values below 1 are stored as 0.
				case ePVModeSettingsLayout_ShuntResistance: return 1e-6f;
				case ePVModeSettingsLayout_RotationPoles: return  1;
				case ePVModeSettingsLayout_BatteryCapacity: return    1.0f;
				case ePVModeSettingsLayout_ChargedVoltage: return   24.0f;
				case ePVModeSettingsLayout_ScaleMaxVelocity: return    0;
				case ePVModeSettingsLayout_ScaleMinCurrent: return -300;
				case ePVModeSettingsLayout_ScaleMaxCurrent: return    0;
				case ePVModeSettingsLayout_ScaleMinPower: return -100000;
				case ePVModeSettingsLayout_ScaleMaxPower: return    0;
				case ePVModeSettingsLayout_SetZeroCurrent: return    0;
				case ePVModeSettingsLayout_CalibrateVoltage: return    0;
				case ePVModeSettingsLayout_CurrentZeroTemperatureCorrection: return -0.1f;
				case ePVModeSettingsLayout_MinFixedCurrent: return    0;
			}
			return 0;
		}

		if (which > 0)
		{
			switch (aParmeterVisualizerMode) 
			{
				case ePVModeSettingsLayout_WheelLength: return  4000;
				case ePVModeSettingsLayout_ShuntResistance: return 1e6f;
				case ePVModeSettingsLayout_RotationPoles: return  10000;
				case ePVModeSettingsLayout_BatteryCapacity: return    5000.0f;
				case ePVModeSettingsLayout_ChargedVoltage: return   500.0f;
				case ePVModeSettingsLayout_ScaleMaxVelocity: return    200;
				case ePVModeSettingsLayout_ScaleMinCurrent: return    0;
				case ePVModeSettingsLayout_ScaleMaxCurrent: return    300;
				case ePVModeSettingsLayout_ScaleMinPower: return    0;
				case ePVModeSettingsLayout_ScaleMaxPower: return    100000;
				case ePVModeSettingsLayout_SetZeroCurrent: return    1e6f;
				case ePVModeSettingsLayout_CalibrateVoltage: return    1e6f;
				case ePVModeSettingsLayout_CurrentZeroTemperatureCorrection: return  0.1f;
				case ePVModeSettingsLayout_MinFixedCurrent: return    0.1f;
			}
			return 0;
		}

		// When the engine or its Settings is absent, every mode reads as 0, and the edited-value
		// path then shows it as the range maximum unless 0 lies within the range.
		if (null != MainActivity.gActivity._PwEngine && null != MainActivity.gActivity._PwEngine.Settings)
			switch (aParmeterVisualizerMode) 
			{
				case ePVModeSettingsLayout_WheelLength: 
					if (_MeasurementSystem == ParameterVisualiserStorage.eMeasurementSystems.Metric)
						return  MainActivity.gActivity._PwEngine.Settings.GetWheelLength();
					else
						return  MainActivity.gActivity._PwEngine.Settings.GetWheelLength() * ParameterVisualiserStorage.Mm2InchMultiplier;
				case ePVModeSettingsLayout_ShuntResistance: 
					return MainActivity.gActivity._PwEngine.Settings.GetShuntResistance();
				case ePVModeSettingsLayout_RotationPoles: 
					return  MainActivity.gActivity._PwEngine.Settings.GetRotationPoles();
				case ePVModeSettingsLayout_BatteryCapacity: 
					return  MainActivity.gActivity._PwEngine.Settings.GetBatteryCapacity();
				case ePVModeSettingsLayout_ChargedVoltage: 
					return  MainActivity.gActivity._PwEngine.Settings.GetChargedVoltage();
				case ePVModeSettingsLayout_ScaleMaxVelocity: 
					if (_MeasurementSystem == ParameterVisualiserStorage.eMeasurementSystems.Metric)
						return  MainActivity.gActivity._PwEngine.Settings.GetScaleMaxVelocity();
					else
						return  MainActivity.gActivity._PwEngine.Settings.GetScaleMaxVelocity() * ParameterVisualiserStorage.Km2MileMultiplier;
				case ePVModeSettingsLayout_ScaleMinCurrent: 
					return  MainActivity.gActivity._PwEngine.Settings.GetScaleMinCurrent();
				case ePVModeSettingsLayout_ScaleMaxCurrent: 
					return  MainActivity.gActivity._PwEngine.Settings.GetScaleMaxCurrent();
				case ePVModeSettingsLayout_ScaleMinPower: 
					int nMinPower = MainActivity.gActivity._PwEngine.Settings.GetScaleMinPower();
					return  nMinPower;
				case ePVModeSettingsLayout_ScaleMaxPower: 
					return  MainActivity.gActivity._PwEngine.Settings.GetScaleMaxPower();
				case ePVModeSettingsLayout_CurrentZeroTemperatureCorrection: 
				{
					return MainActivity.gActivity._PwEngine.Settings.GetCurrentZeroTemperatureCorrection();
				}

				case ePVModeSettingsLayout_MinFixedCurrent: 
				{
					return MainActivity.gActivity._PwEngine.Settings.GetMinFixedCurrent();
				}
			}

		return 0;
	}

	/**
	 * This is the number of digits kept after the decimal point when formatting. Modes not listed
	 * are shown as whole numbers.
	 */
	private static int stat_SettingsItem_GetValue_fraction_digit_count(ParameterVisualiserStorage.eParmeterVisualizerMode aParmeterVisualizerMode)
	{
		switch (aParmeterVisualizerMode) 
		{
			case ePVModeSettingsLayout_BatteryCapacity:
			case ePVModeSettingsLayout_ChargedVoltage:
				return 1;
			case ePVModeSettingsLayout_CurrentZeroTemperatureCorrection:
				return 6;
			case ePVModeSettingsLayout_MinFixedCurrent:
				return 4;
		}
		return 0;
	}

	private static void stat_SettingsItem_SetValue_float_real(ParameterVisualiserStorage.eParmeterVisualizerMode aParmeterVisualizerMode, float fValueReal)
	{
		// With no engine or Settings, the write is silently dropped. Modes not listed, such as
		// ResetAllData or SelectWattsMode, also do nothing here.
		if (null != MainActivity.gActivity._PwEngine && null != MainActivity.gActivity._PwEngine.Settings)
			switch (aParmeterVisualizerMode) 
			{
				case ePVModeSettingsLayout_WheelLength: 
					if (_MeasurementSystem == ParameterVisualiserStorage.eMeasurementSystems.Metric)
 						MainActivity.gActivity._PwEngine.Settings.SetWheelLength((int)fValueReal);
 					else
 						MainActivity.gActivity._PwEngine.Settings.SetWheelLength((int)(fValueReal / ParameterVisualiserStorage.Mm2InchMultiplier));
					return;
				case ePVModeSettingsLayout_ShuntResistance: 
					// The value is truncated to int, so fractional entries for this and the other
					// int settings are dropped, not rounded.
					MainActivity.gActivity._PwEngine.Settings.SetShuntResistance((int)fValueReal);
					return;
				case ePVModeSettingsLayout_RotationPoles: 
					MainActivity.gActivity._PwEngine.Settings.SetRotationPoles((int)fValueReal);
					return;
				case ePVModeSettingsLayout_BatteryCapacity: 
					MainActivity.gActivity._PwEngine.Settings.SetBatteryCapacity(fValueReal);
					return;
				case ePVModeSettingsLayout_ChargedVoltage: 
					MainActivity.gActivity._PwEngine.Settings.SetChargedVoltage(fValueReal);
					return;
				case ePVModeSettingsLayout_ScaleMaxVelocity: 
					if (_MeasurementSystem == ParameterVisualiserStorage.eMeasurementSystems.Metric)
						MainActivity.gActivity._PwEngine.Settings.SetScaleMaxVelocity((int)fValueReal);
					else
						MainActivity.gActivity._PwEngine.Settings.SetScaleMaxVelocity((int)(fValueReal / ParameterVisualiserStorage.Km2MileMultiplier));
					return;
				case ePVModeSettingsLayout_ScaleMinCurrent: 
					MainActivity.gActivity._PwEngine.Settings.SetScaleMinCurrent((int)fValueReal);
					return;
				case ePVModeSettingsLayout_ScaleMaxCurrent: 
					MainActivity.gActivity._PwEngine.Settings.SetScaleMaxCurrent((int)fValueReal);
					return;
				case ePVModeSettingsLayout_ScaleMinPower: 
					MainActivity.gActivity._PwEngine.Settings.SetScaleMinPower((int)fValueReal);
					return;
				case ePVModeSettingsLayout_ScaleMaxPower: 
					MainActivity.gActivity._PwEngine.Settings.SetScaleMaxPower((int)fValueReal);
					return;
				case ePVModeSettingsLayout_SetZeroCurrent: 
					// This action ignores the entered value. The range of 0..1e6 only bounds what
					// the field displays.
					MainActivity.gActivity._PwEngine.Settings.SetZeroCurrent();
					return;
				case ePVModeSettingsLayout_CalibrateVoltage: 
					MainActivity.gActivity._PwEngine.Settings.CalibrateVoltage(fValueReal);
					return;
				case ePVModeSettingsLayout_CurrentZeroTemperatureCorrection: 
				{
					MainActivity.gActivity._PwEngine.Settings.SetCurrentZeroTemperatureCorrection(fValueReal);
					return;
				}
				case ePVModeSettingsLayout_MinFixedCurrent: 
				{
					MainActivity.gActivity._PwEngine.Settings.SetMinFixedCurrent(fValueReal);
					return;
				}
			}
	}

	/**
	 * This returns the value in edit-field units, which is the real value times the divider. The
	 * divider is always 1 at present.
	 */
	private static float stat_SettingsItem_GetValue_float_edited(ParameterVisualiserStorage.eParmeterVisualizerMode aParmeterVisualizerMode, int which /*<0-min, >0-max, 0-current*/)
	{
		float fDivider = stat_SettingsItem_GetValue_divider(aParmeterVisualizerMode);
		float fValueRealMin = stat_SettingsItem_GetValue_float_real(aParmeterVisualizerMode, -1);
		float fValueRealMax = stat_SettingsItem_GetValue_float_real(aParmeterVisualizerMode,  1);
		float fValueReal = stat_SettingsItem_GetValue_float_real(aParmeterVisualizerMode, which);
		// An out-of-range value is replaced by the maximum, not clamped to the nearer bound. A
		// stored ScaleMinCurrent of -400 against a range of -300..0 shows as 0, and an unset 0
		// wheel length shows as 4000.
		fValueReal = (fValueReal < fValueRealMin || fValueReal > fValueRealMax) ? fValueRealMax : fValueReal;
		float fValueEdited = fValueReal * fDivider;
		return fValueEdited;
	}

	/**
	 * This relies on the layout placing the EditText as the third child. A different child order
	 * would throw ClassCastException.
	 */
	private void ResetSettingsItemValue()
	{
		String strValue = stat_SettingsItem_GetValue_string_edited(mParmeterVisualizerMode, 0);
		
		EditText et = (EditText)getChildAt(2);
		et.setText(strValue);
	}

	/**
	 * This is the inverse of the edited getter, which divides by the divider. A divider of 0 would
	 * produce infinity or NaN.
	 */
	private static void stat_SettingsItem_SetValue_float_edited(ParameterVisualiserStorage.eParmeterVisualizerMode aParmeterVisualizerMode, float fValueEdited)
	{
		float fDivider = stat_SettingsItem_GetValue_divider(aParmeterVisualizerMode);
		float fValueReal = fValueEdited / fDivider;
		stat_SettingsItem_SetValue_float_real(aParmeterVisualizerMode, fValueReal);
	}

	private static String stat_SettingsItem_GetValue_string_edited(ParameterVisualiserStorage.eParmeterVisualizerMode aParmeterVisualizerMode, int which /*<0-min, >0-max, 0-current*/)
	{
		// Boolean and version modes skip the numeric path and return text straight from Settings.
		// Unlike the numeric getters, this does not check _PwEngine or Settings for null.
		if (aParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_SelectWattsMode)
			return MainActivity.gActivity._PwEngine.Settings.GetOption(PwEngine.PwOptions.ShowKW) ? "true" : "false";
		if (aParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_FirmwareVersion)
			return MainActivity.gActivity._PwEngine.Settings.GetFirmwareVersion();
		if (aParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_HardwareVersion)
			return MainActivity.gActivity._PwEngine.Settings.GetHardwareVersion();

		float fValueEdited = stat_SettingsItem_GetValue_float_edited(aParmeterVisualizerMode, which);

        int nPowerBasic = stat_SettingsItem_GetValue_fraction_digit_count(aParmeterVisualizerMode);
        // A negative digit count is treated as 0 so that the multiplier and the format stay valid.
        nPowerBasic = nPowerBasic < 0 ? 0 : nPowerBasic;
        int nPowerExtra = 1;
        // The value is rounded twice: first to one digit beyond the wanted precision, then to the
        // wanted precision. With 1 fraction digit, 12.349 becomes 1234.9, rounds to 1235, then to
        // 124 over 10, and ends as 12.4.
        double lfMultiplier = (Math.pow(10, nPowerBasic + nPowerExtra));
        double lfValue = fValueEdited * lfMultiplier;
        lfValue = Math.round(lfValue);
        // Math.round on a double returns a long, so each rounding step drops everything below the
        // scaled unit before the final division restores the decimal point.
        lfValue = Math.round(lfValue / Math.pow(10, nPowerExtra));
        lfValue = lfValue / Math.pow(10, nPowerBasic);
        // The number format follows the default locale, so the decimal and grouping separators in
        // the text differ by locale. Any parser of this text must use the same locale.
        NumberFormat fmt = java.text.NumberFormat.getNumberInstance();
        // Only the minimum fraction digits is set. The format's default maximum still applies,
        // which can cut off the 6 digits asked for by CurrentZeroTemperatureCorrection.
        fmt.setMinimumFractionDigits(nPowerBasic);
        String s = fmt.format(lfValue);
		return s;
	}
}
