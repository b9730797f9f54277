package velnevia.automotive.powerwatcher;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.widget.RelativeLayout;
import velnevia.automotive.powerwatcherlib.IUpdatingDataSite;
import velnevia.automotive.powerwatcherlib.PwEngine;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Layout that visualizes a power watcher parameter: speed and power gauges, battery level,
 * value panels and the clock.
 */
public class ParmeterVisualizerView extends RelativeLayout implements IUpdatingDataSite
{
private static ParameterVisualiserStorage mParameterVisualiserStorage;
private static boolean DEBUG_DRAW_BOUNDING_BOXES = false;
/**
 * Static, so every instance shares one smoothed speed. It starts at -0.1 so the first frame never
 * equals a real reading, including 0, and the first draw counts as a change.
 */
static double _Last_lfSpeedTo_SPEED = -0.1;
/**
 * Static like the speed value and shared across instances. The -0.1 start makes the first power
 * reading always count as a change.
 */
static double _Last_lfSpeedTo_RECUPERATION = -0.1;
public boolean mIsSmallMode = false;
Bitmap _BatteryBitmap;
Paint paintBitmapBattery;
Paint paintForTextSmall;
Paint paintForTextBig;
boolean _EndValueShowed;
ParmeterVisualizerView mParentParmeterVisualizerView;
ParameterVisualiserStorage.eParmeterVisualizerMode mParmeterVisualizerMode;

@Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    double lfControlWidth = this.getWidth();
    double lfControlHeight = this.getHeight();
    double lfControlLeft = 0;
    double lfControlRight = lfControlWidth;
    double lfControlTop = 0;
    double lfControlBottom = lfControlHeight;
    double lfControlMinWH = Math.min(lfControlWidth, lfControlHeight);

    // debug box around border
    if( DEBUG_DRAW_BOUNDING_BOXES )
    {
        Paint aPaint;
        aPaint = stat_getStrokePaint( (mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeBigAndNiceSpeed) || (mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeTableLayout) || (mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeBmsCellInfoLayout) || (mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout) || (mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeContainerXxxVertical) ? Color.rgb(0, 0, 255) : Color.rgb(0, 255, 0));
        canvas.drawRect(0, 0, (float)lfControlWidth, (float)lfControlHeight, aPaint);
    }else
    {
        // Cells inside table, BMS-cell or vertical container parents get a gray frame, so adjacent
        // cells stay visually separated.
        if( (mParentParmeterVisualizerView != null) && ( (mParentParmeterVisualizerView.mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeTableLayout) || (mParentParmeterVisualizerView.mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeBmsCellInfoLayout) || (mParentParmeterVisualizerView.mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeContainerXxxVertical) ) )
        {
            // for table cells
            Paint aPaint;
            aPaint = stat_getStrokePaint(Color.rgb(128, 128, 128));
            canvas.drawRect(0, 0, (float)lfControlWidth, (float)lfControlHeight, aPaint);
        }
    }

    int nColorLightGray = Color.rgb(224, 224, 224);
    Paint aPaintLightGray = stat_getStrokePaint(nColorLightGray);

    int nColorMidGray = Color.rgb(192, 192, 192);
    Paint aPaintMidGray = stat_getStrokePaint(nColorMidGray);

    int nColorDarkerGray = Color.rgb(128, 128, 128);
    Paint aPaintDarkerGray = stat_getStrokePaint(nColorDarkerGray);

