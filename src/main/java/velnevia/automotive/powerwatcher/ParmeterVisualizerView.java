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
import android.widget.EditText;
import velnevia.automotive.powerwatcherlib.PwEngine;
import java.text.NumberFormat;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import velnevia.automotive.powerwatcher.ParameterVisualiserStorage.eConsumptionStyles;
import velnevia.automotive.powerwatcherlib.PwEngine.CurrentSensorTypes;
import velnevia.automotive.powerwatcherlib.PwEngine.Sensor2Types;
import velnevia.automotive.powerwatcherlib.PwEngine.TempSensorTypes;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView.OnEditorActionListener;
import velnevia.automotive.powerwatcherlib.PwEngine.PwOptions;
import velnevia.automotive.powerwatcherlib.PwEngine.VoltageSensorTypes;
import java.text.ParseException;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.app.Activity;
import android.widget.TableLayout;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import velnevia.automotive.powerwatcherlib.CellInfo;
import java.util.List;
import android.graphics.Canvas;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import java.util.EnumSet;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.BitmapFactory;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Single view class used in several roles (main layouts, table, settings screen, one settings
 * row), picked by mParmeterVisualizerMode; it also receives engine data updates through
 * IUpdatingDataSite.
 * Layout that visualizes a power watcher parameter: speed and power gauges, battery level,
 * value panels and the clock.
 */
public class ParmeterVisualizerView extends RelativeLayout implements IUpdatingDataSite {

    private static final int gAdditionalHeightForSettingsLayout = 50;

    /**
     * When true, onDraw outlines every view (blue for container-like modes, green for the rest)
     * instead of the grey cell frame, and stat_drawGauge outlines its oval.
     */
    private static boolean DEBUG_DRAW_BOUNDING_BOXES = false;
    /**
     * Set by onTouchEvent to the last cell whose event the shared gesture detector consumed;
     * onSingleTapConfirmed copies its mode into the table's mMenuParmeterVisualizerMode before
     * opening the context menu.
     */
    public static ParmeterVisualizerView _LastParmeterVisualizerView = null;
    /**
     * Settings page created by _CreateSettingsLayout; UpdateSettingsLayout refreshes the rows
     * listed in its arrPVs and returns at once while this is null.
     */
    static ParmeterVisualizerView _SettingsLayout = null;
    /**
     * One detector shared by all instances, created in InitTopLevelLayout around the root; until
     * then onTouchEvent skips swipe handling because of its null check.
     */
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

    /**
     * Chart of the BMS page, kept statically; BmsSetCellCount replaces its data and
     * _BmsUpdateCellState edits bars in place and invalidates it.
     */
    static BarChart _BmsChart = null;
    /**
     * Data set behind _BmsChart; null until BmsSetCellCount first runs, which makes
     * _BmsUpdateCellState return early.
     */
    static BarDataSet _BarDataSet = null;

    /**
     * Default mode for each slot of the vertical container, indexed by the slot index passed to
     * _xVadd; InitContainerModeXxxVertical creates 11 slots, so entries 0..10 are read there.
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

    /**
     * Page-switching style from the TurnOverStyle preference: Swap keeps finger scrolling of the
     * pager on, ByVolume turns it off and pages with OnVolumeUp and OnVolumeDown instead.
     */
    enum TurnOverStyles
    {
        Swap,
        ByVolume
    }

    /**
     * Current screen orientation
     */
    static int _Orientation = Configuration.ORIENTATION_LANDSCAPE;
    /**
     * Set from the MeasurementSystem preference in InitTopLevelLayout; the wheel-length and
     * gauge-velocity settings rows convert values and choose captions by it.
     */
    static eMeasurementSystems _MeasurementSystem = eMeasurementSystems.Metric;

    /**
     * Speed the gauge currently shows. onDraw moves it toward the real speed by at most 1 per
     * frame so the needle animates; starting at -0.1 makes the first frame differ from any speed,
     * and a real speed of 0 snaps it to 0.
     */
    static double _Last_lfSpeedTo_SPEED = -0.1;

    /**
     * Animated value of the power gauge, moved in onDraw by _STEP_tick or _ONE_tick per frame
     * toward the real power.
     */
    static double _Last_lfSpeedTo_RECUPERATION = -0.1;

    /**
     * When false, _ValueChanged only raises NeedRedraw instead of invalidating at once.
     */
    static boolean _DoRedrawAutomatic = false;

    /**
     * The eight cells of the landscape container, created in InitContainerModeXxxHorizontal and
     * placed in onLayout; they stay null in every other mode.
     */
    ParmeterVisualizerView mVisualizerMain;
    ParmeterVisualizerView mVisualizerLeftTop;
    ParmeterVisualizerView mVisualizerMiddleTop;
    ParmeterVisualizerView mVisualizerRightTop;
    ParmeterVisualizerView mVisualizerMiddleMiddle;
    ParmeterVisualizerView mVisualizerLeftBottom;
    ParmeterVisualizerView mVisualizerMiddleBottom;
    ParmeterVisualizerView mVisualizerRightBottom;

    /**
     * Child visualizers this instance created, in creation order. The finders, redraw,
     * subscription and page-index methods walk it, so on the root index 0 is the main page, 1 the
     * BMS page, 2 the table and 3 the settings page.
     */
    ArrayList<ParmeterVisualizerView> arrPVs = new ArrayList<ParmeterVisualizerView>();

    /**
     * Set for the three bottom-strip cells of the landscape container; onDraw then draws value and
     * unit on one centred line at 0.6 of the height instead of title plus value.
     */
    public boolean mIsSmallMode = false;
    /**
     * Raised by _ValueChanged when automatic redraw is off.
     */
    public boolean NeedRedraw = false;

    ProgressDialog _ProgressDialog = null;

    /**
     * internal things - private
     */
    private long _LongClickStart = -1;
    /**
     * _LongClickStart and _StartX hold the time and x of the last ACTION_DOWN; horizontal drift
     * over 10 px restarts the long-press timer.
     */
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

    /**
     * Reports every menu item as not handled.
     */
    public boolean DoHandle_onContextItemSelected(MenuItem item)
    {
        return false;
    }

    /**
     * Mode of the cell touched last, copied here by onSingleTapConfirmed before the table's
     * context menu opens.
     */
    protected eParmeterVisualizerMode mMenuParmeterVisualizerMode = eParmeterVisualizerMode.ePVModeNothing;

