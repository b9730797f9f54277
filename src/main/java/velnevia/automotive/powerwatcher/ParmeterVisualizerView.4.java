package velnevia.automotive.powerwatcher;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import velnevia.automotive.powerwatcher.ParameterVisualiserStorage.eParmeterVisualizerMode;
import velnevia.automotive.powerwatcherlib.IUpdatingDataSite;
import velnevia.automotive.powerwatcherlib.PwEngine;
import velnevia.automotive.powerwatcherlib.PwEngine.PwOptions;
import velnevia.automotive.powerwatcherlib.PwEngine.VoltageSensorTypes;

import java.text.NumberFormat;
import java.text.ParseException;

@SuppressWarnings("deprecation")
public class ParmeterVisualizerView extends RelativeLayout implements IUpdatingDataSite {
	/**
	 * This mode is read by the EditText listeners through the parent view. It decides which
	 * children they toggle.
	 */
	ParameterVisualiserStorage.eParmeterVisualizerMode mParmeterVisualizerMode;

	private void _AddSettingsItemWattsMode(eParmeterVisualizerMode aParmeterVisualizerMode, ViewGroup continer) {
		
		PwSettingsComboBox psl = new PwSettingsComboBox(continer.getContext(), R.string.DisplaypowerinKW, R.array.BooleanValues, 0, new OnItemSelectedListener() {
			ParmeterVisualizerView	_Pv;

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				if (((MainActivity.gActivity._PwEngine != null)) && (MainActivity.gActivity._PwEngine.Settings != null)) {
					boolean vstIs = MainActivity.gActivity._PwEngine.Settings.GetOption(PwOptions.ShowKW);
					switch (position) {
					case 1:
						// Writing only when the value differs stops the setSelection call in
						// UpdateData from echoing the same option back to the engine. Position 0
						// is the placeholder entry and changes nothing.
						if (vstIs != false) {
							MainActivity.gActivity._PwEngine.Settings.SetOption(PwOptions.ShowKW, false);
						}
						break;
					case 2:
						if (vstIs != true) {
							MainActivity.gActivity._PwEngine.Settings.SetOption(PwOptions.ShowKW, true);
						}
						break;
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}

		});
		PwSettingsLayout.OnNeedUpdateDataListener lsnr = new PwSettingsLayout.OnNeedUpdateDataListener() {

			@Override
			public void UpdateData(PwSettingsLayout view) {
				if (((MainActivity.gActivity._PwEngine != null)) && (MainActivity.gActivity._PwEngine.Settings != null)) {
					boolean vst = MainActivity.gActivity._PwEngine.Settings.GetOption(PwOptions.ShowKW);
					if(vst) {
						((PwSettingsComboBox)view)._Spinner.setSelection(2);
					} else {
						((PwSettingsComboBox)view)._Spinner.setSelection(1);
					}
				} else {
					((PwSettingsComboBox)view)._Spinner.setSelection(0);
				}
			}
		};
		psl.SetOnNeedUpdateData(lsnr);
        continer.addView(psl);
	}
    
	private void _AddSettingsItemVoltageSource(eParmeterVisualizerMode aParmeterVisualizerMode, ViewGroup continer) {

		PwSettingsComboBox psl = new PwSettingsComboBox(continer.getContext(), R.string.VoltageSource, R.array.VoltageSources, 0, new OnItemSelectedListener() {
			ParmeterVisualizerView	_Pv;

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				if (((MainActivity.gActivity._PwEngine != null)) && (MainActivity.gActivity._PwEngine.Settings != null)) {
					VoltageSensorTypes vstIs = MainActivity.gActivity._PwEngine.Settings.GetVoltageSensorType();
					// The default of vstNeed is the current type. With position 0 or any unmapped
					// position, vstNeed equals vstIs and nothing is written.
					VoltageSensorTypes vstNeed = vstIs;
					switch (position) {
					case 1:
						vstNeed = VoltageSensorTypes.Internal;
						break;
					case 2:
						vstNeed = VoltageSensorTypes.Rs485;
						break;
					}
					if (vstIs != vstNeed) {
						// Nothing is written while the engine reports NotSync, so a selection made
						// before the device state is known is not sent.
						if(vstIs != VoltageSensorTypes.NotSync) {
							MainActivity.gActivity._PwEngine.Settings.SetVoltageSensorType(vstNeed);
						}
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}

		});
		PwSettingsLayout.OnNeedUpdateDataListener lsnr = new PwSettingsLayout.OnNeedUpdateDataListener() {

			@Override
			public void UpdateData(PwSettingsLayout view) {
				if (((MainActivity.gActivity._PwEngine != null)) && (MainActivity.gActivity._PwEngine.Settings != null)) {
					int position = 0;
					switch (MainActivity.gActivity._PwEngine.Settings.GetVoltageSensorType()) {
					case Internal:
						position = 1;
						break;
					case Rs485:
						position = 2;
						break;
					}
					// Any other sensor type leaves the spinner where it is instead of forcing the
					// placeholder.
					if(position != 0)
						((PwSettingsComboBox)view)._Spinner.setSelection(position);
				}
			}
		};
		psl.SetOnNeedUpdateData(lsnr);
        continer.addView(psl);
	}
    
	private void _AddSettingsItemText(eParmeterVisualizerMode aParmeterVisualizerMode, ViewGroup continer) {
		class PwOnEditorActionListener implements OnEditorActionListener {
			public ParameterVisualiserStorage.eParmeterVisualizerMode _ParmeterVisualizerMode;

			PwOnEditorActionListener(ParameterVisualiserStorage.eParmeterVisualizerMode parmeterVisualizerMode) {
				_ParmeterVisualizerMode = parmeterVisualizerMode;
			}

			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {			
				try {
					String strValueEdited = textView.getText().toString();
					NumberFormat format = NumberFormat.getNumberInstance();
					// NumberFormat.parse follows the device locale, so the decimal separator
					// depends on it. It also accepts a leading number followed by junk, so "12abc"
					// parses as 12. Text with no leading number throws ParseException and falls
					// through to the revert below.
					float fValueEdited = format.parse(strValueEdited).floatValue();
					// validate value depend on case !!!
					if (_ParmeterVisualizerMode == eParmeterVisualizerMode.ePVModeSettingsLayout_CalibrateVoltage) {
						if ((MainActivity.gActivity._PwEngine != null) && (MainActivity.gActivity._PwEngine.Settings != null)) {
							MainActivity.gActivity._PwEngine.Settings.CalibrateVoltage(fValueEdited);
							textView.setText("0");
							textView.clearFocus();
							return false;
						} else {
							AlertDialog dialog = new AlertDialog.Builder(textView.getContext())
									.setMessage("Connection to device absent!")
									.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).create();
							dialog.show();
							return false;
						}
					}
					// The second argument picks which value to read: -1 gives the lower bound, 1
					// the upper bound and 0 the current value. Both bounds are inclusive.
					float fValueMin = stat_SettingsItem_GetValue_float_edited(_ParmeterVisualizerMode, -1);
					float fValueMax = stat_SettingsItem_GetValue_float_edited(_ParmeterVisualizerMode, 1);
					boolean bValueIsOk = ((fValueMin <= fValueEdited) && (fValueEdited <= fValueMax));
					if (bValueIsOk) {
						stat_SettingsItem_SetValue_float_edited(_ParmeterVisualizerMode, fValueEdited);
					} else {
						String strMessage = "Need value in range from ";
						strMessage += stat_SettingsItem_GetValue_string_edited(_ParmeterVisualizerMode, -1) + " to ";
						strMessage += stat_SettingsItem_GetValue_string_edited(_ParmeterVisualizerMode, 1);

						new AlertDialog.Builder(textView.getContext()).setTitle("Error").setMessage(strMessage).show();
					}
				} catch (ParseException ex) {
				}
				// This runs after an accepted value, a rejected value and an unparsable string
				// alike. The field always ends up showing the stored value, so bad input is
				// reverted.
				String strValue = stat_SettingsItem_GetValue_string_edited(_ParmeterVisualizerMode, 0);
				textView.setText(strValue);
				textView.clearFocus();
				// Returning false leaves the editor action unconsumed, so the default IME handling
				// still runs.
				return false;
			}
		}
    	int captionResId = this.stat_SettingsItem_GetCatpionId(aParmeterVisualizerMode);
    	PwSettingsEditText st = new PwSettingsEditText(continer.getContext(), captionResId, aParmeterVisualizerMode,
    		this.stat_SettingsItem_IsReadOnly(aParmeterVisualizerMode), new PwOnEditorActionListener(aParmeterVisualizerMode));
		PwSettingsLayout.OnNeedUpdateDataListener lsnr = new PwSettingsLayout.OnNeedUpdateDataListener() {

			@Override
			public void UpdateData(PwSettingsLayout view) {
				if ((MainActivity.gActivity._PwEngine != null) && (MainActivity.gActivity._PwEngine.Settings != null)) {
					PwSettingsEditText et = ((PwSettingsEditText)view);
					String strValue = null;
					// The calibrate field has no stored value to show, so a refresh always puts
					// back "0".
					if(et._ParmeterVisualizerMode == eParmeterVisualizerMode.ePVModeSettingsLayout_CalibrateVoltage)
						strValue = "0";
					else
						strValue = stat_SettingsItem_GetValue_string_edited(et._ParmeterVisualizerMode, 0);
					et._EditText.setText(strValue);
				}
			}
		};
		st.SetOnNeedUpdateData(lsnr);
        continer.addView(st);
	}
    
	private void _AddSettingsItemButton(eParmeterVisualizerMode aParmeterVisualizerMode, ViewGroup continer) {
    	String captionResStr = stat_SettingsItem_GetCatpion(aParmeterVisualizerMode);
    	Button btn = new MyButton(this.getContext());
    	btn.setText(captionResStr);
    	// These values are in pixels, not dp, so the button's height does not scale with screen
    	// density.
    	btn.setHeight(35);
    	btn.setMinHeight(35);

    	class PwOnClickListener implements OnClickListener {
    		public eParmeterVisualizerMode _ParmeterVisualizerMode;
    		
    		PwOnClickListener(eParmeterVisualizerMode parmeterVisualizerMode) {
    			_ParmeterVisualizerMode = parmeterVisualizerMode;
    		}

			@Override
			public void onClick(View v) {
				v.clearFocus();
				// The connection is checked on every click, not when the button is built, because
				// the engine and its settings can be null at any time.
				if ((MainActivity.gActivity._PwEngine == null) || (MainActivity.gActivity._PwEngine.Settings == null)) {
					AlertDialog dialog = new AlertDialog.Builder(v.getContext())
							.setMessage("Connection to device absent!")
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
					dialog.show();
					return;
				}
				if (_ParmeterVisualizerMode == eParmeterVisualizerMode.ePVModeSettingsLayout_SetNewCycle) {
					MainActivity.gActivity._PwEngine.Settings.SetNewCycle();
					AlertDialog dialog = new AlertDialog.Builder(v.getContext())
							.setMessage("Completed")
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
					dialog.show();
					return;
				}
				if (_ParmeterVisualizerMode == eParmeterVisualizerMode.ePVModeSettingsLayout_SetZeroCurrent) {
					MainActivity.gActivity._PwEngine.Settings.SetZeroCurrent();
					AlertDialog dialog = new AlertDialog.Builder(v.getContext())
							.setMessage("Completed")
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
					dialog.show();
					return;
				}
				// Reset needs an explicit OK. Cancel, back and outside-tap only close the dialog.
				if (_ParmeterVisualizerMode == eParmeterVisualizerMode.ePVModeSettingsLayout_ResetAllData) {
					AlertDialog dialog = new AlertDialog.Builder(v.getContext())
							.setMessage("Are you sure?")
							.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The engine is read again when OK is pressed, not when the
									// dialog was opened.
									MainActivity.gActivity._PwEngine.Settings.ResetAllValues();
									dialog.dismiss();
								}
							})
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									dialog.dismiss();									
								}
							}).create();
					dialog.show();
				}
			}
    	}
    	btn.setOnClickListener(new PwOnClickListener(aParmeterVisualizerMode));
        continer.addView(btn);
             
        return;
	}
    
	@SuppressWarnings("unused")
	private void _AddSettingsItemTextOld(eParmeterVisualizerMode aParmeterVisualizerMode, ViewGroup continer) {
		String strValue = stat_SettingsItem_GetValue_string_edited(aParmeterVisualizerMode, 0);
		EditText et = new EditText(getContext());
		et.setText(strValue);
		et.setSingleLine(true);
		et.setImeOptions(EditorInfo.IME_ACTION_DONE);
		et.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
		et.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		et.setIncludeFontPadding(false);
		et.setPadding(5, 5, 5, 5);
		et.setTextColor(Color.BLACK);
		et.setBackgroundColor(Color.WHITE);
		et.setWidth(0);
		// These modes are shown as display-only labels. They are not focusable and use white bold
		// text with a shadow on a transparent background.
		if (aParmeterVisualizerMode == eParmeterVisualizerMode.ePVModeSettingsLayout_SetZeroCurrent
				|| aParmeterVisualizerMode == eParmeterVisualizerMode.ePVModeSettingsLayout_ResetAllData
				|| aParmeterVisualizerMode == eParmeterVisualizerMode.ePVModeSettingsLayout_SelectWattsMode
				|| aParmeterVisualizerMode == eParmeterVisualizerMode.ePVModeSettingsLayout_SetNewCycle
				|| aParmeterVisualizerMode == eParmeterVisualizerMode.ePVModeSettingsLayout_FirmwareVersion
				|| aParmeterVisualizerMode == eParmeterVisualizerMode.ePVModeSettingsLayout_HardwareVersion) {
			et.setBackgroundColor(Color.TRANSPARENT);

			et.setFocusable(false);
			et.setFocusableInTouchMode(false);
			et.setTextColor(Color.WHITE);
			Typeface aTypeface_et = Typeface.create("Impact", Typeface.BOLD);
			et.setTypeface(aTypeface_et);
			et.setShadowLayer(5, 2, 2, Color.rgb(0, 0, 0));
		}

		// bindings
		et.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The cast requires the EditText to be added directly to a ParmeterVisualizerView.
				// Any other parent throws ClassCastException.
				ParmeterVisualizerView pvx = (ParmeterVisualizerView) v.getParent();
				if (pvx.mParmeterVisualizerMode == eParmeterVisualizerMode.ePVModeSettingsLayout_SetZeroCurrent
						|| pvx.mParmeterVisualizerMode == eParmeterVisualizerMode.ePVModeSettingsLayout_ResetAllData
						|| pvx.mParmeterVisualizerMode == eParmeterVisualizerMode.ePVModeSettingsLayout_SelectWattsMode
						|| pvx.mParmeterVisualizerMode == eParmeterVisualizerMode.ePVModeSettingsLayout_SetNewCycle
						|| pvx.mParmeterVisualizerMode == eParmeterVisualizerMode.ePVModeSettingsLayout_FirmwareVersion
						|| pvx.mParmeterVisualizerMode == eParmeterVisualizerMode.ePVModeSettingsLayout_HardwareVersion) {
					return;
				}
				// Children 3 and 4 of the parent are shown only while the field is focused.
				// Calibrate mode touches only child 3, so its layout is expected to have no child
				// 4 to toggle.
				View child3 = pvx.getChildAt(3);
				child3.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
				if (pvx.mParmeterVisualizerMode != eParmeterVisualizerMode.ePVModeSettingsLayout_CalibrateVoltage) {
					View child4 = pvx.getChildAt(4);
					child4.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
				}
				pvx.requestLayout();
			}
		});

		et.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ParmeterVisualizerView pvx = (ParmeterVisualizerView) v.getParent();
				if (pvx.mParmeterVisualizerMode == eParmeterVisualizerMode.ePVModeSettingsLayout_SetZeroCurrent
						|| pvx.mParmeterVisualizerMode == eParmeterVisualizerMode.ePVModeSettingsLayout_ResetAllData
						|| pvx.mParmeterVisualizerMode == eParmeterVisualizerMode.ePVModeSettingsLayout_SelectWattsMode
						|| pvx.mParmeterVisualizerMode == eParmeterVisualizerMode.ePVModeSettingsLayout_SetNewCycle
						|| pvx.mParmeterVisualizerMode == eParmeterVisualizerMode.ePVModeSettingsLayout_FirmwareVersion
						|| pvx.mParmeterVisualizerMode == eParmeterVisualizerMode.ePVModeSettingsLayout_HardwareVersion) {
					return;
				}
				pvx.getChildAt(3).setVisibility(View.VISIBLE);
				if (pvx.mParmeterVisualizerMode != eParmeterVisualizerMode.ePVModeSettingsLayout_CalibrateVoltage) {
					View child4 = pvx.getChildAt(4);
					child4.setVisibility(View.VISIBLE);
				}
				pvx.requestLayout();
			}
		});
		et.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				ParmeterVisualizerView pvx = (ParmeterVisualizerView) v.getParent();
				if (pvx.mParmeterVisualizerMode == eParmeterVisualizerMode.ePVModeSettingsLayout_SetZeroCurrent
						|| pvx.mParmeterVisualizerMode == eParmeterVisualizerMode.ePVModeSettingsLayout_ResetAllData
						|| pvx.mParmeterVisualizerMode == eParmeterVisualizerMode.ePVModeSettingsLayout_SelectWattsMode
						|| pvx.mParmeterVisualizerMode == eParmeterVisualizerMode.ePVModeSettingsLayout_SetNewCycle
						|| pvx.mParmeterVisualizerMode == eParmeterVisualizerMode.ePVModeSettingsLayout_FirmwareVersion
						|| pvx.mParmeterVisualizerMode == eParmeterVisualizerMode.ePVModeSettingsLayout_HardwareVersion) {
					return false;
				}
				View child3 = pvx.getChildAt(3);
				child3.setVisibility(View.VISIBLE);
				if (pvx.mParmeterVisualizerMode != eParmeterVisualizerMode.ePVModeSettingsLayout_CalibrateVoltage) {
					View child4 = pvx.getChildAt(4);
					child4.setVisibility(View.VISIBLE);
				}
				pvx.requestLayout();
				// Returning false leaves the editor action unconsumed, so the default IME handling
				// still runs.
				return false;
			}
		});
		_AddSettingsItem(aParmeterVisualizerMode, et, continer);
	}
}
