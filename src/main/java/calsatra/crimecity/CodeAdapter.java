/*
 * Turns a list of Code objects into list rows, inflating code_list_item for new rows and reusing
 * recycled rows through a holder kept in the row's tag.
 */
package calsatra.crimecity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class CodeAdapter extends ArrayAdapter {
	private final List<?> codes;
	private final Activity activity;

	public CodeAdapter(Activity activity, List<?> codeList) {
		super(activity, R.layout.code_list_item, codeList);
		this.activity = activity;
		this.codes = codeList;
	}  

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		CodeView codeView;
		View rowView = view;
		
		// A null view means there is no row to recycle, so the two TextViews are looked up once
		// and cached in the tag, and recycled rows skip findViewById.
		if (view == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.code_list_item, null);
			codeView = new CodeView();
			codeView.code = rowView.findViewById(R.id.list_code);
			codeView.date = rowView.findViewById(R.id.list_date);
			
			rowView.setTag(codeView);
		}
		else {
			codeView = (CodeView) rowView.getTag();
		}
	
		// Every item must be a Code with a non-null date, because the cast and toString run
		// unchecked.
		Code currentCode = (Code) codes.get(position);
		codeView.code.setText(currentCode.getCode());
		codeView.date.setText(currentCode.getDate().toString());

		return rowView;
	}

	protected static class CodeView {
		protected TextView code;
		protected TextView date;
	}
}
