package velnevia.automotive.powerwatcher;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;

import velnevia.automotive.powerwatcherlib.CellInfo;
import velnevia.automotive.powerwatcherlib.IUpdatingDataSite;
import velnevia.automotive.powerwatcherlib.PwEngine;
import java.util.ArrayList;
import java.util.List;

public class ParmeterVisualizerView extends RelativeLayout implements IUpdatingDataSite {

    enum TurnOverStyles {
        Swap,
        ByVolume
    }

    ParmeterVisualizerView mVisualizerLeftTop,mVisualizerMiddleTop,mVisualizerRightTop;
    ParmeterVisualizerView mVisualizerLeftBottom, mVisualizerMiddleBottom,mVisualizerRightBottom;
    ParmeterVisualizerView mVisualizerMain;
    ParmeterVisualizerView mVisualizerMiddleMiddle;
    ArrayList<ParmeterVisualizerView> arrPVs = new ArrayList<ParmeterVisualizerView>();
    ParmeterVisualizerView mParentParmeterVisualizerView;
    ParameterVisualiserStorage.eParmeterVisualizerMode mParmeterVisualizerMode;
    public boolean mIsSmallMode = false;

    static BarChart _BmsChart=null;
    static BarDataSet _BarDataSet=null;

    TurnOverStyles _TurnOverStyle;
    MainActivity _MainActivity;
    HorizontalScrollViewAutoScroll _MainScrollView;
    private static ParameterVisualiserStorage mParameterVisualiserStorage;

    private int mTableLayoutWidth,mTableLayoutHeight;
    TextView _BmsStatus;
    static int _Orientation = Configuration.ORIENTATION_LANDSCAPE;

    // size of a child cell relative to its vertical container
    float _HeightPerc;
    float _WidthPerc;
    TableRow _lastRow;

    static ParameterVisualiserStorage.eMeasurementSystems _MeasurementSystem = ParameterVisualiserStorage.eMeasurementSystems.Metric;

    public static SharedPreferences GetMainSharedPreferences(){
        SharedPreferences sp = MainActivity.gActivity.getSharedPreferences("MainVisualizerDefault", Context.MODE_MULTI_PROCESS);
        return sp;
    }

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
        int nColumnWidth = nScreenMaxWH/nCountInRow;
        int nRowHeight = Math.max(nScreenMinWH/stat_TableLayout_getRowCount(), stat_TableLayout_getMinRowHeight());

        // cellCounter starts above cellCount so the first pass through the loop always opens a
        // row; cellCount is 3 cells per row in landscape and 2 otherwise.
        int cellCounter=100, cellCount=_Orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2;
        TableRow tr=null;
        while(true) {
            // A new row is started whenever the current one holds cellCount cells, so tr is never
            // null when a cell is added below.
            if (++cellCounter > cellCount){
                tr = new TableRow(MainActivity.gActivity);
                tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                tl.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                cellCounter = 1;

                // This index label is built but never added to any view, so it has no visible
                // effect.
                TextView tv = new TextView(this.getContext());
                tv.setText(String.format("%1$d", nIndex/3));
                tv.setTextColor(Color.RED);
                tv.setBackgroundColor(Color.TRANSPARENT);
            }


            final ParmeterVisualizerView aParmeterVisualizer = new ParmeterVisualizerView(this, this.getContext());
            // arrParmsAll must hold at least one entry: the loop adds a cell before checking the
            // count, so an empty array fails on the first index.
            aParmeterVisualizer.mParmeterVisualizerMode = arrParmsAll[nIndex];
            arrPVs.add(aParmeterVisualizer);
            // Table cells take ids from 400 upward, e.g. the sixth cell gets 405; these must not
            // collide with the 351 to 358 and 500 to 510 ranges used by the other containers.
            aParmeterVisualizer.setId(400+nIndex);
            aParmeterVisualizer.setLongClickable(true);
            tr.addView(aParmeterVisualizer);

            if( (++nIndex) >= nCount)
                break;

            // x and y only feed mTableLayoutHeight; the real cell placement comes from the
            // TableRow and cellCounter above.
            if( (++nIndexInRow) >= nCountInRow ){
                x = xStart;
                y += nRowHeight;
                nIndexInRow = 0;
            } else {
                x += nColumnWidth;
            }

        } // while

        mTableLayoutWidth = nScreenMaxWH;
        // The height is the top of the last row plus one row height, e.g. yStart 0, row height 200
        // and three rows give 600.
        mTableLayoutHeight = y+nRowHeight;

