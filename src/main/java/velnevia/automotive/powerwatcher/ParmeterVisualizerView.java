package velnevia.automotive.powerwatcher;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import velnevia.automotive.powerwatcher.ParameterVisualiserStorage.eMeasurementSystems;
import velnevia.automotive.powerwatcher.ParameterVisualiserStorage.eParmeterVisualizerMode;
import velnevia.automotive.powerwatcherlib.IUpdatingDataSite;
import java.util.ArrayList;

public class ParmeterVisualizerView extends RelativeLayout implements IUpdatingDataSite {
    private static final int gAdditionalHeightForSettingsLayout = 50;

    private static boolean DEBUG_DRAW_BOUNDING_BOXES = false;
    public static ParmeterVisualizerView _LastParmeterVisualizerView = null;
    static ParmeterVisualizerView _SettingsLayout = null;
    static GestureDetector mGestureListener;

    /**
     * Static array with mode of parm visualizer for parms
     */
    public static eParmeterVisualizerMode[] arrParmsAll = {
            eParmeterVisualizerMode.ePVModeVoltage, eParmeterVisualizerMode.ePVModeVelocity,
            eParmeterVisualizerMode.ePVModeCycleCount,

            eParmeterVisualizerMode.ePVModeCurrent, eParmeterVisualizerMode.ePVModeAh, eParmeterVisualizerMode.ePVModeWh,
            eParmeterVisualizerMode.ePVModeDistance, eParmeterVisualizerMode.ePVModeRestDistance, eParmeterVisualizerMode.ePVModeTotalDistance,

            eParmeterVisualizerMode.ePVModeWhKm, eParmeterVisualizerMode.ePVModeRecuperationPercent, eParmeterVisualizerMode.ePVModeChargeLevel,
            eParmeterVisualizerMode.ePVModeTotalAh,

            eParmeterVisualizerMode.ePVModeTemperature, eParmeterVisualizerMode.ePVModeTemperature2, eParmeterVisualizerMode.ePVModeTemperatureCurSens,
            eParmeterVisualizerMode.ePVModePower, eParmeterVisualizerMode.ePVModeTimeOnRoad,
            eParmeterVisualizerMode.ePVModeAhSpent, eParmeterVisualizerMode.ePVModeAhRecuperated, eParmeterVisualizerMode.ePVModeAhCharged,

            eParmeterVisualizerMode.ePVModeCurrentMax, eParmeterVisualizerMode.ePVModeVoltageMin, eParmeterVisualizerMode.ePVModeVoltageMax,
            eParmeterVisualizerMode.ePVModeVelocityMax, eParmeterVisualizerMode.ePVModeVelocityAverage,
            eParmeterVisualizerMode.ePVModeMaxTemperature, eParmeterVisualizerMode.ePVModeMaxTemperature2, eParmeterVisualizerMode.ePVModeClock,
            eParmeterVisualizerMode.ePVModeNothing};

    static BarChart _BmsChart = null;
    static BarDataSet _BarDataSet = null;

    /**
     * Default order of fields in the vertical layout. ePVModeNothing is kept last, as in
     * arrParmsAll.
     */
    public static eParmeterVisualizerMode[] arrDefaultVerticalParmsToShow = {
            eParmeterVisualizerMode.ePVModeVoltage, eParmeterVisualizerMode.ePVModePower, eParmeterVisualizerMode.ePVModeVelocity,
            eParmeterVisualizerMode.ePVModeChargeLevel, eParmeterVisualizerMode.ePVModeWh,
            eParmeterVisualizerMode.ePVModeDistance, eParmeterVisualizerMode.ePVModeRestDistance, eParmeterVisualizerMode.ePVModeWhKm,
            eParmeterVisualizerMode.ePVModeRecuperationPercent, eParmeterVisualizerMode.ePVModeTotalAh,
            eParmeterVisualizerMode.ePVModeTemperature,
            eParmeterVisualizerMode.ePVModeTotalDistance, eParmeterVisualizerMode.ePVModeCurrent, eParmeterVisualizerMode.ePVModeAh,
            eParmeterVisualizerMode.ePVModeTimeOnRoad,
            eParmeterVisualizerMode.ePVModeAhSpent, eParmeterVisualizerMode.ePVModeAhRecuperated, eParmeterVisualizerMode.ePVModeAhCharged,

            eParmeterVisualizerMode.ePVModeCycleCount,
            eParmeterVisualizerMode.ePVModeCurrentMax,
            eParmeterVisualizerMode.ePVModeVoltageMin, eParmeterVisualizerMode.ePVModeVoltageMax,
            eParmeterVisualizerMode.ePVModeVelocityMax, eParmeterVisualizerMode.ePVModeVelocityAverage,
            eParmeterVisualizerMode.ePVModeMaxTemperature, eParmeterVisualizerMode.ePVModeMaxTemperature2, eParmeterVisualizerMode.ePVModeClock,
            eParmeterVisualizerMode.ePVModeNothing};

