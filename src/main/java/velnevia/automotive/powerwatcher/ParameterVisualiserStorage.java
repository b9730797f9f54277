/*
 * Keeps the latest readings, one float per mode, and turns them into display text. Values enter
 * through setValueReal, which also flags them as changed. getValueReal returns a stored value or
 * derives consumption and power from other readings, getValuePresentable divides it by a unit
 * divider, and stat_formatValue rounds it to the mode's fraction digits before choosing a plain or
 * scientific layout. Labels and units come from string resources through _ResGet, with built-in
 * English fallbacks. The power, measurement-system and consumption settings are static and shared
 * by every instance, while the two maps are guarded by locking on the instance.
 */
package velnevia.automotive.powerwatcher;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

public class ParameterVisualiserStorage
{
    /**
     * Chooses the unit labels and the km-to-mile conversion in stat_getValueDivider; it changes
     * only how stored values are presented, not the values themselves.
     */
    enum eMeasurementSystems
    {
        Metric, Imperial
    }
    /**
     * Used by stat_getValueDivider, which divides by its reciprocal for imperial display: 100 km /
     * (1 / 0.621371) gives about 62.1 miles.
     */
    public static float Km2MileMultiplier = 0.621371F;
    public static float Mm2InchMultiplier = 0.03937F;

    /**
     * Static, so every instance sees the same setting even though the setter is an instance
     * method. When false, energy and power are divided by 1000 for display and get one fraction
     * digit instead of none.
     */
    static boolean _PowerInWatts = false; // Kilo Watts
    public void SetPowerInWatts(boolean value) {_PowerInWatts = value;}
    public boolean IsPowerInWatts() {return  _PowerInWatts;}

    /**
     * Static and shared like the power flag; Metric leaves distances and speeds undivided.
     */
    static eMeasurementSystems _MeasurementSystem = eMeasurementSystems.Metric;
    public void SetMeasurementSystem(eMeasurementSystems value) {_MeasurementSystem = value;}
    public eMeasurementSystems GetMeasurementSystem() {return _MeasurementSystem;}

    /**
     * WH_Km shows energy per distance; Km_KWH shows distance per 1000 Wh, computed as 1000 *
     * distance / wh in getValueReal.
     */
    enum eConsumptionStyles
    {
        WH_Km, Km_KWH
    }
    /**
     * Unlike the other settings, this also changes the computed value of ePVModeWhKm in
     * getValueReal, not only its label and divider.
     */
    static eConsumptionStyles _ConsumptionStyle = eConsumptionStyles.WH_Km;
    public void SetConsumptionStyle(eConsumptionStyles value) {_ConsumptionStyle = value;}
    public eConsumptionStyles GetConsumptionStyle() {return _ConsumptionStyle;}
    /**
     * Returns the default text when no activity is registered, so labels can be built before the
     * main activity exists; otherwise the lookup goes to the activity with the same default.
     */
    private static String _ResGet(int resName, String nameDef)
    {
        if(MainActivity.gActivity == null)
            return nameDef;
        return MainActivity.gActivity.ResGet(resName, nameDef);
    }
    /**
     * Covers layout containers, measurement readings and settings rows. Only the measurement modes
     * get labels, units, dividers and fraction digits below, and getValueReal computes ePVModeWhKm
     * and ePVModePower from other readings instead of reading them from the map.
     */
    enum eParmeterVisualizerMode
    {
        ePVModeNothing,
        ePVModeTopLevelLayout,
        ePVModeContainerXXX,
        ePVModeContainerXxxVertical, // vertical container
        ePVModeTableLayout,
        ePVModeBmsCellInfoLayout,
        ePVModeVerticalFirstPage,
        ePVModeBigAndNiceSpeed,

        ePVModeClock,

        ePVModeBattery,
        ePVModeVoltage,
        ePVModeCurrent,
        ePVModeAh,
        ePVModeDistance,
        ePVModeRestDistance,
        ePVModeVelocity,
        ePVModeWh,
        ePVModeWhKm,

        ePVModeRecuperationPercent,
        ePVModeAhSpent,
        ePVModeAhRecuperated,
        ePVModeAhCharged,
        ePVModeChargeLevel,

