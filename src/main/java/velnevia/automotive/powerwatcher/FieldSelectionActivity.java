/*
 * Lists every visualiser mode by name and returns the tapped row as an activity result. The caller
 * passes the current index under MainActivity.SELECTED_FIELD_ID and gets the choice back under
 * that same key with RESULT_OK. The row position works as an index into
 * ParmeterVisualizerView.arrParmsAll because the names are added in that array's order.
 */
package velnevia.automotive.powerwatcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class FieldSelectionActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_field_selection);
		
		// With no extra, the list opens at the first row, index 0.
		int selectedIndex = getIntent().getIntExtra(MainActivity.SELECTED_FIELD_ID, 0);
		_InitFieldsTable(selectedIndex);
		
		getActionBar().hide();
	}
	
	private void _InitFieldsTable(int selectionInd) {

		ViewGroup main_layout = (ViewGroup) findViewById(R.id.activity_fields_selections);

		ListView lv = new ListView(this);
		main_layout.addView(lv, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The position stays a valid arrParmsAll index only while the rows below keep the
				// array's order.
				intent.putExtra(MainActivity.SELECTED_FIELD_ID, position);
			    setResult(Activity.RESULT_OK, intent);
			    finish();
			}
		});
		
		ArrayList<String> fields = new ArrayList<String>();

		for (ParameterVisualiserStorage.eParmeterVisualizerMode item: ParmeterVisualizerView.arrParmsAll) {
			String fieldName = ParameterVisualiserStorage.stat_getSimpleMeasurementValueName(item);
			fields.add(fieldName);
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>( 
			    this, 
			    R.layout.field_selection_cursor, 
			    fields);

		lv.setAdapter(adapter);
		// This only brings the current field's row into view; nothing is returned until a row is
		// tapped.
		lv.setSelection(selectionInd);
	}
	
}