    enum TurnOverStyles
    {
        Swap,
        ByVolume
    }

    /**
     * Current screen orientation
     */
    static int _Orientation = Configuration.ORIENTATION_LANDSCAPE;
    static eMeasurementSystems _MeasurementSystem = eMeasurementSystems.Metric;

    static double _Last_lfSpeedTo_SPEED = -0.1;

    static double _Last_lfSpeedTo_RECUPERATION = -0.1;

    static boolean _DoRedrawAutomatic = false;

    ParmeterVisualizerView mVisualizerMain;
    ParmeterVisualizerView mVisualizerLeftTop;
    ParmeterVisualizerView mVisualizerMiddleTop;
    ParmeterVisualizerView mVisualizerRightTop;
    ParmeterVisualizerView mVisualizerMiddleMiddle;
    ParmeterVisualizerView mVisualizerLeftBottom;
    ParmeterVisualizerView mVisualizerMiddleBottom;
    ParmeterVisualizerView mVisualizerRightBottom;

    ArrayList<ParmeterVisualizerView> arrPVs = new ArrayList<ParmeterVisualizerView>();

    public boolean mIsSmallMode = false;
    public boolean NeedRedraw = false;

    ProgressDialog _ProgressDialog = null;

    /**
     * internal things - private
     */
    private long _LongClickStart = -1;
    private float _StartX = -1;

    /**
     * Menu command ids
     */
    public final int ID_MENU_CMD_SHOW_BIG_VALUE_TOP_LEFT = 100;
    public final int ID_MENU_CMD_SHOW_BIG_VALUE_SCREEN_CENTER = 101;
    public final int ID_MENU_CMD_SHOW_BIG_VALUE_TOP_RIGHT = 102;
    public final int ID_MENU_CMD_SHOW_STATUS_VALUE_LEFT = 110;
    public final int ID_MENU_CMD_SHOW_STATUS_VALUE_MIDDLE = 111;
    public final int ID_MENU_CMD_SHOW_STATUS_VALUE_RIGHT = 112;

    public boolean DoHandle_onContextItemSelected(MenuItem item)
    {
        return false;
    }

    protected eParmeterVisualizerMode mMenuParmeterVisualizerMode = eParmeterVisualizerMode.ePVModeNothing;