        tl.setShrinkAllColumns(true);
        tl.setStretchAllColumns(true);
    }

    /**
     * Inserting at index 1 places the cell-info page second among the siblings already in the
     * container.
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

    private void InitBmsCellInfoLayout(){

        _BmsStatus = new TextView(this.getContext());
        _BmsStatus.setText("Status");
        _BmsStatus.setTextColor(Color.WHITE);
        _BmsStatus.setBackgroundColor(Color.TRANSPARENT);
        addView(_BmsStatus, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT));

        // Landscape shows vertical bars and any other orientation shows horizontal bars, so both
        // charts share one data set layout.
        if( _Orientation == Configuration.ORIENTATION_LANDSCAPE)
            _BmsChart = new BarChart(this.getContext());
        else
            _BmsChart = new HorizontalBarChart(this.getContext());

        addView(_BmsChart, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT));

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

        // The limit line sits at a fixed 3.4 on the right axis and does not follow the actual cell
        // voltages.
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

        // Starting with zero cells leaves the chart empty until a cell count is known; cell
        // updates before that would index past the empty entry list.
        BmsSetCellCount(0);

        mParmeterVisualizerMode= ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeBmsCellInfoLayout;
    }

    /**
     * Rebuilds the static data set with one zero-height green bar per cell; any earlier voltages
     * and colours are discarded.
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
        if( _Orientation == Configuration.ORIENTATION_LANDSCAPE)
            _BarDataSet.setDrawValuesRotateAngle(-90); // data value label rotation

        _BarDataSet.setValueFormatter(new DefaultValueFormatter(2));

        BarData data = new BarData(_BarDataSet);
        _BmsChart.setData(data);

    }

    /**
     * ci.Num is used as a direct index into both the entry list and the colour list, so it must be
     * below the count last passed to BmsSetCellCount.
     */
    void _BmsUpdateCellState(final CellInfo ci){
        if( _BarDataSet == null)
            return ;
        List<BarEntry> entries = _BarDataSet.getValues();
        BarEntry barEntry = entries.get(ci.Num);
        if( barEntry == null)
            return;

        barEntry.setY(ci.Voltage);

        // States not listed here are drawn black.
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

        // The data set, the chart data and the chart are all notified so the changed bar heights
        // and colours are recalculated before redrawing.
        _BarDataSet.notifyDataSetChanged();
        final BarData data = (BarData)_BmsChart.getData();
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

    ParmeterVisualizerView pvBmsInfo;

    /**
     * Eleven cells in six rows: a full-width cell at index 2 and otherwise pairs of half-width
     * cells, with the single cell at index 10 closing the last row alone.
     */
    private void InitContainerModeXxxVertical(){
        TableLayout tl = new TableLayout(this.getContext());
        addView(tl);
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

    void _xVadd(TableLayout tl, boolean newRow, float widthPerc, float heightPerc, int index){
        // The row is kept in _lastRow between calls so a call with newRow false adds its cell next
        // to the previous one.
        if( _lastRow == null || newRow){
            _lastRow = new TableRow(tl.getContext());
            tl.addView(_lastRow);
        }

        ParmeterVisualizerView aParmeterVisualizer = new ParmeterVisualizerView(this, _lastRow.getContext());
        aParmeterVisualizer._HeightPerc = heightPerc;
        aParmeterVisualizer._WidthPerc = widthPerc;
        // Vertical cells take ids 500 to 510; the id is also the preference key, so changing it
        // loses the saved choice.
        int id = index+500;
        aParmeterVisualizer.setId(id);
        aParmeterVisualizer.setLongClickable(true);
        arrPVs.add(aParmeterVisualizer);

        // The child's preferences depend on its parent mode, which is set to
        // ePVModeContainerXxxVertical before the cells are added.
        SharedPreferences sp = aParmeterVisualizer.GetSharedPreferences();
        // The stored ordinal indexes the enum directly, so reordering eParmeterVisualizerMode
        // changes which field saved choices show.
        ParameterVisualiserStorage.eParmeterVisualizerMode pMode = ParameterVisualiserStorage.eParmeterVisualizerMode.values()[sp.getInt("FieldIndex_"+id, arrDefaultVerticalParmsToShow[index].ordinal())];
        aParmeterVisualizer.mParmeterVisualizerMode = pMode;
        _lastRow.addView(aParmeterVisualizer);
    }

    public void _OnFieldSelected(int selectedIndex){
        // selectedIndex is a position in arrParmsAll, but the stored value is the enum ordinal,
        // matching what the containers read on startup.
        mParmeterVisualizerMode = arrParmsAll[selectedIndex];
        DoRedraw();

        SharedPreferences sp = GetSharedPreferences();
        SharedPreferences.Editor spe = sp.edit();
        spe.putInt("FieldIndex_"+getId(), arrParmsAll[selectedIndex].ordinal());
        spe.commit();
    }

    private void InitContainerModeXxxHorizontal(){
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

        // Horizontal cells take ids 351 to 358 in this order; the ids are preference keys, so
        // reordering them mixes up saved choices.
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
        // The main and middle-middle cells are fixed and never read from preferences.
        mVisualizerMain.mParmeterVisualizerMode = ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeBigAndNiceSpeed;
        mVisualizerMiddleTop.mParmeterVisualizerMode = ParameterVisualiserStorage.eParmeterVisualizerMode.values()[sp.getInt("FieldIndex_"+mVisualizerMiddleTop.getId(), ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeVelocity.ordinal())];
        mVisualizerMiddleMiddle.mParmeterVisualizerMode = ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeBattery;
        mVisualizerLeftTop.mParmeterVisualizerMode = ParameterVisualiserStorage.eParmeterVisualizerMode.values()[sp.getInt("FieldIndex_"+mVisualizerLeftTop.getId(), ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeVoltage.ordinal())];
        mVisualizerRightTop.mParmeterVisualizerMode = ParameterVisualiserStorage.eParmeterVisualizerMode.values()[sp.getInt("FieldIndex_"+mVisualizerRightTop.getId(), ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModePower.ordinal())];
        mVisualizerLeftBottom.mParmeterVisualizerMode = ParameterVisualiserStorage.eParmeterVisualizerMode.values()[sp.getInt("FieldIndex_"+mVisualizerLeftBottom.getId(), ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeDistance.ordinal())];
        mVisualizerMiddleBottom.mParmeterVisualizerMode = ParameterVisualiserStorage.eParmeterVisualizerMode.values()[sp.getInt("FieldIndex_"+mVisualizerMiddleBottom.getId(), ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeClock.ordinal())];
        mVisualizerRightBottom.mParmeterVisualizerMode = ParameterVisualiserStorage.eParmeterVisualizerMode.values()[sp.getInt("FieldIndex_"+mVisualizerRightBottom.getId(), ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeTemperature.ordinal())];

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
     * Unknown stored values fall back to Swap.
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

    public void ReinitTurnOverStyle(){
        int turnOverStyleIndex = GetMainSharedPreferences().getInt("TurnOverStyle", 0);
        _TurnOverStyle = _ParseTurnOverStyle(turnOverStyleIndex);

        // Scrolling by swipe is allowed only in Swap style; ByVolume turns pages with the volume
        // keys instead.
        _MainScrollView.setScrollingEnabled(_TurnOverStyle == TurnOverStyles.Swap);
    }

    public void InitTopLevelLayout(ViewGroup rLayout, MainActivity mainActivity, int orientation){
        mParmeterVisualizerMode = ParameterVisualiserStorage.eParmeterVisualizerMode.ePVModeTopLevelLayout;
        Point sizeScreen = stat_GetScreenDimensions();

        _MainActivity = mainActivity;
        // _Orientation is static, so it also sets the chart and row layout for every view created
        // afterwards.
        _Orientation = orientation;

        // Power is shown in watts unless the engine's ShowKW option is set; with no settings
        // loaded the storage keeps its current unit.
        if( MainActivity._PwEngine.Settings != null){
            mParameterVisualiserStorage.SetPowerInWatts(! MainActivity._PwEngine.Settings.GetOption(PwEngine.PwOptions.ShowKW));
        }

        // Values other than 1 are treated as metric.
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

        // Values other than 1 are treated as Wh per km.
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

        _MainScrollView = new HorizontalScrollViewAutoScroll(this.getContext());
        _MainScrollView.MainActivityObj = _MainActivity;
        // The scroll view must exist before this call because the style is applied to it directly.
        ReinitTurnOverStyle();
        addView(_MainScrollView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout swipedLayout = new LinearLayout(this.getContext());
        swipedLayout.setOrientation(LinearLayout.HORIZONTAL);

        switch (_Orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                _CreateMainHorizontalLayout(swipedLayout, true);
                break;
            default:
                _CreateMainVerticalLayout(swipedLayout, true);
                break;
        }

        // The pages are added in swipe order: main layout, table, then settings.
        _CreateTableLayout(swipedLayout,true);
        _CreateSettingsLayout(swipedLayout, true);
        _MainScrollView.addView(swipedLayout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The view is laid out at full screen size at once so the first page can be shown before a
        // normal layout pass.
        layout(0, 0, sizeScreen.x, sizeScreen.y);

        ShowChildVisualizer(0);
    }

    public boolean OnVolumeUp(){
        boolean ret=false;

        if( _MainScrollView == null)
            return ret;

        // Volume keys are handled only in ByVolume style; returning false lets the key fall
        // through to normal volume control.
        if( _TurnOverStyle != TurnOverStyles.ByVolume)
            return ret;


        _MainScrollView.ScrollPrev();
        ret=true;
        return ret;
    }
}
