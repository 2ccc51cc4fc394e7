/*
 * Fills each row of the religions list with a name and the description at the same position in the
 * religions_desc string array, inflating a fresh religionsrow layout on every call.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cybelio.religionsoftheworld.R;

public class ReligionsAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final String[] values;
	private final String[] religionDescArray;

	public ReligionsAdapter(Context context, String[] values) {
		super(context, R.layout.religionsrow, values);
		this.context = context;
		this.values = values;
		// Descriptions are matched to names by index, so this array must be at least as long as
		// values and in the same order.
		this.religionDescArray = context.getResources().getStringArray(
				R.array.religions_desc);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View religionsRowView = inflater.inflate(R.layout.religionsrow,
				parent, false);
		
		TextView religion = (TextView) religionsRowView
				.findViewById(R.id.religion);
		religion.setText(values[position]);
		
		TextView religionDesc = (TextView) religionsRowView
				.findViewById(R.id.religiondescription);
		religionDesc.setText(religionDescArray[position]);

		return religionsRowView;
	}

}
