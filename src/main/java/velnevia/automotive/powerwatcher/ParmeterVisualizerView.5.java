package velnevia.automotive.powerwatcher;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import velnevia.automotive.powerwatcherlib.IUpdatingDataSite;
import velnevia.automotive.powerwatcherlib.PwEngine;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;

/**
 * Single view class used in several roles (main layouts, table, settings screen, one settings
 * row), picked by mParmeterVisualizerMode; it also receives engine data updates through
 * IUpdatingDataSite.
 */
public class ParmeterVisualizerView extends RelativeLayout implements IUpdatingDataSite {

    /**
     * The most recently created settings screen; UpdateSettingsLayout refreshes its rows and does
     * nothing while this is null.
     */
    static ParmeterVisualizerView _SettingsLayout = null;
    /**
     * Child views created by this instance. For the settings screen this is one entry per row, and
     * UpdateSettingsLayout walks it to refresh each value.
     */
    ArrayList<ParmeterVisualizerView> arrPVs = new ArrayList<>();
    /**
     * Shared by every instance; the watts/kilowatts handlers write the inverse of the ShowKW
     * option into it.
     */
    private static ParameterVisualiserStorage mParameterVisualiserStorage;


    ParameterVisualiserStorage.eParmeterVisualizerMode mParmeterVisualizerMode;
    /**
     * Spinner index picked for the temperature sensor type; the row's Set button converts it with
     * _TempSensorTypeFromInt and sends it to the engine.
     */
    int _LastTempSensorTypeInd;
    /**
     * Spinner index picked for sensor 2; the row's Set button converts it with _Sensor2TypeFromInt
     * and sends it to the engine.
     */
    int _LastSensor2TypeInd;

