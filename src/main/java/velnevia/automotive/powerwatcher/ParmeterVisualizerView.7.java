package velnevia.automotive.powerwatcher;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import velnevia.automotive.powerwatcherlib.IUpdatingDataSite;
import velnevia.automotive.powerwatcherlib.PwEngine;
import java.util.ArrayList;
import java.util.EnumSet;

@SuppressWarnings("WeakerAccess")
public class ParmeterVisualizerView extends RelativeLayout implements IUpdatingDataSite
{
	boolean _LayoutBmsInfoAdded;
	HorizontalScrollViewAutoScroll _MainScrollView;
	TurnOverStyles _TurnOverStyle;

	ParmeterVisualizerView pvBmsInfo;

	ParmeterVisualizerView mParentParmeterVisualizerView;	
	ParameterVisualiserStorage.eParmeterVisualizerMode mParmeterVisualizerMode;


	enum TurnOverStyles{
		Swap, ByVolume
	}

	/**
	 * Returns true only when the volume key was used to turn the page, so the caller can otherwise
	 * let the key do its usual job.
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
	public void GoToFirstPage(){
		// This assumes child 0 is the auto-scrolling scroll view; any other view type there makes
		// the cast throw.
		HorizontalScrollViewAutoScroll v = (HorizontalScrollViewAutoScroll)ParmeterVisualizerView.this.getChildAt(0);
		if(v == null)return;
		v.scrollTo(0, 0);
	}


	/**
	 * Runs at most once. After it has run, the flag stays set and pvBmsInfo is null, so later
	 * calls return early. If the page was never created, the flag stays clear.
	 */
	public void RemoveTopLevelLayoutAddBmsInfo(){
		if(_LayoutBmsInfoAdded){//allready added
			return;
		}
		if(pvBmsInfo == null){
			return;
		}
		// The view tree here is expected to be this layout, then a scroll view at child 0, then a
		// LinearLayout holding the pages.
		HorizontalScrollView linkedScrollView = (HorizontalScrollView)getChildAt(0);
		if(linkedScrollView == null)
			return;
		LinearLayout swipedLayout = (LinearLayout)linkedScrollView.getChildAt(0);
		if(pvBmsInfo != null){			
			// Removing with removeViewInLayout skips the layout request that removeView would
			// make.
			swipedLayout.removeViewInLayout(pvBmsInfo);
		}
		pvBmsInfo = null;
		_LayoutBmsInfoAdded = true;
	}

	/**
	 * Hides the soft keyboard and clears focus from the focused view of the global activity.
	 * Nothing happens when no view has focus.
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

	ArrayList<ParmeterVisualizerView> arrPVs = new ArrayList<ParmeterVisualizerView>();

	/**
	 * Returns the first visible child in arrPVs order, or -1 when none is visible or the list is
	 * empty.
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

		ParmeterVisualizerView aParmeterVisualizer = arrPVs.get(nIndex);

		return aParmeterVisualizer;
	}

	/**
	 * Moves one page forward from the visible child; with no visible child the index starts at 0.
	 */
	public void ShowNextWindow(){
		int nIndex = GetVisibleChildVisualizerIndex() + 1;
		if(nIndex > GetChildVisualizerCount())
			nIndex = 0;
		ShowChildVisualizer(nIndex);
	}

	/**
	 * Returns false on the first page or when no child is visible, so callers can fall back to
	 * their own handling.
	 */
	public boolean ShowPrevWindow(){
		int nIndex = GetVisibleChildVisualizerIndex() - 1;
		if(nIndex < 0)
			return false;
		ShowChildVisualizer(nIndex);
		return true;
	}


