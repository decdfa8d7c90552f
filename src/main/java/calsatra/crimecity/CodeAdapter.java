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

	public CodeAdapter(Activity activity, List<?> StList) {
		super(activity, R.layout.code_list_item, StList);
		this.activity = activity;
		this.codes = StList;
	}  

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		CodeView sqView;
		View rowView = view;
		
		if (view == null) {
			LayoutInflater inflator = activity.getLayoutInflater();
			rowView = inflator.inflate(R.layout.code_list_item, null);
			sqView = new CodeView();
			sqView.code = (TextView) rowView.findViewById(R.id.list_code);
			sqView.date = (TextView) rowView.findViewById(R.id.list_date);
			
			rowView.setTag(sqView);
		}
		else {
			sqView = (CodeView) rowView.getTag();
		}
	
		Code currentStock = (Code) codes.get(position);
		sqView.code.setText(currentStock.getCode());
		sqView.date.setText(currentStock.getDate().toString());

		return rowView;
	}

	protected static class CodeView {
		protected TextView code;
		protected TextView date;
	}
}