        ePVModeCurrentMax,
        ePVModeVoltageMin,
        ePVModeVoltageMax,
        ePVModeVelocityMax,
        ePVModeVelocityAverage,
        ePVModeTimeOnRoad,
        ePVModeCycleCount,
        ePVModeTotalDistance,
        ePVModeTotalAh,

        ePVModeTemperature,
        ePVModeTemperature2,
        ePVModeTemperatureCurSens,
        ePVModePower,

        ePVModeMaxTemperature,
        ePVModeMaxTemperature2,

        ePVModeSettingsLayout,

        ePVModeSettingsLayout_WheelLength,

        ePVModeSettingsLayout_ShuntResistance,
        ePVModeSettingsLayout_RotationPoles,
        ePVModeSettingsLayout_BatteryCapacity,
        ePVModeSettingsLayout_ChargedVoltage,
        ePVModeSettingsLayout_ScaleMaxVelocity,
        ePVModeSettingsLayout_ScaleMinCurrent,
        ePVModeSettingsLayout_ScaleMaxCurrent,
        ePVModeSettingsLayout_ScaleMinPower,
        ePVModeSettingsLayout_ScaleMaxPower,
        ePVModeSettingsLayout_SetZeroCurrent,
        ePVModeSettingsLayout_CalibrateVoltage,
        ePVModeSettingsLayout_ResetAllData,
        ePVModeSettingsLayout_SetNewCycle,
        ePVModeSettingsLayout_SelectWattsMode,
        ePVModeSettingsLayout_FirmwareVersion,
        ePVModeSettingsLayout_HardwareVersion,
        ePVModeSettingsLayout_CurrentZeroTemperatureCorrection,
        ePVModeSettingsLayout_TempSensorType,
        ePVModeSettingsLayout_Sensor2Type,
        ePVModeSettingsLayout_MinFixedCurrent,
        ePVModeSettingsLayout_Orientation,
        ePVModeSettingsLayout_DataChannel,
        ePVModeSettingsLayout_CurrentSource,
        ePVModeSettingsLayout_VoltageSource,
        ePVModeSettingsLayout_MeasurementSystem,
        ePVModeSettingsLayout_ConsumptionStyle,
        ePVModeSettingsLayout_TurnOverStyle,
    }

    /**
     * Static lookup of a display label per measurement mode. The energy and consumption labels
     * follow the current static settings, and every mode without a case here, such as layouts and
     * settings rows, yields an empty string.
     */
    public static String stat_getSimpleMeasurementValueName(eParmeterVisualizerMode aParmeterVisualizerMode)
    {
        switch (aParmeterVisualizerMode)
        {
            case ePVModeClock:              return _ResGet(R.string.Clock, "Clock");
            case ePVModeBattery:            return _ResGet(R.string.Battery, "Battery");
            case ePVModeVoltage:            return _ResGet(R.string.Voltage, "Voltage");
            case ePVModeCurrent:            return _ResGet(R.string.Current, "Current");
            case ePVModeAh:                 return _ResGet(R.string.AmperHour, "Amper/Hour");
            case ePVModeDistance:           return _ResGet(R.string.Distance, "Distance");
            case ePVModeRestDistance:       return _ResGet(R.string.DistanceRest, "Rest Distance");
            case ePVModeVelocity:           return _ResGet(R.string.Speed, "Speed");
            case ePVModeWh:                 return _PowerInWatts ? _ResGet(R.string.WattHour,  "Watt/Hour") : _ResGet(R.string.KWattHour,  "KWatt/Hour");
            case ePVModeWhKm:
                // Four consumption labels: metric or imperial distance, combined with the
                // energy-per-distance or distance-per-energy style.
                if(_MeasurementSystem == eMeasurementSystems.Metric)
                    return (_ConsumptionStyle == eConsumptionStyles.WH_Km) ? _ResGet(R.string.WattHourKilometer, "Watt*Hour/Kilometer") : _ResGet(R.string.KilometerKWattHour, "Kilometer/KWatt*Hour");
                else
                    return (_ConsumptionStyle == eConsumptionStyles.WH_Km) ? _ResGet(R.string.WattHourMile, "Watt*Hour/Mile") : _ResGet(R.string.MileKWattHour, "Mile/KWatt*Hour");
            case ePVModeRecuperationPercent: return _ResGet(R.string.Recuperation, "Recuperation");
            case ePVModeAhSpent:            return _ResGet(R.string.AmperHourSpent, "Amper/Hour Spent");
            case ePVModeAhRecuperated:      return _ResGet(R.string.AmperHourRecuperation, "Amper/Hour Recuperation");
            case ePVModeAhCharged:          return _ResGet(R.string.AmperHourCharging, "Amper/Hour Charging");
            case ePVModeChargeLevel:        return _ResGet(R.string.ChargeLevel, "Charge Level");
            case ePVModeCurrentMax:         return _ResGet(R.string.MaxCurrent, "Max Current");
            case ePVModeVoltageMin:         return _ResGet(R.string.MinVoltage, "Min Voltage");
            case ePVModeVoltageMax:         return _ResGet(R.string.MaxVoltage, "Max Voltage");
            case ePVModeVelocityMax:        return _ResGet(R.string.MaxSpeed, "Max Speed");
            case ePVModeVelocityAverage:    return _ResGet(R.string.AvgerageSpeed, "Avgerage Speed");
            case ePVModeTimeOnRoad:         return _ResGet(R.string.TimeonRoad, "Time on Road");
            case ePVModeCycleCount:         return _ResGet(R.string.CycleCount, "Cycle Count");
            case ePVModeTotalDistance:      return _ResGet(R.string.TotalDistance, "Total Distance");
            case ePVModeTotalAh:            return _ResGet(R.string.TotalAmperHours, "Total Amper/Hours");
            case ePVModeTemperature:        return _ResGet(R.string.Temperature, "Temperature");
            case ePVModeTemperature2:       return _ResGet(R.string.Temperature2,"Temperature 2");
            case ePVModeTemperatureCurSens: return _ResGet(R.string.TemperatureCurSens,"Temperature cur. sens.");
            case ePVModeMaxTemperature:     return _ResGet(R.string.MaxTemperature, "Max Temperature");
            case ePVModeMaxTemperature2:    return _ResGet(R.string.MaxTemperature2, "Max Temperature 2");
            case ePVModePower:              return _ResGet(R.string.Power, "Power");
        default:
            return "";
        }
    }

