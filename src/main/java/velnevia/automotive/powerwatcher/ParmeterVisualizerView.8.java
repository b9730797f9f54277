package velnevia.automotive.powerwatcher;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.widget.RelativeLayout;
import velnevia.automotive.powerwatcherlib.IUpdatingDataSite;

public class ParmeterVisualizerView extends RelativeLayout implements IUpdatingDataSite {

    private static boolean DEBUG_DRAW_BOUNDING_BOXES = false;

    private static void stat_drawGauge(Canvas canvas,
                                       int nGaugeColor,
                                       boolean isShowMinuses,
                                       boolean isShowPluses,
                                       boolean isInvertPlusesAndMinuses,
                                       double lfControlLeft,
                                       double lfControlTop,
                                       double lfControlRight,
                                       double lfControlBottom,
                                       double lfSpeedOnScaleMin,
                                       double lfSpeedOnScaleMax,
                                       double lfSpeedTickSmall,
                                       double lfSpeedTickBig,
                                       double lfSpeedTickHuge,
                                       double lfSpeedFrom,
                                       double lfSpeedTo,
                                       double lfAngleStart,
                                       double lfAngleEnd,
                                       double lfSpeedGaugeThickness
    )
    {
        // Вешаем ограничительные рамки включительно (чтобы не вывалиться за границу шкалы)
        if (lfSpeedFrom < lfSpeedOnScaleMin) lfSpeedFrom = lfSpeedOnScaleMin;
        // Both ends are clamped inclusively into [lfSpeedOnScaleMin, lfSpeedOnScaleMax]. The order
        // of From and To is not enforced, so From > To gives a negative sweep below.
        if (lfSpeedFrom > lfSpeedOnScaleMax) lfSpeedFrom = lfSpeedOnScaleMax;
        if (lfSpeedTo < lfSpeedOnScaleMin) lfSpeedTo = lfSpeedOnScaleMin;
        if (lfSpeedTo > lfSpeedOnScaleMax) lfSpeedTo = lfSpeedOnScaleMax;

        double lfControlWidth = (lfControlRight - lfControlLeft);
        double lfControlHeight = (lfControlBottom - lfControlTop);;
        double lfControlMinWH = Math.min(lfControlWidth, lfControlHeight);

        boolean isHorzLayout = (lfControlWidth > lfControlHeight);

        double lfSpeedOnScaleSize = lfSpeedOnScaleMax - lfSpeedOnScaleMin;

        double lfAngleSize = lfAngleEnd - lfAngleStart;
        // Angles are offsets from lfAngleStart. For a 0..200 scale over 0..180 degrees, a speed of
        // 50 maps to 50/200*180 = 45 degrees. A scale with equal min and max divides by zero.
        double lfSpeedAngleFrom = (lfSpeedFrom - lfSpeedOnScaleMin) / lfSpeedOnScaleSize * lfAngleSize;
        double lfSpeedAngleTo = (lfSpeedTo - lfSpeedOnScaleMin) / lfSpeedOnScaleSize * lfAngleSize;


        // These are angular steps for the tick loops. A tick value of zero, or one with a
        // different sign from the angle span, keeps those loops from ever reaching lfAngleEnd.
        double lfSpeedTickSmallAngle = lfSpeedTickSmall / lfSpeedOnScaleSize * lfAngleSize;
        double lfSpeedTickBigAngle = lfSpeedTickBig / lfSpeedOnScaleSize * lfAngleSize;
        double lfSpeedTickHugeAngle = lfSpeedTickHuge / lfSpeedOnScaleSize * lfAngleSize;


        double lfHorzModeMax = 0;
        if (isHorzLayout) {
            // A horizontal control holds a semicircle whose width is twice the height, capped by
            // the control width. For 400x100 this gives 200, centered at left 100.
            lfHorzModeMax = lfControlHeight * 2.;
            if (lfHorzModeMax > lfControlWidth) lfHorzModeMax = lfControlWidth;
        }

        double lfLeft   = isHorzLayout ? (     lfControlWidth - lfHorzModeMax ) / 2. : 0.;
        // In a vertical layout the square oval starts half a side below the top of the
        // bottom-aligned square, so only its upper half shows inside the control.
        double lfTop    = isHorzLayout ? 0. : ( lfControlHeight - lfControlMinWH ) + lfControlMinWH / 2.;


        // In a horizontal layout this is lfLeft + lfHorzModeMax, so the oval is a lfHorzModeMax
        // square.
        double lfRight  = lfLeft + ( isHorzLayout ? lfControlWidth - (lfControlWidth - lfHorzModeMax)/1.:  lfControlMinWH );
        double lfBottom = lfTop  + ( isHorzLayout ? lfHorzModeMax * 1.:      lfControlMinWH );

        // lfControlMinWH is the height here. The shift only applies when the width capped the
        // diameter, and it recenters the oval's middle by half the shortfall.
        if (isHorzLayout && lfHorzModeMax < (lfControlMinWH * 2.)) {
            double lfVShift = ((lfControlMinWH * 2.)-lfHorzModeMax)/2.;
            lfTop += lfVShift; lfBottom += lfVShift;
        }

        RectF rcOvalEntire = new RectF((float)lfLeft, (float)lfTop, (float)lfRight, (float)lfBottom);
        RectF rcOval = new RectF(rcOvalEntire);
        double lfOvalInset = 5;
        rcOval.inset((float)lfOvalInset, (float)lfOvalInset);


        // дебаг квадрата плашки в общем ряду
        if (DEBUG_DRAW_BOUNDING_BOXES) {
            Paint paintStrokeGrayDark = ParmeterVisualizerView.stat_getStrokePaint(Color.rgb(128,128,128));
            canvas.drawRect(rcOval, paintStrokeGrayDark);
        }

        Paint paintStrokeGrayNormThiner = stat_getStrokePaint(Color.rgb(192,192,192), (float)(lfSpeedGaugeThickness * 0.025));
        Paint paintStrokeGrayLightThiner = stat_getStrokePaint(Color.rgb(224,224,224), (float)(lfSpeedGaugeThickness * 0.025));
        Paint paintStrokeGrayLightThin = stat_getStrokePaint(Color.rgb(224,224,224), (float)(lfSpeedGaugeThickness * 0.05));
        Paint paintStrokeGrayLightFat = stat_getStrokePaint(Color.rgb(224,224,224), (float)(lfSpeedGaugeThickness * 0.1));
        Paint paintStrokeColorThiner = stat_getStrokePaint(nGaugeColor, (float)(0.025 * lfSpeedGaugeThickness));


        // скорость прорисовка
        // скорость цвет

        RectF rcSpeedArc = new RectF(rcOval);
        RectF rcSpeedArcClip = new RectF(rcSpeedArc);

        Paint paintSpeedStrokeThinner = stat_getStrokePaint(Color.rgb(255,255,255), 2);
        Paint paintSpeedStrokeThin = stat_getStrokePaint(Color.rgb(255,255,255), 4);
        Paint paintSpeedStrokeThicker = stat_getStrokePaint(Color.rgb(255,255,255), 6);

        Path pathArcSpeed = new Path();
        // Android arc angles start at 3 o'clock. The +180 makes gauge angle 0 point to 9 o'clock,
        // which matches the (-width/2, 0) points rotated below.
        pathArcSpeed.arcTo(rcSpeedArc, (float)(180 + lfAngleStart + lfSpeedAngleFrom), (float)((lfSpeedAngleTo) - (lfSpeedAngleFrom)), true);
        {
            int cntWalk = 25;
            Path clipPath = new Path();

            // The clip wedge's inner edge sits 4.5 gauge thicknesses inside the rim, and its outer
            // edge sits on the rim itself.
            double lfArcInnerDepth = 4.5*lfSpeedGaugeThickness;
            double lfArcOuterOnly = 0*lfSpeedGaugeThickness;
            {
                Matrix mtx1walk = new Matrix();

                mtx1walk.reset();
                mtx1walk.setTranslate((float)(rcSpeedArc.left + rcSpeedArc.width()/2), (float)(rcSpeedArc.top + rcSpeedArc.height()/2));
                Matrix mtx2walk = new Matrix();
                mtx2walk.reset();
                mtx2walk.setRotate((float)(lfAngleStart + lfSpeedAngleFrom));
                Matrix mtxEffectiveWalk = new Matrix(mtx2walk);
                // The rotation is applied first around the origin and then translated to the oval
                // center. Reversing this order would rotate around the canvas corner.
                mtxEffectiveWalk.postConcat(mtx1walk);
                float[] arrPtsWalk = new float[2];
                arrPtsWalk[0] = (float)(-rcSpeedArc.width()/2 + lfArcInnerDepth); arrPtsWalk[1] = 0;
                mtxEffectiveWalk.mapPoints(arrPtsWalk);

                clipPath.moveTo(arrPtsWalk[0], arrPtsWalk[1]);
            }

            {
                Matrix mtx1walk = new Matrix();

                mtx1walk.reset();
                mtx1walk.setTranslate((float)(rcSpeedArc.left + rcSpeedArc.width()/2), (float)(rcSpeedArc.top + rcSpeedArc.height()/2));
                Matrix mtx2walk = new Matrix();
                mtx2walk.reset();
                mtx2walk.setRotate((float)(lfAngleStart + lfSpeedAngleTo));
                Matrix mtxEffectiveWalk = new Matrix(mtx2walk);
                mtxEffectiveWalk.postConcat(mtx1walk);
                float[] arrPtsWalk = new float[2];
                arrPtsWalk[0] = (float)(-rcSpeedArc.width()/2 + lfArcInnerDepth); arrPtsWalk[1] = 0;
                mtxEffectiveWalk.mapPoints(arrPtsWalk);
                clipPath.lineTo(arrPtsWalk[0], arrPtsWalk[1]);
            }

            {
                Matrix mtx1walk = new Matrix();

                mtx1walk.reset();
                mtx1walk.setTranslate((float)(rcSpeedArc.left + rcSpeedArc.width()/2), (float)(rcSpeedArc.top + rcSpeedArc.height()/2));
                Matrix mtx2walk = new Matrix();
                mtx2walk.reset();
                mtx2walk.setRotate((float)(lfAngleStart + lfSpeedAngleTo));
                Matrix mtxEffectiveWalk = new Matrix(mtx2walk);
                mtxEffectiveWalk.postConcat(mtx1walk);
                float[] arrPtsWalk = new float[2];
                arrPtsWalk[0] = (float)(-rcSpeedArc.width()/2 - lfArcOuterOnly); arrPtsWalk[1] = 0;
                mtxEffectiveWalk.mapPoints(arrPtsWalk);
                clipPath.lineTo(arrPtsWalk[0], arrPtsWalk[1]);
            }

            // The outer edge walks back from To to From along the rim in 25 straight steps.
            // Because it uses iWalk + 1, the last point lands exactly on From, and close() then
            // joins it to the inner start point.
            for(int iWalk = 0; iWalk < cntWalk; ++iWalk) {
                Matrix mtx1walk = new Matrix();

                mtx1walk.reset();
                mtx1walk.setTranslate((float) (rcSpeedArc.left + rcSpeedArc.width() / 2), (float) (rcSpeedArc.top + rcSpeedArc.height() / 2));
                Matrix mtx2walk = new Matrix();
                mtx2walk.reset();
                mtx2walk.setRotate((float) ((lfAngleStart + lfSpeedAngleTo) - ((float) (lfSpeedAngleTo - lfSpeedAngleFrom) * ((float) (iWalk + 1) / (cntWalk)))));
                Matrix mtxEffectiveWalk = new Matrix(mtx2walk);
                mtxEffectiveWalk.postConcat(mtx1walk);
                float[] arrPtsWalk = new float[2];
                arrPtsWalk[0] = (float) (-rcSpeedArc.width() / 2 - lfArcOuterOnly); arrPtsWalk[1] = 0;
                mtxEffectiveWalk.mapPoints(arrPtsWalk);


                RectF rcSpeedArcClipInset = new RectF(rcSpeedArcClip);
                rcSpeedArcClipInset.inset((float) (lfSpeedGaugeThickness), (float) (lfSpeedGaugeThickness));

                clipPath.lineTo(arrPtsWalk[0], arrPtsWalk[1]);
            }

            clipPath.close();

            canvas.save();
            canvas.clipPath(clipPath);

            if (rcSpeedArcClip.width() > 0 && rcSpeedArcClip.height() > 0) {
                // The alpha is forced opaque. nEGC_t is the same RGB with zero alpha, so the
                // radial gradient stays transparent for its first four stops and turns to full
                // color only near the rim.
                int nEGC = 0xff000000 | nGaugeColor; // nEnergyGaugeColor
                int nEGC_t = 0xffffff & nGaugeColor;

                GradientDrawable.Orientation orientation =  GradientDrawable.Orientation.TL_BR;
                final int[] mColors = new int[] { nEGC_t, nEGC_t, nEGC_t, nEGC_t, nEGC};
                GradientDrawable mDrawable = new GradientDrawable(orientation, mColors);

                mDrawable.setDither(true);
                mDrawable.setShape(GradientDrawable.RECTANGLE);

                // A radius of half the width makes the gradient's last stop reach the oval's edge.
                mDrawable.setGradientRadius(rcSpeedArcClip.width() / 2);
                mDrawable.setBounds((int) rcSpeedArcClip.left, (int) rcSpeedArcClip.top, (int) rcSpeedArcClip.right, (int) rcSpeedArcClip.bottom);
                // This inner save is matched by the restore below it. The outer restore then
                // removes the wedge clip before the stroke is drawn.
                canvas.save();
                mDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                mDrawable.draw(canvas);

                canvas.restore();
            }

            canvas.restore();

        }

        {
            // Рисуем полосу скорости опять - уже сверху поверх градиента
            RectF rcSpeedArcOuter = new RectF(rcSpeedArc);
            rcSpeedArcOuter.inset(3, 3);
            Path pathArcSpeedOuter = new Path();
            // The extra 0.01 degree keeps the sweep from being exactly zero when From equals To.
            pathArcSpeedOuter.arcTo(rcSpeedArcOuter, (float) (180 + lfAngleStart + lfSpeedAngleFrom), (float) ((lfSpeedAngleTo) - (lfSpeedAngleFrom) + 0.01f), true);

            canvas.drawPath(pathArcSpeedOuter, paintSpeedStrokeThicker);
        }

        // Риска текущего значения на шкале
        canvas.save();
        canvas.translate((float)(rcOval.left + rcOval.width()/2), (float)(rcOval.top + rcOval.height()/2));
        canvas.rotate((float)(lfSpeedAngleTo + lfAngleStart));
        // This mark shows the To value. It extends 1.25 thicknesses inward from the rim.
        canvas.drawLine((float)(-rcOval.width()/2), 0, (float)(-rcOval.width()/2 + 1.25*lfSpeedGaugeThickness - 0.5), 0, paintStrokeGrayLightThiner);
        canvas.restore();


        {   // Примечательные цифры на шкале
            {
                double lfTickMetrick = 0.05*lfSpeedGaugeThickness;
                // The end bound is inclusive, but the angle is built up by repeated addition.
                // Rounding can therefore drop or keep the final tick at lfAngleEnd.
                for (double lfA = lfAngleStart; lfA <= lfAngleEnd; lfA += lfSpeedTickSmallAngle) {
                    canvas.save();
                    canvas.translate((float)(rcOval.left + rcOval.width()/2), (float)(rcOval.top + rcOval.height()/2));
                    canvas.rotate((float)lfA);
                    canvas.drawLine((float)(-rcOval.width()/2), 0, (float)(-rcOval.width()/2 + lfTickMetrick), 0, paintStrokeGrayNormThiner);
                    canvas.restore();
                }

                lfTickMetrick = lfSpeedGaugeThickness*0.1;
                for (double lfA = lfAngleStart; lfA <= lfAngleEnd; lfA += lfSpeedTickBigAngle) {
                    canvas.save();
                    canvas.translate((float)(rcOval.left + rcOval.width()/2), (float)(rcOval.top + rcOval.height()/2));
                    canvas.rotate((float)lfA);
                    canvas.drawLine((float)(-rcOval.width()/2), 0, (float)(-rcOval.width()/2 + lfTickMetrick), 0, paintStrokeGrayLightThin);
                    canvas.restore();
                }

                lfTickMetrick = lfSpeedGaugeThickness*0.2;
                for (double lfA = lfAngleStart; lfA <= lfAngleEnd; lfA += lfSpeedTickHugeAngle) {
                    canvas.save();
                    canvas.translate((float)(rcOval.left + rcOval.width()/2), (float)(rcOval.top + rcOval.height()/2));
                    canvas.rotate((float)lfA);
                    canvas.drawLine((float)(-rcOval.width()/2), 0, (float)(-rcOval.width()/2 + lfTickMetrick), 0, paintStrokeGrayLightFat);
                    canvas.restore();
                }


            }


            // Labels are drawn only at huge-tick positions and use the same stepping as the
            // huge-tick loop.
            for (double lfA = lfAngleStart; lfA <= lfAngleEnd; lfA += lfSpeedTickHugeAngle) {
                {
                    Matrix mtx1 = new Matrix();

                    mtx1.reset();
                    mtx1.setTranslate( (float)(rcOval.left + rcOval.width()/2), (float)(rcOval.top + rcOval.height()/2));
                    Matrix mtx2 = new Matrix();
                    mtx2.reset();
                    mtx2.setRotate((float)lfA);

                    Matrix mtxEffective = new Matrix(mtx2);
                    mtxEffective.postConcat(mtx1);

                    float[] arrPts = new float[2];
                    // Label anchors sit 0.65 gauge thicknesses inside the rim on the tick's ray.
                    arrPts[0] = (float)(-rcOval.width()/2 + 0.65*lfSpeedGaugeThickness);
                    arrPts[1] = 0;
                    mtxEffective.mapPoints(arrPts);

                    // This inverts the speed-to-angle mapping. In the 0..200 over 0..180 example,
                    // 90 degrees gives back 100.
                    double lfValue = ((double) ((lfA - lfAngleStart) * (lfSpeedOnScaleSize / lfAngleSize))
                            + lfSpeedOnScaleMin);

                    double lfValueToShow = isInvertPlusesAndMinuses ? -lfValue : lfValue;
                    // Values within ±0.1 of zero get no label, so zero is never printed.
                    if (!(lfValueToShow < 0.1 && lfValueToShow > -0.1)) {

                        String strValue = "" + (int) Math.round(lfValueToShow);

                        if (lfValueToShow < +0) {
                            if (isShowMinuses) {
                                strValue = "" + (int) Math.round(lfValueToShow);
                            }
                            else { // без знака минус
                                // The cast truncates instead of rounding, and it shows only the
                                // magnitude without a sign.
                                strValue = "" + (int)(-lfValueToShow);
                            }
                        }
                        else if (lfValueToShow > +0) {
                            if (isShowPluses) {
                                // A plus sign is added only on request, and only for values that
                                // are strictly positive.
                                strValue = "+"+(int) Math.round(lfValueToShow);
                            }
                            else { // SHOW UNMARKED PLUSES
                                strValue = "" + (int) Math.round(lfValueToShow);
                            }

                        }

                        String strTextToDraw = "" + strValue;

                        Paint paintForText = new Paint();
                        paintForText.setAntiAlias(true);
                        paintForText.setColor(0xFFFFFFFF);
                        paintForText.setTextSize(35);
                        paintForText.setTextAlign(Paint.Align.CENTER);
                        paintForText.setSubpixelText(true);
                        // If "Impact" is not installed, Typeface.create falls back to a default
                        // bold face.
                        Typeface typeface = Typeface.create("Impact", Typeface.BOLD);
                        paintForText.setTypeface(typeface);
                        paintForText.setShadowLayer(5, 2, 2, Color.rgb(0, 0, 0));

                        canvas.drawText(strTextToDraw, arrPts[0], arrPts[1], paintForText);
                    }
                }
            }
        }

    }

}
