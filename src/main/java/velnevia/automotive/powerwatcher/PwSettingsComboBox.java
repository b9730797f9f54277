/*
 * Settings row that adds a drop-down list, filled from a string-array resource, to the captioned
 * layout built by PwSettingsLayout. The constructor preselects the given index and attaches the
 * caller's listener, so user choices come back through that listener; if the adapter is null, no
 * spinner is added.
 */
package velnevia.automotive.powerwatcher;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

public class PwSettingsComboBox extends PwSettingsLayout
{
    /**
     * Stays null when the constructor returns early because no adapter was created.
     */
    public Spinner _Spinner = null;

    public PwSettingsComboBox(Context context, int stringResIdCaption, int stringResIdArray, int nSelection, AdapterView.OnItemSelectedListener onItemSelectedListener)
    {
        super(context, stringResIdCaption);
        ArrayAdapter<CharSequence> adapter =  ArrayAdapter.createFromResource(getContext(), stringResIdArray,  android.R.layout.simple_spinner_item);
        if (adapter == null)
            return;
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        _Spinner = new Spinner(getContext());
        _Spinner.setAdapter(adapter);
        _Spinner.setGravity(Gravity.TOP);
        _Spinner.setBackgroundColor(Color.WHITE);
        _Spinner.setSelection(nSelection);
        _Spinner.setOnItemSelectedListener(onItemSelectedListener);
        addView(_Spinner);
    }
}