    // modes are selected by their ordinal in eParmeterVisualizerMode
    switch( mParmeterVisualizerMode.ordinal() )
    {
        case 7:
        {
            // speed and power gauges
            double lfSpeedTo_SPEED;
            // Reads the scale bound entries at indices -1 and 0 of the velocity setting; their
            // meaning lives in stat_SettingsItem_GetValue_float_edited.
            double lfSpeedOnScaleMin = stat_SettingsItem_GetValue_float_edited(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_ScaleMaxVelocity, -1);
            double lfSpeedOnScaleMax = stat_SettingsItem_GetValue_float_edited(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_ScaleMaxVelocity, 0);
            // A maximum below 1 would make the colour ratio below meaningless or divide by near
            // zero, so the entry at index 1 is used instead and the event is logged.
            if( lfSpeedOnScaleMax < 1 )
            {
                MainActivity.LOGE("ePVModeBigAndNiceSpeed", "lfSpeedOnScaleMax == " + lfSpeedOnScaleMax);
                lfSpeedOnScaleMax = stat_SettingsItem_GetValue_float_edited(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_ScaleMaxVelocity, 1);
            }
            boolean bSpeedWasChanged = false;
            {
                lfSpeedTo_SPEED = mParameterVisualiserStorage.getValuePresentable(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeVelocity);
                // the shown speed follows the real one by at most 1 per frame
                if (_Last_lfSpeedTo_SPEED != lfSpeedTo_SPEED)
                {
                    bSpeedWasChanged = true;
                    // The shown speed steps 1 per frame toward the target. Once it is within 1, it
                    // stays where it is unless the target is exactly 0, which snaps it to 0.
                    // Example: shown 40 and target 43.5 go 41, 42, 43, then hold at 43.
                    if( _Last_lfSpeedTo_SPEED + 1.0 < lfSpeedTo_SPEED )
                    {
                        _Last_lfSpeedTo_SPEED += 1.0;
                    }else if( _Last_lfSpeedTo_SPEED > lfSpeedTo_SPEED + 1.0 )
                    {
                        _Last_lfSpeedTo_SPEED -= 1.0;
                    }else if( lfSpeedTo_SPEED == 0 )
                    {
                        _Last_lfSpeedTo_SPEED = 0;
                    }else
                    {
                        // A difference of 1 or less is not treated as a change, so _EndValueShowed
                        // can become true while the shown value is still slightly off.
                        bSpeedWasChanged = false;
                    }
                }
            }
            // ShowKW off means the power gauge works in watts. Storage is updated only when the
            // unit actually flips.
            boolean isPowerInWatts = MainActivity._PwEngine.Settings.GetOption(PwEngine.PwOptions.ShowKW) == false;
            {
                if (isPowerInWatts != mParameterVisualiserStorage.IsPowerInWatts())
                    mParameterVisualiserStorage.SetPowerInWatts(isPowerInWatts);
            }
            // Scale settings are converted by dividing by 1000 when kW is shown. Example: a 5000
            // setting becomes 5.
            int powerScaleCoef = isPowerInWatts ? 1 : 1000;
            float lfSpeedOnScaleMin_RECUPERATION = stat_SettingsItem_GetValue_float_edited(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_ScaleMinPower, 0) / powerScaleCoef;
            float lfSpeedOnScaleMax_RECUPERATION = stat_SettingsItem_GetValue_float_edited(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_ScaleMaxPower, 0) / powerScaleCoef;
            int maxPowerDelta = (int)(lfSpeedOnScaleMax_RECUPERATION - lfSpeedOnScaleMin_RECUPERATION);
            // One tick is a 25th of the scale span. Example: a 0..5000 W scale gives 200. The same
            // scale in kW, 0..5, gives 0.2. Ticks under 1 keep one decimal and larger ones round
            // to a whole number. The span is truncated to int first, so 5.9 kW counts as 5.
            float _ONE_tick = (1.0f * maxPowerDelta) / 25.0f;
            _ONE_tick = _ONE_tick < 1.0f ? Math.round(_ONE_tick * 10) / 10.0f : Math.round(_ONE_tick);
            float _FIVE_ticks = 5 * _ONE_tick;
            float _TEN_ticks = 2 * _FIVE_ticks;
            double lfSpeedTo_RECUPERATION;
            // In watts the raw value is used. In kW the presentable value is used, so it matches
            // the divided scale.
            if( isPowerInWatts )
                lfSpeedTo_RECUPERATION = 1.0 * mParameterVisualiserStorage.getValueReal(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModePower);
            else
                lfSpeedTo_RECUPERATION = 1.0 * mParameterVisualiserStorage.getValuePresentable(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModePower);
            boolean bSpeedWasChanged_RECUPERATION = false;

            float _STEP_tick = (float)((lfSpeedOnScaleMax_RECUPERATION / 20) );
            if (_Last_lfSpeedTo_RECUPERATION != lfSpeedTo_RECUPERATION)
            {
                bSpeedWasChanged_RECUPERATION = true;
                // Jumps larger than _STEP_tick move a whole step per frame. Smaller gaps move one
                // tick per frame. Example: a 0..5000 W scale gives a step of 250 and a tick of
                // 200.
                if( _Last_lfSpeedTo_RECUPERATION + _ONE_tick < lfSpeedTo_RECUPERATION )
                {
                    if( _Last_lfSpeedTo_RECUPERATION + _STEP_tick <= lfSpeedTo_RECUPERATION )
                        _Last_lfSpeedTo_RECUPERATION += _STEP_tick;
                    else
                        _Last_lfSpeedTo_RECUPERATION += _ONE_tick;
                }else if( _Last_lfSpeedTo_RECUPERATION > lfSpeedTo_RECUPERATION + _ONE_tick )
                {
                    if( _Last_lfSpeedTo_RECUPERATION - _STEP_tick >= lfSpeedTo_RECUPERATION )
                        _Last_lfSpeedTo_RECUPERATION -= _STEP_tick;
                    else
                        _Last_lfSpeedTo_RECUPERATION -= 1.0;
                }else if( lfSpeedTo_RECUPERATION == 0 )
                {
                    _Last_lfSpeedTo_RECUPERATION = 0;
                }else
                {
                    bSpeedWasChanged_RECUPERATION = false;
                }
            }
            // From here on, the gauge and its colour use the smoothed value, not the live reading.
            lfSpeedTo_RECUPERATION = _Last_lfSpeedTo_RECUPERATION;
            int BrakePaletteColor;
            // Zero or negative power, meaning recuperation, is drawn in pure green.
            if (lfSpeedTo_RECUPERATION <= 0) {
                BrakePaletteColor = Color.rgb(0, 255, 0);
            }else
            {
                int endValueColorRed;
                int endValueColorGreen;
                int endValueColorBlue = 0;

                // Positive power fades from green toward red in proportion to the scale maximum.
                // Example: 2500 of 5000 gives red 63+127=190 and green 64, so rgb(190,64,0). At or
                // above the maximum it is clamped to rgb(254,0,0).
                endValueColorRed = (int)(lfSpeedTo_RECUPERATION * 127.0 / lfSpeedOnScaleMax_RECUPERATION);
                if( endValueColorRed > 127 )
                    endValueColorRed = 127;
                endValueColorGreen = 127 - endValueColorRed;
                endValueColorRed += 127;

                BrakePaletteColor = Color.rgb(endValueColorRed, endValueColorGreen, endValueColorBlue);
            }

            // True only when neither gauge moved this frame, meaning both show their final values.
            if ( ! bSpeedWasChanged  &&  ! bSpeedWasChanged_RECUPERATION )
            _EndValueShowed = true;
            else
                _EndValueShowed = false;

            int endValueColorRed;
            int endValueColorGreen;
            int endValueColorBlue;
            // Blue rises from 127 at speed 0 to 254 at the scale maximum and is capped at 255
            // above it. The smoothed speed is used, not the live one.
            endValueColorBlue = (int)(127.0 + _Last_lfSpeedTo_SPEED * 127.0 / lfSpeedOnScaleMax);
            if( endValueColorBlue > 255 )
                endValueColorBlue = 255;
            endValueColorRed = 65;
            endValueColorGreen = 97;
            int SpeedPaletteColor = Color.rgb(endValueColorRed, endValueColorGreen, endValueColorBlue);

            // Each gauge gets its own beta/alfa pair, so the two are drawn in separate sectors of
            // the same control rectangle.
            float beta = 7, alfa = 105;
            stat_drawGauge(canvas, SpeedPaletteColor, false, false, false, lfControlLeft, lfControlTop, lfControlRight, lfControlBottom
                    , (lfSpeedOnScaleMin), (lfSpeedOnScaleMax), 1, 10, 20, 0, _Last_lfSpeedTo_SPEED, beta, alfa, 80
            );
            beta = 120; alfa = 172;
            stat_drawGauge(canvas, BrakePaletteColor, false, false, true, lfControlLeft, lfControlTop, lfControlRight, lfControlBottom
                    , (lfSpeedOnScaleMin_RECUPERATION), (lfSpeedOnScaleMax_RECUPERATION), _ONE_tick, _FIVE_ticks, _TEN_ticks, 0, lfSpeedTo_RECUPERATION, beta, alfa, 80
            );
        }
        break;

        case 9:
        {
            // battery level picture with charge and energy texts
            if(paintBitmapBattery == null)
            {
                paintBitmapBattery = new Paint();
                paintBitmapBattery.setDither(true);
                paintBitmapBattery.setAntiAlias(true);
            }
            // A failed decode leaves the bitmap null and leaves the switch, so nothing is drawn
            // this frame. Because the bitmap stays null, decoding is tried again on the next draw.
            if( _BatteryBitmap == null ) {
                try {
                    _BatteryBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.battery_levels);
                } catch (Exception e) {
                    _BatteryBitmap = null;
                    break;
                }
            }

            int nBitmapWidth = _BatteryBitmap.getWidth(), nBitmapHeightEntire = _BatteryBitmap.getHeight();
            double lfValue, lfValueMin = 0, lfValueMax = 100;

            lfValue = mParameterVisualiserStorage.getValuePresentable(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeChargeLevel);

            // The charge is clamped to 0..100 before it selects an image.
            if (lfValue < lfValueMin)
                lfValue = lfValueMin;
            else if (lfValue > lfValueMax)
                lfValue = lfValueMax;
            // the bitmap holds nImageCount levels stacked vertically, fullest on top
            int nImageCount = 10, nImageIndex = (int)((nImageCount - 1.0) * (lfValue - lfValueMin) / (lfValueMax - lfValueMin - 1)), nImageIndex1 = nImageCount - nImageIndex - 1;

            // The index is clamped so the source rectangle always falls inside the bitmap.
            if (nImageIndex1 < 0)
                nImageIndex1 = 0;
            else if (nImageIndex1 >= nImageCount)
                nImageIndex1 = nImageCount - 1;

            // Each level is an equal horizontal strip of the resource. The selected strip is
            // shifted down by its index, and its top 8 pixels are trimmed.
            int nBitmapHeightItem = nBitmapHeightEntire / nImageCount;
            Rect rcSrc = new Rect(0, 0, nBitmapWidth, nBitmapHeightItem);
            rcSrc.offset(0, nImageIndex1 * nBitmapHeightItem);
            rcSrc.top += 8;

            double lfTargetBitmapWidth = lfControlWidth * 0.85;
            // The height is scaled by the same factor as the width, so the strip keeps its aspect
            // ratio at 85 % of the control width, centred horizontally.
            double lfTargetBitmapHeight = nBitmapHeightItem * lfTargetBitmapWidth / nBitmapWidth;
            Rect rcDst = new Rect((int)(lfControlLeft + (lfControlWidth - lfTargetBitmapWidth) / 2), (int)(lfControlTop + 0), 0, 0);
            rcDst.right = (int)(rcDst.left + lfTargetBitmapWidth);
            rcDst.bottom = (int)(rcDst.top + lfTargetBitmapHeight);
            canvas.drawBitmap(_BatteryBitmap, rcSrc, rcDst, paintBitmapBattery);

            // additional texts
            double lfTextAreaDeflateX, lfTextAreaDeflateY;
            lfTextAreaDeflateX = 0;
            lfTextAreaDeflateY = lfControlMinWH / 20;
            double lfTextAreaLeft, lfTextAreaTop, lfTextAreaWidth, lfTextAreaHeight;
            lfTextAreaLeft = lfControlLeft + lfTextAreaDeflateX;
            // The text area starts below the drawn bitmap, plus a margin of one 20th of the
            // smaller control side.
            lfTextAreaTop = lfControlTop + lfTextAreaDeflateY + lfTargetBitmapHeight;
            lfTextAreaWidth = lfControlWidth - 2*lfTextAreaDeflateX;
            lfTextAreaHeight = lfControlHeight - 2*lfTextAreaDeflateY - lfTargetBitmapHeight;
            String strTextToDraw;
            {
                // Charge is drawn left-aligned and energy right-aligned on the same row.
                strTextToDraw = mParameterVisualiserStorage.getValueFormatted(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeChargeLevel) + " " + mParameterVisualiserStorage.stat_getSimpleMeasurementUnitName(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeChargeLevel);
                Paint aPaint = new Paint();
                aPaint.setAntiAlias(true);
                aPaint.setColor(Color.WHITE);
                float fTextHeight = (float)lfControlHeight * 0.13f;
                aPaint.setTextSize(fTextHeight);
                aPaint.setTextAlign(Paint.Align.LEFT);
                aPaint.setSubpixelText(true);
                Typeface aTypeface = Typeface.create("Impact", Typeface.BOLD);
                aPaint.setTypeface(aTypeface);
                aPaint.setShadowLayer(4.0f, 2.0f, 2.0f, Color.rgb(0, 0, 0));

                Rect rcTextBounds = new Rect();
                aPaint.getTextBounds(strTextToDraw, 0, strTextToDraw.length(), rcTextBounds);
                int nTextWidth = rcTextBounds.width();

                stat_drawTextVerticallyAtTop(canvas, aPaint, strTextToDraw, lfTextAreaLeft, lfTextAreaTop, nTextWidth, lfTextAreaHeight);
            }
            {
                strTextToDraw = mParameterVisualiserStorage.getValueFormatted(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeWh) + "  " + mParameterVisualiserStorage.stat_getSimpleMeasurementUnitName(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeWh);
                Paint aPaint = new Paint();
                aPaint.setAntiAlias(true);
                aPaint.setColor(Color.WHITE);
                float fTextHeight = (float)lfControlHeight * 0.13f;
                aPaint.setTextSize(fTextHeight);
                aPaint.setTextAlign(Paint.Align.RIGHT);
                aPaint.setSubpixelText(true);
                Typeface aTypeface = Typeface.create("Impact", Typeface.BOLD);
                aPaint.setTypeface(aTypeface);
                aPaint.setShadowLayer(4.0f, 2.0f, 2.0f, Color.rgb(0, 0, 0));

                Rect rcTextBounds = new Rect();
                aPaint.getTextBounds(strTextToDraw, 0, strTextToDraw.length(), rcTextBounds);
                int nTextWidth = rcTextBounds.width();

                // The energy text is right-aligned by starting it at the right edge minus its
                // measured width.
                stat_drawTextVerticallyAtTop(canvas, aPaint, strTextToDraw, lfTextAreaLeft + lfTextAreaWidth - nTextWidth, lfTextAreaTop, nTextWidth, lfTextAreaHeight);
            }
        }
        break;

