package velnevia.automotive.powerwatcher;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import velnevia.automotive.powerwatcher.ParameterVisualiserStorage.eConsumptionStyles;
import velnevia.automotive.powerwatcher.ParameterVisualiserStorage.eMeasurementSystems;
import velnevia.automotive.powerwatcher.ParameterVisualiserStorage.eParmeterVisualizerMode;
import velnevia.automotive.powerwatcherlib.IUpdatingDataSite;
import velnevia.automotive.powerwatcherlib.PwEngine.CurrentSensorTypes;
import velnevia.automotive.powerwatcherlib.PwEngine.Sensor2Types;
import velnevia.automotive.powerwatcherlib.PwEngine.TempSensorTypes;

public class ParmeterVisualizerView extends RelativeLayout implements IUpdatingDataSite {

	private static ParameterVisualiserStorage mParameterVisualiserStorage;
	static eMeasurementSystems _MeasurementSystem = eMeasurementSystems.Metric;
	int _LastSensor2TypeInd;
	int _LastTempSensorTypeInd;
	eParmeterVisualizerMode mParmeterVisualizerMode;

	enum TurnOverStyles {
		Swap,
		ByVolume
	}

	/**
	 * Builds the settings row for one mode and adds it to the container; modes not listed add
	 * nothing. The listed text modes share one builder through fall-through.
	 */
	private void InitAndInsertSettingsItem(eParmeterVisualizerMode aParmeterVisualizerMode, ViewGroup continer) {
		switch(aParmeterVisualizerMode){
		case ePVModeSettingsLayout_WheelLength:
		case ePVModeSettingsLayout_ShuntResistance:
		case ePVModeSettingsLayout_RotationPoles:
		case ePVModeSettingsLayout_BatteryCapacity:
		case ePVModeSettingsLayout_ChargedVoltage:
			
		case ePVModeSettingsLayout_ScaleMaxVelocity:
		case ePVModeSettingsLayout_ScaleMinCurrent:
		case ePVModeSettingsLayout_ScaleMaxCurrent:
		case ePVModeSettingsLayout_ScaleMinPower:
		case ePVModeSettingsLayout_ScaleMaxPower:
		case ePVModeSettingsLayout_CalibrateVoltage:

		case ePVModeSettingsLayout_FirmwareVersion:
		case ePVModeSettingsLayout_HardwareVersion:
		case ePVModeSettingsLayout_CurrentZeroTemperatureCorrection:
		case ePVModeSettingsLayout_MinFixedCurrent:
			_AddSettingsItemText(aParmeterVisualizerMode, continer);
			break;
		case ePVModeSettingsLayout_SetZeroCurrent:
		case ePVModeSettingsLayout_ResetAllData:
		case ePVModeSettingsLayout_SetNewCycle:
			_AddSettingsItemButton(aParmeterVisualizerMode, continer);
			break;
		case ePVModeSettingsLayout_SelectWattsMode:
			_AddSettingsItemWattsMode(aParmeterVisualizerMode, continer);
			break;
		case ePVModeSettingsLayout_TempSensorType:
			_AddSettingsItemTempSensorType(aParmeterVisualizerMode, continer);
			break;
		case ePVModeSettingsLayout_Sensor2Type:
			_AddSettingsItemSelectBox(aParmeterVisualizerMode, continer);
			break;
		case ePVModeSettingsLayout_Orientation:
			_AddSettingsItemOrientation(aParmeterVisualizerMode, continer);
			break;
		case ePVModeSettingsLayout_DataChannel:
			_AddSettingsItemDataChannel(aParmeterVisualizerMode, continer);
			break;
		case ePVModeSettingsLayout_CurrentSource:
			_AddSettingsItemCurrentSource(aParmeterVisualizerMode, continer);
			break;
		case ePVModeSettingsLayout_VoltageSource:
			_AddSettingsItemVoltageSource(aParmeterVisualizerMode, continer);
			break;
		case ePVModeSettingsLayout_MeasurementSystem:
			_AddSettingsItemMeasurementSystem(aParmeterVisualizerMode, continer);
			break;
		case ePVModeSettingsLayout_ConsumptionStyle:
			_AddSettingsItemConsumptionStyle(aParmeterVisualizerMode, continer);
			break;
		case ePVModeSettingsLayout_TurnOverStyle:
			_AddSettingsItemTurnOverStyle(aParmeterVisualizerMode, continer);
			break;
		}
	}

