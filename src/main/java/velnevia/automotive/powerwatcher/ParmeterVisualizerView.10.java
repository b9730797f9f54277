package velnevia.automotive.powerwatcher;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import velnevia.automotive.powerwatcherlib.CellInfo;
import velnevia.automotive.powerwatcherlib.IUpdatingDataSite;
import java.util.ArrayList;

public class ParmeterVisualizerView extends RelativeLayout implements IUpdatingDataSite {
    private static ParameterVisualiserStorage mParameterVisualiserStorage;

    public static ParmeterVisualizerView
            _LastParmeterVisualizerView = null;
    static int _Orientation = Configuration.ORIENTATION_LANDSCAPE;
    static boolean _DoRedrawAutomatic = false;
    ArrayList<ParmeterVisualizerView> arrPVs = new ArrayList<>();
    public  boolean NeedRedraw = false;
    protected ParameterVisualiserStorage.eParmeterVisualizerMode mMenuParmeterVisualizerMode;
    float _HeightPerc; // 1=full, 0.5 for half.
    float _WidthPerc;
    Paint paintForTextSmall;
    boolean _EndValueShowed;
    long _LastTimeUpdated;
    ParmeterVisualizerView mParentParmeterVisualizerView;

    ParameterVisualiserStorage.eParmeterVisualizerMode mParmeterVisualizerMode;


    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width,height;
        int measureWidthMode  = MeasureSpec.getMode(widthMeasureSpec);
        int measureHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        Point sizeScreen = stat_GetScreenDimensions();

        width=0; height=0;
        // Height is read only when the width mode allows a size, so an UNSPECIFIED width leaves
        // both at 0 whatever the height spec says.
        if ((measureWidthMode == MeasureSpec.AT_MOST || measureWidthMode == MeasureSpec.EXACTLY)) {
            width = MeasureSpec.getSize(widthMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);
        }

        if (mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_WheelLength ||
                mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_ShuntResistance ||
                mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_RotationPoles ||
                mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_BatteryCapacity ||
                mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_ChargedVoltage ||
                mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_ScaleMaxVelocity ||
                mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_ScaleMinCurrent ||
                mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_ScaleMaxCurrent ||
                mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_ScaleMinPower ||
                mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_ScaleMaxPower ||
                mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_SetZeroCurrent ||
                mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_CalibrateVoltage ||
                mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_ResetAllData ||
                mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_SetNewCycle ||
                mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_SelectWattsMode ||
                mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_FirmwareVersion ||
                mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_HardwareVersion ||
                mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_CurrentZeroTemperatureCorrection ||
                mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_MinFixedCurrent ||
                mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_TempSensorType ||
                mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_Sensor2Type) {

            // Settings rows ignore the parent's spec and take the full screen width with a fixed
            // share of its height: a quarter in landscape, a sixth in portrait, so 1080 pixels of
            // height gives 270 or 180.
            if (_Orientation == Configuration.ORIENTATION_LANDSCAPE)
                setMeasuredDimension(sizeScreen.x, sizeScreen.y / 4);
            else
                setMeasuredDimension(sizeScreen.x, sizeScreen.y / 6);
            return;
        }

