/*
 * Horizontal pager whose pages are screen-wide children of one LinearLayout; once the user stops
 * scrolling, it snaps to the nearest page and reports that page. The first scroll change starts a
 * Handler loop that polls every 100 ms. When the last user scroll is 500 ms old, the loop aligns
 * the offset to a multiple of the screen width, calls MainActivityObj.OnActiveWindowChanged and
 * refreshes that page's settings layouts. _ScrolledByThread keeps the loop's own scrolls from
 * counting as user scrolls, and _Scrollable gates touch handling.
 */
package velnevia.automotive.powerwatcher;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class HorizontalScrollViewAutoScroll extends HorizontalScrollView {

	boolean onTop = true;

	/**
	 * Time of the last scroll not made by the snap loop; 0 means no snap is pending.
	 */
	long _LastScrollTime = 0;
	boolean _ThreadStarted = false;
	boolean _ScrollRight = false;
	boolean _ScrolledByThread = false;
	int _ScrolledTo = 0;

	public MainActivity MainActivityObj = null;

	private boolean _Scrollable = true;
	
	public HorizontalScrollViewAutoScroll(Context context) {
		super(context);
	}

	public HorizontalScrollViewAutoScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizontalScrollViewAutoScroll(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * _ThreadStarted keeps it to one loop per view; the loop clears it when it stops after
	 * detachment.
	 */
	void _StartThread() {
		if (_ThreadStarted)
			return;

		_ThreadStarted = true;

		Runnable timerRunnable = new Runnable() {
			Handler timerHandler = new Handler();

			boolean isFirstCall = true;
			int nDelay = 100;

			public void run() {
				if (isFirstCall) {
					isFirstCall = false;
					// The first pass only reposts itself, so polling runs from the Handler's queue
					// and not inside the onScrollChanged call that started it.
					timerHandler.postDelayed(this, 0);
				} else if (!isAttachedToWindow()) {
					// A detached view stops polling; its next scroll starts it again.
					_ThreadStarted = false;
				} else {
					if (_LastScrollTime > 0) {
						if (System.currentTimeMillis() - _LastScrollTime >= 500) {
							_LastScrollTime = 0;

							// The scrollTo below reports through onScrollChanged, which sees this
							// flag, leaves _LastScrollTime unset and clears the flag.
							_ScrolledByThread = true;

							Point sizeScreen = stat_GetScreenDimensions();

							// With a 1080 px screen, offset 1700 gives page 1 and rest 620, which
							// is more than half, so it snaps to 2160 if there are more than 2
							// pages; offset 1300 gives rest 220 and snaps back to 1080.
							int scrollRest = _ScrolledTo % sizeScreen.x;
							int scrollTo = _ScrolledTo / sizeScreen.x;

							if (scrollRest > 0) {
								_ScrollRight = scrollRest > (sizeScreen.x / 2);

								if (_ScrollRight) {
									scrollTo++;

									int pageCount = 0;

									LinearLayout ll = (LinearLayout) getChildAt(0);
									if (ll != null) {
										pageCount = ll.getChildCount();
									}

									if (scrollTo < pageCount)
										scrollTo(sizeScreen.x * scrollTo, 0);
								} else {
									if (scrollTo >= 0)
										scrollTo(sizeScreen.x * scrollTo, 0);
								}
							}
							// A snap that did not move leaves no flag for the next scroll.
							_ScrolledByThread = false;

							MainActivityObj.OnActiveWindowChanged(scrollTo);
							onScrolled(scrollTo);
						}
					}

					timerHandler.postDelayed(this, nDelay);
				}
			}
		};

		timerRunnable.run();
	}

	/**
	 * Descends from page indx through its ScrollView to the inner LinearLayout and calls
	 * UpdateData on each PwSettingsLayout there; a missing or differently typed level ends the
	 * walk.
	 */
	private void onScrolled(int indx) {
		// Get the linear layout child
		View v = getChildAt(0);
		if (v != null && LinearLayout.class.isInstance(v)) {
			// Get the parameter visualiser
			v = ((LinearLayout) v).getChildAt(indx);
			if (v != null && ParmeterVisualizerView.class.isInstance(v)) {
				// Get the scroll view child
				v = ((ParmeterVisualizerView) v).getChildAt(0);
				if (v != null && ScrollView.class.isInstance(v)) {
					// Get the linear layout child
					v = ((ScrollView) v).getChildAt(0);
					if (v != null && LinearLayout.class.isInstance(v)) {
						// Iterate over the settings layouts
						int cnt = ((LinearLayout) v).getChildCount();

						for (int i = 0; i < cnt; ++i) {
							View subSubV = ((LinearLayout) v).getChildAt(i);
							if (subSubV != null && PwSettingsLayout.class.isInstance(subSubV)) {
								PwSettingsLayout sL = (PwSettingsLayout) subSubV;
								if (sL != null)
									sL.UpdateData();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Page width is taken from the default display of MainActivity.gActivity, so pages are
	 * expected to be exactly one screen wide.
	 */
	static Point stat_GetScreenDimensions() {
	    DisplayMetrics metrics = new DisplayMetrics();
	    MainActivity.gActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    return new Point(metrics.widthPixels, metrics.heightPixels);
	}

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt){
    	_StartThread();

    	if (!_ScrolledByThread || !_Scrollable)
    		_LastScrollTime = System.currentTimeMillis();

    	_ScrolledByThread = false;
    	
        _ScrolledTo = l;
        
        if (oldl < l)
        	_ScrollRight = true;
        else
        	_ScrollRight = false;

        super.onScrollChanged(l, t, oldl, oldt);
    }

	public void setScrollingEnabled(boolean enabled) {
		_Scrollable = enabled;
	}

	public boolean isScrollable() {
		return _Scrollable;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Down and up always reach the base class, while ACTION_MOVE falls through to the final
		// return, so drags are dropped while scrolling is disabled.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
			return super.onTouchEvent(ev);
		case MotionEvent.ACTION_SCROLL:
			return _Scrollable && super.onTouchEvent(ev);			
		default:
			return super.onTouchEvent(ev);
		}
		 
		return _Scrollable && super.onTouchEvent(ev);
	}

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
		return _Scrollable && super.onInterceptTouchEvent(ev);
    }
    
    /**
     * The scroll change this causes arms the snap, so the new page is reported about half a second
     * later.
     */
    public void ScrollNext()
    {
		Point sizeScreen = stat_GetScreenDimensions();
		scrollBy(sizeScreen.x, 0);
    }

    public void ScrollPrev()
    {
		Point sizeScreen = stat_GetScreenDimensions();
		scrollBy(-sizeScreen.x, 0);
    }
}
