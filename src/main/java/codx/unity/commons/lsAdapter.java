/*
 * Renders each string of the given array as a built-in one-line list row, and a tapped row hands
 * its text to the owning BrowseDirectory through cd.
 */
package codx.unity.commons;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class lsAdapter extends ArrayAdapter<String> 
{
	private final Context context;
	private final BrowseDirectory caller;
	/**
	 * getView reads the row text straight from this array by position, so it must match the array
	 * given to the superclass.
	 */
	private final String[] elements;
	private final int row;

	public lsAdapter(Context context, BrowseDirectory caller, String[] elements) 
	{
		super(context, android.R.layout.simple_list_item_1, elements);
		this.context = context;
		this.caller = caller;
		this.elements = elements;
		this.row = android.R.layout.simple_list_item_1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, so each row gets its own click listener bound to
		// its own element.
		View rowView = inflater.inflate(row, parent, false);
		TextView rowText = rowView.findViewById(android.R.id.text1);

		// this value is used in the onClickListener below and must be declared final
		final String el = elements[position];
		rowText.setText(el);

		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row's text is passed, not its position; false is always the second argument.
				caller.cd(el, false);
			}
		});

		return rowView;
	}
}