	/**
	 * Maps a second-sensor type to its spinner index; any type other than None and PowerOn falls
	 * back to 0.
	 */
	private static int _Sensor2Type2Int(Sensor2Types tempSensorType) {
		switch (tempSensorType) {
		case None:
			return 0;
		case PowerOn:
			return 1;
		default:
			return 0;
		}
	}

	/**
	 * Inverse of _Sensor2Type2Int; indexes outside 0 and 1 fall back to None.
	 */
	private static Sensor2Types _Sensor2TypeFromInt(int intTempSensorType) {
		switch (intTempSensorType) {
		case 0:
			return Sensor2Types.None;
		case 1:
			return Sensor2Types.PowerOn;
		default:
			return Sensor2Types.None;
		}
	}

	/**
	 * Maps a temperature-sensor type to its spinner index, 0 to 5 in R.array.TempSensorTypes
	 * order; NotSync and any other type fall back to 0, the same index as None.
	 */
	private static int _TempSensorType2Int(TempSensorTypes tempSensorType) {
		switch (tempSensorType) {
		case None:
			return 0;
		case NTC_3_3k:
			return 1;
		case NTC_4_7k:
			return 2;
		case NTC_10k:
			return 3;
		case KTY83:
			return 4;
		case KTY84:
			return 5;
		default:
			return 0;
		}
	}

	/**
	 * Inverse of _TempSensorType2Int; any index outside 0 to 5 yields None.
	 */
	private static TempSensorTypes _TempSensorTypeFromInt(int intTempSensorType) {
		switch (intTempSensorType) {
		case 0:
			return TempSensorTypes.None;
		case 1:
			return TempSensorTypes.NTC_3_3k;
		case 2:
			return TempSensorTypes.NTC_4_7k;
		case 3:
			return TempSensorTypes.NTC_10k;
		case 4:
			return TempSensorTypes.KTY83;
		case 5:
			return TempSensorTypes.KTY84;
		default:
			return TempSensorTypes.None;
		}
	}