        case 10: case 11: case 12: case 13: case 14: case 15: case 16: case 17: case 18: case 19:
        case 20: case 21: case 22: case 23: case 24: case 25: case 26: case 27: case 28: case 29:
        case 30: case 31: case 32: case 33: case 34: case 35: case 36: case 37:
        {
            // single value panel: value only in small mode, title and value otherwise
            String strTextToDrawSmall;
            String strTextToDrawBig;
            if( (mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModePower) || (mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeWh)) {
                float scaleMinPower = stat_SettingsItem_GetValue_float_edited(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_ScaleMinPower, 0);
                float scaleMaxPower = stat_SettingsItem_GetValue_float_edited(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_ScaleMaxPower, 0);
            }
            if( mIsSmallMode )
            {
                double lfTextAreaDeflateX, lfTextAreaDeflateY;
                lfTextAreaDeflateX = lfTextAreaDeflateY = lfControlMinWH / 15.0;
                double lfTextAreaLeft, lfTextAreaTop, lfTextAreaWidth, lfTextAreaHeight;
                lfTextAreaLeft = lfControlLeft + lfTextAreaDeflateX;
                lfTextAreaTop = lfControlTop + lfTextAreaDeflateY;
                lfTextAreaWidth = lfControlWidth - 2*lfTextAreaDeflateX;
                lfTextAreaHeight = lfControlHeight - 2*lfTextAreaDeflateY;

                strTextToDrawSmall = mParameterVisualiserStorage.getValueFormatted(mParmeterVisualizerMode) + " " + mParameterVisualiserStorage.getSimpleMeasurementUnitName(mParmeterVisualizerMode);
                if( mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeTemperature )
                {
                    // -1000 marks a missing sensor
                    float temper2 = mParameterVisualiserStorage.getValueReal(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeTemperature2);
                    float temperCurSens = mParameterVisualiserStorage.getValueReal(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeTemperatureCurSens);
                    // -1000 means that sensor has no value. If either extra sensor has a value,
                    // the text becomes "t1/t2/t3 unit" with only the present sensors listed.
                    if( temper2 != -1000.0f  ||  temperCurSens != -1000.0f )
                    {
                        strTextToDrawSmall = "" + mParameterVisualiserStorage.getValueFormatted(mParmeterVisualizerMode);
                        if( temper2 != -1000.0f )
                            strTextToDrawSmall += "/" + mParameterVisualiserStorage.getValueFormatted(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeTemperature2);
                        if( temperCurSens != -1000.0f )
                            strTextToDrawSmall += "/" + mParameterVisualiserStorage.getValueFormatted(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeTemperatureCurSens);
                        strTextToDrawSmall += " " + mParameterVisualiserStorage.getSimpleMeasurementUnitName(mParmeterVisualizerMode);
                    }
                }

                int nColor = Color.WHITE;
                float fTextHeight = (float)lfControlHeight * 0.6f;
                // Paints are created once and cached. Text size and style are fixed at creation,
                // so a later resize keeps the first size. paintForTextSmall is also shared by the
                // small value (0.6 of the height) and the title (0.13 of the height), so whichever
                // path creates it first sets its size for both.
                if( paintForTextSmall == null )
                {
                    paintForTextSmall = new Paint();
                    paintForTextSmall.setAntiAlias(true);
                    paintForTextSmall.setColor(nColor);
                    paintForTextSmall.setTextSize(fTextHeight);
                    paintForTextSmall.setTextAlign(Paint.Align.CENTER);
                    paintForTextSmall.setSubpixelText(true);
                    Typeface aTypeface = Typeface.create("Impact", Typeface.BOLD);
                    paintForTextSmall.setTypeface(aTypeface);
                    paintForTextSmall.setShadowLayer(3.0f, 2.0f, 2.0f, Color.rgb(0, 0, 0));
                }

                stat_drawTextVerticallyAtCenter(canvas, paintForTextSmall, strTextToDrawSmall, lfTextAreaLeft, lfTextAreaTop, lfTextAreaWidth, lfTextAreaHeight);
            }else
            {
                // In normal mode the margin is a 7th of the smaller side: the title is drawn at
                // the top of the inner area and the value at its bottom.
                double lfApproxBorder = lfControlMinWH / 7.0;

                double lfTextAreaDeflateX, lfTextAreaDeflateY;
                lfTextAreaDeflateX = lfTextAreaDeflateY = lfApproxBorder;
                double lfTextAreaLeft, lfTextAreaTop, lfTextAreaWidth, lfTextAreaHeight;
                lfTextAreaLeft = lfControlLeft + lfTextAreaDeflateX;
                lfTextAreaTop = lfControlTop + lfTextAreaDeflateY;
                lfTextAreaWidth = lfControlWidth - 2 * lfTextAreaDeflateX;
                lfTextAreaHeight = lfControlHeight - 2 * lfTextAreaDeflateY;


                {
                    // prepare title
                    {
                        String strSimpleValueName = mParameterVisualiserStorage.stat_getSimpleMeasurementValueName(mParmeterVisualizerMode);
                        String mSimpleUnitName = mParameterVisualiserStorage.getSimpleMeasurementUnitName(mParmeterVisualizerMode, true);
                        strTextToDrawSmall = "" + strSimpleValueName;
                        // The unit is appended after a comma only when it is non-empty.
                        if( mSimpleUnitName != null   &&   mSimpleUnitName.length() > 0 )
                            strTextToDrawSmall = strTextToDrawSmall + ", " + mSimpleUnitName;

                        int nColor = Color.WHITE;
                        float fTextHeight = (float)lfControlHeight * 0.13f;
                        if( paintForTextSmall == null )
                        {
                            paintForTextSmall = new Paint();
                            paintForTextSmall.setAntiAlias(true);
                            paintForTextSmall.setColor(nColor);
                            paintForTextSmall.setTextSize(fTextHeight);
                            paintForTextSmall.setTextAlign(Paint.Align.CENTER);
                            paintForTextSmall.setSubpixelText(true);
                            Typeface aTypeface = Typeface.create("Impact", Typeface.BOLD);
                            paintForTextSmall.setTypeface(aTypeface);
                            paintForTextSmall.setShadowLayer(3.0f, 2.0f, 2.0f, Color.rgb(0, 0, 0));
                        }

                        stat_drawTextVerticallyAtTop(canvas, paintForTextSmall, strTextToDrawSmall, lfTextAreaLeft, lfTextAreaTop, lfTextAreaWidth, lfTextAreaHeight);
                    }

                    // main text
                    strTextToDrawBig = "" + mParameterVisualiserStorage.getValueFormatted(mParmeterVisualizerMode);

                    int nColor = Color.WHITE;
                    float fTextHeight = (float)lfControlHeight * 0.6f;
                    // Like the small paint, the big paint keeps the 0.6 height it was created
                    // with.
                    if( paintForTextBig == null )
                    {
                        paintForTextBig = new Paint();
                        paintForTextBig.setAntiAlias(true);
                        paintForTextBig.setColor(nColor);
                        paintForTextBig.setTextSize(fTextHeight);
                        paintForTextBig.setTextAlign(Paint.Align.CENTER);
                        paintForTextBig.setSubpixelText(true);
                        Typeface aTypeface = Typeface.create("Impact", Typeface.BOLD);
                        paintForTextBig.setTypeface(aTypeface);
                        paintForTextBig.setShadowLayer(6.0f, 2.0f, 2.0f, Color.rgb(0, 0, 0));
                    }

                    stat_drawTextVerticallyAtBottom(canvas, paintForTextBig, strTextToDrawBig, lfTextAreaLeft, lfTextAreaTop, lfTextAreaWidth, lfTextAreaHeight);
                }


            }
        }
        break;