    // No context menu items are added here.
    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
    }

    public boolean DoHandle_onOptionsItemSelected(MenuItem item) {
        // Option menu commands go through the same handler as context menu commands, and both
        // currently report that the item was not handled.
        return DoHandle_onContextItemSelected(item);
    }

    private static ParameterVisualiserStorage mParameterVisualiserStorage;

    ParmeterVisualizerView mParentParmeterVisualizerView;
    eParmeterVisualizerMode mParmeterVisualizerMode;

    public ParmeterVisualizerView(ParmeterVisualizerView parentParmeterVisualizerView, Context context) {
        this(parentParmeterVisualizerView, context, null);
    }

    int _LastSensor2TypeInd = 0;
    int _LastTempSensorTypeInd = 0;

    public ParmeterVisualizerView(ParmeterVisualizerView parentParmeterVisualizerView, Context context, AttributeSet attrs) {
        super(context, attrs);

        mParentParmeterVisualizerView = parentParmeterVisualizerView;

        // The storage is static, so every visualizer shares one instance, created by the first
        // view that is constructed.
        if (mParameterVisualiserStorage == null) {
            mParameterVisualiserStorage = new ParameterVisualiserStorage();
        }

        mParmeterVisualizerMode = eParmeterVisualizerMode.ePVModeNothing;

        // RelativeLayout skips onDraw by default, and this flag makes the view draw its own
        // content.
        setWillNotDraw(false);

        // Software layer and drawing cache are enabled for every field, including containers.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.setDrawingCacheEnabled(true);
    }

    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return super.onKeyDown(keyCode, keyEvent);
    }

    public boolean onKeyLongPress(int keyCode, KeyEvent keyEvent) {
        return super.onKeyLongPress(keyCode, keyEvent);
    }

    /**
     * Handles touch events: long press selects the field (or starts a new cycle on the battery field), swipes go to the gesture detector
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean res = super.onTouchEvent(event);

        // Touch handling applies only to fields whose parent is one of the two container modes.
        // Other views return the base result, so a parent must always be set before the first
        // touch arrives.
        if (mParentParmeterVisualizerView.mParmeterVisualizerMode != eParmeterVisualizerMode.ePVModeContainerXXX &&
                mParentParmeterVisualizerView.mParmeterVisualizerMode != eParmeterVisualizerMode.ePVModeContainerXxxVertical)
            return res;

        // Do not handle onclicks and so on for big and nice speed
        if (mParmeterVisualizerMode == eParmeterVisualizerMode.ePVModeBigAndNiceSpeed)
            return res;

        // A long press is measured from ACTION_DOWN to ACTION_UP, not by a timer. So nothing
        // happens while the finger is still held, even after more than one second.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                _LongClickStart = event.getEventTime();
                _StartX = event.getX();
                res = true;
                break;

            case MotionEvent.ACTION_UP:
                // Held longer than 1000 ms. On the battery field this starts a new cycle and does
                // not select the field. That branch also leaves _LongClickStart and res unchanged.
                if ((event.getEventTime() - _LongClickStart) > 1000) {
                    if (mParmeterVisualizerMode == eParmeterVisualizerMode.ePVModeBattery) {
                        MainActivity._PwEngine.Settings.SetNewCycle();
                    } else {
                        _LongClickStart = -1;
                        MainActivity.gActivity.SelectField(this, 0);
                        res = true;
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Moving more than 10 px horizontally restarts the long-press clock. A slow swipe
                // therefore is not taken as a long press when the finger lifts.
                if (Math.abs(event.getX() - _StartX) > 10) {
                    _LongClickStart = event.getEventTime();
                }
                break;
        }

        // Process swipe
        if ((mGestureListener != null) && mGestureListener.onTouchEvent(event)) {
            _LastParmeterVisualizerView = this;

            res = true;
        }

        return res;
    }

    /**
     * Wrappers for resource reading functions
     */
    private static String _ResGet(int resName, String defVal) {
        // Without a current activity the default value is returned. Views can then be built before
        // the activity exists.
        if (MainActivity.gActivity == null)
            return defVal;
        else
            return MainActivity.gActivity.ResGet(resName, defVal);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final boolean ret = super.dispatchTouchEvent(event);
        return ret;
    }

    /**
     * Table layout
     */
    static int stat_TableLayout_getColumnCount() {
        // The table layout uses fixed sizes: 3 columns, 4 rows and rows at least 110 px high.
        return 3;
    }

    static int stat_TableLayout_getRowCount() {
        return 4;
    }

    static int stat_TableLayout_getMinRowHeight() {
        return 110;
    }

    static int stat_TableLayout_getStartX() {
        return 5;
    }

    static int stat_TableLayout_getStartY() {
        return 0;
    }

    static Point stat_GetScreenDimensions() {
        // Unlike _ResGet, this requires MainActivity.gActivity to be set.
        DisplayMetrics metrics = new DisplayMetrics();
        MainActivity.gActivity.getWindowManager()
                .getDefaultDisplay()
                .getMetrics(metrics);

        int nScreenWidth = metrics.widthPixels;
        int nScreenHeight = metrics.heightPixels;

        Point aSize = new Point(nScreenWidth, nScreenHeight);
        return aSize;
    }

    private int mSettingsLayoutWidth = 0;
    private int mSettingsLayoutHeight = 0;

    private int mTableLayoutWidth = 0;
    private int mTableLayoutHeight = 0;

    ParmeterVisualizerView pvBmsInfo = null;
    TextView _BmsStatus = null;

    float _HeightPerc = 0;
    float _WidthPerc = 0;

    TableRow _lastRow = null;

    TurnOverStyles _TurnOverStyle = TurnOverStyles.Swap;

    MainActivity _MainActivity = null;
    HorizontalScrollViewAutoScroll _MainScrollView = null;
    boolean _LayoutBmsInfoAdded = false;
    Bitmap _BatteryBitmap = null;
    Paint paintBitmap = null;
    Paint paintBitmapBattery = null;
    Rect _RcSrc = null;
    Rect _RcDst = null;
    Paint paintForTextSmall = null;
    Paint paintForTextBig = null;
    boolean _EndValueShowed = false;
    long _LastTimeUpdated = 0;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int nWidth = r - l;
        int nHeight = b - t;
        setLeft(l);
        setTop(t);
        setRight(r);
        setBottom(b);

        switch (mParmeterVisualizerMode) {
            case ePVModeContainerXXX: {
                int bigsWidth = (int) (0.30 * nWidth);
                int bigsHeight = (int) (0.22 * nHeight);
                int batWidth = (int) (0.50 * nWidth);
                int batHeight = (int) (0.25 * nHeight);
                int smallWidth = (int) (0.30 * nWidth);
                int smallHeight = (int) (0.07 * nHeight);

                // The main visualizer fills the whole container. The other seven are placed on top
                // of it, with sizes taken as fractions of the container. For example, at 1000 x
                // 800 the big fields are 300 x 176, the battery field is 500 x 200 and the small
                // fields are 300 x 56.
                mVisualizerMain.layout(l, t, r, b);
                mVisualizerLeftTop.layout(l, t, l + bigsWidth, bigsHeight);
                mVisualizerRightTop.layout(r - bigsWidth, t, r, t + bigsHeight);

                // The middle big field is centred in the container. At 1000 x 800 with l = t = 0
                // it spans x 350..650 and y 312..488.
                mVisualizerMiddleTop.layout(l + (nWidth - bigsWidth) / 2, t + (nHeight - bigsHeight) / 2,
                        r - (nWidth - bigsWidth) / 2, t + (nHeight - bigsHeight) / 2 + bigsHeight);

                // The battery field sits 20 px below the centred big field and is centred
                // horizontally. At 1000 x 800 it spans x 250..750 and y 508..708.
                mVisualizerMiddleMiddle.layout(l + (nWidth - batWidth) / 2, t + (nHeight - bigsHeight) / 2 + bigsHeight + 20,
                        r - (nWidth - batWidth) / 2, t + (nHeight - bigsHeight) / 2 + bigsHeight + 20 + batHeight);

                mVisualizerLeftBottom.layout(l, b - smallHeight, l + smallWidth, b);
                // The middle small field is centred on the horizontal midpoint, and all three
                // small fields are aligned to the bottom edge b.
                mVisualizerMiddleBottom.layout(l + nWidth / 2 - smallWidth / 2, b - smallHeight,
                        l + nWidth / 2 - smallWidth / 2 + smallWidth, b);
                mVisualizerRightBottom.layout(r - smallWidth, b - smallHeight, r, b);
                break;
            }

            case ePVModeTableLayout: {
                break;
            }

            case ePVModeSettingsLayout: {
                break;
            }

            case ePVModeBmsCellInfoLayout: {
                final int nItemWidth = this.getMeasuredWidth();
                int nItemHeight = this.getMeasuredHeight();

                // The chart takes everything below y = 100. The status text takes the band from 10
                // to 100, starting one third of the way across.
                _BmsChart.layout(0, 100, nItemWidth, nItemHeight);
                _BmsStatus.layout(nItemWidth / 3, 10, nItemWidth, 100);
                break;
            }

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
            case ePVModeSettingsLayout_SetZeroCurrent:
            case ePVModeSettingsLayout_CalibrateVoltage:
            case ePVModeSettingsLayout_ResetAllData:
            case ePVModeSettingsLayout_SetNewCycle:
            case ePVModeSettingsLayout_SelectWattsMode:
            case ePVModeSettingsLayout_FirmwareVersion:
            case ePVModeSettingsLayout_HardwareVersion:
            case ePVModeSettingsLayout_CurrentZeroTemperatureCorrection:
            case ePVModeSettingsLayout_MinFixedCurrent:
            case ePVModeSettingsLayout_TempSensorType:
            case ePVModeSettingsLayout_Sensor2Type:

            {
                final int nItemWidth = this.getMeasuredWidth();
                final int nItemHeight = this.getMeasuredHeight();

                /**
                 * Children in order: image, text field, edit field and two buttons. Process them one-by-one;
                 */
                int childIndex = 0;
                {
                    final int ivInset = 0;
                    View iv = getChildAt(childIndex++);
                    // The image covers the whole item. ivInset can widen it beyond both sides.
                    iv.layout(0 - ivInset, 0, nItemWidth + ivInset, nItemHeight);
                }

                {
                    TextView tv = (TextView) getChildAt(childIndex++);

                    // The label ends where the edit row begins, at 3/7 of the height above the
                    // bottom. For example, with a height of 700 the label ends at y = 400.
                    if (_Orientation == Configuration.ORIENTATION_LANDSCAPE)
                        tv.layout(0, nItemHeight / 20, nItemWidth, nItemHeight - nItemHeight * 3 / 7);
                    else
                        tv.layout(0, nItemHeight / 15, nItemWidth, nItemHeight - nItemHeight * 3 / 7);
                }

                {
                    final View et = getChildAt(childIndex++);
                    // An item may have no child in the edit slot. The layout still advances
                    // childIndex, so both buttons keep their slots.
                    if (et != null) {
                        if (_Orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            // In landscape the edit field spans the middle third of the width. In
                            // portrait it spans from 1/20 to 1/2. Its vertical range is 4/7 of the
                            // height down to 9/10; at height 700 that is y 400..630.
                            et.layout(nItemWidth * 1 / 3, nItemHeight - nItemHeight * 3 / 7, nItemWidth * 2 / 3, nItemHeight - nItemHeight / 10);
                        } else {
                            et.layout(nItemWidth * 1 / 20, nItemHeight - nItemHeight * 3 / 7, nItemWidth * 1 / 2, nItemHeight - nItemHeight / 10);
                        }
                    }
                }

                // Buttons extend 1/27 of the item height above and below the edit row. At height
                // 700 the extension is 25 px, so the buttons span y 375..655.
                final int nButtonExpandTop = nItemHeight / 27;
                final int nButtonExpandBottom = nItemHeight / 27;

                {
                    final View btn1 = getChildAt(childIndex++);

                    if (_Orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // In landscape the first button starts 3 px right of the edit field and
                        // ends at 5/6 of the width. The second button fills the rest of the width.
                        btn1.layout(nItemWidth * 2 / 3 + 3, nItemHeight - nItemHeight * 3 / 7 - nButtonExpandTop, nItemWidth * 5 / 6, nItemHeight - nItemHeight / 10 + nButtonExpandBottom);
                    } else {
                        btn1.layout(nItemWidth * 1 / 2 + 3, nItemHeight - nItemHeight * 3 / 7 - nButtonExpandTop, nItemWidth * 3 / 4, nItemHeight - nItemHeight / 10 + nButtonExpandBottom);
                    }
                }

                {
                    final View btn2 = getChildAt(childIndex++);

                    if (_Orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        btn2.layout(nItemWidth * 5 / 6 + 0, nItemHeight - nItemHeight * 3 / 7 - nButtonExpandTop, nItemWidth, nItemHeight - nItemHeight / 10 + nButtonExpandBottom);
                    } else {
                        btn2.layout(nItemWidth * 3 / 4, nItemHeight - nItemHeight * 3 / 7 - nButtonExpandTop, nItemWidth, nItemHeight - nItemHeight / 10 + nButtonExpandBottom);
                    }
                }
                break;
            }
        }
    }

}