    /**
     * Unit text for a mode. With isShorterAsPossible, qualifiers such as "(max)" or "(total)" are
     * dropped so only the bare unit remains; distances and speeds switch between kilometre and
     * mile forms with the measurement system.
     */
    public String stat_getSimpleMeasurementUnitName(eParmeterVisualizerMode aParmeterVisualizerMode, boolean isShorterAsPossible)
    {
        switch (aParmeterVisualizerMode)
        {
            // Percent and time units are fixed strings that skip the resource lookup.
            case ePVModeBattery:            return "%";
            case ePVModeVoltage:            return _ResGet(R.string.V, "V");
            case ePVModeCurrent:            return _ResGet(R.string.A, "A");
            case ePVModeAh:                 return _ResGet(R.string.AH, "A/H");
            case ePVModeDistance:
                return (_MeasurementSystem == eMeasurementSystems.Metric) ? _ResGet(R.string.Km, "Km") : _ResGet(R.string.Miles, "Miles");
            case ePVModeRestDistance:
                return (_MeasurementSystem == eMeasurementSystems.Metric) ? _ResGet(R.string.Km, "Km") : _ResGet(R.string.Miles, "Miles");
            case ePVModeVelocity:
                return (_MeasurementSystem == eMeasurementSystems.Metric) ? _ResGet(R.string.KmH, "Km/H") : _ResGet(R.string.MH, "M/H");
            case ePVModeWh:                 return _PowerInWatts ? _ResGet(R.string.WH, "W/H") : _ResGet(R.string.KwH, "Kw/H");
            case ePVModeWhKm:
                if(_MeasurementSystem ==  eMeasurementSystems.Metric)
                    return (_ConsumptionStyle == eConsumptionStyles.WH_Km) ? _ResGet(R.string.WHKm, "W/H/Km") : _ResGet(R.string.KmWH, "Km/W/H");
                else
                    return (_ConsumptionStyle == eConsumptionStyles.WH_Km) ? _ResGet(R.string.WHM, "W/H/M") : _ResGet(R.string.MWH, "M/W/H");
            case ePVModeRecuperationPercent: return "%";
            case ePVModeAhSpent:            return isShorterAsPossible ? _ResGet(R.string.AH, "A/H") : _ResGet(R.string.AHspent, "A/H(spent)");
            case ePVModeAhRecuperated:      return isShorterAsPossible ? _ResGet(R.string.AH, "A/H") : _ResGet(R.string.AHrecup, "A/H(recup)");
            case ePVModeAhCharged:          return isShorterAsPossible ? _ResGet(R.string.AH, "A/H") : _ResGet(R.string.AHcharge, "A/H(charge)");
            case ePVModeChargeLevel:        return "%";
            case ePVModeCurrentMax:         return isShorterAsPossible ? _ResGet(R.string.A, "A") : _ResGet(R.string.Amax, "A(max)");
            case ePVModeVoltageMin:         return isShorterAsPossible ? _ResGet(R.string.V, "V")  :  _ResGet(R.string.Vmin, "V(min)");
            case ePVModeVoltageMax:         return isShorterAsPossible ? _ResGet(R.string.V, "V") : _ResGet(R.string.Vmax, "V(max)");
            case ePVModeVelocityMax:
                return (_MeasurementSystem == eMeasurementSystems.Metric) ?
                            (isShorterAsPossible ? _ResGet(R.string.KmH, "Km/H") : _ResGet(R.string.KmHmax, "Km/H(max)")) :
                            (isShorterAsPossible ? _ResGet(R.string.MH, "M/H") : _ResGet(R.string.MHmax, "M/H(max)"));
            case ePVModeVelocityAverage:
                return (_MeasurementSystem == eMeasurementSystems.Metric) ?
                            (isShorterAsPossible ? _ResGet(R.string.KmH, "Km/H") : _ResGet(R.string.KmHavg, "Km/H(avg)")) :
                            (isShorterAsPossible ? _ResGet(R.string.MH, "M/H") : _ResGet(R.string.MHavg, "M/H(avg)"));
            // Matches the hours:minutes text produced by stat_formatValue.
            case ePVModeTimeOnRoad: return "H:M";
            case ePVModeTotalDistance:
                    return (_MeasurementSystem == eMeasurementSystems.Metric) ?
                            (isShorterAsPossible ? _ResGet(R.string.Km, "Km") : _ResGet(R.string.Kmtotal, "Km(total)")) :
                            (isShorterAsPossible ? _ResGet(R.string.M,"M") : _ResGet(R.string.Mtotal,"M(total)"));

            case ePVModeTotalAh:            return isShorterAsPossible ? _ResGet(R.string.AH, "A/H") : _ResGet(R.string.AHtotal, "A/H(total)");
            // Temperature units are built with String.format and do not follow the measurement
            // system.
            case ePVModeTemperature:        return String.format("%cC", 176);
            case ePVModeTemperature2:       return String.format("%cC", 176);
            case ePVModeTemperatureCurSens: return String.format("%cC", 176);
            case ePVModeMaxTemperature:     return String.format("%cC", 176);
            case ePVModeMaxTemperature2:    return String.format("%cC", 176);
            case ePVModePower:              return _PowerInWatts ? _ResGet(R.string.Watt, "Watt") : _ResGet(R.string.Kw, "Kw");
            default:
                return "";
        }
    }