        case 8:
        {
            // date and time
            if( mIsSmallMode )
            {
                double lfTextAreaDeflateX, lfTextAreaDeflateY;
                lfTextAreaDeflateX = lfTextAreaDeflateY = lfControlMinWH / 15.0;
                double lfTextAreaLeft, lfTextAreaTop, lfTextAreaWidth, lfTextAreaHeight;
                lfTextAreaLeft = lfControlLeft + lfTextAreaDeflateX;
                lfTextAreaTop = lfControlTop + lfTextAreaDeflateY;
                lfTextAreaWidth = lfControlWidth - 2*lfTextAreaDeflateX;
                lfTextAreaHeight = lfControlHeight - 2*lfTextAreaDeflateY;

                // Uses the default locale for day and month names. A new formatter is built each
                // frame.
                SimpleDateFormat sDateFormat = new SimpleDateFormat("EEE  dd MMM yyyy  HH:mm");
                String strDate = sDateFormat.format(new java.util.Date());
                String strTextToDrawSmall = "" + strDate;

                int nColor = Color.WHITE;
                float fTextHeight = (float)lfControlHeight * 0.6f;
                if( paintForTextSmall == null )
                {
                    paintForTextSmall = new Paint();
                    paintForTextSmall.setAntiAlias(true);
                    paintForTextSmall.setColor(nColor);
                    paintForTextSmall.setTextSize(fTextHeight);
                    paintForTextSmall.setTextAlign(Paint.Align.CENTER);
                    paintForTextSmall.setSubpixelText(true);
                    Typeface aTypeface = Typeface.create("Impact", Typeface.BOLD);
                    paintForTextSmall.setTypeface(aTypeface);
                    paintForTextSmall.setShadowLayer(3.0f, 2.0f, 2.0f, Color.rgb(0, 0, 0));
                }

                stat_drawTextVerticallyAtCenter(canvas, paintForTextSmall, strTextToDrawSmall, lfTextAreaLeft, lfTextAreaTop, lfTextAreaWidth, lfTextAreaHeight);
            }else
            {
                double lfTextAreaDeflateX, lfTextAreaDeflateY;
                lfTextAreaDeflateX = lfTextAreaDeflateY = lfControlMinWH / 15.0;
                double lfTextAreaLeft, lfTextAreaTop, lfTextAreaWidth, lfTextAreaHeight;
                lfTextAreaLeft = lfControlLeft + lfTextAreaDeflateX;
                lfTextAreaTop = lfControlTop + lfTextAreaDeflateY;

                lfTextAreaWidth = lfControlWidth - 2*lfTextAreaDeflateX;
                lfTextAreaHeight = lfControlHeight - 2*lfTextAreaDeflateY;

                // The newlines split the date into three lines, which are drawn one by one below.
                SimpleDateFormat sDateFormat = new SimpleDateFormat("EEEE\ndd MMM yyyy\nHH:mm");
                        String strDate = sDateFormat.format(new java.util.Date());
                        String strTextToDrawSmall = "" + strDate;

                        Paint aPaint;
                        aPaint = new Paint();
                        aPaint.setAntiAlias(true);
                        aPaint.setColor(Color.WHITE);
                        float fTextHeight = (float)lfControlHeight * 0.22f;
                        aPaint.setTextSize(fTextHeight);
                        aPaint.setTextAlign(Paint.Align.CENTER);
                        aPaint.setSubpixelText(true);
                        Typeface aTypeface = Typeface.create("Impact", Typeface.BOLD);
                        aPaint.setTypeface(aTypeface);
                        aPaint.setShadowLayer(3.0f, 2.0f, 2.0f, Color.rgb(0, 0, 0));

                // one text line per date part
                double x = lfTextAreaLeft + lfTextAreaWidth / 2;
                // The first baseline sits one ascent below the top. Each line adds a quarter
                // descent before drawing and a full ascent plus descent after.
                double y = lfTextAreaTop + Math.abs(aPaint.ascent());
                String[] items = strTextToDrawSmall.split("\n");
                for( int iItem = 0; iItem < items.length; iItem++ ) {
                    y += Math.abs(aPaint.descent())/4;
                    canvas.drawText(items[iItem], (int)x, (int)y, aPaint);
                    y += (Math.abs(aPaint.ascent()) + Math.abs(aPaint.descent()));
                }
            }

        }
        break;

        // Other ordinals draw nothing beyond the optional frame.
        default:
        break;
    }

} // onDraw

} // class
