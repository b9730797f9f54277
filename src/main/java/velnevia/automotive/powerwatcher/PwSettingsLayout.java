/*
 * Vertical LinearLayout base for settings rows: the constructor adds a styled caption as the first
 * child, subclasses add their controls below it, and UpdateData forwards to one optional listener,
 * passing this layout so the listener knows which row asked.
 */
package velnevia.automotive.powerwatcher;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PwSettingsLayout extends LinearLayout {

    public interface OnNeedUpdateDataListener {
         void UpdateData(velnevia.automotive.powerwatcher.PwSettingsLayout layout);
    }

    /**
     * Only one listener is kept; setting another replaces it and null clears it.
     */
    OnNeedUpdateDataListener _OnNeedUpdateDataListener = null;

    public PwSettingsLayout(Context context, int IntID) {
        super(context);
        setOrientation(VERTICAL);
        TextView tv = new TextView(getContext());
        // IntID must name a string resource, otherwise getText throws Resources.NotFoundException.
        String name = getResources().getText(IntID).toString();
        tv.setText(name);
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundColor(Color.TRANSPARENT);
        Typeface aTypeface = Typeface.create("Impact", Typeface.BOLD);
        tv.setTypeface(aTypeface);
        tv.setShadowLayer(5, 2, 2, Color.rgb(0, 0, 0));
        addView(tv);

    }

    public void SetOnNeedUpdateData(PwSettingsLayout.OnNeedUpdateDataListener site) {
        _OnNeedUpdateDataListener = site;
    }

    public void UpdateData() {
        // With no listener registered the call does nothing.
        if (_OnNeedUpdateDataListener == null) return;

        _OnNeedUpdateDataListener.UpdateData(this);
    }
}