        // here, we must measure all available views
        int parentWidth  = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        // cases are grouped by the position of the mode in its enum
        switch (mParmeterVisualizerMode.ordinal()) {
            case 2:
                setMeasuredDimension(sizeScreen.x, sizeScreen.y);
                return;

            case 3:
            case 4:
            case 5:
            case 38:
                setMeasuredDimension(sizeScreen.x, sizeScreen.y);
                return;

            // all others will take the available size of their parent.
            case 0:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
                // Assumes every mode in this group has a parent visualizer; a root view with one
                // of these modes would fail here on the null parent.
                if (mParentParmeterVisualizerView.mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeTableLayout) {
                    // inside the table layout the visualizers sit in a grid, so cut the size.
                    if (_Orientation == Configuration.ORIENTATION_LANDSCAPE)
                        setMeasuredDimension(sizeScreen.x / 3, sizeScreen.y / 4);
                    else
                        setMeasuredDimension(sizeScreen.x / 2, sizeScreen.y / 8);
                } else if (mParentParmeterVisualizerView.mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeContainerXxxVertical) {
                    // _WidthPerc and _HeightPerc are fractions of the whole screen, not of the
                    // parent; for example 0.5 on a 1280-pixel-wide screen gives 640.
                    setMeasuredDimension((int)((float)sizeScreen.x * _WidthPerc), (int)((float)sizeScreen.y * _HeightPerc));
                } else {
                    // width and height stay 0 unless the width spec is AT_MOST or EXACTLY, so an
                    // UNSPECIFIED width measures this view as zero by zero.
                    setMeasuredDimension(width, height);
                }
                return;
            case 7:
                // Unlike the default branch, this uses the spec sizes even when the width mode is
                // UNSPECIFIED.
                setMeasuredDimension(parentWidth, parentHeight);
                return;
            default:
                setMeasuredDimension(width, height);
        } // switch (mParmeterVisualizerMode) {

    } // onMeasure(

    /**
     * Depth-first search of this view and all nested visualizers in arrPVs; matches are appended
     * to arrFoundPVs, which the caller owns and which is not cleared first.
     */
    public void findViewsOfType(ParameterVisualiserStorage.eParmeterVisualizerMode aParmeterVisualizerMode, ArrayList<ParmeterVisualizerView> arrFoundPVs)
    {
        if (this.mParmeterVisualizerMode==aParmeterVisualizerMode)
            arrFoundPVs.add(this);
        for (ParmeterVisualizerView aPVV2 : this.arrPVs)
            aPVV2.findViewsOfType(aParmeterVisualizerMode, arrFoundPVs);
    } // findViewsOfType(

    public void DoRedraw() {
        invalidate();
    } // DoRedraw(


    /**
     * Hidden views neither redraw nor get marked, so a value change while invisible leaves
     * NeedRedraw unchanged.
     */
    void _ValueChanged()
    {
        if (getVisibility()!= View.VISIBLE)
        	return;
        if (_DoRedrawAutomatic)
        	DoRedraw();
        else	
        	NeedRedraw = true;
        
    }
    /**
     * Children are handled before this view, so the root, the last to run, clears the changed
     * flags only after every child has checked them.
     */
    public void RedrawChangedItems(boolean forceRedraw) {
        for (ParmeterVisualizerView aPVV2 : this.arrPVs)
            aPVV2.RedrawChangedItems(forceRedraw);
        // A forced redraw returns before the root's reset, so the changed flags survive a forced
        // pass.
        if (forceRedraw) {
            DoRedraw();
            return;
        }

        // The speed display also depends on voltage and current, and keeps redrawing until
        // _EndValueShowed is set, even with no new values.
        if (this.mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeBigAndNiceSpeed) {
            if (ParmeterVisualizerView.mParameterVisualiserStorage.isValueChanged(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeVoltage))
                DoRedraw();
            else
            if (ParmeterVisualizerView.mParameterVisualiserStorage.isValueChanged(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeCurrent))
                DoRedraw();
            else
            if (!_EndValueShowed)
                DoRedraw();
            // This branch and the power, battery and clock branches return early, so if the root
            // has one of these modes the changed flags are never reset.
            return;
        }
        if (this.mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModePower) {
            if (ParmeterVisualizerView.mParameterVisualiserStorage.isValueChanged(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeVoltage))
                DoRedraw(); else
            if (ParmeterVisualizerView.mParameterVisualiserStorage.isValueChanged(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeCurrent))
                DoRedraw();
            return;
        }
        // No return here, so a Wh/km view also falls through to its own changed check and may call
        // DoRedraw twice in one pass.
        if (this.mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeWhKm) {
            if (ParmeterVisualizerView.mParameterVisualiserStorage.isValueChanged(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeWh))
                DoRedraw(); else
            if (ParmeterVisualizerView.mParameterVisualiserStorage.isValueChanged(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeDistance))
                DoRedraw();
        }
        if (this.mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeBattery) {
            // redraw only when level is changed.
            if (ParmeterVisualizerView.mParameterVisualiserStorage.isValueChanged(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeChargeLevel))
                DoRedraw();
            return;
        }
        if (this.mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeClock) {
        	// redraw every 60 seconds
        	long locLastTimeUpdated = System.currentTimeMillis();
        	// Redraws at most once per 60000 ms; with _LastTimeUpdated at 0 the first pass always
        	// redraws.
        	if (_LastTimeUpdated + 60000 < locLastTimeUpdated) {
        		_LastTimeUpdated = locLastTimeUpdated;
        		DoRedraw();
        	}
        	return;
        }
        if (ParmeterVisualizerView.mParameterVisualiserStorage.isValueChanged(this.mParmeterVisualizerMode))
            DoRedraw();
        // Only the root resets the shared flags; children must not, or siblings visited later
        // would miss the change.
        if (mParentParmeterVisualizerView == null)  // root clears the "isValueChanged"-Flag for all.
            ParmeterVisualizerView.mParameterVisualiserStorage.resetValuesChanged();

    } // RedrawChangedItems(


    @Override
    public void Voltage(float Value) {
        // Only the root writes incoming data into the shared static storage; child views get the
        // same interface calls but ignore them, so each value is stored once.
        if (mParentParmeterVisualizerView == null)
            ParmeterVisualizerView.mParameterVisualiserStorage.setValueReal(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeVoltage, Value);
    }
    @Override
    public void Current(float Value) {
        if (mParentParmeterVisualizerView == null)
            ParmeterVisualizerView.mParameterVisualiserStorage.setValueReal(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeCurrent, Value);
    }
    @Override
    public void Ah(float Value) {
        if (mParentParmeterVisualizerView == null)
            ParmeterVisualizerView.mParameterVisualiserStorage.setValueReal(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeAh, Value);
    }
    @Override
    public void Distance(float Value) {
        if (mParentParmeterVisualizerView == null)
            ParmeterVisualizerView.mParameterVisualiserStorage.setValueReal(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeDistance, Value);
    }
    @Override
    public void RestDistance(float Value) {
        if (mParentParmeterVisualizerView == null)
            ParmeterVisualizerView.mParameterVisualiserStorage.setValueReal(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeRestDistance, Value);
    }
    @Override
    public void Velocity(float Value) {
        if (mParentParmeterVisualizerView == null)
            ParmeterVisualizerView.mParameterVisualiserStorage.setValueReal(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeVelocity, Value);
    }
    @Override
    public void Wh(float Value) {
        if (mParentParmeterVisualizerView == null)
            ParmeterVisualizerView.mParameterVisualiserStorage.setValueReal(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeWh, Value);
    }
    @Override
    public void WhKm(float Value) {
        if (mParentParmeterVisualizerView == null)
            ParmeterVisualizerView.mParameterVisualiserStorage.setValueReal(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeWhKm, Value);
    }
    @Override
    public void RecuperationPercent(float Value) {
        if (mParentParmeterVisualizerView == null)
            ParmeterVisualizerView.mParameterVisualiserStorage.setValueReal(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeRecuperationPercent, Value);
    }
    @Override
    public void AhSpent(float Value) {
        if (mParentParmeterVisualizerView == null)
            ParmeterVisualizerView.mParameterVisualiserStorage.setValueReal(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeAhSpent, Value);
    }
    @Override
    public void AhRecuperated(float Value) {
        if (mParentParmeterVisualizerView == null)
            ParmeterVisualizerView.mParameterVisualiserStorage.setValueReal(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeAhRecuperated, Value);
    }
    @Override
    public void AhCharged(float Value) {
        if (mParentParmeterVisualizerView == null)
            ParmeterVisualizerView.mParameterVisualiserStorage.setValueReal(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeAhCharged, Value);
    }
    @Override
    public void ChargeLevel(float Value) {
        if (mParentParmeterVisualizerView == null)
            ParmeterVisualizerView.mParameterVisualiserStorage.setValueReal(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeChargeLevel, Value);
    }
    @Override
    public void CurrentMax(float Value) {
        if (mParentParmeterVisualizerView == null)
            ParmeterVisualizerView.mParameterVisualiserStorage.setValueReal(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeCurrentMax, Value);
    }
    @Override
    public void VoltageMin(float Value) {
        if (mParentParmeterVisualizerView == null)
            ParmeterVisualizerView.mParameterVisualiserStorage.setValueReal(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeVoltageMin, Value);
    }
    @Override
    public void VoltageMax(float Value) {
        if (mParentParmeterVisualizerView == null)
            ParmeterVisualizerView.mParameterVisualiserStorage.setValueReal(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeVoltageMax, Value);
    }
    @Override
    public void VelocityMax(float Value) {
        if (mParentParmeterVisualizerView == null)
            ParmeterVisualizerView.mParameterVisualiserStorage.setValueReal(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeVelocityMax, Value);
    }
    @Override
    public void VelocityAverage(float Value) {
        if (mParentParmeterVisualizerView == null)
            ParmeterVisualizerView.mParameterVisualiserStorage.setValueReal(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeVelocityAverage, Value);
    }
    @Override
    public void TimeOnRoad(long Value) {
        if (mParentParmeterVisualizerView == null)
            ParmeterVisualizerView.mParameterVisualiserStorage.setValueReal(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeTimeOnRoad, Value);
    }
    @Override
    public void CycleCount(long Value) {
        if (mParentParmeterVisualizerView == null)
            ParmeterVisualizerView.mParameterVisualiserStorage.setValueReal(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeCycleCount, Value);
    }
    @Override
    public void TotalDistance(long Value) {
        if (mParentParmeterVisualizerView == null)
            ParmeterVisualizerView.mParameterVisualiserStorage.setValueReal(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeTotalDistance, Value);
    }
    @Override
    public void TotalAh(float Value) {
        if (mParentParmeterVisualizerView == null)
            ParmeterVisualizerView.mParameterVisualiserStorage.setValueReal(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeTotalAh, Value);
    }
    @Override
    public void Temperature(float Value) {
        if (mParentParmeterVisualizerView == null)
            ParmeterVisualizerView.mParameterVisualiserStorage.setValueReal(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeTemperature, Value);
    }
    @Override
    public void Temperature2(float Value) {
        if (mParentParmeterVisualizerView == null)
            ParmeterVisualizerView.mParameterVisualiserStorage.setValueReal(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeTemperature2, Value);
    }
    @Override
    public void TemperatureCurSens(float Value) {
        if (mParentParmeterVisualizerView == null)
            ParmeterVisualizerView.mParameterVisualiserStorage.setValueReal(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeTemperatureCurSens, Value);
    }
    @Override
    public void MaxTemperature(float Value) {
        if (mParentParmeterVisualizerView == null)
            ParmeterVisualizerView.mParameterVisualiserStorage.setValueReal(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeMaxTemperature, Value);
    }
    @Override
    public void MaxTemperature2(float Value) {
        if (mParentParmeterVisualizerView == null)
            ParmeterVisualizerView.mParameterVisualiserStorage.setValueReal(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeMaxTemperature2, Value);
    }
    @Override
    public void BmsState(BmsStates NewState) {
    }
    @Override
    public void BmsCellState(CellInfo ci) {
        _BmsUpdateCellState(ci);
    }

    @Override
    public void DeviceConnected() {

    }


    /**
     * Button that draws its own look: a black rounded panel, a radial gradient while not pressed,
     * and centred caption text.
     */
    class MyButton extends Button {

        public MyButton(Context context) {
            super(context);
            setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        protected void onDraw(Canvas canvas) {

            double lfTextAreaLeft, lfTextAreaTop, lfTextAreaRight, lfTextAreaBottom;
            double lfTextAreaWidth, lfTextAreaHeight;
            double lfApproxBorder;

            Paint aPaint = new Paint();

            double lfControlLeft = 0, lfControlTop = 0, lfControlWidth   = getWidth(),lfControlHeight  = getHeight();
            double lfControlMinWH = Math.min(lfControlWidth, lfControlHeight);

            lfTextAreaLeft = lfControlLeft;
            lfTextAreaTop = lfControlTop;
            lfTextAreaWidth = lfControlWidth;
            lfTextAreaHeight = lfControlHeight;
            int nColor = 0xff4d92c8;

            // fill from given-rect;
            lfApproxBorder = lfControlMinWH / 15;
            double lfTextAreaDeflateX = lfApproxBorder, lfTextAreaDeflateY = lfApproxBorder;
            lfTextAreaLeft += lfTextAreaDeflateX;
            lfTextAreaTop += lfTextAreaDeflateY;
            lfTextAreaWidth -= 2 * lfTextAreaDeflateX;
            lfTextAreaHeight -= 2 * lfTextAreaDeflateY;
            lfTextAreaRight = lfTextAreaLeft + lfTextAreaWidth;
            lfTextAreaBottom = lfTextAreaTop + lfTextAreaHeight;

            RectF aRectF = new RectF((float) lfTextAreaLeft, (float) lfTextAreaTop, (float) lfTextAreaRight, (float) lfTextAreaBottom);

            aPaint.setColor(Color.BLACK);
            canvas.drawRoundRect(aRectF, 5, 5, aPaint);

            if (!isPressed()) {
                // the gradient is drawn only while the button is not pressed.
                GradientDrawable mDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{(nColor | (0xff << 24)), nColor & 0xffffff});

                mDrawable.setDither(true);
                mDrawable.setShape(GradientDrawable.RECTANGLE);
                mDrawable.setGradientRadius(aRectF.width() / 2);

                mDrawable.setBounds((int) aRectF.left, (int) aRectF.top, (int) aRectF.right, (int) aRectF.bottom);

                canvas.save();
                mDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                mDrawable.draw(canvas);
                canvas.restore();
            }

            String strTextToDrawSmall, strCaption;

            strCaption = getText().toString();
            strTextToDrawSmall = "" + strCaption;

            // The paint is created once and kept in the outer view's field, so its text size
            // follows the height at the first draw; a later resize, or another button of this
            // view, reuses that size.
            if (paintForTextSmall == null) {
                paintForTextSmall = new Paint();
                paintForTextSmall.setAntiAlias(true);
                paintForTextSmall.setColor(Color.WHITE);
                // Text height is 42 percent of the control height, for example 50.4 pixels on a
                // 120-pixel button.
                paintForTextSmall.setTextSize((float) lfControlHeight * 0.42f);
                paintForTextSmall.setTextAlign(Paint.Align.CENTER);
                paintForTextSmall.setSubpixelText(true);
                Typeface aTypefaceSmall = Typeface.create("Impact", Typeface.BOLD);
                paintForTextSmall.setTypeface(aTypefaceSmall);
                paintForTextSmall.setShadowLayer(3, 2, 2, Color.rgb(0, 0, 0));

            }
            stat_drawTextVerticallyAtCenter(canvas, paintForTextSmall, strTextToDrawSmall, lfTextAreaLeft, lfTextAreaTop, lfTextAreaWidth, lfTextAreaHeight);

        } // protected void onDraw(Canvas canvas) {

    } // class MyButton extends Button {

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        public ParmeterVisualizerView mParmeterVisualizerView;

        GestureListener(ParmeterVisualizerView aParmeterVisualizerView)
        {
            mParmeterVisualizerView = aParmeterVisualizerView;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown is needed; otherwise the detector does not receive the
            // rest of the gesture and taps are not reported.
            return true;
        }

        // event when double tap occurs: show the next child visualizer of the root
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            int nIndexOld, nIndexNew;

            // Cycling always works on the root, whichever nested view got the tap.
            ParmeterVisualizerView aParmeterVisualizerViewRoot = mParmeterVisualizerView.GetRootVisualizerView();

            nIndexOld = aParmeterVisualizerViewRoot.GetVisibleChildVisualizerIndex();
            nIndexNew = nIndexOld;
            // An index that is out of range, such as -1 when no child is visible, restarts at 0;
            // otherwise it wraps after the last child.
            if (nIndexOld < 0 || nIndexOld >= aParmeterVisualizerViewRoot.GetChildVisualizerCount())
                nIndexNew = 0;
            else {
                nIndexNew++;
                if (nIndexNew >= aParmeterVisualizerViewRoot.GetChildVisualizerCount())
                    nIndexNew = 0;
            }
            // With a single child the index stays 0 and nothing is re-shown.
            if (nIndexNew != nIndexOld)
                aParmeterVisualizerViewRoot.ShowChildVisualizer(nIndexNew);

            return true;
        }

        // event when single tap occurs
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            stat_CancelInput();

            // This call goes to the enclosing view, not to mParmeterVisualizerView.
            ParmeterVisualizerView pv = GetVisibleChildVisualizer();
            if (pv == null)
                return false;

            if (pv.mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeTableLayout) {
                // The context menu opens only on the table layout and only after some visualizer
                // has been recorded in _LastParmeterVisualizerView; its mode is passed to the menu
                // through mMenuParmeterVisualizerMode.
                if (_LastParmeterVisualizerView != null) {
                    pv.mMenuParmeterVisualizerMode = _LastParmeterVisualizerView.mParmeterVisualizerMode;
                    MainActivity.gActivity.openContextMenu(pv);
                    return true;
                }
            }

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }
    }


    enum TurnOverStyles {
        Swap,
        ByVolume
    }

}