	/**
	 * Builds a spinner row for the temperature or second-sensor type; any other mode adds nothing
	 * because no adapter is made.
	 */
	private void _AddSettingsItemSelectBox(eParmeterVisualizerMode aParmeterVisualizerMode, ViewGroup continer) {
		ArrayAdapter<CharSequence> adapter = null;

		switch(aParmeterVisualizerMode){
		case ePVModeSettingsLayout_TempSensorType:
			adapter = ArrayAdapter.createFromResource(this.getContext(), R.array.TempSensorTypes, android.R.layout.simple_spinner_item);
			break;
		case ePVModeSettingsLayout_Sensor2Type:
			adapter = ArrayAdapter.createFromResource(this.getContext(), R.array.Sensor2Types, android.R.layout.simple_spinner_item);
			break;
		}
		if (adapter == null) return;
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
		Spinner sp = new Spinner(this.getContext());
		sp.setAdapter(adapter);
		sp.setGravity(Gravity.TOP);
		sp.setBackgroundColor(Color.WHITE);
		// The start selection comes from the engine settings, so MainActivity._PwEngine and its
		// Settings must be set before this row is built.
		int selection = 0;
		switch(aParmeterVisualizerMode){
		case ePVModeSettingsLayout_TempSensorType:
			selection = _TempSensorType2Int(MainActivity._PwEngine.Settings.GetTempSensorType());
			break;
		case ePVModeSettingsLayout_Sensor2Type:
			selection = _Sensor2Type2Int(MainActivity._PwEngine.Settings.GetSensor2Type());
			break;
		}

		sp.setSelection(selection);
		sp.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				// The spinner's parent is cast to this view type, so the spinner must stay a
				// direct child of a ParmeterVisualizerView row or this callback throws
				// ClassCastException.
				ParmeterVisualizerView pvx = (ParmeterVisualizerView)parent.getParent();
				int iType = 0;
				// The mode is read from the parent row rather than from the enclosing method's
				// argument, so the row's own mode decides which stored type is compared.
				switch(pvx.mParmeterVisualizerMode){
				case ePVModeSettingsLayout_TempSensorType:
					iType = _TempSensorType2Int(MainActivity._PwEngine.Settings.GetTempSensorType());
					_LastTempSensorTypeInd = position;
					break;
				case ePVModeSettingsLayout_Sensor2Type:
					iType = _Sensor2Type2Int(MainActivity._PwEngine.Settings.GetSensor2Type());
					_LastSensor2TypeInd = position;
					break;
				}
				
				// the row's fourth child is shown only while the selection differs from the stored type
				View btn1 = pvx.getChildAt(3);
				// The comparison is by index, so spinner positions must follow the same numbering
				// as _TempSensorType2Int and _Sensor2Type2Int; for example a stored NTC_10k gives
				// 3, and any other position makes the fourth child visible.
				btn1.setVisibility(position!=iType ? VISIBLE : INVISIBLE);
				pvx.requestLayout();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		_AddSettingsItem(aParmeterVisualizerMode, sp, continer);	
	}

	private void _AddSettingsItemOrientation(eParmeterVisualizerMode aParmeterVisualizerMode, ViewGroup continer) {
		// The stored index is used directly as the start selection, so it must stay within
		// R.array.OrientationTypes.
		int position = GetMainSharedPreferences().getInt("Orientation", 0);

		PwSettingsLayout psl=new PwSettingsComboBox(continer.getContext(), R.string.ScreenOrientation, R.array.OrientationTypes, position, new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {

				SharedPreferences.Editor spe = GetMainSharedPreferences().edit();
				spe.putInt("Orientation", position);
				// commit() writes synchronously, so the value is on disk before the callback
				// returns.
				spe.commit();
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});
		continer.addView(psl);

	}