    /**
     * Shorthand for the long unit form.
     */
    public String stat_getSimpleMeasurementUnitName(eParmeterVisualizerMode aParmeterVisualizerMode)
    {
        return stat_getSimpleMeasurementUnitName(aParmeterVisualizerMode, false);
    }

    /**
     * Forwards to the same unit lookup; the one-argument overload below asks for the long form.
     */
    public String getSimpleMeasurementUnitName(eParmeterVisualizerMode aParmeterVisualizerMode, boolean isShorterAsPossible)
    {
        return stat_getSimpleMeasurementUnitName(aParmeterVisualizerMode, isShorterAsPossible);
    }
    public String getSimpleMeasurementUnitName(eParmeterVisualizerMode aParmeterVisualizerMode)
    {
        return getSimpleMeasurementUnitName(aParmeterVisualizerMode, false);
    }

    /**
     * Latest raw value per mode, as passed to setValueReal; this class only adds entries and never
     * removes them.
     */
    private Map<eParmeterVisualizerMode, Float> mMapValues = new HashMap<>();
    /**
     * Set of modes written since the last resetValuesChanged; only the key matters, because the
     * stored value is always true.
     */
    private Map<eParmeterVisualizerMode, Boolean> mMapChanchedValues = new HashMap<>();

    /**
     * ePVModeWhKm and ePVModePower count as present only when both of their inputs are, checked
     * recursively; every other mode is present once setValueReal has stored it.
     */
    public boolean isValuePresent(eParmeterVisualizerMode aParmeterVisualizerMode)
    {
        switch (aParmeterVisualizerMode)
        {
            case ePVModeWhKm:
                return isValuePresent(eParmeterVisualizerMode.ePVModeWh) && isValuePresent(eParmeterVisualizerMode.ePVModeDistance);
            case ePVModePower:
                return isValuePresent(eParmeterVisualizerMode.ePVModeVoltage) && isValuePresent(eParmeterVisualizerMode.ePVModeCurrent);
            default:
            {
                synchronized (this)
                {
                    if (!mMapValues.containsKey(aParmeterVisualizerMode))
                        return false;
                    return true;
                }
            }
        }
    }