    // A settings row holds its children in this order:
    // 0 image, 1 caption, 2 value view, 3 "Set" button, 4 "Reset" button.
    private void _AddSettingsItem(final ParameterVisualiserStorage.eParmeterVisualizerMode aParmeterVisualizerMode, View valueContainer, ViewGroup continer) {
        // Each row is its own ParmeterVisualizerView, so click handlers can reach the mode and the
        // child views through v.getParent().
        ParmeterVisualizerView pvx = new ParmeterVisualizerView(this, getContext());
        pvx.mParmeterVisualizerMode = aParmeterVisualizerMode;
        arrPVs.add(pvx);

        continer.addView(pvx);

        ImageView iv;

        String strCaption;
        strCaption = stat_SettingsItem_GetCatpion(aParmeterVisualizerMode);

        iv = new ImageView(getContext());
        pvx.addView(iv);


        TextView tv;
        tv = new TextView(getContext());
        tv.setText(strCaption);
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundColor(Color.TRANSPARENT);
        Typeface aTypeface = Typeface.create("Impact", Typeface.BOLD);
        tv.setTypeface(aTypeface);
        tv.setShadowLayer(5, 2, 2, Color.rgb(0, 0, 0));
        pvx.addView(tv);

        // Must be child 2: the handlers and _UpdateValue cast getChildAt(2) to EditText or Spinner
        // depending on the mode.
        pvx.addView(valueContainer);


        Button btn1;
        btn1 = new MyButton(getContext());
        btn1.setText("Set");
        btn1.setHeight(25);
        // Set starts visible only for rows that act on a tap (zero current, watts mode, new
        // cycle); other rows start with it hidden.
        if ((aParmeterVisualizerMode != ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_SetZeroCurrent)
                &&
                (aParmeterVisualizerMode != ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_SelectWattsMode)
                &&
                (aParmeterVisualizerMode != ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_SetNewCycle)
                ) {
            btn1.setVisibility(View.INVISIBLE);
        }
        pvx.addView(btn1);
        btn1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's parent is the row built above, so the cast holds as long as the
                // button is added straight to pvx.
                ParmeterVisualizerView pvx = (ParmeterVisualizerView) v.getParent();
                if (pvx.mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_SetZeroCurrent) {
                    // Every engine action is skipped silently while the engine or its settings are
                    // not yet available.
                    if ((MainActivity._PwEngine == null) ||
                            (MainActivity._PwEngine.Settings == null)) return;
                    MainActivity._PwEngine.Settings.SetZeroCurrent();
                    return;
                }
                if (pvx.mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_SetNewCycle) {
                    if ((MainActivity._PwEngine == null) ||
                            (MainActivity._PwEngine.Settings == null)) return;
                    MainActivity._PwEngine.Settings.SetNewCycle();
                    return;
                }
                if (pvx.mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_TempSensorType) {
                    if ((MainActivity._PwEngine == null) ||
                            (MainActivity._PwEngine.Settings == null)) return;

                    MainActivity._PwEngine.Settings.SetTempSensorType(_TempSensorTypeFromInt(_LastTempSensorTypeInd));
                    v.setVisibility(View.INVISIBLE);
                    return;
                }
                if (pvx.mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_Sensor2Type) {
                    if ((MainActivity._PwEngine == null) ||
                            (MainActivity._PwEngine.Settings == null)) return;

                    MainActivity._PwEngine.Settings.SetSensor2Type(_Sensor2TypeFromInt(_LastSensor2TypeInd));
                    v.setVisibility(View.INVISIBLE);
                    return;
                }
                if (pvx.mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_SelectWattsMode) {
                    if ((MainActivity._PwEngine == null) ||
                            (MainActivity._PwEngine.Settings == null)) return;

                    // Set selects kilowatts. The displayed value is read before storage is told
                    // the new unit, so the text shown is formatted the way storage had it before
                    // this tap.
                    MainActivity._PwEngine.Settings.SetOption(PwEngine.PwOptions.ShowKW, true);
                    EditText et = (EditText) pvx.getChildAt(2);
                    String strValue = stat_SettingsItem_GetValue_string_edited(pvx.mParmeterVisualizerMode, 0);
                    mParameterVisualiserStorage.SetPowerInWatts(!MainActivity._PwEngine.Settings.GetOption(PwEngine.PwOptions.ShowKW));
                    et.setText(strValue);
                    v.postInvalidate();
                    return;
                }

                // Default path for numeric rows: hide Set, and Reset too unless this is the
                // voltage calibration row, which keeps Reset visible.
                View x = pvx.getChildAt(3);
                x.setVisibility(View.INVISIBLE);
                if (pvx.mParmeterVisualizerMode != ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_CalibrateVoltage) {
                    x = pvx.getChildAt(4);
                    x.setVisibility(View.INVISIBLE);
                }

                EditText et = (EditText) pvx.getChildAt(2);
                String strValue;
                strValue = et.getText().toString();
                // Parsing follows the device locale, so a decimal comma is accepted where the
                // locale uses one.
                NumberFormat format = NumberFormat.getNumberInstance();
                boolean bValueIsOK = false;
                try {
                    float fValueEdited;
                    fValueEdited = format.parse(strValue).floatValue();
                    // Passing -1 or 1 to the getter returns the lower or upper limit for this
                    // mode; 0 returns the current value.
                    float fValueMin = stat_SettingsItem_GetValue_float_edited(pvx.mParmeterVisualizerMode, -1);
                    float fValueMax = stat_SettingsItem_GetValue_float_edited(pvx.mParmeterVisualizerMode, 1);
                    // Both limits are inclusive, e.g. with a range of 1 to 10 both 1 and 10 are
                    // accepted.
                    if (fValueMin <= fValueEdited && fValueEdited <= fValueMax)
                        bValueIsOK = true;
                    if (bValueIsOK) {
                        stat_SettingsItem_SetValue_float_edited(pvx.mParmeterVisualizerMode, fValueEdited);
                    } else {
                        String strMessage = String.format("Need value in range from %s to %s",
                                stat_SettingsItem_GetValue_string_edited(pvx.mParmeterVisualizerMode, -1),
                                stat_SettingsItem_GetValue_string_edited(pvx.mParmeterVisualizerMode, 1)
                        );
                        new AlertDialog.Builder(pvx.getContext())
                                .setTitle("Error")
                                .setMessage(strMessage)
                                .show();
                    }
                } catch (ParseException e) {
                }

                // The field is always rewritten with the stored value, so a rejected or unparsable
                // entry is discarded and an accepted one shows in its normalised form.
                strValue = stat_SettingsItem_GetValue_string_edited(pvx.mParmeterVisualizerMode, 0);
                et.setText(strValue);

                // Clearing focus ends editing so the refreshed text stays in place.
                et.clearFocus();
                pvx.requestLayout();
            }
        });

        Button btn2;
        btn2 = new MyButton(getContext());
        btn2.setText("Reset");
        btn2.setHeight(35);
        btn2.setMinHeight(35);
        // Reset starts visible only on the reset-all-data and watts mode rows.
        if ((aParmeterVisualizerMode != ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_ResetAllData)
                &&
                (aParmeterVisualizerMode != ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_SelectWattsMode)
                ) {
            btn2.setVisibility(View.INVISIBLE);
        }
        pvx.addView(btn2);
        btn2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ParmeterVisualizerView pvx = (ParmeterVisualizerView) v.getParent();
                // These rows have no Reset action; their Reset button stays hidden, so a tap is
                // ignored here too.
                if ((pvx.mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_SetZeroCurrent)
                        ||
                        (pvx.mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_SetNewCycle)
                        ) return;
                if (pvx.mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_SelectWattsMode) {
                    if ((MainActivity._PwEngine == null) ||
                            (MainActivity._PwEngine.Settings == null)) return;

                    // For the watts mode row, Reset is the watts choice: it clears ShowKW and
                    // mirrors the new unit into storage, the reverse of Set.
                    MainActivity._PwEngine.Settings.SetOption(PwEngine.PwOptions.ShowKW, false);
                    EditText et = (EditText) pvx.getChildAt(2);
                    String strValue = stat_SettingsItem_GetValue_string_edited(pvx.mParmeterVisualizerMode, 0);
                    mParameterVisualiserStorage.SetPowerInWatts(!MainActivity._PwEngine.Settings.GetOption(PwEngine.PwOptions.ShowKW));
                    et.setText(strValue);
                    v.postInvalidate();
                    return;
                }
                if (pvx.mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_ResetAllData) {
                    if ((MainActivity._PwEngine == null) ||
                            (MainActivity._PwEngine.Settings == null)) return;
                    // Wiping all values asks first; ResetAllValues runs only from the OK button,
                    // and cancel or back just closes the dialog.
                    AlertDialog dialog = new AlertDialog.Builder(pvx.getContext())
                            .setMessage("Are you sure?")
                            .setNegativeButton(
                                    android.R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                            .setPositiveButton(
                                    android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            MainActivity._PwEngine.Settings.ResetAllValues();
                                            dialog.dismiss();
                                        }
                                    })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    dialog.show();
                    return;
                }

                // Default path discards the edit: hide the buttons as Set does and put back the
                // stored value without saving anything.
                View x = pvx.getChildAt(3);
                x.setVisibility(View.INVISIBLE);
                if (pvx.mParmeterVisualizerMode != ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_CalibrateVoltage) {
                    x = pvx.getChildAt(4);
                    x.setVisibility(View.INVISIBLE);
                }


                String strValue = stat_SettingsItem_GetValue_string_edited(pvx.mParmeterVisualizerMode, 0);

                EditText et = (EditText) pvx.getChildAt(2);
                et.setText(strValue);

                et.clearFocus();
                pvx.requestLayout();
            }
        });
    }

    /**
     * Builds the settings screen with id 3 and makes it the one UpdateSettingsLayout refreshes,
     * replacing any earlier one.
     */
    private void _CreateSettingsLayout(ViewGroup continer, boolean createVisible) {
        ParmeterVisualizerView pv3 = new ParmeterVisualizerView(this, getContext());
        if (!createVisible) pv3.setVisibility(View.INVISIBLE);
        arrPVs.add(pv3);
        pv3.setId(3);
        pv3.InitSettingsLayout();
        _SettingsLayout = pv3;
        continer.addView(pv3);
    }

    /**
     * Reloads every row from the engine, then mirrors the current ShowKW option into storage. Once
     * a settings screen exists this needs MainActivity._PwEngine and its Settings to be non-null.
     */
    public static void UpdateSettingsLayout() {
        if (_SettingsLayout == null) return;
        for (ParmeterVisualizerView pv : _SettingsLayout.arrPVs) {
            pv._UpdateValue();
        }
        mParameterVisualiserStorage.SetPowerInWatts(
                !MainActivity._PwEngine.Settings.GetOption(PwEngine.PwOptions.ShowKW));
    }

    /**
     * Fills child 2 of a row from current settings. Numeric and text rows get a string, sensor
     * rows get a spinner index, and modes not listed here are left unchanged.
     */
    void _UpdateValue() {
        switch (mParmeterVisualizerMode) {

            case ePVModeSettingsLayout_WheelLength:
            case ePVModeSettingsLayout_ShuntResistance:
            case ePVModeSettingsLayout_RotationPoles:
            case ePVModeSettingsLayout_BatteryCapacity:
            case ePVModeSettingsLayout_ChargedVoltage:
            case ePVModeSettingsLayout_ScaleMaxVelocity:
            case ePVModeSettingsLayout_ScaleMinPower:
            case ePVModeSettingsLayout_ScaleMaxPower:
            case ePVModeSettingsLayout_SetZeroCurrent:
            case ePVModeSettingsLayout_CalibrateVoltage:
            case ePVModeSettingsLayout_ResetAllData:
            case ePVModeSettingsLayout_SetNewCycle:
            case ePVModeSettingsLayout_SelectWattsMode:
            case ePVModeSettingsLayout_FirmwareVersion:
            case ePVModeSettingsLayout_HardwareVersion:
            case ePVModeSettingsLayout_CurrentZeroTemperatureCorrection:
            case ePVModeSettingsLayout_MinFixedCurrent: {
                EditText et = (EditText) getChildAt(2);
                String strValue = stat_SettingsItem_GetValue_string_edited(mParmeterVisualizerMode, 0);
                et.setText(strValue);
            }
            break;
            // The spinner position is converted from the engine's sensor type, the reverse of what
            // the Set handler sends.
            case ePVModeSettingsLayout_TempSensorType: {
                Spinner sp = (Spinner) getChildAt(2);
                int x = _TempSensorType2Int(MainActivity._PwEngine.Settings.GetTempSensorType());
                sp.setSelection(x);
            }
            break;
            case ePVModeSettingsLayout_Sensor2Type: {
                Spinner sp = (Spinner) getChildAt(2);
                int x = _Sensor2Type2Int(MainActivity._PwEngine.Settings.GetSensor2Type());
                sp.setSelection(x);
            }
            break;
        }

    }

    /**
     * Rows go into a vertical list inside a scroll view, in the order of the calls below, which is
     * the order the user sees.
     */
    private void InitSettingsLayout() {
        mParmeterVisualizerMode = ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout;
        ScrollView linkedScrollView = new ScrollView(getContext());
        linkedScrollView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));

        addView(linkedScrollView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));

        Point sizeScreen;
        sizeScreen = stat_GetScreenDimensions();

        LinearLayout settingsLayout = new LinearLayout(linkedScrollView.getContext());
        settingsLayout.setOrientation(LinearLayout.VERTICAL);
        // Minimum width is the full screen width, so rows stretch across the screen even when
        // their content is narrow.
        settingsLayout.setMinimumWidth(sizeScreen.x);
        linkedScrollView.addView(settingsLayout);

        InitAndInsertSettingsItem(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_SetNewCycle, settingsLayout);
        InitAndInsertSettingsItem(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_WheelLength, settingsLayout);
        InitAndInsertSettingsItem(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_ShuntResistance, settingsLayout);
        InitAndInsertSettingsItem(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_RotationPoles, settingsLayout);
        InitAndInsertSettingsItem(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_BatteryCapacity, settingsLayout);
        InitAndInsertSettingsItem(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_ChargedVoltage, settingsLayout);

        InitAndInsertSettingsItem(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_ScaleMaxVelocity, settingsLayout);
        InitAndInsertSettingsItem(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_ScaleMinPower, settingsLayout);
        InitAndInsertSettingsItem(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_ScaleMaxPower, settingsLayout);

        InitAndInsertSettingsItem(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_CurrentZeroTemperatureCorrection, settingsLayout);
        InitAndInsertSettingsItem(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_MinFixedCurrent, settingsLayout);

        InitAndInsertSettingsItem(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_SelectWattsMode, settingsLayout);
        InitAndInsertSettingsItem(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_TempSensorType, settingsLayout);

        InitAndInsertSettingsItem(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_CurrentSource, settingsLayout);
        InitAndInsertSettingsItem(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_VoltageSource, settingsLayout);
        InitAndInsertSettingsItem(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_Orientation, settingsLayout);
        InitAndInsertSettingsItem(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_DataChannel, settingsLayout);
        InitAndInsertSettingsItem(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_MeasurementSystem, settingsLayout);
        InitAndInsertSettingsItem(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_ConsumptionStyle, settingsLayout);
        InitAndInsertSettingsItem(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_TurnOverStyle, settingsLayout);

        InitAndInsertSettingsItem(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_CalibrateVoltage, settingsLayout);
        InitAndInsertSettingsItem(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_FirmwareVersion, settingsLayout);
        InitAndInsertSettingsItem(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_HardwareVersion, settingsLayout);

        InitAndInsertSettingsItem(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_SetZeroCurrent, settingsLayout);
        InitAndInsertSettingsItem(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_ResetAllData, settingsLayout);
    }

    /**
     * Both main layouts use id 1, so only one of them should be in a given container at a time.
     */
    private void _CreateMainHorizontalLayout(ViewGroup continer, boolean createVisible) {
        ParmeterVisualizerView pv1 = new ParmeterVisualizerView(this, continer.getContext());
        if (!createVisible) pv1.setVisibility(View.INVISIBLE);

        arrPVs.add(pv1);
        pv1.setId(1);
        pv1.InitContainerModeXxxHorizontal();
        continer.addView(pv1, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    private void _CreateMainVerticalLayout(ViewGroup continer, boolean createVisible) {
        ParmeterVisualizerView pv1 = new ParmeterVisualizerView(this, continer.getContext());
        if (!createVisible) pv1.setVisibility(View.INVISIBLE);

        arrPVs.add(pv1);
        pv1.setId(1);
        pv1.InitContainerModeXxxVertical();
        continer.addView(pv1, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * The table view uses id 2, separate from the main layouts' 1 and the settings screen's 3.
     */
    private void _CreateTableLayout(ViewGroup continer, boolean createVisible) {
        ParmeterVisualizerView pv2 = new ParmeterVisualizerView(this, continer.getContext());
        if (!createVisible) pv2.setVisibility(View.INVISIBLE);
        arrPVs.add(pv2);
        pv2.setId(2);
        pv2.InitTableLayout();

        continer.addView(pv2);
    }
}