	public void Resubscribe2Params(){
		int nIndex = 0;
		int nCount = arrPVs.size();
		for (; nIndex < nCount ; nIndex++){
			ParmeterVisualizerView aParmeterVisualizer = arrPVs.get(nIndex);

			if(aParmeterVisualizer.getVisibility() != View.VISIBLE)
				continue;

			// The context is cast to MainActivity, so this view must be inflated by that activity.
			MainActivity mainActivity = (MainActivity)getContext();

			EnumSet<PwEngine.TransmittedParameters> params = EnumSet.noneOf(PwEngine.TransmittedParameters.class);

			//0 - main visualizer 
			if(nIndex ==0 ){
				params.add(PwEngine.TransmittedParameters.Velocity);
				params.add(PwEngine.TransmittedParameters.Voltage);
				params.add(PwEngine.TransmittedParameters.Current);
			}

			// Each child's mode maps to the engine parameters it needs; modes not listed add
			// nothing. For example, a Wh/km child needs both Wh and Distance, and a power child
			// needs voltage and current.
			for(ParmeterVisualizerView aPVV :aParmeterVisualizer.arrPVs){
				switch(aPVV.mParmeterVisualizerMode){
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
				case ePVModeTemperature:
					params.add(PwEngine.TransmittedParameters.Temperature);
					params.add(PwEngine.TransmittedParameters.Temperature2);
					params.add(PwEngine.TransmittedParameters.TemperatureCurSens);
					break;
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

			// Only the first visible child page is subscribed: the loop ends after one
			// subscription, so the last call sets the whole parameter set for that page.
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

	public int GetChildVisualizerCount(){
		return 3;
	}

	public ParmeterVisualizerView GetChildVisualizerAt(int nIndex){
		if(nIndex < 0 || nIndex > GetChildVisualizerCount())
			return null;
		ParmeterVisualizerView aParmeterVisualizer = arrPVs.get(nIndex);

		return aParmeterVisualizer;

	}

	/**
	 * Follows the parent links up until a view with no parent is reached.
	 */
	public ParmeterVisualizerView GetRootVisualizerView(){
		if(mParentParmeterVisualizerView==null)
			return this;
		return mParentParmeterVisualizerView.GetRootVisualizerView();		
	}

	/**
	 * Depth-first search by mode. isCheckThis decides whether this node itself may match; with
	 * isCheckSublevel the search walks the whole subtree, and the first match in arrPVs order
	 * wins.
	 */
	protected ParmeterVisualizerView impl_FindVisualizerView(ParameterVisualiserStorage.eParmeterVisualizerMode aParmeterVisualizerMode, boolean isCheckSublevel, boolean isCheckThis){

		if(isCheckThis && mParmeterVisualizerMode == aParmeterVisualizerMode){
			return this;
		}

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
	 * Checks only the direct children's own modes, one level down, without descending further.
	 */
	public ParmeterVisualizerView FindVisualizerViewChild(ParameterVisualiserStorage.eParmeterVisualizerMode aParmeterVisualizerMode){
		for(ParmeterVisualizerView pvv : arrPVs){
			ParmeterVisualizerView foundPVV = pvv.impl_FindVisualizerView(aParmeterVisualizerMode, false, true);
			if(foundPVV != null)
				return foundPVV;
		}
		return null;
	}

	public ParmeterVisualizerView FindVisualizerViewDeep(ParameterVisualiserStorage.eParmeterVisualizerMode aParmeterVisualizerMode){
		return impl_FindVisualizerView(aParmeterVisualizerMode,true,true);
	}

	/**
	 * These lookups always start from the root, so they give the same answer from any view in the
	 * tree.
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

	public static Paint stat_getStrokePaint(int aColor, float fStrokeWidth){
		Paint aPaint = new Paint();
		aPaint.setAntiAlias(true);
		aPaint.setStyle(Paint.Style.STROKE);
		aPaint.setColor(aColor);
		aPaint.setStrokeWidth(fStrokeWidth);
		return aPaint;
	}
	/**
	 * Draws a stroke one pixel wide.
	 */
	public static Paint stat_getStrokePaint(int aColor){
		return stat_getStrokePaint(aColor, 1.0f);
	}

	/**
	 * Text is drawn from its baseline, so adding the text bounds height places the glyph tops near
	 * lfTop. The x value is the box centre, which only centres the text if the paint uses center
	 * alignment.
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
	 * The baseline goes half the text height below the box centre. For example, with top 0, height
	 * 100 and text height 20, the baseline is at y = 60.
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
	 * The baseline sits on the bottom edge, so descenders fall below the box.
	 */
	public static void stat_drawTextVerticallyAtBottom(Canvas aCanvas, Paint aPaint, String aText, double lfLeft, double lfTop, double lfWidth, double lfHeight){
		aCanvas.drawText(
				aText, 
				(float)(lfLeft + lfWidth / 2.0), 
				(float)((lfTop + lfHeight)),
				aPaint);
	}

}