    /**
     * Returns fDefaultValue when the mode, or any input it derives from, is missing. Otherwise
     * derived modes are computed from their inputs and the rest come straight from the map, all in
     * stored units before any display division.
     */
    public float getValueReal(eParmeterVisualizerMode aParmeterVisualizerMode, float fDefaultValue)
    {
        if(!isValuePresent(aParmeterVisualizerMode))
            return fDefaultValue;

        switch (aParmeterVisualizerMode)
        {
            case ePVModeWhKm:
            {
                float distance = getValueReal(eParmeterVisualizerMode.ePVModeDistance);
                float wh = getValueReal(eParmeterVisualizerMode.ePVModeWh);
                // Guards the division: without it, a wh of 0 would give infinity in the Km_KWH
                // style, and a distance of 0 would do the same in the WH_Km style. Either zero
                // yields 0.
                if(distance == 0 || wh == 0)
                    return  0;
                // Example: wh 5000 and distance 25 give 200 in the WH_Km style, or 1000 * 25 /
                // 5000 = 5 in the Km_KWH style.
                if (_ConsumptionStyle == eConsumptionStyles.WH_Km)
                    return wh / distance;
                else
                    return 1000 * distance / wh;
            }
            case ePVModePower:
                // Power is voltage times current, for example 48 * 10 = 480, which
                // getValuePresentable later divides to 0.48 when watts mode is off.
                return getValueReal(eParmeterVisualizerMode.ePVModeVoltage) * getValueReal(eParmeterVisualizerMode.ePVModeCurrent);
            default:
                synchronized (this)
                {
                    // isValuePresent checked the key above, and this class never removes entries,
                    // so the unboxing has a value to read.
                    float fValue = mMapValues.get(aParmeterVisualizerMode);
                    return fValue;
                }
        }
    }

    /**
     * Uses 0 as the default for a missing value.
     */
    public float getValueReal(eParmeterVisualizerMode aParmeterVisualizerMode)
    {
        return getValueReal(aParmeterVisualizerMode, 0);
    }

    /**
     * Stores the value and flags the mode in one locked step, so a reader never sees the value
     * without its changed flag. Setting Voltage, Current, Wh or Distance does not flag the derived
     * modes that use them.
     */
    public void setValueReal(eParmeterVisualizerMode aParmeterVisualizerMode, float fValue)
    {
        synchronized (this)
        {
            mMapValues.put(aParmeterVisualizerMode, fValue);
            mMapChanchedValues.put(aParmeterVisualizerMode, true);
        }
    }

    /**
     * True if setValueReal wrote this mode since the last resetValuesChanged, even if the same
     * number was written again.
     */
    public boolean isValueChanged(eParmeterVisualizerMode aParmeterVisualizerMode)
    {
        synchronized (this)
        {
            if (mMapChanchedValues.containsKey(aParmeterVisualizerMode))
                return true;
            return false;
        }
    }

    /**
     * Clears every changed flag at once; stored values stay, so isValuePresent and getValueReal
     * are unaffected.
     */
    public void resetValuesChanged()
    {
        synchronized (this)
        {
            mMapChanchedValues.clear();
        }
    }

