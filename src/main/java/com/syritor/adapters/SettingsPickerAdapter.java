package com.syritor.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;

import com.syritor.R;
import com.syritor.model.settings.SettingsPickerDataClass;

import java.util.ArrayList;

/**
 * A single-choice list backed by the list passed in. Each item's isChecked flag is the selection
 * state.
 */
public class SettingsPickerAdapter extends ArrayAdapter<SettingsPickerDataClass> {
	private int layoutResource;
	private Context context;

	private ArrayList<SettingsPickerDataClass> items;

	public SettingsPickerAdapter(Context context, int layoutResource, ArrayList<SettingsPickerDataClass> arrayList) {
		super(context, layoutResource, arrayList);
		this.items = arrayList;
		this.layoutResource = layoutResource;
		this.context = context;
	}

	/**
	 * select only one item at a time
	 */
	private void selectItem(int position, android.view.View v) {

		// Every flag is cleared before the tapped row is set, so exactly one item stays checked.
		for (int i = 0; i < items.size(); i++) {
			items.get(i).isChecked = false;
		}
		items.get(position).isChecked = true;
		notifyDataSetChanged();

	}

	@Override
	public android.view.View getView(final int position, android.view.View convertView, ViewGroup parent) {
		android.view.View rowView = convertView;

		if (rowView == null) {
			// Context must be an Activity, or this cast throws.
			rowView = ((Activity) context).getLayoutInflater().inflate(layoutResource, parent, false);
		}

		RadioButton radioButton = (RadioButton) rowView.findViewById(R.id.is_radio);
		radioButton.setText(items.get(position).item);
		radioButton.setChecked(items.get(position).isChecked);
		// The listener is set on every bind, so a recycled row always selects its current
		// position.
		radioButton.setOnClickListener(v -> selectItem(position, v));
		return rowView;

	}

}