	private void _AddSettingsItemMeasurementSystem(eParmeterVisualizerMode aParmeterVisualizerMode, ViewGroup continer) {
		int position = GetMainSharedPreferences().getInt("MeasurementSystem", 0);

		PwSettingsLayout psl=new PwSettingsComboBox(continer.getContext(), R.string.MeasurementSystem, R.array.MeasurementSystems, position, new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {

				// Returning early when the chosen position matches the running system keeps the
				// spinner's initial selection callback from writing the preference and showing the
				// restart dialog; position 0 is Metric and 1 is Imperial.
				if (_MeasurementSystem == eMeasurementSystems.Imperial && position == 1) return;
				if (_MeasurementSystem == eMeasurementSystems.Metric && position == 0) return; 

				SharedPreferences.Editor spe = GetMainSharedPreferences().edit();
				spe.putInt("MeasurementSystem", position);
				spe.commit();
				//### Information popup window:
				//Restart the app to apply the measurement-system change
				AlertDialog dialog = new AlertDialog.Builder(ParmeterVisualizerView.this.getContext())
				.setMessage("The parameter will be applied after restart!") 
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){   
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				} )
				.create();
				dialog.show();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});
		continer.addView(psl);
	}

	private void _AddSettingsItemConsumptionStyle(eParmeterVisualizerMode aParmeterVisualizerMode, ViewGroup continer) {
		int position = GetMainSharedPreferences().getInt("ConsumptionStyle", 0);

		PwSettingsLayout psl=new PwSettingsComboBox(continer.getContext(), R.string.ConsumptionStyle,
				R.array.ConsumptionStyles, position, new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {

				// Same guard as for the measurement system: position 0 is Km_KWH and 1 is WH_Km,
				// and reselecting the active style neither writes nor prompts.
				if (mParameterVisualiserStorage.GetConsumptionStyle() == eConsumptionStyles.Km_KWH && position == 1) return;
				if (mParameterVisualiserStorage.GetConsumptionStyle() == eConsumptionStyles.WH_Km && position == 0) return; 

				SharedPreferences.Editor spe = GetMainSharedPreferences().edit();
				spe.putInt("ConsumptionStyle", position);
				spe.commit();
				//### Information popup window:
				//Restart the app to apply consamption-style change
				AlertDialog dialog = new AlertDialog.Builder(ParmeterVisualizerView.this.getContext())
				.setMessage("The parameter will be applied after restart!") 
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){   
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				} )
				.create();
				dialog.show();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});
		continer.addView(psl);
	}

	private void _AddSettingsItemTurnOverStyle(eParmeterVisualizerMode aParmeterVisualizerMode, ViewGroup continer) {
		int position = GetMainSharedPreferences().getInt("TurnOverStyle", 0);

		PwSettingsLayout psl=new PwSettingsComboBox(continer.getContext(), R.string.TurnOverStyle, R.array.TurnOverStyles, position, new OnItemSelectedListener() {
			ParmeterVisualizerView _Pv;
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Comparing against the stored value suppresses the callback fired when the
				// spinner is first populated, so onChangeParameter only fires on a real change.
				int positionOld = GetMainSharedPreferences().getInt("TurnOverStyle", 0);
				if (positionOld==position) return;
				SharedPreferences.Editor spe = GetMainSharedPreferences().edit();
				spe.putInt("TurnOverStyle", position);
				spe.commit();
				// Unlike measurement system and consumption style, this change is announced at
				// once rather than after restart.
				MainActivity.onChangeParameter(MainActivity.EventChangedParameters.TurnOverStyle);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});
		continer.addView(psl);
	}

	private void _AddSettingsItemDataChannel(eParmeterVisualizerMode aParmeterVisualizerMode, ViewGroup continer) {
		int position = GetMainSharedPreferences().getInt("DataChannel", 0);

		PwSettingsLayout psl=new PwSettingsComboBox(continer.getContext(), R.string.DataChannel, R.array.DataChannels, position, new OnItemSelectedListener() {
			ParmeterVisualizerView _Pv;
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Written on every selection, including the one fired when the spinner is first
				// populated, since there is no check against the stored value.
				SharedPreferences.Editor spe = GetMainSharedPreferences().edit();
				spe.putInt("DataChannel", position);
				spe.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});
		continer.addView(psl);
	}

	
	private void _AddSettingsItemCurrentSource(eParmeterVisualizerMode aParmeterVisualizerMode, ViewGroup continer) {
		// The spinner starts at 0 and is moved to the engine's value only by the UpdateData
		// listener set below.
		PwSettingsComboBox psl=new PwSettingsComboBox(continer.getContext(), R.string.CurrentSource,
				R.array.CurrentSources, 0, new OnItemSelectedListener() {
			ParmeterVisualizerView _Pv;
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The engine or its settings may be absent, and then the selection is ignored.
				if (MainActivity._PwEngine != null) {
					if (MainActivity._PwEngine.Settings != null) {
						CurrentSensorTypes cstIs = MainActivity._PwEngine.Settings.GetCurrentSensorType();
						CurrentSensorTypes cstNeed = cstIs;

						// Position 0 maps to no type, so picking the first entry leaves the stored
						// current-sensor type as it is; positions 1 to 3 must match the order of
						// R.array.CurrentSources.
						switch (position) {
						case 1:
							cstNeed = CurrentSensorTypes.Internal;
							break;
						case 2:
							cstNeed = CurrentSensorTypes.External;
							break;
						case 3:
							cstNeed = CurrentSensorTypes.Rs485;
							break;
						}
						// Writing only on a real change keeps the spinner's initial selection
						// callback, and updates pushed by UpdateData, from rewriting the same
						// value back to the engine.
						if (cstNeed != cstIs) {// need correct and write back to setings
							MainActivity._PwEngine.Settings.SetCurrentSensorType(cstNeed);
						}

					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});


		PwSettingsLayout.OnNeedUpdateDataListener lsnr = new PwSettingsLayout.OnNeedUpdateDataListener() {
			@Override
			public void UpdateData(PwSettingsLayout view) {
				if (MainActivity._PwEngine != null) {
					if (MainActivity._PwEngine.Settings != null) {
						int position=0;
						switch (MainActivity._PwEngine.Settings.GetCurrentSensorType()) {
						case Internal:
							position=1;
							break;
						case External:
							position=2;
							break;
						case Rs485:
							position=3;
							break;
						}
						// Position 0 is never pushed to the spinner, so a current-sensor type
						// outside Internal, External and Rs485 leaves the current selection
						// untouched.
						if (position!=0) ((PwSettingsComboBox)view)._Spinner.setSelection(position);

					}
				}
			}
		};

		psl.SetOnNeedUpdateData(lsnr);


		continer.addView(psl);
	}

	private void _AddSettingsItemTempSensorType(eParmeterVisualizerMode aParmeterVisualizerMode, ViewGroup continer) {
		// The spinner starts at 0 and is moved to the engine's current type only by the UpdateData
		// listener set below.
		PwSettingsComboBox psl=new PwSettingsComboBox(continer.getContext(), R.string.TempSensorType,
				R.array.TempSensorTypes, 0, new OnItemSelectedListener() {
			ParmeterVisualizerView _Pv;
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				if (MainActivity._PwEngine != null) {
					if (MainActivity._PwEngine.Settings != null) {
						TempSensorTypes vstIs = MainActivity._PwEngine.Settings.GetTempSensorType();
						TempSensorTypes vstNeed = vstIs;

						// Position 0 maps to no type, so choosing the first entry never writes
						// None; positions 1 to 5 must match the order of R.array.TempSensorTypes.
						switch (position) {
						case 1:
							vstNeed = TempSensorTypes.NTC_3_3k;
							break;
						case 2:
							vstNeed = TempSensorTypes.NTC_4_7k;
							break;
						case 3:
							vstNeed = TempSensorTypes.NTC_10k;
							break;
						case 4:
							vstNeed = TempSensorTypes.KTY83;
							break;
						case 5:
							vstNeed = TempSensorTypes.KTY84;
							break;
						}
						// A stored type of NotSync is never overwritten from this combo box, so
						// the spinner cannot push a choice before the device type has been read.
						if (vstIs != vstNeed && vstIs != TempSensorTypes.NotSync) {// need correct and write back to setings
							MainActivity._PwEngine.Settings.SetTempSensorType(vstNeed);
						}

					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});


		PwSettingsLayout.OnNeedUpdateDataListener lsnr = new PwSettingsLayout.OnNeedUpdateDataListener() {
			@Override
			public void UpdateData(PwSettingsLayout view) {
				int position=0;
				if (MainActivity._PwEngine != null) {
					if (MainActivity._PwEngine.Settings != null) {
						switch (MainActivity._PwEngine.Settings.GetTempSensorType()) {
						case NTC_3_3k:
							position=1;
							break;
						case NTC_4_7k:
							position=2;
							break;
						case NTC_10k:
							position=3;
							break;
						case KTY83:
							position=4;
							break;
						case KTY84:
							position=5;
							break;
						}
						// Position 0 is never applied here, so a None or NotSync type leaves the
						// spinner wherever it was instead of forcing the first entry.
						if (position!=0) ((PwSettingsComboBox)view)._Spinner.setSelection(position);

					}
				}
			}
		};

		psl.SetOnNeedUpdateData(lsnr);


		continer.addView(psl);
	}




}