    /**
     * Number that getValuePresentable divides the stored value by. Distances and speeds are
     * divided by 1 / Km2MileMultiplier, about 1.609, for imperial display, turning kilometres into
     * miles; energy and power are divided by 1000 when watts mode is off.
     */
    public float stat_getValueDivider(eParmeterVisualizerMode aParmeterVisualizerMode)
    {
        switch (aParmeterVisualizerMode)
        {
            case ePVModeDistance:
            case ePVModeRestDistance:
            case ePVModeVelocity:
            case ePVModeVelocityMax:
            case ePVModeVelocityAverage:
            case ePVModeTotalDistance:
                if (_MeasurementSystem == eMeasurementSystems.Metric)
                    return 1;
                return 1 / Km2MileMultiplier;
            case ePVModeWhKm:
                if (_MeasurementSystem == eMeasurementSystems.Metric)
                    return 1;
                else
                {
                    // Energy per distance grows with a longer distance unit, so Wh/km is divided
                    // by 0.621371 and 20 Wh/km shows as about 32.2 Wh/mile. Distance per energy
                    // shrinks, so 5 km/kWh shows as about 3.1 miles/kWh.
                    if (_ConsumptionStyle == eConsumptionStyles.WH_Km)
                        return 1 * Km2MileMultiplier;
                    else
                        return 1 / Km2MileMultiplier;
                }
            case ePVModeWh:
            case ePVModePower:
                return _PowerInWatts ? 1 : 1000;
            default:
                return 1;
        }
    }

    /**
     * Digits after the decimal point for display, 0 or 1 for every mode here. It sets both the
     * rounding in stat_preProcessValueForFormatting and the size limits in stat_formatValue.
     */
    private int stat_getValueFractionDigitCount(eParmeterVisualizerMode aParmeterVisualizerMode)
    {
        switch (aParmeterVisualizerMode)
        {
            case ePVModeClock:
                return 0;
            case ePVModeBattery:
                return 0;
            case ePVModeVoltage:
                return 1;
            case ePVModeCurrent:
                return 1;
            case ePVModeAh:
                return 1;
            case ePVModeDistance:
                return 1;
            case ePVModeVelocity:
                return 0;
            case ePVModeRestDistance:
                return 1;
            case ePVModeRecuperationPercent:
                return 0;
            case ePVModeAhSpent:
                return 1;
            case ePVModeAhRecuperated:
                return 1;
            case ePVModeAhCharged:
                return 1;
            case ePVModeChargeLevel:
                return 0;
            case ePVModeCurrentMax:
                return 1;
            case ePVModeVoltageMin:
                return 1;
            case ePVModeVoltageMax:
                return 1;
            case ePVModeVelocityMax:
                return 0;
            case ePVModeVelocityAverage:
                return 0;
            case ePVModeTimeOnRoad:
                return 0;
            case ePVModeCycleCount:
                return 0;
            case ePVModeTotalDistance:
                return 0;
            case ePVModeTotalAh:
                return 0;
            case ePVModeTemperature:
                return 0;
            case ePVModeTemperature2:
                return 0;
            case ePVModeTemperatureCurSens:
                return 0;
            case ePVModeMaxTemperature:
                return 0;
            case ePVModeMaxTemperature2:
                return 0;
            case ePVModeWh:
                // Kilowatt display needs a decimal place, so 480 W shows as 0.5 kW; whole watts
                // need none.
                return _PowerInWatts ? 0 : 1;
            case ePVModePower:
                return _PowerInWatts ? 0 : 1;
            case ePVModeWhKm:
                // Wh per distance is shown as a whole number; distance per kWh keeps one digit.
                if (_ConsumptionStyle == eConsumptionStyles.WH_Km)
                    return 0;
                else
                    return 1;
            default:
                return 0;
        }
    }
    /**
     * Converts to the display unit by dividing by stat_getValueDivider. A default returned for a
     * missing value is divided too, so a non-zero default is treated like a stored reading.
     */
    public float getValuePresentable(eParmeterVisualizerMode aParmeterVisualizerMode, float fDefaultValue)
    {
        float fValue = getValueReal(aParmeterVisualizerMode,fDefaultValue);
        float fDivider = stat_getValueDivider(aParmeterVisualizerMode);
        return fValue / fDivider;
    }
    public float getValuePresentable(eParmeterVisualizerMode aParmeterVisualizerMode)
    {
        float fValue = getValueReal(aParmeterVisualizerMode);
        float fDivider = stat_getValueDivider(aParmeterVisualizerMode);
        return fValue / fDivider;
    }
    /**
     * Rounds to the mode's fraction digits in two steps, first to one extra digit and then to the
     * final count. Example with one digit: 7.26 becomes 726, rounds to 726, is divided to 72.6,
     * rounds to 73, and ends as 7.3.
     */
    private float stat_preProcessValueForFormatting(eParmeterVisualizerMode aParmeterVisualizerMode, float fValue)
    {
        int nPowerBasic = stat_getValueFractionDigitCount(aParmeterVisualizerMode);
        // Clamps a negative digit count to zero, so the multiplier stays at least 10.
        if(nPowerBasic < 0)
            nPowerBasic = 0;
        int nPowerExtra = 1;// Kind of round tot he nearest 10
        double lfMultiplier = java.lang.Math.pow(10, nPowerBasic + nPowerExtra);
        double  lfValue = fValue * lfMultiplier;
                lfValue = java.lang.Math.round(lfValue);
                lfValue = java.lang.Math.round(lfValue / java.lang.Math.pow(10, nPowerExtra));
                lfValue = lfValue / java.lang.Math.pow(10, nPowerBasic);
        return (float)lfValue;
    }