    // No context menu items are added here.
    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
    }

    /**
     * Options-menu items take the same path as context-menu items.
     */
    public boolean DoHandle_onOptionsItemSelected(MenuItem item) {
        return DoHandle_onContextItemSelected(item);
    }

    /**
     * One store shared by every instance, created by the first constructor call; root callbacks
     * write into it and onDraw of all cells reads from it.
     */
    private static ParameterVisualiserStorage mParameterVisualiserStorage;

    /**
     * Creator of this visualizer; null marks the root. onTouchEvent, onMeasure and
     * GetSharedPreferences read its mode, so every non-root instance needs it set.
     */
    ParmeterVisualizerView mParentParmeterVisualizerView;
    /**
     * Role of this instance; creators set it after construction, directly or through an Init*
     * method, and onMeasure, onLayout, onDraw and the handlers switch on it.
     */
    eParmeterVisualizerMode mParmeterVisualizerMode;

    public ParmeterVisualizerView(ParmeterVisualizerView parentParmeterVisualizerView, Context context) {
        this(parentParmeterVisualizerView, context, null);
    }

    /**
     * Last spinner positions picked in select-box rows. The listener and the row's Set button both
     * use the fields of the visualizer that built the row, not of the row itself, so they see the
     * same values.
     */
    int _LastSensor2TypeInd = 0;
    int _LastTempSensorTypeInd = 0;

    /**
     * Every instance starts as ePVModeNothing and gets its real mode from its creator afterwards.
     */
    public ParmeterVisualizerView(ParmeterVisualizerView parentParmeterVisualizerView, Context context, AttributeSet attrs) {
        super(context, attrs);

        mParentParmeterVisualizerView = parentParmeterVisualizerView;

        if (mParameterVisualiserStorage == null) {
            mParameterVisualiserStorage = new ParameterVisualiserStorage();
        }

        mParmeterVisualizerMode = eParmeterVisualizerMode.ePVModeNothing;

        // ViewGroups skip onDraw by default; this enables it so gauges and texts are painted by
        // this class.
        setWillNotDraw(false);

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
        // The base class handles the event first; its result is returned unchanged for views that
        // are not cells of a main container.
        boolean res = super.onTouchEvent(event);

        // Only cells whose parent is the landscape or the vertical container go on; table cells,
        // settings rows and pages return here, before the long-press logic and before the gesture
        // detector.
        if (mParentParmeterVisualizerView.mParmeterVisualizerMode != eParmeterVisualizerMode.ePVModeContainerXXX &&
                mParentParmeterVisualizerView.mParmeterVisualizerMode != eParmeterVisualizerMode.ePVModeContainerXxxVertical)
            return res;

        // Do not handle onclicks and so on for big and nice speed
        if (mParmeterVisualizerMode == eParmeterVisualizerMode.ePVModeBigAndNiceSpeed)
            return res;

        switch (event.getAction()) {
            // Start of a possible long press; returning true keeps the following MOVE and UP
            // events coming to this view.
            case MotionEvent.ACTION_DOWN:
                _LongClickStart = event.getEventTime();
                _StartX = event.getX();
                res = true;
                break;

            case MotionEvent.ACTION_UP:
                // Held more than 1000 ms: the battery cell starts a new cycle, any other cell
                // opens field selection. Example: down at 5000 ms and up at 6200 ms gives 1200 >
                // 1000.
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
                // Drift over 10 px restarts the timer from this event, so a press that slid must
                // be held another full second before it counts as long.
                if (Math.abs(event.getX() - _StartX) > 10) {
                    _LongClickStart = event.getEventTime();
                }
                break;
        }

        // Process swipe
        if ((mGestureListener != null) && mGestureListener.onTouchEvent(event)) {
            // Remembered so a following single tap can tell which cell was touched.
            _LastParmeterVisualizerView = this;

            res = true;
        }

        return res;
    }

    /**
     * Wrappers for resource reading functions
     */
    private static String _ResGet(int resName, String defVal) {
        // Before MainActivity.gActivity exists the caller's default text is returned, so captions
        // keep their English fallback.
        if (MainActivity.gActivity == null)
            return defVal;
        else
            return MainActivity.gActivity.ResGet(resName, defVal);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /**
     * Table layout
     */
    static int stat_TableLayout_getColumnCount() {
        // Fixed table geometry: 3 columns, 4 rows, rows at least 110 px, start at x 5 and y 0;
        // InitTableLayout combines these numbers with the screen size.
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

    /**
     * Full display size in pixels taken from MainActivity.gActivity; onMeasure sizes pages and
     * settings rows from it, so the activity must be set before any measure pass.
     */
    static Point stat_GetScreenDimensions() {
        DisplayMetrics metrics = new DisplayMetrics();
        MainActivity.gActivity.getWindowManager()
                .getDefaultDisplay()
                .getMetrics(metrics);

        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    private int mSettingsLayoutWidth = 0;
    private int mSettingsLayoutHeight = 0;

    private int mTableLayoutWidth = 0;
    private int mTableLayoutHeight = 0;

    /**
     * BMS page held by the root; RemoveTopLevelLayoutAddBmsInfo sets it to null, after which
     * BmsState ignores status updates.
     */
    ParmeterVisualizerView pvBmsInfo = null;
    /**
     * Status line of the BMS page, laid out above the chart in onLayout and updated by BmsState.
     */
    TextView _BmsStatus = null;

    // size of a child cell relative to its vertical container
    float _HeightPerc = 0; // 1=full, 0.5 for half.
    /**
     * Fractions of the screen set by _xVadd; onMeasure multiplies the screen size by them for
     * cells of the vertical container. Example: on 1080 x 1920 with 0.5 and 0.15 a cell measures
     * 540 x 288.
     */
    float _WidthPerc = 0;

    /**
     * Row that _xVadd appends cells to; a new TableRow starts when this is null or newRow is true.
     */
    TableRow _lastRow = null;

    /**
     * Current page-switching style; ReinitTurnOverStyle reads it from preferences and
     * OnVolumeUp/OnVolumeDown act only when it is ByVolume.
     */
    TurnOverStyles _TurnOverStyle = TurnOverStyles.Swap;

    MainActivity _MainActivity = null;
    /**
     * Horizontal pager created by InitTopLevelLayout as this view's first child; GoToFirstPage and
     * RemoveTopLevelLayoutAddBmsInfo find it again through getChildAt(0).
     */
    HorizontalScrollViewAutoScroll _MainScrollView = null;
    /**
     * Set once the BMS page has been taken out of the pager, so later calls of
     * RemoveTopLevelLayoutAddBmsInfo return at once.
     */
    boolean _LayoutBmsInfoAdded = false;
    /**
     * Battery strip decoded on the first battery draw and kept for later frames.
     */
    Bitmap _BatteryBitmap = null;
    /**
     * Paints are built on first use and then reused; their text size is fixed from the view height
     * at that first draw.
     */
    Paint paintBitmap = null;
    Paint paintBitmapBattery = null;
    Rect _RcSrc = null;
    Rect _RcDst = null;
    Paint paintForTextSmall = null;
    Paint paintForTextBig = null;
    /**
     * True after a gauge frame in which neither animated value moved; RedrawChangedItems keeps
     * invalidating the gauge while it is false, which drives the animation.
     */
    boolean _EndValueShowed = false;
    /**
     * Time in ms of the last clock redraw; 0 makes the first pass redraw.
     */
    long _LastTimeUpdated = 0;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Lays out children by mode; the base call first places children with RelativeLayout
        // rules, then the cases below override positions.
        super.onLayout(changed, l, t, r, b);

        // Size of the box the parent assigned.
        int nWidth = r - l;
        int nHeight = b - t;
        // Stores the assigned bounds on this view itself.
        setLeft(l);
        setTop(t);
        setRight(r);
        setBottom(b);

        switch (mParmeterVisualizerMode) {
            case ePVModeContainerXXX: {
                // Cell sizes as fractions of the container: top panels 30% x 22%, battery 50% x
                // 25%, bottom strip 30% x 7%. Example: 1920 x 1080 gives 576 x 237, 960 x 270 and
                // 576 x 75.
                int bigsWidth = (int) (0.30 * nWidth);
                int bigsHeight = (int) (0.22 * nHeight);
                int batWidth = (int) (0.50 * nWidth);
                int batHeight = (int) (0.25 * nHeight);
                int smallWidth = (int) (0.30 * nWidth);
                int smallHeight = (int) (0.07 * nHeight);

                // The speed/power gauge covers the whole container; the other cells lie over it
                // because they were added after it.
                mVisualizerMain.layout(l, t, r, b);
                mVisualizerLeftTop.layout(l, t, l + bigsWidth, t + bigsHeight);
                mVisualizerRightTop.layout(r - bigsWidth, t, r, t + bigsHeight);

                // Centred both ways. Example 1920 x 1080 with l = t = 0: left (1920-576)/2 = 672,
                // top (1080-237)/2 = 421, bottom 658.
                mVisualizerMiddleTop.layout(l + (nWidth - bigsWidth) / 2, t + (nHeight - bigsHeight) / 2,
                        r - (nWidth - bigsWidth) / 2, t + (nHeight - bigsHeight) / 2 + bigsHeight);

                // Battery sits 20 px below the middle panel: with the numbers above, top 658+20 =
                // 678, bottom 948, left (1920-960)/2 = 480.
                mVisualizerMiddleMiddle.layout(l + (nWidth - batWidth) / 2, t + (nHeight - bigsHeight) / 2 + bigsHeight + 20,
                        r - (nWidth - batWidth) / 2, t + (nHeight - bigsHeight) / 2 + bigsHeight + 20 + batHeight);

                // Three bottom cells on the last 7% of the height: left-aligned, centred and
                // right-aligned.
                mVisualizerLeftBottom.layout(l, b - smallHeight, l + smallWidth, b);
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

            // Uses the measured size: the status text takes y 10..100 from one third of the width,
            // the chart the rest from y 100 down.
            case ePVModeBmsCellInfoLayout: {
                final int nItemWidth = this.getMeasuredWidth();
                int nItemHeight = this.getMeasuredHeight();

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
                // A settings row lays out its five children from its own measured size (full
                // screen width and 1/4 or 1/6 of screen height, from onMeasure).
                final int nItemWidth = this.getMeasuredWidth();
                final int nItemHeight = this.getMeasuredHeight();

                /**
                 * Children in order: image, text field, edit field and two buttons. Process them one-by-one;
                 */
                int childIndex = 0;
                {
                    final int ivInset = 0;
                    View iv = getChildAt(childIndex++);
                    // Child 0, the image, fills the whole row as its background.
                    iv.layout(0 - ivInset, 0, nItemWidth + ivInset, nItemHeight);
                }

                {
                    TextView tv = (TextView) getChildAt(childIndex++);

                    // Caption from 1/20 (landscape) or 1/15 (portrait) of the height down to 4/7
                    // of it. Example height 270: y 13 to 270-115 = 155.
                    if (_Orientation == Configuration.ORIENTATION_LANDSCAPE)
                        tv.layout(0, nItemHeight / 20, nItemWidth, nItemHeight - nItemHeight * 3 / 7);
                    else
                        tv.layout(0, nItemHeight / 15, nItemWidth, nItemHeight - nItemHeight * 3 / 7);
                }

                {
                    final View et = getChildAt(childIndex++);
                    if (et != null) {
                        if (_Orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            // Value view in the lower band: middle third in landscape, from 1/20
                            // to 1/2 of the width in portrait. Example 1920 x 270: x 640..1280, y
                            // 155..243.
                            et.layout(nItemWidth * 1 / 3, nItemHeight - nItemHeight * 3 / 7, nItemWidth * 2 / 3, nItemHeight - nItemHeight / 10);
                        } else {
                            et.layout(nItemWidth * 1 / 20, nItemHeight - nItemHeight * 3 / 7, nItemWidth * 1 / 2, nItemHeight - nItemHeight / 10);
                        }
                    }
                }

                // Buttons reach 1/27 of the row height above and below the value band; 270 px
                // gives 10 px each way.
                final int nButtonExpandTop = nItemHeight / 27;
                final int nButtonExpandBottom = nItemHeight / 27;

                {
                    final View btn1 = getChildAt(childIndex++);

                    if (_Orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // Set button: from 2/3 of the width plus 3 px to 5/6 in landscape
                        // (1283..1600 for 1920), 1/2+3 to 3/4 in portrait.
                        btn1.layout(nItemWidth * 2 / 3 + 3, nItemHeight - nItemHeight * 3 / 7 - nButtonExpandTop, nItemWidth * 5 / 6, nItemHeight - nItemHeight / 10 + nButtonExpandBottom);
                    } else {
                        btn1.layout(nItemWidth * 1 / 2 + 3, nItemHeight - nItemHeight * 3 / 7 - nButtonExpandTop, nItemWidth * 3 / 4, nItemHeight - nItemHeight / 10 + nButtonExpandBottom);
                    }
                }

                {
                    final View btn2 = getChildAt(childIndex++);

                    if (_Orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // Reset button: last sixth of the width in landscape, last quarter in
                        // portrait.
                        btn2.layout(nItemWidth * 5 / 6 + 0, nItemHeight - nItemHeight * 3 / 7 - nButtonExpandTop, nItemWidth, nItemHeight - nItemHeight / 10 + nButtonExpandBottom);
                    } else {
                        btn2.layout(nItemWidth * 3 / 4, nItemHeight - nItemHeight * 3 / 7 - nButtonExpandTop, nItemWidth, nItemHeight - nItemHeight / 10 + nButtonExpandBottom);
                    }
                }
                break;
            }
        }
    }


	

	/**
	 * Modes listed here are editable; every other mode, including action, version and unlisted
	 * ones, counts as read-only and is passed that way to PwSettingsEditText.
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
	 * Caption text for a settings row through _ResGet with an English fallback; wheel-length and
	 * velocity captions follow _MeasurementSystem, and unlisted modes get a question mark.
	 */
	private static String stat_SettingsItem_GetCaption(ParameterVisualiserStorage.eParmeterVisualizerMode aParmeterVisualizerMode)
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
	 * Resource-id counterpart of stat_SettingsItem_GetCaption, used for edit rows; unlisted modes
	 * give 0.
	 */
	private static int stat_SettingsItem_GetCaptionId(ParameterVisualiserStorage.eParmeterVisualizerMode aParmeterVisualizerMode)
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

	/**
	 * Scale between stored and edited values; it is 1.0 for every mode, so edited and real values
	 * are the same number.
	 */
	private static float stat_SettingsItem_GetValue_divider(ParameterVisualiserStorage.eParmeterVisualizerMode aParmeterVisualizerMode)
	{
		// no mode uses a divider other than 1
		switch(aParmeterVisualizerMode)
		{
		}
		return 1.0f;
	}

	/**
	 * which < 0 gives the allowed minimum, which > 0 the maximum, which == 0 the current value in
	 * real units. Limits are fixed tables; current values come from Settings, and unlisted modes
	 * give 0 for all three.
	 */
	private static float stat_SettingsItem_GetValue_float_real(ParameterVisualiserStorage.eParmeterVisualizerMode aParmeterVisualizerMode, int which /*<0-min, >0-max, 0-current*/)
	{
		if (which < 0)
		{
			switch (aParmeterVisualizerMode) 
			{
				case ePVModeSettingsLayout_WheelLength: return  1;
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
				// Temperature correction ranges over -0.1..0.1; the fraction-digit table gives it
				// 6 digits, so such small values still show.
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

		// Current values need both the engine and its Settings; without them the method falls
		// through to 0.
		if (null != MainActivity.gActivity._PwEngine && null != MainActivity.gActivity._PwEngine.Settings)
			switch (aParmeterVisualizerMode) 
			{
				case ePVModeSettingsLayout_WheelLength: 
					// Stored wheel length is in mm; Imperial mode shows it multiplied by
					// Mm2InchMultiplier, and the velocity case below does the same with
					// Km2MileMultiplier.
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
					return  MainActivity.gActivity._PwEngine.Settings.GetScaleMinPower();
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
	 * Digits after the point when a value is shown: 1 for battery capacity and charged voltage, 6
	 * for temperature correction, 4 for min fixed current, 0 for all other modes.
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

	/**
	 * Writes an already validated real value. Integer settings are truncated, so 26.9 becomes 26;
	 * Imperial wheel length and gauge velocity are divided back into mm and km/h first. Nothing
	 * happens without an engine or for unlisted modes.
	 */
	private static void stat_SettingsItem_SetValue_float_real(ParameterVisualiserStorage.eParmeterVisualizerMode aParmeterVisualizerMode, float fValueReal)
	{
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
					// Zeroing ignores the value passed in.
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
	 * Edited-unit value for which: the limits pass through unchanged, while a current value
	 * outside the real min..max is replaced by the max. Example: a stored wheel length of 0 with
	 * range 1..4000 reads as 4000.
	 */
	private static float stat_SettingsItem_GetValue_float_edited(ParameterVisualiserStorage.eParmeterVisualizerMode aParmeterVisualizerMode, int which /*<0-min, >0-max, 0-current*/)
	{
		float fDivider = stat_SettingsItem_GetValue_divider(aParmeterVisualizerMode);
		float fValueRealMin = stat_SettingsItem_GetValue_float_real(aParmeterVisualizerMode, -1);
		float fValueRealMax = stat_SettingsItem_GetValue_float_real(aParmeterVisualizerMode,  1);
		float fValueReal = stat_SettingsItem_GetValue_float_real(aParmeterVisualizerMode, which);
		fValueReal = (fValueReal < fValueRealMin || fValueReal > fValueRealMax) ? fValueRealMax : fValueReal;
		return fValueReal * fDivider;
	}

	private void ResetSettingsItemValue()
	{
		String strValue = stat_SettingsItem_GetValue_string_edited(mParmeterVisualizerMode, 0);
		
		EditText et = (EditText)getChildAt(2);
		et.setText(strValue);
	}

	/**
	 * Inverse of the edited getter: divides by the divider (1.0) and stores the result.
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
		// Without _PwEngine or Settings they take the numeric path, which reads 0.
		if (null != MainActivity.gActivity._PwEngine && null != MainActivity.gActivity._PwEngine.Settings) {
			if (aParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_SelectWattsMode)
				return MainActivity.gActivity._PwEngine.Settings.GetOption(PwEngine.PwOptions.ShowKW) ? "true" : "false";
			if (aParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_FirmwareVersion)
				return MainActivity.gActivity._PwEngine.Settings.GetFirmwareVersion();
			if (aParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_HardwareVersion)
				return MainActivity.gActivity._PwEngine.Settings.GetHardwareVersion();
		}

		// Numbers are rounded in two steps, first to one extra digit and then to the shown digits.
		// Example with 1 digit and 12.36: 12.36*100 = 1236, /10 = 123.6 rounds to 124, /10 gives
		// 12.4.
		float fValueEdited = stat_SettingsItem_GetValue_float_edited(aParmeterVisualizerMode, which);

        int nPowerBasic = stat_SettingsItem_GetValue_fraction_digit_count(aParmeterVisualizerMode);
        nPowerBasic = nPowerBasic < 0 ? 0 : nPowerBasic;
        int nPowerExtra = 1;
        double lfMultiplier = (Math.pow(10, nPowerBasic + nPowerExtra));
        double lfValue = fValueEdited * lfMultiplier;
        lfValue = Math.round(lfValue);
        lfValue = Math.round(lfValue / Math.pow(10, nPowerExtra));
        lfValue = lfValue / Math.pow(10, nPowerBasic);
        // Locale number format with at least nPowerBasic fraction digits; in an English locale
        // 4000 shows as 4,000, and the editors parse with the same format, so such text reads back
        // as 4000.
        NumberFormat fmt = java.text.NumberFormat.getNumberInstance();
        fmt.setMinimumFractionDigits(nPowerBasic);
        return fmt.format(lfValue);
	}





	/**
	 * Picks the row builder by mode: numeric and version modes become edit rows, the three action
	 * modes become buttons, the rest get their own combo boxes. Modes not listed add no row.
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
	 * Spinner position for a Sensor2 type: None 0, PowerOn 1, any other type 0;
	 * _Sensor2TypeFromInt is the inverse and maps unknown positions to None.
	 */
	private static int _Sensor2Type2Int(Sensor2Types sensor2Type) {
		switch (sensor2Type) {
		case None:
			return 0;
		case PowerOn:
			return 1;
		default:
			return 0;
		}
	}

	private static Sensor2Types _Sensor2TypeFromInt(int intSensor2Type) {
		switch (intSensor2Type) {
		case 0:
			return Sensor2Types.None;
		case 1:
			return Sensor2Types.PowerOn;
		default:
			return Sensor2Types.None;
		}
	}

	/**
	 * Positions 0..5 in the order None, NTC_3_3k, NTC_4_7k, NTC_10k, KTY83, KTY84; any other type,
	 * such as NotSync, maps to 0. _TempSensorTypeFromInt is the inverse.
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
	 * Builds a spinner row from a string array and wraps it with _AddSettingsItem. Picking a
	 * position remembers it and shows the Set button only while it differs from the stored type;
	 * Set then writes the remembered position.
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
		// Modes without a string array build no row.
		if (adapter == null) return;
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
		Spinner sp = new Spinner(this.getContext());
		sp.setAdapter(adapter);
		sp.setGravity(Gravity.TOP);
		sp.setBackgroundColor(Color.WHITE);
		int selection = 0;
		switch(aParmeterVisualizerMode){
		case ePVModeSettingsLayout_TempSensorType:
			// Initial selection comes from the stored type, read through
			// MainActivity._PwEngine.Settings.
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
				// The spinner's parent is the row built by _AddSettingsItem, so the row's mode
				// chooses the mapping.
				ParmeterVisualizerView pvx = (ParmeterVisualizerView)parent.getParent();
				int iType = 0;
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
				btn1.setVisibility(position!=iType ? VISIBLE : INVISIBLE);
				pvx.requestLayout();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		_AddSettingsItem(aParmeterVisualizerMode, sp, continer);	
	}

	/**
	 * Reads the stored position and writes each selection straight to the Orientation preference
	 * with commit, which saves synchronously.
	 */
	private void _AddSettingsItemOrientation(eParmeterVisualizerMode aParmeterVisualizerMode, ViewGroup continer) {
		int position = GetMainSharedPreferences().getInt("Orientation", 0);

		PwSettingsLayout psl=new PwSettingsComboBox(continer.getContext(), R.string.ScreenOrientation, R.array.OrientationTypes, position, new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {

				SharedPreferences.Editor spe = GetMainSharedPreferences().edit();
				spe.putInt("Orientation", position);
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

				// Position 0 is Metric and 1 is Imperial; picking the active system returns
				// without a write. Example: Metric active and 1 picked stores 1 and shows the
				// notice, while _MeasurementSystem stays Metric until InitTopLevelLayout runs
				// again.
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

				// Same guard as for the measurement system: position 0 is WH_Km and 1 is Km_KWH,
				// and reselecting the active style neither writes nor prompts.
				if (mParameterVisualiserStorage.GetConsumptionStyle() == eConsumptionStyles.Km_KWH && position == 1) return;
				if (mParameterVisualiserStorage.GetConsumptionStyle() == eConsumptionStyles.WH_Km && position == 0) return; 

				// Only the preference changes here; the storage keeps its style until
				// InitTopLevelLayout reads the preference again.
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
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Compared with the stored position, so picking the same entry again does nothing.
				int positionOld = GetMainSharedPreferences().getInt("TurnOverStyle", 0);
				if (positionOld==position) return;
				SharedPreferences.Editor spe = GetMainSharedPreferences().edit();
				spe.putInt("TurnOverStyle", position);
				spe.commit();
				// A real change is stored, then reported through MainActivity.onChangeParameter
				// with TurnOverStyle.
				MainActivity.onChangeParameter(MainActivity.EventChangedParameters.TurnOverStyle);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});
		continer.addView(psl);
	}

	/**
	 * Writes each selected position to the DataChannel preference.
	 */
	private void _AddSettingsItemDataChannel(eParmeterVisualizerMode aParmeterVisualizerMode, ViewGroup continer) {
		int position = GetMainSharedPreferences().getInt("DataChannel", 0);

		PwSettingsLayout psl=new PwSettingsComboBox(continer.getContext(), R.string.DataChannel, R.array.DataChannels, position, new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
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
		// Positions 1..3 mean Internal, External and Rs485; position 0 leaves the type as it is.
		// Settings are written only when the chosen type differs, so the refresh in UpdateData,
		// which selects the stored type, never writes back.
		PwSettingsComboBox psl=new PwSettingsComboBox(continer.getContext(), R.string.CurrentSource,
				R.array.CurrentSources, 0, new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				if (MainActivity._PwEngine != null) {
					if (MainActivity._PwEngine.Settings != null) {
						CurrentSensorTypes cstIs = MainActivity._PwEngine.Settings.GetCurrentSensorType();
						CurrentSensorTypes cstNeed = cstIs;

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
						if (cstNeed != cstIs) {// need correct and write back to setings
							MainActivity._PwEngine.Settings.SetCurrentSensorType(cstNeed);
						}

					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});


		// Moves the spinner to the stored type; a type outside the three leaves the spinner where
		// it is.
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
						// Position 0 is never forced, so the spinner keeps its current entry for
						// unknown types.
						if (position!=0) ((PwSettingsComboBox)view)._Spinner.setSelection(position);

					}
				}
			}
		};

		psl.SetOnNeedUpdateData(lsnr);


		continer.addView(psl);
	}

	private void _AddSettingsItemTempSensorType(eParmeterVisualizerMode aParmeterVisualizerMode, ViewGroup continer) {
		PwSettingsComboBox psl=new PwSettingsComboBox(continer.getContext(), R.string.TempSensorType,
				R.array.TempSensorTypes, 0, new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				if (MainActivity._PwEngine != null) {
					if (MainActivity._PwEngine.Settings != null) {
						// Same scheme for the temperature sensor: positions 1..5 map to the five
						// sensor types, 0 keeps the stored one.
						TempSensorTypes vstIs = MainActivity._PwEngine.Settings.GetTempSensorType();
						TempSensorTypes vstNeed = vstIs;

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
						// While the stored type is NotSync no write is made, even if the selection
						// differs.
						if (vstIs != vstNeed && vstIs != TempSensorTypes.NotSync) {// need correct and write back to setings
							MainActivity._PwEngine.Settings.SetTempSensorType(vstNeed);
						}

					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});


		// Mirrors the stored type into the spinner; None and unknown types leave the spinner
		// untouched.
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
						if (position!=0) ((PwSettingsComboBox)view)._Spinner.setSelection(position);

					}
				}
			}
		};

		psl.SetOnNeedUpdateData(lsnr);


		continer.addView(psl);
	}



	/**
	 * BooleanValues positions: 1 turns ShowKW off, 2 turns it on, 0 changes nothing; the option is
	 * written only when it actually changes.
	 */
	private void _AddSettingsItemWattsMode(eParmeterVisualizerMode aParmeterVisualizerMode, ViewGroup continer) {
		
		PwSettingsComboBox psl = new PwSettingsComboBox(continer.getContext(), R.string.DisplaypowerinKW, R.array.BooleanValues, 0, new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				if (((MainActivity.gActivity._PwEngine != null)) && (MainActivity.gActivity._PwEngine.Settings != null)) {
					boolean vstIs = MainActivity.gActivity._PwEngine.Settings.GetOption(PwOptions.ShowKW);
					switch (position) {
					case 1:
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
		// Shows 2 for kW, 1 for watts, and 0 when there is no engine or Settings.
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
    
	/**
	 * Positions 1 and 2 mean Internal and Rs485; 0 keeps the stored source, and nothing is written
	 * while the stored type is NotSync.
	 */
	private void _AddSettingsItemVoltageSource(eParmeterVisualizerMode aParmeterVisualizerMode, ViewGroup continer) {

		PwSettingsComboBox psl = new PwSettingsComboBox(continer.getContext(), R.string.VoltageSource, R.array.VoltageSources, 0, new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				if (((MainActivity.gActivity._PwEngine != null)) && (MainActivity.gActivity._PwEngine.Settings != null)) {
					VoltageSensorTypes vstIs = MainActivity.gActivity._PwEngine.Settings.GetVoltageSensorType();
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
					if(position != 0)
						((PwSettingsComboBox)view)._Spinner.setSelection(position);
				}
			}
		};
		psl.SetOnNeedUpdateData(lsnr);
        continer.addView(psl);
	}
    
	/**
	 * Builds an edit row (PwSettingsEditText). Its editor action parses the text with the locale
	 * number format, checks it against min and max, stores it through
	 * stat_SettingsItem_SetValue_float_edited, and then always shows the stored value again.
	 */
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
					// NumberFormat.parse reads a leading number, so 12abc gives 12; text with no
					// leading number throws ParseException, which skips the check and falls
					// through to the reset below.
					float fValueEdited = format.parse(strValueEdited).floatValue();
					// validate value depend on case !!!
					if (_ParmeterVisualizerMode == eParmeterVisualizerMode.ePVModeSettingsLayout_CalibrateVoltage) {
						// Calibration is a one-shot action: the typed voltage goes to
						// CalibrateVoltage without a range check and the field is cleared to 0;
						// without an engine a dialog is shown and the text stays.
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
					// Range comes from the same edited limits the error message prints. Example
					// metric wheel length: 0 is rejected with Need value in range from 1 to 4,000
					// in an English locale.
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
				// Reached after success, rejection and parse errors alike, so the field ends
				// showing the stored value, formatted.
				String strValue = stat_SettingsItem_GetValue_string_edited(_ParmeterVisualizerMode, 0);
				textView.setText(strValue);
				textView.clearFocus();
				return false;
			}
		}
    	// The row gets the caption resource id, the read-only flag and the listener;
    	// PwSettingsEditText exposes the mode and the EditText that UpdateData uses.
    	int captionResId = this.stat_SettingsItem_GetCaptionId(aParmeterVisualizerMode);
    	PwSettingsEditText st = new PwSettingsEditText(continer.getContext(), captionResId, aParmeterVisualizerMode,
    		this.stat_SettingsItem_IsReadOnly(aParmeterVisualizerMode), new PwOnEditorActionListener(aParmeterVisualizerMode));
		PwSettingsLayout.OnNeedUpdateDataListener lsnr = new PwSettingsLayout.OnNeedUpdateDataListener() {

			@Override
			public void UpdateData(PwSettingsLayout view) {
				if ((MainActivity.gActivity._PwEngine != null) && (MainActivity.gActivity._PwEngine.Settings != null)) {
					PwSettingsEditText et = ((PwSettingsEditText)view);
					String strValue = null;
					// The calibration field always refreshes to 0 instead of a stored value.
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
    
	/**
	 * Action row: a MyButton captioned with the mode's text. Each click first checks for an engine
	 * and shows a connection dialog without one.
	 */
	private void _AddSettingsItemButton(eParmeterVisualizerMode aParmeterVisualizerMode, ViewGroup continer) {
    	String captionResStr = stat_SettingsItem_GetCaption(aParmeterVisualizerMode);
    	Button btn = new MyButton(this.getContext());
    	btn.setText(captionResStr);
    	// Heights are in pixels.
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
				// New cycle and zero current run at once and then confirm with a Completed dialog;
				// reset of all data asks first.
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
									// dialog was opened, and may be gone by then.
									if (MainActivity.gActivity._PwEngine != null && MainActivity.gActivity._PwEngine.Settings != null)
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
				ParmeterVisualizerView pvx = (ParmeterVisualizerView) v.getParent();
				if (pvx.mParmeterVisualizerMode == eParmeterVisualizerMode.ePVModeSettingsLayout_SetZeroCurrent
						|| pvx.mParmeterVisualizerMode == eParmeterVisualizerMode.ePVModeSettingsLayout_ResetAllData
						|| pvx.mParmeterVisualizerMode == eParmeterVisualizerMode.ePVModeSettingsLayout_SelectWattsMode
						|| pvx.mParmeterVisualizerMode == eParmeterVisualizerMode.ePVModeSettingsLayout_SetNewCycle
						|| pvx.mParmeterVisualizerMode == eParmeterVisualizerMode.ePVModeSettingsLayout_FirmwareVersion
						|| pvx.mParmeterVisualizerMode == eParmeterVisualizerMode.ePVModeSettingsLayout_HardwareVersion) {
					return;
				}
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
				return false;
			}
		});
		_AddSettingsItem(aParmeterVisualizerMode, et, continer);
	}






    // A settings row holds its children in this order:
    // 0 image, 1 caption, 2 value view, 3 "Set" button, 4 "Reset" button.
    private void _AddSettingsItem(final ParameterVisualiserStorage.eParmeterVisualizerMode aParmeterVisualizerMode, View valueContainer, ViewGroup continer) {
        // Each row is its own visualizer child, tagged with the mode so onMeasure and onLayout
        // treat it as a settings row, and recorded in arrPVs so UpdateSettingsLayout can refresh
        // it.
        ParmeterVisualizerView pvx = new ParmeterVisualizerView(this, getContext());
        pvx.mParmeterVisualizerMode = aParmeterVisualizerMode;
        arrPVs.add(pvx);

        continer.addView(pvx);

        ImageView iv;

        String strCaption;
        strCaption = stat_SettingsItem_GetCaption(aParmeterVisualizerMode);

        iv = new ImageView(getContext());
        // Children must be added in the order given above; onLayout and the button handlers
        // address them by index.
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

        // Value view lands at index 2, where _UpdateValue and the handlers cast it to EditText or
        // Spinner.
        pvx.addView(valueContainer);


        Button btn1;
        btn1 = new MyButton(getContext());
        btn1.setText("Set");
        btn1.setHeight(25);
        // Set is visible from the start only for SetZeroCurrent, SelectWattsMode and SetNewCycle;
        // other rows show it on demand.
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
                // Action modes are handled first and return; only numeric rows reach the
                // parse-and-store path below.
                ParmeterVisualizerView pvx = (ParmeterVisualizerView) v.getParent();
                if (pvx.mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_SetZeroCurrent) {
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

                    // Uses the position remembered by the spinner listener of the visualizer that
                    // built the row, then hides the button until the next change.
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
                // On the watts row Set turns ShowKW on, syncs the storage's watts flag with the
                // option and shows the new text.
                if (pvx.mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_SelectWattsMode) {
                    if ((MainActivity._PwEngine == null) ||
                            (MainActivity._PwEngine.Settings == null)) return;

                    MainActivity._PwEngine.Settings.SetOption(PwEngine.PwOptions.ShowKW, true);
                    EditText et = (EditText) pvx.getChildAt(2);
                    String strValue = stat_SettingsItem_GetValue_string_edited(pvx.mParmeterVisualizerMode, 0);
                    mParameterVisualiserStorage.SetPowerInWatts(!MainActivity._PwEngine.Settings.GetOption(PwEngine.PwOptions.ShowKW));
                    et.setText(strValue);
                    v.postInvalidate();
                    return;
                }

                // Numeric rows hide Set and Reset; for CalibrateVoltage only Set is hidden here.
                View button = pvx.getChildAt(3);
                button.setVisibility(View.INVISIBLE);
                if (pvx.mParmeterVisualizerMode != ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_CalibrateVoltage) {
                    button = pvx.getChildAt(4);
                    button.setVisibility(View.INVISIBLE);
                }

                EditText et = (EditText) pvx.getChildAt(2);
                String strValue;
                strValue = et.getText().toString();
                NumberFormat format = NumberFormat.getNumberInstance();
                boolean bValueIsOK = false;
                try {
                    float fValueEdited;
                    fValueEdited = format.parse(strValue).floatValue();
                    float fValueMin = stat_SettingsItem_GetValue_float_edited(pvx.mParmeterVisualizerMode, -1);
                    float fValueMax = stat_SettingsItem_GetValue_float_edited(pvx.mParmeterVisualizerMode, 1);
                    // Same inclusive range check as the editor action; an out-of-range value shows
                    // an error dialog and is not stored.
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

                // The field is rewritten with the stored value whether the input was stored,
                // rejected or unparseable.
                strValue = stat_SettingsItem_GetValue_string_edited(pvx.mParmeterVisualizerMode, 0);
                et.setText(strValue);

                et.clearFocus();
                pvx.requestLayout();
            }
        });

        Button btn2;
        btn2 = new MyButton(getContext());
        btn2.setText("Reset");
        btn2.setHeight(35);
        btn2.setMinHeight(35);
        // Reset is visible from the start only for ResetAllData and SelectWattsMode.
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
                if ((pvx.mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_SetZeroCurrent)
                        ||
                        (pvx.mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_SetNewCycle)
                        ) return;
                // On the watts row Reset turns ShowKW off, the opposite of Set.
                if (pvx.mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_SelectWattsMode) {
                    if ((MainActivity._PwEngine == null) ||
                            (MainActivity._PwEngine.Settings == null)) return;

                    MainActivity._PwEngine.Settings.SetOption(PwEngine.PwOptions.ShowKW, false);
                    EditText et = (EditText) pvx.getChildAt(2);
                    String strValue = stat_SettingsItem_GetValue_string_edited(pvx.mParmeterVisualizerMode, 0);
                    mParameterVisualiserStorage.SetPowerInWatts(!MainActivity._PwEngine.Settings.GetOption(PwEngine.PwOptions.ShowKW));
                    et.setText(strValue);
                    v.postInvalidate();
                    return;
                }
                // Reset of all data runs only after OK in the confirmation dialog.
                if (pvx.mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_ResetAllData) {
                    if ((MainActivity._PwEngine == null) ||
                            (MainActivity._PwEngine.Settings == null)) return;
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

                // Numeric rows: Reset throws away the typed text and shows the stored value again.
                View button = pvx.getChildAt(3);
                button.setVisibility(View.INVISIBLE);
                if (pvx.mParmeterVisualizerMode != ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_CalibrateVoltage) {
                    button = pvx.getChildAt(4);
                    button.setVisibility(View.INVISIBLE);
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
     * Settings page with id 3; storing it in _SettingsLayout makes it reachable from the static
     * UpdateSettingsLayout.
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
     * Refreshes the rows and then resyncs the storage's watts flag from ShowKW; once the page
     * exists this needs MainActivity._PwEngine.Settings.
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
     * Puts the stored value back into child 2 of a settings row: formatted text for numeric,
     * action and version modes, spinner position for the two sensor-type modes.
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
            case ePVModeSettingsLayout_TempSensorType: {
                // The row must hold a Spinner at index 2 for these modes and an EditText for the
                // ones above.
                Spinner sp = (Spinner) getChildAt(2);
                sp.setSelection(_TempSensorType2Int(MainActivity._PwEngine.Settings.GetTempSensorType()));
            }
            break;
            case ePVModeSettingsLayout_Sensor2Type: {
                Spinner sp = (Spinner) getChildAt(2);
                sp.setSelection(_Sensor2Type2Int(MainActivity._PwEngine.Settings.GetSensor2Type()));
            }
            break;
        }

    }

    /**
     * The page is a vertical ScrollView holding a LinearLayout at least as wide as the screen;
     * rows appear in the order of the calls below.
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
        settingsLayout.setMinimumWidth(sizeScreen.x);
        linkedScrollView.addView(settingsLayout);

        // New cycle comes first and reset of all data last.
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
     * Only one main layout is built per start, chosen by orientation in InitTopLevelLayout; both
     * variants take id 1.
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
     * Table page with id 2, built as a scrolling TableLayout of value cells.
     */
    private void _CreateTableLayout(ViewGroup continer, boolean createVisible) {
        ParmeterVisualizerView pv2 = new ParmeterVisualizerView(this, continer.getContext());
        if (!createVisible) pv2.setVisibility(View.INVISIBLE);
        arrPVs.add(pv2);
        pv2.setId(2);
        pv2.InitTableLayout();

        continer.addView(pv2);
    }










    /**
     * Global options file shared by all settings combos (orientation, measurement system,
     * consumption style, turn-over style, data channel).
     */
    public static SharedPreferences GetMainSharedPreferences(){
        return MainActivity.gActivity.getSharedPreferences("MainVisualizerDefault", Context.MODE_MULTI_PROCESS);
    }

    /**
     * Field choices are saved per container: landscape cells, vertical cells and all other views
     * use separate files, so the same FieldIndex_<id> key cannot collide across them.
     */
    public SharedPreferences GetSharedPreferences(){

        SharedPreferences sp;
        switch(mParentParmeterVisualizerView.mParmeterVisualizerMode){
            case ePVModeContainerXXX:
                sp = MainActivity.gActivity.getSharedPreferences("MainVisualizerUI",Context.MODE_MULTI_PROCESS);
                break;
            case ePVModeContainerXxxVertical:
                sp = MainActivity.gActivity.getSharedPreferences("MainVerticalVisualizerUI",Context.MODE_MULTI_PROCESS);
                break;
            default:
                sp = MainActivity.gActivity.getSharedPreferences("MainVisualizerDefault",Context.MODE_MULTI_PROCESS);
                break;
        }
        return sp;
    }

    /**
     * Fills a scrolling table with one cell per arrParmsAll entry; the mode must be set before
     * cells are created because their onDraw and onMeasure read it from their parent.
     */
    private void InitTableLayout(){

        ScrollView sv = new ScrollView(this.getContext());
        sv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(sv,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        sv.removeAllViews();

        TableLayout tl=new TableLayout(sv.getContext());
        sv.addView(tl);
        sv.setBottom(0);
        int nIndex=0;
        mParmeterVisualizerMode= ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeTableLayout;

        Point sizeScreen = stat_GetScreenDimensions();
        int nScreenMaxWH = Math.max(sizeScreen.x,sizeScreen.y);
        int nScreenMinWH = Math.min(sizeScreen.x,sizeScreen.y);
        int nIndexInRow = 0;
        int nCountInRow = stat_TableLayout_getColumnCount();
        int nCount = arrParmsAll.length;
        int xStart = stat_TableLayout_getStartX();
        int yStart = stat_TableLayout_getStartY();
        int x = xStart;
        int y = yStart;
        // Column width and row height only feed the table-height estimate; real cell sizes come
        // from onMeasure. Example 1920 x 1080: column 640, row max(270, 110) = 270.
        int nColumnWidth = nScreenMaxWH/nCountInRow;
        int nRowHeight = Math.max(nScreenMinWH/stat_TableLayout_getRowCount(), stat_TableLayout_getMinRowHeight());

        // cellCounter starts above cellCount so the first pass opens a row; rows hold 3 cells in
        // landscape and 2 in portrait, so 30 entries give 10 or 15 rows.
        int cellCounter=100, cellCount=_Orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2;
        TableRow tr=null;
        while(true) {
            if (++cellCounter > cellCount){
                tr = new TableRow(MainActivity.gActivity);
                tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                tl.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                cellCounter = 1;

                TextView tv = new TextView(this.getContext());
                tv.setText(String.format("%1$d", nIndex/3));
                tv.setTextColor(Color.RED);
                tv.setBackgroundColor(Color.TRANSPARENT);
            }


            final ParmeterVisualizerView aParmeterVisualizer = new ParmeterVisualizerView(this, this.getContext());
            // Cells take modes straight from arrParmsAll, not from preferences.
            aParmeterVisualizer.mParmeterVisualizerMode = arrParmsAll[nIndex];
            arrPVs.add(aParmeterVisualizer);
            // Ids 400..429 follow the entry index.
            aParmeterVisualizer.setId(400+nIndex);
            aParmeterVisualizer.setLongClickable(true);
            tr.addView(aParmeterVisualizer);

            // Stops right after the last entry, so no empty cell is added.
            if( (++nIndex) >= nCount)
                break;

            // Advances the estimate every 3 cells. Example: 30 entries move y 9 times, so with 270
            // px rows the table height comes to 2700.
            if( (++nIndexInRow) >= nCountInRow ){
                x = xStart;
                y += nRowHeight;
                nIndexInRow = 0;
            } else {
                x += nColumnWidth;
            }

        } // while

        mTableLayoutWidth = nScreenMaxWH;
        mTableLayoutHeight = y+nRowHeight;

        // Columns both shrink and stretch, so the cells share the row width.
        tl.setShrinkAllColumns(true);
        tl.setStretchAllColumns(true);
    }

    /**
     * BMS page with id 4, inserted at position 1 of the pager right after the main page; it is
     * created before the table, so it also sits at index 1 of arrPVs.
     */
    private void _CreateBmsCellInfoLayout(ViewGroup continer, boolean createVisible){
        pvBmsInfo = new ParmeterVisualizerView(this,continer.getContext());
        if( !createVisible)
            pvBmsInfo.setVisibility(View.INVISIBLE);
        pvBmsInfo.setId(4);
        pvBmsInfo.InitBmsCellInfoLayout();
        continer.addView(pvBmsInfo, 1);
        arrPVs.add(pvBmsInfo);
    }

    /**
     * Landscape uses a vertical BarChart, portrait a HorizontalBarChart; a limit line labelled
     * Average value at 3.4 goes on the right axis, and the chart starts with no cells.
     */
    private void InitBmsCellInfoLayout(){

        _BmsStatus = new TextView(this.getContext());
        _BmsStatus.setText("Status");
        _BmsStatus.setTextColor(Color.WHITE);
        _BmsStatus.setBackgroundColor(Color.TRANSPARENT);
        addView(_BmsStatus, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT));

        if( _Orientation == Configuration.ORIENTATION_LANDSCAPE)
            _BmsChart = new BarChart(this.getContext());
        else
            _BmsChart = new HorizontalBarChart(this.getContext());

        addView(_BmsChart, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT));

        // Legend and description are off; each bar carries its own value label instead.
        _BmsChart.getLegend().setEnabled(false);

        _BmsChart.setDrawValueAboveBar(false);

        XAxis xl = _BmsChart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setDrawAxisLine(true);
        xl.setDrawGridLines(false);
        xl.setGranularity(1.0f);

        YAxis yl = _BmsChart.getAxisLeft();
        yl.setDrawAxisLine(true);
        yl.setDrawGridLines(true);

        LimitLine limitLine = new LimitLine(3.4f, "Average value");
        limitLine.setLineWidth(2f);
        limitLine.setLineColor(Color.BLACK);
        limitLine.setTextColor(Color.BLACK);
        limitLine.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);

        YAxis yr = _BmsChart.getAxisRight();
        yr.setDrawAxisLine(true);
        yr.setDrawGridLines(false);
        yr.addLimitLine(limitLine);

        _BmsChart.getDescription().setEnabled(false);

        // Creates an empty data set, so _BarDataSet exists before any cell update.
        BmsSetCellCount(0);

        mParmeterVisualizerMode= ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeBmsCellInfoLayout;
    }

    /**
     * Replaces the chart data with cellCount green bars of height 0 at x 0..cellCount-1. Cell
     * updates address entries and colors by cell number, so cellCount must cover every ci.Num that
     * arrives.
     */
    public void BmsSetCellCount(int cellCount){
        ArrayList<BarEntry> entries = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();

        for( int i=0; i<cellCount; i++){
            BarEntry barEntry= new BarEntry( i,0);
            entries.add(barEntry);
            colors.add(Color.GREEN);
        }

        _BarDataSet = new BarDataSet(entries,"");
        _BarDataSet.setValues(entries);
        _BarDataSet.setColors(colors);
        _BarDataSet.setDrawValues(true);
        // In landscape the value labels are turned -90 degrees to fit narrow bars.
        if( _Orientation == Configuration.ORIENTATION_LANDSCAPE)
            _BarDataSet.setDrawValuesRotateAngle(-90); // data value label rotation

        // Value labels show 2 decimal places.
        _BarDataSet.setValueFormatter(new DefaultValueFormatter(2));

        BarData data = new BarData(_BarDataSet);
        _BmsChart.setData(data);

    }

    /**
     * Sets the bar height to the cell voltage and its color by state: magenta balancing, red
     * overcharge, green normal, black for any other state.
     */
    void _BmsUpdateCellState(final CellInfo ci){
        if( _BarDataSet == null)
            return ;
        List<BarEntry> entries = _BarDataSet.getValues();
        // entries.get throws for a cell number outside 0..cellCount-1.
        BarEntry barEntry = entries.get(ci.Num);
        if( barEntry == null)
            return;

        barEntry.setY(ci.Voltage);

        int cellColor = Color.BLACK;
        switch (ci.State){
            case Balancing:
                cellColor= Color.MAGENTA;
                break;
            case OverCharge:
                cellColor = Color.RED;
                break;
            case NormalVoltage:
                cellColor = Color.GREEN;
                break;
            default:
                break;
        }
        List<Integer> colors = _BarDataSet.getColors();
        colors.set(ci.Num, cellColor);

        // Data set, chart data and chart are notified in this order so the chart recomputes its
        // ranges before the posted invalidate redraws it.
        _BarDataSet.notifyDataSetChanged();
        final BarData data = _BmsChart.getData();
        data.notifyDataChanged();
        if( _BmsChart !=null)
            _BmsChart.notifyDataSetChanged();

        ((Activity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if( _BmsChart !=null)
                    _BmsChart.invalidate();
            }
        });
    }


    /**
     * Eleven cells in a table: half-width pairs, except index 2, which fills its row at 25%
     * height; all others are 15% high, and 5 rows x 0.15 + 0.25 = 1.0 of the screen height.
     */
    private void InitContainerModeXxxVertical(){
        TableLayout tl = new TableLayout(this.getContext());
        addView(tl);
        // Set before the cells are created: each cell's GetSharedPreferences picks the file from
        // this parent mode.
        mParmeterVisualizerMode = ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeContainerXxxVertical;

        int index=0;
        _xVadd(tl, true, 0.5f, 0.15f, index++);
        _xVadd(tl, false, 0.5f, 0.15f, index++);
        _xVadd(tl, true, 1.0f, 0.25f, index++);
        _xVadd(tl, true, 0.5f, 0.15f, index++);
        _xVadd(tl, false, 0.5f, 0.15f, index++);
        _xVadd(tl, true, 0.5f, 0.15f, index++);
        _xVadd(tl, false, 0.5f, 0.15f, index++);
        _xVadd(tl, true, 0.5f, 0.15f, index++);
        _xVadd(tl, false, 0.5f, 0.15f, index++);
        _xVadd(tl, true, 0.5f, 0.15f, index++);
        _xVadd(tl, false, 0.5f, 0.15f, index++);
    }

    /**
     * Adds one cell to the current or a new row with id 500+index; its mode comes from
     * FieldIndex_<id> in the vertical file, defaulting to arrDefaultVerticalParmsToShow[index].
     */
    void _xVadd(TableLayout tl, boolean newRow, float widthPerc, float heightPerc, int index){
        if( _lastRow == null || newRow){
            _lastRow = new TableRow(tl.getContext());
            tl.addView(_lastRow);
        }

        ParmeterVisualizerView aParmeterVisualizer = new ParmeterVisualizerView(this, _lastRow.getContext());
        aParmeterVisualizer._HeightPerc = heightPerc;
        aParmeterVisualizer._WidthPerc = widthPerc;
        int id = index+500;
        aParmeterVisualizer.setId(id);
        aParmeterVisualizer.setLongClickable(true);
        arrPVs.add(aParmeterVisualizer);

        SharedPreferences sp = aParmeterVisualizer.GetSharedPreferences();
        // The stored value is an enum ordinal, so reordering eParmeterVisualizerMode changes what
        // saved choices mean.
        ParameterVisualiserStorage.eParmeterVisualizerMode pMode = ParameterVisualiserStorage.eParmeterVisualizerMode.values()[sp.getInt("FieldIndex_"+id, arrDefaultVerticalParmsToShow[index].ordinal())];
        aParmeterVisualizer.mParmeterVisualizerMode = pMode;
        _lastRow.addView(aParmeterVisualizer);
    }

    /**
     * Switches this cell to arrParmsAll[selectedIndex], redraws it, and saves the ordinal under
     * FieldIndex_<id> in its container's file, where the container init methods read it on the
     * next start.
     */
    public void _OnFieldSelected(int selectedIndex){
        mParmeterVisualizerMode = arrParmsAll[selectedIndex];
        DoRedraw();

        SharedPreferences sp = GetSharedPreferences();
        SharedPreferences.Editor spe = sp.edit();
        spe.putInt("FieldIndex_"+getId(), arrParmsAll[selectedIndex].ordinal());
        spe.commit();
    }

    /**
     * Eight overlapping cells. The gauge and the battery are fixed; the other six read
     * FieldIndex_<id> from the landscape file, defaulting to velocity, voltage, power, distance,
     * clock and temperature.
     */
    private void InitContainerModeXxxHorizontal(){
        // Set first: GetSharedPreferences of the children below picks the landscape file from this
        // mode.
        mParmeterVisualizerMode = ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeContainerXXX;

        mVisualizerMain = new ParmeterVisualizerView(this, this.getContext());
        mVisualizerMiddleTop = new ParmeterVisualizerView(this, this.getContext());
        mVisualizerMiddleMiddle = new ParmeterVisualizerView(this, this.getContext());
        mVisualizerLeftTop = new ParmeterVisualizerView(this, this.getContext());
        mVisualizerRightTop = new ParmeterVisualizerView(this, this.getContext());
        mVisualizerLeftBottom = new ParmeterVisualizerView(this, this.getContext());
        mVisualizerMiddleBottom = new ParmeterVisualizerView(this, this.getContext());
        mVisualizerRightBottom = new ParmeterVisualizerView(this, this.getContext());

        mVisualizerLeftBottom.mIsSmallMode = true;
        mVisualizerMiddleBottom.mIsSmallMode = true;
        mVisualizerRightBottom.mIsSmallMode = true;

        // Ids in creation order: gauge 351, middle top 352, battery 353, left top 354, right top
        // 355, bottom left 356, bottom middle 357, bottom right 358.
        int id=351;
        mVisualizerMain.setId(id++);
        mVisualizerMiddleTop.setId(id++);
        mVisualizerMiddleMiddle.setId(id++);
        mVisualizerLeftTop.setId(id++);
        mVisualizerRightTop.setId(id++);
        mVisualizerLeftBottom.setId(id++);
        mVisualizerMiddleBottom.setId(id++);
        mVisualizerRightBottom.setId(id++);

        SharedPreferences sp = mVisualizerMain.GetSharedPreferences();
        mVisualizerMain.mParmeterVisualizerMode = ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeBigAndNiceSpeed;
        mVisualizerMiddleTop.mParmeterVisualizerMode = ParameterVisualiserStorage.eParmeterVisualizerMode.values()[sp.getInt("FieldIndex_"+mVisualizerMiddleTop.getId(), ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeVelocity.ordinal())];
        mVisualizerMiddleMiddle.mParmeterVisualizerMode = ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeBattery;
        mVisualizerLeftTop.mParmeterVisualizerMode = ParameterVisualiserStorage.eParmeterVisualizerMode.values()[sp.getInt("FieldIndex_"+mVisualizerLeftTop.getId(), ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeVoltage.ordinal())];
        mVisualizerRightTop.mParmeterVisualizerMode = ParameterVisualiserStorage.eParmeterVisualizerMode.values()[sp.getInt("FieldIndex_"+mVisualizerRightTop.getId(), ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModePower.ordinal())];
        mVisualizerLeftBottom.mParmeterVisualizerMode = ParameterVisualiserStorage.eParmeterVisualizerMode.values()[sp.getInt("FieldIndex_"+mVisualizerLeftBottom.getId(), ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeDistance.ordinal())];
        mVisualizerMiddleBottom.mParmeterVisualizerMode = ParameterVisualiserStorage.eParmeterVisualizerMode.values()[sp.getInt("FieldIndex_"+mVisualizerMiddleBottom.getId(), ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeClock.ordinal())];
        mVisualizerRightBottom.mParmeterVisualizerMode = ParameterVisualiserStorage.eParmeterVisualizerMode.values()[sp.getInt("FieldIndex_"+mVisualizerRightBottom.getId(), ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeTemperature.ordinal())];

        // Add order is drawing order, so the full-size gauge goes first and the value cells draw
        // on top of it.
        addView(mVisualizerMain);
        addView(mVisualizerMiddleTop);
        addView(mVisualizerMiddleMiddle);
        addView(mVisualizerLeftTop);
        addView(mVisualizerRightTop);
        addView(mVisualizerLeftBottom);
        addView(mVisualizerMiddleBottom);
        addView(mVisualizerRightBottom);

        arrPVs.add(mVisualizerMain);
        arrPVs.add(mVisualizerMiddleTop);
        arrPVs.add(mVisualizerMiddleMiddle);
        arrPVs.add(mVisualizerLeftTop);
        arrPVs.add(mVisualizerRightTop);
        arrPVs.add(mVisualizerLeftBottom);
        arrPVs.add(mVisualizerMiddleBottom);
        arrPVs.add(mVisualizerRightBottom);
    }


    /**
     * 1 means ByVolume; 0 and every other value mean Swap.
     */
    TurnOverStyles _ParseTurnOverStyle(int i){
        TurnOverStyles ret;
        switch(i){
            case 1:
                ret = TurnOverStyles.ByVolume;
                break;

            default:
            case 0:
                ret = TurnOverStyles.Swap;
                break;
        }
        return ret;

    }

    /**
     * Needs _MainScrollView, because the style decides whether finger scrolling stays on.
     */
    public void ReinitTurnOverStyle(){
        int turnOverStyleIndex = GetMainSharedPreferences().getInt("TurnOverStyle", 0);
        _TurnOverStyle = _ParseTurnOverStyle(turnOverStyleIndex);

        _MainScrollView.setScrollingEnabled(_TurnOverStyle == TurnOverStyles.Swap);
    }

    /**
     * Builds the whole tree once: reads options from preferences, creates the pager and adds the
     * main, BMS, table and settings pages in that order.
     */
    public void InitTopLevelLayout(ViewGroup rLayout, MainActivity mainActivity, int orientation){
        mParmeterVisualizerMode = ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeTopLevelLayout;
        Point sizeScreen = stat_GetScreenDimensions();

        _MainActivity = mainActivity;
        // Stored statically; onMeasure, onLayout and the BMS chart choice of every instance read
        // it.
        _Orientation = orientation;

        // Starts the storage in watts unless ShowKW is set; MainActivity._PwEngine itself must
        // exist here.
        if( MainActivity._PwEngine.Settings != null){
            mParameterVisualiserStorage.SetPowerInWatts(! MainActivity._PwEngine.Settings.GetOption(PwEngine.PwOptions.ShowKW));
        }

        // 1 means Imperial; 0 and any other value mean Metric.
        int measurementSystem = GetMainSharedPreferences().getInt("MeasurementSystem", 0);
        switch (measurementSystem) {
            case 1:
                _MeasurementSystem = ParameterVisualiserStorage.eMeasurementSystems.Imperial;
                break;

            default:
            case 0:
                _MeasurementSystem = ParameterVisualiserStorage.eMeasurementSystems.Metric;
                break;

        }
        mParameterVisualiserStorage.SetMeasurementSystem(_MeasurementSystem);

        // 1 means Km_KWH; 0 and any other value mean WH_Km.
        int consumptionStyle = GetMainSharedPreferences().getInt("ConsumptionStyle", 0);
        switch (consumptionStyle) {
            case 1:
                mParameterVisualiserStorage.SetConsumptionStyle(ParameterVisualiserStorage.eConsumptionStyles.Km_KWH);
                break;

            default:
            case 0:
                mParameterVisualiserStorage.SetConsumptionStyle(ParameterVisualiserStorage.eConsumptionStyles.WH_Km);
                break;

        }

        // Taps and swipes on the fields go through one detector over the root view.
        mGestureListener = new GestureDetector(getContext(), new GestureListener(this));

        // Pager that scrolls the page strip; it becomes child 0 of this view.
        _MainScrollView = new HorizontalScrollViewAutoScroll(this.getContext());
        _MainScrollView.MainActivityObj = _MainActivity;
        // Called after the pager exists, since it turns its scrolling on or off.
        ReinitTurnOverStyle();
        addView(_MainScrollView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout swipedLayout = new LinearLayout(this.getContext());
        swipedLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Landscape gets the gauge container, every other orientation the vertical grid.
        switch (_Orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                _CreateMainHorizontalLayout(swipedLayout, true);
                break;
            default:
                _CreateMainVerticalLayout(swipedLayout, true);
                break;
        }
        _CreateBmsCellInfoLayout(swipedLayout, true);

        // The pages are added in swipe order: main layout, BMS cells, table, then settings.
        _CreateTableLayout(swipedLayout,true);
        _CreateSettingsLayout(swipedLayout, true);
        // The strip wraps its content, so the full-screen pages line up side by side for
        // scrolling.
        _MainScrollView.addView(swipedLayout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Lays this view out over the full screen at once.
        layout(0, 0, sizeScreen.x, sizeScreen.y);

        ShowChildVisualizer(0);
    }

    /**
     * Consumes the key (true) only in ByVolume style and then scrolls to the previous page;
     * otherwise the key is left to the caller.
     */
    public boolean OnVolumeUp(){
        if( _MainScrollView == null)
            return false;

        if( _TurnOverStyle != TurnOverStyles.ByVolume)
            return false;


        _MainScrollView.ScrollPrev();
        return true;
    }







	/**
	 * Same as OnVolumeUp, but moves to the next page.
	 */
	public boolean OnVolumeDown(){
		if(_MainScrollView == null){
			return false;
		}
		if(_TurnOverStyle != TurnOverStyles.ByVolume){
			return false;
		}
		_MainScrollView.ScrollNext();
		return true;
	}
	/**
	 * Assumes child 0 is the pager added by InitTopLevelLayout.
	 */
	public void GoToFirstPage(){
		HorizontalScrollViewAutoScroll v = (HorizontalScrollViewAutoScroll)getChildAt(0);
		if(v == null)return;
		v.scrollTo(0, 0);
	}


	/**
	 * Takes the BMS page out of the pager once; it stays in arrPVs, so index-based lookups keep
	 * their positions.
	 */
	public void RemoveTopLevelLayoutAddBmsInfo(){
		if(_LayoutBmsInfoAdded){//allready added
			return;
		}
		if(pvBmsInfo == null){
			return;
		}
		// Returns quietly when the pager has not been built yet.
		HorizontalScrollView linkedScrollView = (HorizontalScrollView)getChildAt(0);
		if(linkedScrollView == null)
			return;
		LinearLayout swipedLayout = (LinearLayout)linkedScrollView.getChildAt(0);
		if(pvBmsInfo != null){			
			// Removal in layout does not request a new layout by itself.
			swipedLayout.removeViewInLayout(pvBmsInfo);
		}
		pvBmsInfo = null;
		_LayoutBmsInfoAdded = true;
	}

	/**
	 * Hides the soft keyboard and clears focus from whatever view holds it; with no focused view
	 * nothing happens.
	 */
	public static void stat_CancelInput(){
		View view = MainActivity.gActivity.getCurrentFocus();
		if (view != null) {  
			InputMethodManager imm = (InputMethodManager)MainActivity.gActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			view.clearFocus();
		}
	}

	public boolean isVisualizerVisible(){
		return getVisibility() == View.VISIBLE;
	}

	public void ShowVisualizer(boolean isShowThis){


	}


	/**
	 * Index of the first child in arrPVs whose visibility is VISIBLE, or -1 when none is. Pages
	 * are created visible, so on the root this gives 0 unless pages get hidden.
	 */
	public int GetVisibleChildVisualizerIndex(){
		int nCount = arrPVs.size();
		int nIndex = 0;
		for (;nIndex < nCount;nIndex++){
			ParmeterVisualizerView aParmeterVisualizer = arrPVs.get(nIndex);

			if(aParmeterVisualizer.isVisualizerVisible()){
				return nIndex;				
			}
		}
		return -1;

	}

	public ParmeterVisualizerView GetVisibleChildVisualizer(){
		int nIndex = GetVisibleChildVisualizerIndex();
		if( nIndex < 0 )
			return null;

		return arrPVs.get(nIndex);
	}

	/**
	 * Wraps past the last index: with 3 pages, 2 goes to 0.
	 */
	public void ShowNextWindow(){
		int nIndex = GetVisibleChildVisualizerIndex() + 1;
		if(nIndex >= GetChildVisualizerCount())
			nIndex = 0;
		ShowChildVisualizer(nIndex);
	}

	/**
	 * Returns false and stays on the first page instead of wrapping.
	 */
	public boolean ShowPrevWindow(){
		int nIndex = GetVisibleChildVisualizerIndex() - 1;
		if(nIndex < 0)
			return false;
		ShowChildVisualizer(nIndex);
		return true;
	}


	/**
	 * Builds the parameter set for the first visible child only, because the loop breaks after
	 * one, and hands it to MainActivity.SubscribeOnEvents.
	 */
	public void Resubscribe2Params(){
		int nIndex = 0;
		int nCount = arrPVs.size();
		for (; nIndex < nCount ; nIndex++){
			ParmeterVisualizerView aParmeterVisualizer = arrPVs.get(nIndex);

			if(aParmeterVisualizer.getVisibility() != View.VISIBLE)
				continue;

			// The context must be a MainActivity.
			MainActivity mainActivity = (MainActivity)getContext();

			// Starts empty and gains one flag per displayed quantity; duplicates from several
			// cells merge in the set.
			EnumSet<PwEngine.TransmittedParameters> params = EnumSet.noneOf(PwEngine.TransmittedParameters.class);

			//0 - main visualizer 
			if(nIndex ==0 ){
				// Index 0 is the main page; its gauge needs velocity, voltage and current whatever
				// cells it holds.
				params.add(PwEngine.TransmittedParameters.Velocity);
				params.add(PwEngine.TransmittedParameters.Voltage);
				params.add(PwEngine.TransmittedParameters.Current);
			}

			for(ParmeterVisualizerView aPVV :aParmeterVisualizer.arrPVs){
				switch(aPVV.mParmeterVisualizerMode){
				// Only direct cells of the page are scanned; battery cells draw both charge level
				// and Wh.
				case ePVModeBattery:
					params.add(PwEngine.TransmittedParameters.ChargeLevel);
					params.add(PwEngine.TransmittedParameters.Wh);
					break;
				case ePVModeVoltage:
					params.add(PwEngine.TransmittedParameters.Voltage);
					break;
				case ePVModeCurrent:
					params.add(PwEngine.TransmittedParameters.Current);
					break;
				case ePVModeAh:
					params.add(PwEngine.TransmittedParameters.Ah);
					break;
				case ePVModeDistance:
					params.add(PwEngine.TransmittedParameters.Distance);
					break;
				case ePVModeVelocity:
					params.add(PwEngine.TransmittedParameters.Velocity);
					break;
				case ePVModeWh:
					params.add(PwEngine.TransmittedParameters.Wh);
					break;
				// Wh per km depends on energy and distance, the same two values RedrawChangedItems
				// watches for it.
				case ePVModeWhKm:
					params.add(PwEngine.TransmittedParameters.Wh);
					params.add(PwEngine.TransmittedParameters.Distance);
					break;

				case ePVModeRecuperationPercent:
					params.add(PwEngine.TransmittedParameters.RegenPercent);
					break;
				case ePVModeAhSpent:
					params.add(PwEngine.TransmittedParameters.AhSpent);
					break;
				case ePVModeAhRecuperated:
					params.add(PwEngine.TransmittedParameters.AhRegen);
					break;
				case ePVModeAhCharged:
					params.add(PwEngine.TransmittedParameters.AhChargd);
					break;
				case ePVModeChargeLevel:
					params.add(PwEngine.TransmittedParameters.ChargeLevel);
					break;
				case ePVModeCurrentMax:
					params.add(PwEngine.TransmittedParameters.CurrentMax);
					break;
				case ePVModeVoltageMin:
					params.add(PwEngine.TransmittedParameters.VoltageMin);
					break;
				case ePVModeVoltageMax:
					params.add(PwEngine.TransmittedParameters.VoltageMax);
					break;
				case ePVModeVelocityMax:
					params.add(PwEngine.TransmittedParameters.VelocityMax);
					break;
				case ePVModeVelocityAverage:
					params.add(PwEngine.TransmittedParameters.VelocityAverage);
					break;
				case ePVModeTimeOnRoad:
					params.add(PwEngine.TransmittedParameters.TimeOnRoad);
					break;
				case ePVModeCycleCount:
					params.add(PwEngine.TransmittedParameters.CycleCount);
					break;
				case ePVModeTotalDistance:
					params.add(PwEngine.TransmittedParameters.TotalDistance);
					break;
				case ePVModeRestDistance:
					params.add(PwEngine.TransmittedParameters.RestDistance);
					break;
				case ePVModeTotalAh:
					params.add(PwEngine.TransmittedParameters.TotalAh);
					break;
				// Temperature cells may show all three sensors, so all three are requested.
				case ePVModeTemperature:
					params.add(PwEngine.TransmittedParameters.Temperature);
					params.add(PwEngine.TransmittedParameters.Temperature2);
					params.add(PwEngine.TransmittedParameters.TemperatureCurSens);
					break;
				// Power cells subscribe to voltage and current rather than a power parameter.
				case ePVModePower:
					params.add(PwEngine.TransmittedParameters.Voltage);
					params.add(PwEngine.TransmittedParameters.Current);
					break;
				case ePVModeMaxTemperature:
					params.add(PwEngine.TransmittedParameters.MaxTemperature);
					break;
				case ePVModeMaxTemperature2:
					params.add(PwEngine.TransmittedParameters.MaxTemperature2);
					break;
				}
			}

			// One call with the merged set for the visible page.
			mainActivity.SubscribeOnEvents(params);
			break;
		}
	
	} 
	

	public void RedrawChildVisualizer(){
			int nCount = arrPVs.size();
			int nIndex = 0;
			for (;nIndex < nCount;nIndex++){
				ParmeterVisualizerView aParmeterVisualizer = arrPVs.get(nIndex);
				if(aParmeterVisualizer.getVisibility() == View.VISIBLE) {
					aParmeterVisualizer.ShowVisualizer(false);
				}
		}
	}

	public void ShowChildVisualizer(int nChildIndex){

	}

	/**
	 * Fixed at 3, so ShowNextWindow, onDoubleTap and GetChildVisualizerAt limit page indexes to
	 * 0..2.
	 */
	public int GetChildVisualizerCount(){
		return 3;
	}

	/**
	 * null for indexes outside 0..2 or past the end of arrPVs.
	 */
	public ParmeterVisualizerView GetChildVisualizerAt(int nIndex){
		if(nIndex < 0 || nIndex >= GetChildVisualizerCount() || nIndex >= arrPVs.size())
			return null;
		return arrPVs.get(nIndex);

	}

	/**
	 * Follows parent links up to the instance whose parent is null.
	 */
	public ParmeterVisualizerView GetRootVisualizerView(){
		if(mParentParmeterVisualizerView==null)
			return this;
		return mParentParmeterVisualizerView.GetRootVisualizerView();		
	}

	/**
	 * Depth-first search in arrPVs order; the first match wins, and isCheckThis lets the starting
	 * view match itself.
	 */
	protected ParmeterVisualizerView impl_FindVisualizerView(ParameterVisualiserStorage.eParmeterVisualizerMode aParmeterVisualizerMode, boolean isCheckSublevel, boolean isCheckThis){

		if(isCheckThis && mParmeterVisualizerMode == aParmeterVisualizerMode){
			return this;
		}

		// Every deeper level always checks itself, whatever isCheckThis the caller passed.
		if(isCheckSublevel){
			for(ParmeterVisualizerView pvv : arrPVs){
				ParmeterVisualizerView foundPVV = pvv.impl_FindVisualizerView(aParmeterVisualizerMode, isCheckSublevel, true);
				if(foundPVV != null)
					return foundPVV;
			}
		}
		return null;
	}



	/**
	 * Checks each direct child only, without descending further.
	 */
	public ParmeterVisualizerView FindVisualizerViewChild(ParameterVisualiserStorage.eParmeterVisualizerMode aParmeterVisualizerMode){
		for(ParmeterVisualizerView pvv : arrPVs){
			ParmeterVisualizerView foundPVV = pvv.impl_FindVisualizerView(aParmeterVisualizerMode, false, true);
			if(foundPVV != null)
				return foundPVV;
		}
		return null;
	}

	/**
	 * Searches this view and all descendants.
	 */
	public ParmeterVisualizerView FindVisualizerViewDeep(ParameterVisualiserStorage.eParmeterVisualizerMode aParmeterVisualizerMode){
		return impl_FindVisualizerView(aParmeterVisualizerMode,true,true);
	}

	/**
	 * Finds the landscape container among the root's pages; in portrait the main page has the
	 * vertical mode, so this returns null.
	 */
	public ParmeterVisualizerView GetMainVisualizer(){
		return GetRootVisualizerView().FindVisualizerViewChild(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeContainerXXX);
	}

	public ParmeterVisualizerView GetTableLayoutVisualizer(){
		return GetRootVisualizerView().FindVisualizerViewChild(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeTableLayout);
	}
	public ParmeterVisualizerView GetSettingsLayoutVisualizer(){
		return GetRootVisualizerView().FindVisualizerViewChild(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout);
	}

	/**
	 * Antialiased stroke paint with the given color and width.
	 */
	public static Paint stat_getStrokePaint(int aColor, float fStrokeWidth){
		Paint aPaint = new Paint();
		aPaint.setAntiAlias(true);
		aPaint.setStyle(Paint.Style.STROKE);
		aPaint.setColor(aColor);
		aPaint.setStrokeWidth(fStrokeWidth);
		return aPaint;
	}
	public static Paint stat_getStrokePaint(int aColor){
		return stat_getStrokePaint(aColor, 1.0f);
	}

	/**
	 * x is the horizontal centre of the area, so the paint's alignment decides which way the text
	 * runs; the baseline sits one text-bounds height below lfTop, which puts the glyph tops at the
	 * area top.
	 */
	public static void stat_drawTextVerticallyAtTop(Canvas aCanvas, Paint aPaint, String aText, double lfLeft, double lfTop, double lfWidth, double lfHeight){
		Rect rcTextBounds = new Rect();
		aPaint.getTextBounds(aText, 0, aText.length(), rcTextBounds);
		aCanvas.drawText(
				aText, 
				(float)(lfLeft + lfWidth / 2.0), 
				(float)((lfTop + (rcTextBounds.bottom - rcTextBounds.top))),
				aPaint);


	}
	/**
	 * Baseline goes half the text-bounds height below the area's vertical centre, which centres
	 * the glyph box.
	 */
	public static void stat_drawTextVerticallyAtCenter(Canvas aCanvas, Paint aPaint, String aText, double lfLeft, double lfTop, double lfWidth, double lfHeight){
		Rect rcTextBounds = new Rect();
		aPaint.getTextBounds(aText, 0, aText.length(), rcTextBounds);
		aCanvas.drawText(
				aText, 
				(float)(lfLeft + lfWidth / 2.0), 
				(float)(lfTop + lfHeight / 2.0 + (rcTextBounds.bottom - rcTextBounds.top)/2.0),
				aPaint);


	}
	/**
	 * Baseline on the area's bottom edge; descenders reach below it.
	 */
	public static void stat_drawTextVerticallyAtBottom(Canvas aCanvas, Paint aPaint, String aText, double lfLeft, double lfTop, double lfWidth, double lfHeight){
		aCanvas.drawText(
				aText, 
				(float)(lfLeft + lfWidth / 2.0), 
				(float)((lfTop + lfHeight)),
				aPaint);
	}




    /**
     * Draws one arc gauge: a gradient band between lfSpeedFrom and lfSpeedTo, a white arc over it,
     * a marker at lfSpeedTo, three tick sizes, and numbers at the largest ticks. Scale values map
     * linearly onto lfAngleStart..lfAngleEnd in degrees, where 0 points left from the centre and
     * angles grow clockwise.
     */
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
        if (lfSpeedFrom > lfSpeedOnScaleMax) lfSpeedFrom = lfSpeedOnScaleMax;
        if (lfSpeedTo < lfSpeedOnScaleMin) lfSpeedTo = lfSpeedOnScaleMin;
        if (lfSpeedTo > lfSpeedOnScaleMax) lfSpeedTo = lfSpeedOnScaleMax;

        // Both gauges pass the full control box, so they share the same circle.
        double lfControlWidth = (lfControlRight - lfControlLeft);
        double lfControlHeight = (lfControlBottom - lfControlTop);;
        double lfControlMinWH = Math.min(lfControlWidth, lfControlHeight);

        // Wider than high means the circle is centred on the bottom edge and spans the width.
        boolean isHorzLayout = (lfControlWidth > lfControlHeight);

        double lfSpeedOnScaleSize = lfSpeedOnScaleMax - lfSpeedOnScaleMin;

        double lfAngleSize = lfAngleEnd - lfAngleStart;
        // Values become angles measured from lfAngleStart. Example speed gauge: scale 0..60,
        // angles 7..105 (98 degrees), speed 30 lies 30/60*98 = 49 degrees past the start.
        double lfSpeedAngleFrom = (lfSpeedFrom - lfSpeedOnScaleMin) / lfSpeedOnScaleSize * lfAngleSize;
        double lfSpeedAngleTo = (lfSpeedTo - lfSpeedOnScaleMin) / lfSpeedOnScaleSize * lfAngleSize;


        // Tick steps in degrees; with ticks 1, 10 and 20 on 0..60 over 98 degrees they are 1.63,
        // 16.3 and 32.7.
        double lfSpeedTickSmallAngle = lfSpeedTickSmall / lfSpeedOnScaleSize * lfAngleSize;
        double lfSpeedTickBigAngle = lfSpeedTickBig / lfSpeedOnScaleSize * lfAngleSize;
        double lfSpeedTickHugeAngle = lfSpeedTickHuge / lfSpeedOnScaleSize * lfAngleSize;


        // In the horizontal case the circle's box is up to twice the height wide, limited by the
        // width. Example 1920 x 1080: min(2160, 1920) = 1920.
        double lfHorzModeMax = 0;
        if (isHorzLayout) {
            lfHorzModeMax = lfControlHeight * 2.;
            if (lfHorzModeMax > lfControlWidth) lfHorzModeMax = lfControlWidth;
        }

        // Portrait case: the box is minWH square with its top half a side below the control's
        // top-free space, which puts the centre on the control's bottom edge. Example 1080 x 1920:
        // top 840+540 = 1380, centre y 1920.
        double lfLeft   = isHorzLayout ? (     lfControlWidth - lfHorzModeMax ) / 2. : 0.;
        double lfTop    = isHorzLayout ? 0. : ( lfControlHeight - lfControlMinWH ) + lfControlMinWH / 2.;


        double lfRight  = lfLeft + ( isHorzLayout ? lfControlWidth - (lfControlWidth - lfHorzModeMax)/1.:  lfControlMinWH );
        double lfBottom = lfTop  + ( isHorzLayout ? lfHorzModeMax * 1.:      lfControlMinWH );

        // When the circle is narrower than twice the height it moves down so its centre still
        // lands on the bottom edge. Example 1920 x 1080: shift (2160-1920)/2 = 120, box 120..2040,
        // centre 1080.
        if (isHorzLayout && lfHorzModeMax < (lfControlMinWH * 2.)) {
            double lfVShift = ((lfControlMinWH * 2.)-lfHorzModeMax)/2.;
            lfTop += lfVShift; lfBottom += lfVShift;
        }

        // The drawing oval is the box inset by 5 px on every side.
        RectF rcOvalEntire = new RectF((float)lfLeft, (float)lfTop, (float)lfRight, (float)lfBottom);
        RectF rcOval = new RectF(rcOvalEntire);
        double lfOvalInset = 5;
        rcOval.inset((float)lfOvalInset, (float)lfOvalInset);


        // дебаг квадрата плашки в общем ряду
        if (DEBUG_DRAW_BOUNDING_BOXES) {
            Paint paintStrokeGrayDark = ParmeterVisualizerView.stat_getStrokePaint(Color.rgb(128,128,128));
            canvas.drawRect(rcOval, paintStrokeGrayDark);
        }

        // Stroke widths scale with the gauge thickness; at 80 they come to 2, 2, 4 and 8 px.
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
        pathArcSpeed.arcTo(rcSpeedArc, (float)(180 + lfAngleStart + lfSpeedAngleFrom), (float)((lfSpeedAngleTo) - (lfSpeedAngleFrom)), true);
        {
            // Clip outline: inner point at the start angle, inner point at the end angle, rim
            // point at the end angle, then 25 rim points walking back to the start angle. The
            // inner side is a straight chord and the outer side a 25-segment polyline.
            int cntWalk = 25;
            Path clipPath = new Path();

            // The band reaches 4.5 thicknesses in from the rim (360 px at 80).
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
                mtxEffectiveWalk.postConcat(mtx1walk);
                float[] arrPtsWalk = new float[2];
                arrPtsWalk[0] = (float)(-rcSpeedArc.width()/2 + lfArcInnerDepth); arrPtsWalk[1] = 0;
                mtxEffectiveWalk.mapPoints(arrPtsWalk);

                // Each point is made by rotating a point on the left radius around the centre; the
                // same matrix pair is rebuilt for every point below.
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

            for(int iWalk = 0; iWalk < cntWalk; ++iWalk) {
                Matrix mtx1walk = new Matrix();

                mtx1walk.reset();
                mtx1walk.setTranslate((float) (rcSpeedArc.left + rcSpeedArc.width() / 2), (float) (rcSpeedArc.top + rcSpeedArc.height() / 2));
                Matrix mtx2walk = new Matrix();
                mtx2walk.reset();
                // Step i goes back (i+1)/25 of the swept range, so the last point (i = 24) lands
                // exactly on the start angle.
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

            // Closing joins the last rim point back to the inner start point.
            clipPath.close();

            // The gradient below paints only inside the clip; the outer restore removes the clip
            // again.
            canvas.save();
            canvas.clipPath(clipPath);

            if (rcSpeedArcClip.width() > 0 && rcSpeedArcClip.height() > 0) {
                // nEGC is the gauge color made opaque, nEGC_t the same RGB fully transparent.
                int nEGC = 0xff000000 | nGaugeColor; // nEnergyGaugeColor
                int nEGC_t = 0xffffff & nGaugeColor;

                GradientDrawable.Orientation orientation =  GradientDrawable.Orientation.TL_BR;
                // Four transparent stops and one opaque one in a radial gradient over half the box
                // width, so only the outer part near the rim gets colored.
                final int[] mColors = new int[] { nEGC_t, nEGC_t, nEGC_t, nEGC_t, nEGC};
                GradientDrawable mDrawable = new GradientDrawable(orientation, mColors);

                mDrawable.setDither(true);
                mDrawable.setShape(GradientDrawable.RECTANGLE);

                mDrawable.setGradientRadius(rcSpeedArcClip.width() / 2);
                mDrawable.setBounds((int) rcSpeedArcClip.left, (int) rcSpeedArcClip.top, (int) rcSpeedArcClip.right, (int) rcSpeedArcClip.bottom);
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
            // White arc 3 px inside the oval; the extra 0.01 degree keeps the sweep from being
            // exactly zero when both ends match.
            rcSpeedArcOuter.inset(3, 3);
            Path pathArcSpeedOuter = new Path();
            pathArcSpeedOuter.arcTo(rcSpeedArcOuter, (float) (180 + lfAngleStart + lfSpeedAngleFrom), (float) ((lfSpeedAngleTo) - (lfSpeedAngleFrom) + 0.01f), true);

            canvas.drawPath(pathArcSpeedOuter, paintSpeedStrokeThicker);
        }

        // Риска текущего значения на шкале
        canvas.save();
        // Marker at the current value: a line from the rim inward 1.25 thicknesses minus 0.5 px,
        // 99.5 px at 80.
        canvas.translate((float)(rcOval.left + rcOval.width()/2), (float)(rcOval.top + rcOval.height()/2));
        canvas.rotate((float)(lfSpeedAngleTo + lfAngleStart));
        canvas.drawLine((float)(-rcOval.width()/2), 0, (float)(-rcOval.width()/2 + 1.25*lfSpeedGaugeThickness - 0.5), 0, paintStrokeGrayLightThiner);
        canvas.restore();


        {   // Примечательные цифры на шкале
            {
                // Small ticks 0.05 thickness long (4 px at 80), every step from the start angle up
                // to and including the end angle.
                double lfTickMetrick = 0.05*lfSpeedGaugeThickness;
                for (double lfA = lfAngleStart; lfA <= lfAngleEnd; lfA += lfSpeedTickSmallAngle) {
                    canvas.save();
                    canvas.translate((float)(rcOval.left + rcOval.width()/2), (float)(rcOval.top + rcOval.height()/2));
                    canvas.rotate((float)lfA);
                    canvas.drawLine((float)(-rcOval.width()/2), 0, (float)(-rcOval.width()/2 + lfTickMetrick), 0, paintStrokeGrayNormThiner);
                    canvas.restore();
                }

                // Big ticks 0.1 thickness long (8 px at 80).
                lfTickMetrick = lfSpeedGaugeThickness*0.1;
                for (double lfA = lfAngleStart; lfA <= lfAngleEnd; lfA += lfSpeedTickBigAngle) {
                    canvas.save();
                    canvas.translate((float)(rcOval.left + rcOval.width()/2), (float)(rcOval.top + rcOval.height()/2));
                    canvas.rotate((float)lfA);
                    canvas.drawLine((float)(-rcOval.width()/2), 0, (float)(-rcOval.width()/2 + lfTickMetrick), 0, paintStrokeGrayLightThin);
                    canvas.restore();
                }

                // Huge ticks 0.2 thickness long (16 px at 80).
                lfTickMetrick = lfSpeedGaugeThickness*0.2;
                for (double lfA = lfAngleStart; lfA <= lfAngleEnd; lfA += lfSpeedTickHugeAngle) {
                    canvas.save();
                    canvas.translate((float)(rcOval.left + rcOval.width()/2), (float)(rcOval.top + rcOval.height()/2));
                    canvas.rotate((float)lfA);
                    canvas.drawLine((float)(-rcOval.width()/2), 0, (float)(-rcOval.width()/2 + lfTickMetrick), 0, paintStrokeGrayLightFat);
                    canvas.restore();
                }


            }


            // Numbers at each huge tick, placed 0.65 thickness in from the rim (52 px at 80).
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
                    arrPts[0] = (float)(-rcOval.width()/2 + 0.65*lfSpeedGaugeThickness);
                    arrPts[1] = 0;
                    mtxEffective.mapPoints(arrPts);

                    // The tick angle is turned back into a scale value. Example: 32.7 degrees past
                    // the start on 0..60 over 98 degrees gives 20.
                    double lfValue = ((double) ((lfA - lfAngleStart) * (lfSpeedOnScaleSize / lfAngleSize))
                            + lfSpeedOnScaleMin);

                    // Inverted gauges print the negated value.
                    double lfValueToShow = isInvertPlusesAndMinuses ? -lfValue : lfValue;
                    // Values within 0.1 of zero get no label, so the zero tick stays blank.
                    if (!(lfValueToShow < 0.1 && lfValueToShow > -0.1)) {

                        String strValue = "" + (int) Math.round(lfValueToShow);

                        // Without isShowMinuses negatives show as their rounded magnitude; without
                        // isShowPluses positives get no plus sign. Both gauges pass false for both
                        // flags.
                        if (lfValueToShow < +0) {
                            if (isShowMinuses) {
                                strValue = "" + (int) Math.round(lfValueToShow);
                            }
                            else { // без знака минус
                                // Only the rounded magnitude is shown, without a sign.
                                strValue = "" + (int) Math.round(-lfValueToShow);
                            }
                        }
                        else if (lfValueToShow > +0) {
                            if (isShowPluses) {
                                strValue = "+"+(int) Math.round(lfValueToShow);
                            }
                            else { // SHOW UNMARKED PLUSES
                                strValue = "" + (int) Math.round(lfValueToShow);
                            }

                        }

                        String strTextToDraw = "" + strValue;

                        // Labels use a fixed 35 px white bold font with a dark shadow, whatever
                        // the gauge size.
                        Paint paintForText = new Paint();
                        paintForText.setAntiAlias(true);
                        paintForText.setColor(0xFFFFFFFF);
                        paintForText.setTextSize(35);
                        paintForText.setTextAlign(Paint.Align.CENTER);
                        paintForText.setSubpixelText(true);
                        Typeface typeface = Typeface.create("Impact", Typeface.BOLD);
                        paintForText.setTypeface(typeface);
                        paintForText.setShadowLayer(5, 2, 2, Color.rgb(0, 0, 0));

                        canvas.drawText(strTextToDraw, arrPts[0], arrPts[1], paintForText);
                    }
                }
            }
        }

    }



/**
 * Draws by mode: the two-arc gauge, the battery picture, a single value panel or the clock; other
 * modes draw at most a frame.
 */
@Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // Coordinates are local, so the control box is 0,0 to width,height.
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
        // Cells of the table, the BMS page and the vertical container get a thin grey frame.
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

    switch( mParmeterVisualizerMode )
    {
        case ePVModeBigAndNiceSpeed:
        {
            // speed and power gauges
            double lfSpeedTo_SPEED;
            // Speed scale: minimum from the range table (0), maximum from the current
            // ScaleMaxVelocity setting in display units.
            double lfSpeedOnScaleMin = stat_SettingsItem_GetValue_float_edited(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_ScaleMaxVelocity, -1);
            double lfSpeedOnScaleMax = stat_SettingsItem_GetValue_float_edited(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_ScaleMaxVelocity, 0);
            // A maximum below 1 is logged and replaced by the table maximum. Example: with no
            // engine the setting reads 0, so the scale becomes 0..200.
            if( lfSpeedOnScaleMax < 1 )
            {
                MainActivity.LOGE("ePVModeBigAndNiceSpeed", "lfSpeedOnScaleMax == " + lfSpeedOnScaleMax);
                lfSpeedOnScaleMax = stat_SettingsItem_GetValue_float_edited(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_ScaleMaxVelocity, 1);
            }
            boolean bSpeedWasChanged = false;
            {
                // Target speed in display units; the shown value chases it below.
                lfSpeedTo_SPEED = mParameterVisualiserStorage.getValuePresentable(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeVelocity);
                // the shown speed follows the real one by at most 1 per frame
                if (_Last_lfSpeedTo_SPEED != lfSpeedTo_SPEED)
                {
                    bSpeedWasChanged = true;
                    // Moves the shown speed 1 per frame toward the target. Example: shown 10 and
                    // real 13.5 gives 11; shown 10 and real 10.6 is within 1, so nothing moves and
                    // the frame counts as settled. A real 0 always snaps to 0.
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
                        bSpeedWasChanged = false;
                    }
                }
            }
            // Reads ShowKW every frame and pushes it into the storage, so
            // MainActivity._PwEngine.Settings must exist while the gauge draws.
            boolean isPowerInWatts = MainActivity._PwEngine.Settings.GetOption(PwEngine.PwOptions.ShowKW) == false;
            {
                if (isPowerInWatts != mParameterVisualiserStorage.IsPowerInWatts())
                    mParameterVisualiserStorage.SetPowerInWatts(isPowerInWatts);
            }
            // Power limits are stored in watts and divided by 1000 for a kW display.
            int powerScaleCoef = isPowerInWatts ? 1 : 1000;
            // Example: stored limits -10000 and 20000 W give -10 and 20 when showing kW.
            float lfSpeedOnScaleMin_RECUPERATION = stat_SettingsItem_GetValue_float_edited(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_ScaleMinPower, 0) / powerScaleCoef;
            float lfSpeedOnScaleMax_RECUPERATION = stat_SettingsItem_GetValue_float_edited(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeSettingsLayout_ScaleMaxPower, 0) / powerScaleCoef;
            // Whole-unit span of the power scale; with the numbers above it is 30.
            int maxPowerDelta = (int)(lfSpeedOnScaleMax_RECUPERATION - lfSpeedOnScaleMin_RECUPERATION);
            // One tick is a 25th of the span, rounded to a whole number, or to 0.1 when under 1.
            // Example: span 30 gives 1.2, rounded to 1, so ticks come at 1, 5 and 10; span 10
            // gives 0.4.
            float _ONE_tick = (1.0f * maxPowerDelta) / 25.0f;
            _ONE_tick = _ONE_tick < 1.0f ? Math.round(_ONE_tick * 10) / 10.0f : Math.round(_ONE_tick);
            float _FIVE_ticks = 5 * _ONE_tick;
            float _TEN_ticks = 2 * _FIVE_ticks;
            double lfSpeedTo_RECUPERATION;
            // Watts use the raw stored power, kW the storage's presentable value.
            if( isPowerInWatts )
                lfSpeedTo_RECUPERATION = 1.0 * mParameterVisualiserStorage.getValueReal(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModePower);
            else
                lfSpeedTo_RECUPERATION = 1.0 * mParameterVisualiserStorage.getValuePresentable(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModePower);
            boolean bSpeedWasChanged_RECUPERATION = false;

            // A frame moves the shown power by a 20th of the scale maximum while that fits,
            // otherwise by one tick. Example in watts with max 20000 and span 30000: steps of 1000
            // and 1200; from 0 toward 5000 the first frame adds 1000.
            float _STEP_tick = (float)((lfSpeedOnScaleMax_RECUPERATION / 20) );
            if (_Last_lfSpeedTo_RECUPERATION != lfSpeedTo_RECUPERATION)
            {
                bSpeedWasChanged_RECUPERATION = true;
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
                        _Last_lfSpeedTo_RECUPERATION -= _ONE_tick;
                }else if( lfSpeedTo_RECUPERATION == 0 )
                {
                    _Last_lfSpeedTo_RECUPERATION = 0;
                }else
                {
                    bSpeedWasChanged_RECUPERATION = false;
                }
            }
            // The gauge draws the animated value, not the real one.
            lfSpeedTo_RECUPERATION = _Last_lfSpeedTo_RECUPERATION;
            int BrakePaletteColor;
            // Zero or negative power is green; positive power blends toward red.
            if (lfSpeedTo_RECUPERATION <= 0) {
                BrakePaletteColor = Color.rgb(0, 255, 0);
            }else
            {
                int endValueColorRed;
                int endValueColorGreen;
                int endValueColorBlue = 0;

                // Red share is value*127/max, capped at 127; green gets the rest. Example: 10 of
                // max 20 gives 63, so rgb(190, 64, 0).
                endValueColorRed = (int)(lfSpeedTo_RECUPERATION * 127.0 / lfSpeedOnScaleMax_RECUPERATION);
                if( endValueColorRed > 127 )
                    endValueColorRed = 127;
                endValueColorGreen = 127 - endValueColorRed;
                endValueColorRed += 127;

                BrakePaletteColor = Color.rgb(endValueColorRed, endValueColorGreen, endValueColorBlue);
            }

            // Settled only when neither gauge moved in this frame; otherwise RedrawChangedItems
            // keeps invalidating.
            if ( ! bSpeedWasChanged  &&  ! bSpeedWasChanged_RECUPERATION )
            _EndValueShowed = true;
            else
                _EndValueShowed = false;

            int endValueColorRed;
            int endValueColorGreen;
            int endValueColorBlue;
            // Speed color grows bluer with speed. Example: 30 of max 60 gives 127+63.5, so blue
            // 190 in rgb(65, 97, 190), capped at 255.
            endValueColorBlue = (int)(127.0 + _Last_lfSpeedTo_SPEED * 127.0 / lfSpeedOnScaleMax);
            if( endValueColorBlue > 255 )
                endValueColorBlue = 255;
            endValueColorRed = 65;
            endValueColorGreen = 97;
            int SpeedPaletteColor = Color.rgb(endValueColorRed, endValueColorGreen, endValueColorBlue);

            // Speed gauge spans 7 to 105 degrees with ticks 1, 10 and 20 and thickness 80; both
            // bands start at value 0, clamped to the scale minimum.
            float beta = 7, alfa = 105;
            stat_drawGauge(canvas, SpeedPaletteColor, false, false, false, lfControlLeft, lfControlTop, lfControlRight, lfControlBottom
                    , (lfSpeedOnScaleMin), (lfSpeedOnScaleMax), 1, 10, 20, 0, _Last_lfSpeedTo_SPEED, beta, alfa, 80
            );
            // Power gauge spans 120 to 172 degrees with inverted labels; a negative value sweeps
            // back from the zero point.
            beta = 120; alfa = 172;
            stat_drawGauge(canvas, BrakePaletteColor, false, false, true, lfControlLeft, lfControlTop, lfControlRight, lfControlBottom
                    , (lfSpeedOnScaleMin_RECUPERATION), (lfSpeedOnScaleMax_RECUPERATION), _ONE_tick, _FIVE_ticks, _TEN_ticks, 0, lfSpeedTo_RECUPERATION, beta, alfa, 80
            );
        }
        break;

        case ePVModeBattery:
        {
            // battery level picture with charge and energy texts
            if(paintBitmapBattery == null)
            {
                paintBitmapBattery = new Paint();
                paintBitmapBattery.setDither(true);
                paintBitmapBattery.setAntiAlias(true);
            }
            // Decoded once; an exception leaves the field null and ends this frame without
            // drawing, so the next frame tries again.
            if( _BatteryBitmap == null ) {
                try {
                    _BatteryBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.battery_levels);
                } catch (Exception e) {
                    _BatteryBitmap = null;
                    break;
                }
            }

            // The bitmap holds 10 equal slices stacked vertically.
            int nBitmapWidth = _BatteryBitmap.getWidth(), nBitmapHeightEntire = _BatteryBitmap.getHeight();
            double lfValue, lfValueMin = 0, lfValueMax = 100;

            // Charge level is clamped to 0..100 before a slice is picked.
            lfValue = mParameterVisualiserStorage.getValuePresentable(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeChargeLevel);

            if (lfValue < lfValueMin)
                lfValue = lfValueMin;
            else if (lfValue > lfValueMax)
                lfValue = lfValueMax;
            // the bitmap holds nImageCount levels stacked vertically, fullest on top
            int nImageCount = 10, nImageIndex = (int)((nImageCount - 1.0) * (lfValue - lfValueMin) / (lfValueMax - lfValueMin - 1)), nImageIndex1 = nImageCount - nImageIndex - 1;

            // Example: 55% gives 9*55/99 = 5, so slice 10-5-1 = 4 from the top; 100% gives slice 0
            // and 0% slice 9. The clamp keeps the slice in 0..9.
            if (nImageIndex1 < 0)
                nImageIndex1 = 0;
            else if (nImageIndex1 >= nImageCount)
                nImageIndex1 = nImageCount - 1;

            // Each slice is a tenth of the bitmap height, and its top 8 px are left out.
            int nBitmapHeightItem = nBitmapHeightEntire / nImageCount;
            Rect rcSrc = new Rect(0, 0, nBitmapWidth, nBitmapHeightItem);
            rcSrc.offset(0, nImageIndex1 * nBitmapHeightItem);
            rcSrc.top += 8;

            // Drawn at 85% of the width, centred horizontally at the top, with height scaled to
            // keep the slice's aspect ratio.
            double lfTargetBitmapWidth = lfControlWidth * 0.85;
            double lfTargetBitmapHeight = nBitmapHeightItem * lfTargetBitmapWidth / nBitmapWidth;
            Rect rcDst = new Rect((int)(lfControlLeft + (lfControlWidth - lfTargetBitmapWidth) / 2), (int)(lfControlTop + 0), 0, 0);
            rcDst.right = (int)(rcDst.left + lfTargetBitmapWidth);
            rcDst.bottom = (int)(rcDst.top + lfTargetBitmapHeight);
            canvas.drawBitmap(_BatteryBitmap, rcSrc, rcDst, paintBitmapBattery);

            // additional texts
            double lfTextAreaDeflateX, lfTextAreaDeflateY;
            lfTextAreaDeflateX = 0;
            // Text area starts below the picture with a margin of a 20th of the smaller side.
            lfTextAreaDeflateY = lfControlMinWH / 20;
            double lfTextAreaLeft, lfTextAreaTop, lfTextAreaWidth, lfTextAreaHeight;
            lfTextAreaLeft = lfControlLeft + lfTextAreaDeflateX;
            lfTextAreaTop = lfControlTop + lfTextAreaDeflateY + lfTargetBitmapHeight;
            lfTextAreaWidth = lfControlWidth - 2*lfTextAreaDeflateX;
            lfTextAreaHeight = lfControlHeight - 2*lfTextAreaDeflateY - lfTargetBitmapHeight;
            String strTextToDraw;
            {
                // Charge level with its unit goes left and energy with its unit right, both at 13%
                // of the control height.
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

                stat_drawTextVerticallyAtTop(canvas, aPaint, strTextToDraw, lfTextAreaLeft + lfTextAreaWidth - nTextWidth, lfTextAreaTop, nTextWidth, lfTextAreaHeight);
            }
        }
        break;

        case ePVModeVoltage: case ePVModeCurrent: case ePVModeAh: case ePVModeDistance:
        case ePVModeRestDistance: case ePVModeVelocity: case ePVModeWh: case ePVModeWhKm:
        case ePVModeRecuperationPercent: case ePVModeAhSpent: case ePVModeAhRecuperated: case ePVModeAhCharged:
        case ePVModeChargeLevel: case ePVModeCurrentMax: case ePVModeVoltageMin: case ePVModeVoltageMax:
        case ePVModeVelocityMax: case ePVModeVelocityAverage: case ePVModeTimeOnRoad: case ePVModeCycleCount:
        case ePVModeTotalDistance: case ePVModeTotalAh: case ePVModeTemperature: case ePVModeTemperature2:
        case ePVModeTemperatureCurSens: case ePVModePower: case ePVModeMaxTemperature: case ePVModeMaxTemperature2:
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
                // Small mode: margins are a 15th of the smaller side on every side.
                lfTextAreaDeflateX = lfTextAreaDeflateY = lfControlMinWH / 15.0;
                double lfTextAreaLeft, lfTextAreaTop, lfTextAreaWidth, lfTextAreaHeight;
                lfTextAreaLeft = lfControlLeft + lfTextAreaDeflateX;
                lfTextAreaTop = lfControlTop + lfTextAreaDeflateY;
                lfTextAreaWidth = lfControlWidth - 2*lfTextAreaDeflateX;
                lfTextAreaHeight = lfControlHeight - 2*lfTextAreaDeflateY;

                // One line: formatted value, a space and the unit.
                strTextToDrawSmall = mParameterVisualiserStorage.getValueFormatted(mParmeterVisualizerMode) + " " + mParameterVisualiserStorage.getSimpleMeasurementUnitName(mParmeterVisualizerMode);
                if( mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeTemperature )
                {
                    // -1000 marks a missing sensor
                    float temper2 = mParameterVisualiserStorage.getValueReal(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeTemperature2);
                    float temperCurSens = mParameterVisualiserStorage.getValueReal(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeTemperatureCurSens);
                    // Example: readings 25 and 31 with no third sensor give 25/31 and the unit; a
                    // second or third reading appears only when it is not -1000.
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
                // Value text is 60% of the control height.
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
                // Full mode: margins are a 7th of the smaller side. Example 300 x 200: about 28.6
                // px, leaving a 243 x 143 area.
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
                        // Title is the value's name, followed by a comma and the unit when the
                        // unit is not empty.
                        String strSimpleValueName = mParameterVisualiserStorage.stat_getSimpleMeasurementValueName(mParmeterVisualizerMode);
                        String mSimpleUnitName = mParameterVisualiserStorage.getSimpleMeasurementUnitName(mParmeterVisualizerMode, true);
                        strTextToDrawSmall = "" + strSimpleValueName;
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
                    // Value text at 60% of the height with its baseline on the bottom of the text
                    // area.
                    float fTextHeight = (float)lfControlHeight * 0.6f;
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

        case ePVModeClock:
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

                // Small mode: one line with weekday, date and time in the device's default locale.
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

                // Full mode: weekday, date and time on three lines at 22% of the height each.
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
                // First baseline one ascent below the area top; each line adds a quarter descent
                // before drawing and a full line height after it.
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

        // Other modes draw nothing beyond the optional frame.
        default:
        break;
    }

} // onDraw






    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {

        // The base measure runs first so children get measured; the sizes below then replace this
        // view's own result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width,height;
        int measureWidthMode  = MeasureSpec.getMode(widthMeasureSpec);
        int measureHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        Point sizeScreen = stat_GetScreenDimensions();

        width=0; height=0;
        // Spec sizes are used only for AT_MOST and EXACTLY; with UNSPECIFIED the fallback cases
        // measure 0 x 0.
        if ((measureWidthMode == MeasureSpec.AT_MOST || measureWidthMode == MeasureSpec.EXACTLY)) {
            width = MeasureSpec.getSize(widthMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);
        }

        // Settings rows: full screen width and a quarter (landscape) or sixth (portrait) of the
        // screen height. Example: 1920 x 1080 gives 1920 x 270, and 1080 x 1920 gives 1080 x 320.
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

            if (_Orientation == Configuration.ORIENTATION_LANDSCAPE)
                setMeasuredDimension(sizeScreen.x, sizeScreen.y / 4);
            else
                setMeasuredDimension(sizeScreen.x, sizeScreen.y / 6);
            return;
        }

        // here, we must measure all available views
        int parentWidth  = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        switch (mParmeterVisualizerMode) {
            // Containers and pages fill the whole screen, which lets the pager line them up one
            // screen apiece.
            case ePVModeContainerXXX:
                setMeasuredDimension(sizeScreen.x, sizeScreen.y);
                return;

            case ePVModeContainerXxxVertical:
            case ePVModeTableLayout:
            case ePVModeBmsCellInfoLayout:
            case ePVModeSettingsLayout:
                setMeasuredDimension(sizeScreen.x, sizeScreen.y);
                return;

            // all others will take the available size of their parent.
            case ePVModeNothing:
            case ePVModeClock:
            case ePVModeBattery:
            case ePVModeVoltage:
            case ePVModeCurrent:
            case ePVModeAh:
            case ePVModeDistance:
            case ePVModeRestDistance:
            case ePVModeVelocity:
            case ePVModeWh:
            case ePVModeWhKm:
            case ePVModeRecuperationPercent:
            case ePVModeAhSpent:
            case ePVModeAhRecuperated:
            case ePVModeAhCharged:
            case ePVModeChargeLevel:
            case ePVModeCurrentMax:
            case ePVModeVoltageMin:
            case ePVModeVoltageMax:
            case ePVModeVelocityMax:
            case ePVModeVelocityAverage:
            case ePVModeTimeOnRoad:
            case ePVModeCycleCount:
            case ePVModeTotalDistance:
            case ePVModeTotalAh:
            case ePVModeTemperature:
            case ePVModeTemperature2:
            case ePVModeTemperatureCurSens:
            case ePVModePower:
            case ePVModeMaxTemperature:
            case ePVModeMaxTemperature2:
                // Table cells: a third by a quarter of the screen in landscape (640 x 270 on 1920
                // x 1080), a half by an eighth in portrait (540 x 240 on 1080 x 1920).
                if (mParentParmeterVisualizerView.mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeTableLayout) {
                    // inside the table layout the visualizers sit in a grid, so cut the size.
                    if (_Orientation == Configuration.ORIENTATION_LANDSCAPE)
                        setMeasuredDimension(sizeScreen.x / 3, sizeScreen.y / 4);
                    else
                        setMeasuredDimension(sizeScreen.x / 2, sizeScreen.y / 8);
                } else if (mParentParmeterVisualizerView.mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeContainerXxxVertical) {
                    // Vertical container cells use the fractions set by _xVadd.
                    setMeasuredDimension((int)((float)sizeScreen.x * _WidthPerc), (int)((float)sizeScreen.y * _HeightPerc));
                } else {
                    setMeasuredDimension(width, height);
                }
                return;
            case ePVModeBigAndNiceSpeed:
                // The gauge takes whatever size its parent's specs offer.
                setMeasuredDimension(parentWidth, parentHeight);
                return;
            default:
                setMeasuredDimension(width, height);
        } // switch (mParmeterVisualizerMode) {

    } // onMeasure(

    /**
     * Pre-order collection: this view first if it matches, then each child's subtree in arrPVs
     * order.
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
     * Children first, then this view. A forced pass redraws everything and returns before the
     * reset, so the change flags stay set. Otherwise each mode checks the flags of what it draws,
     * and the root clears all flags at the end, after every child has looked.
     */
    public void RedrawChangedItems(boolean forceRedraw) {
        for (ParmeterVisualizerView aPVV2 : this.arrPVs)
            aPVV2.RedrawChangedItems(forceRedraw);
        if (forceRedraw) {
            DoRedraw();
            return;
        }

        // The gauge redraws when voltage or current changed, or while its animation has not
        // settled.
        if (this.mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeBigAndNiceSpeed) {
            if (ParmeterVisualizerView.mParameterVisualiserStorage.isValueChanged(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeVoltage))
                DoRedraw();
            else
            if (ParmeterVisualizerView.mParameterVisualiserStorage.isValueChanged(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeCurrent))
                DoRedraw();
            else
            if (!_EndValueShowed)
                DoRedraw();
            return;
        }
        // Power cells watch voltage and current rather than a power flag.
        if (this.mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModePower) {
            if (ParmeterVisualizerView.mParameterVisualiserStorage.isValueChanged(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeVoltage))
                DoRedraw(); else
            if (ParmeterVisualizerView.mParameterVisualiserStorage.isValueChanged(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeCurrent))
                DoRedraw();
            return;
        }
        // Wh per km redraws on Wh or distance changes and then goes on to the general check below,
        // which can invalidate again.
        if (this.mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeWhKm) {
            if (ParmeterVisualizerView.mParameterVisualiserStorage.isValueChanged(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeWh))
                DoRedraw(); else
            if (ParmeterVisualizerView.mParameterVisualiserStorage.isValueChanged(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeDistance))
                DoRedraw();
        }
        // Battery cells return here without looking at other flags.
        if (this.mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeBattery) {
            // redraw only when level is changed.
            if (ParmeterVisualizerView.mParameterVisualiserStorage.isValueChanged(ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeChargeLevel))
                DoRedraw();
            return;
        }
        if (this.mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeClock) {
        	// redraw every 60 seconds
        	long locLastTimeUpdated = System.currentTimeMillis();
        	// The clock redraws at most once a minute; the first pass always redraws because
        	// _LastTimeUpdated starts at 0.
        	if (_LastTimeUpdated + 60000 < locLastTimeUpdated) {
        		_LastTimeUpdated = locLastTimeUpdated;
        		DoRedraw();
        	}
        	return;
        }
        // Every other mode watches its own flag.
        if (ParmeterVisualizerView.mParameterVisualiserStorage.isValueChanged(this.mParmeterVisualizerMode))
            DoRedraw();
        // Only the root clears flags, so every cell sees them during one full pass.
        if (mParentParmeterVisualizerView == null)  // root clears the "isValueChanged"-Flag for all.
            ParmeterVisualizerView.mParameterVisualiserStorage.resetValuesChanged();

    } // RedrawChangedItems(


    /**
     * Only the root stores incoming values; every callback below writes its value into the shared
     * storage under the matching mode, and drawing happens later through RedrawChangedItems.
     */
    @Override
    public void Voltage(float Value) {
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
    /**
     * BMS status text is updated on the UI thread; nothing happens after the BMS page has been
     * removed.
     */
    @Override
    public void BmsState(final BmsStates NewState) {
        // Checked again inside the Runnable, since the page can be removed before it runs.
        if (pvBmsInfo == null)
            return;
        ((Activity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pvBmsInfo != null)
                    pvBmsInfo._BmsStatus.setText("Status: " + NewState);
            }
        });
    }
    @Override
    public void BmsCellState(final CellInfo ci) {
        // The chart data is changed on the UI thread, which also draws it.
        ((Activity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _BmsUpdateCellState(ci);
            }
        });
    }

    @Override
    public void DeviceConnected() {

    }


    /**
     * Button that draws itself: a black rounded rectangle inset by a 15th of the smaller side, a
     * blue radial gradient over it while not pressed, and the caption centred at 42% of the
     * height.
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
            // Text area and background share the same inset rectangle.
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

            // While pressed only the black rectangle shows, which is the press feedback.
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

            // paintForTextSmall is the enclosing visualizer's field, so all buttons built by one
            // visualizer share one paint, sized by the first button drawn.
            if (paintForTextSmall == null) {
                paintForTextSmall = new Paint();
                paintForTextSmall.setAntiAlias(true);
                paintForTextSmall.setColor(Color.WHITE);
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

    /**
     * Tap handling for the shared detector; the calls without a target below act on the visualizer
     * that created the listener, the root.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        public ParmeterVisualizerView mParmeterVisualizerView;

        GestureListener(ParmeterVisualizerView aParmeterVisualizerView)
        {
            mParmeterVisualizerView = aParmeterVisualizerView;
        }

        /**
         * Returning true on down is what lets GestureDetector report the later taps for the same
         * gesture.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        // event when double tap occurs: show the next child visualizer of the root
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            int nIndexOld, nIndexNew;

            ParmeterVisualizerView aParmeterVisualizerViewRoot = mParmeterVisualizerView.GetRootVisualizerView();

            nIndexOld = aParmeterVisualizerViewRoot.GetVisibleChildVisualizerIndex();
            nIndexNew = nIndexOld;
            // Next page index wraps: -1 or out of range goes to 0, and with 3 pages index 2 goes
            // to 0.
            if (nIndexOld < 0 || nIndexOld >= aParmeterVisualizerViewRoot.GetChildVisualizerCount())
                nIndexNew = 0;
            else {
                nIndexNew++;
                if (nIndexNew >= aParmeterVisualizerViewRoot.GetChildVisualizerCount())
                    nIndexNew = 0;
            }
            if (nIndexNew != nIndexOld)
                aParmeterVisualizerViewRoot.ShowChildVisualizer(nIndexNew);

            return true;
        }

        // event when single tap occurs
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            // Any confirmed single tap first hides the keyboard and clears focus.
            stat_CancelInput();

            // Visible page of the root; null when no page is visible.
            ParmeterVisualizerView pv = GetVisibleChildVisualizer();
            if (pv == null)
                return false;

            // On the table page a previously touched cell's mode is handed to the table before its
            // context menu opens; otherwise the tap is left unhandled.
            if (pv.mParmeterVisualizerMode == ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeTableLayout) {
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



}
