/*
 * Builds a numeric settings row: the inherited vertical layout supplies a caption on top, and this
 * constructor appends a single-line, right-aligned field beneath it that starts at "0", accepts
 * signed decimal input and passes editor actions to the given listener. A read-only flag turns the
 * field into an unfocusable label styled like the caption.
 */
package velnevia.automotive.powerwatcher;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class PwSettingsEditText extends velnevia.automotive.powerwatcher.PwSettingsLayout {
    public EditText _EditText = null;
    public ParameterVisualiserStorage.eParmeterVisualizerMode _ParmeterVisualizerMode;

    public PwSettingsEditText(Context context, int caption, ParameterVisualiserStorage.eParmeterVisualizerMode parmeterVisualizerMode, boolean readonly, TextView.OnEditorActionListener editorActionsite) {
        super(context, caption);
        _ParmeterVisualizerMode=parmeterVisualizerMode;
        _EditText = new EditText(getContext());
        _EditText.setText("0");
        _EditText.setSingleLine(true);
        _EditText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        _EditText.setIncludeFontPadding(false);
        _EditText.setPadding(5, 5, 5, 5);
        _EditText.setTextColor(Color.BLACK);
        _EditText.setBackgroundColor(Color.WHITE);
        _EditText.setWidth(0);
        // Read-only: disabling both focus modes stops touch and keys from starting an edit, and
        // white bold text with a black shadow matches the caption's look.
        if (readonly) {
            _EditText.setBackgroundColor(Color.TRANSPARENT);
            _EditText.setFocusable(false);
            _EditText.setFocusableInTouchMode(false);
            _EditText.setTextColor(Color.WHITE);
            Typeface aTypeface_et = Typeface.create("Impact", Typeface.BOLD);
            _EditText.setTypeface(aTypeface_et);
            _EditText.setShadowLayer(5, 2, 2, Color.rgb(0, 0, 0));
        }
        _EditText.setOnEditorActionListener(editorActionsite);
        // Done makes the soft keyboard show a Done key, whose action reaches the listener set just
        // above.
        _EditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Signed decimal numbers: the input type sets the numeric filter, the raw type the keyboard.
        _EditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        _EditText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        // Added after the caption, so in the vertical layout it sits below it.
        addView(_EditText);
    }
}