    /**
     * Rounds first, so the thresholds below and the output both see the rounded value. Time on
     * road is printed as hours and minutes; everything else goes to plain or scientific form.
     */
    public String stat_formatValue(eParmeterVisualizerMode aParmeterVisualizerMode, float fValue)
    {
        fValue = stat_preProcessValueForFormatting(aParmeterVisualizerMode, fValue);

        switch (aParmeterVisualizerMode)
        {
            case ePVModeTimeOnRoad:
                // Treats the value as seconds: 5400 gives 1 hour and 90 % 60 = 30 minutes, printed
                // as "1:30". Minutes are not zero-padded, so 3900 prints as "1:5".
                int hours = (int) fValue / 3600;
                int minutes = (int) fValue / 60 % 60;
                String strTime = String.format("%1$d:%2$d", hours, minutes);
                return strTime;
            default:
            {
                int n = stat_getValueFractionDigitCount(aParmeterVisualizerMode);
                // Plain form is used only between -10000 and 10000 for whole-number modes and
                // between -1000 and 1000 for one-digit modes, both bounds exclusive. Outside that
                // range, or for any other digit count, the branches below fall to scientific form.
                if ((n == 0 && (fValue < 10000))
                    || (n == 1 && (fValue < 1000)))
                {
                    if(!((n == 0 && (fValue > -10000))
                    || (n == 1 && (fValue > -1000))))
                    {
                        // Large negative values, such as -12345 with no fraction digits, become
                        // "-1.2E4".
                        NumberFormat formatter = new DecimalFormat("0.#E0");
                        String strValue = formatter.format(fValue);
                        return strValue;
                    }
                    // Uses the default locale's number format, which may add grouping separators,
                    // and forces at least n fraction digits, so 12 shows as "12.0" or its locale
                    // equivalent in one-digit modes.
                    NumberFormat fmt = NumberFormat.getNumberInstance();
                    fmt.setMinimumFractionDigits(n);
                    String strValue = fmt.format(fValue);
                    return strValue;
                } else
                {
                    // Large positive values, such as 1234.5 in a one-digit mode, become "1.2E3".
                    NumberFormat formatter = new DecimalFormat("0.#E0");
                    String strValue = formatter.format(fValue);
                    return strValue;
                }
            }
        }

    }
    /**
     * Full display pipeline: the stored or derived value is divided into display units, then
     * rounded and formatted.
     */
    public String getValueFormatted(eParmeterVisualizerMode aParmeterVisualizerMode, float fDefaultValue)
    {
        float fValue = getValuePresentable(aParmeterVisualizerMode,fDefaultValue);
        String strValue = stat_formatValue(aParmeterVisualizerMode, fValue);
        return strValue;
    }
    public String getValueFormatted(eParmeterVisualizerMode aParmeterVisualizerMode)
    {
        // A missing value prints as 0 in the mode's format.
        return getValueFormatted(aParmeterVisualizerMode, 0);
    }




}
