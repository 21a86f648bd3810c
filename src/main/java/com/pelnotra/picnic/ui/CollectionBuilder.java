/*
 * Builds the inner collection for a CollectionView: buildCollection maps the view type to a
 * layout, inflates it into the parent and returns the last child as the AdapterView, also keeping
 * it for getChild. getAdapter picks an ArrayAdapter of titles for the simple type and a
 * CustomAdapter of titles and descriptions for the detailed type, in the same way for lists,
 * spinners and grids.
 */
package com.pelnotra.picnic.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.pelnotra.picnic.components.R;
import com.pelnotra.picnic.ui.CollectionView.CollectionViewAdapterType;
import com.pelnotra.picnic.ui.CollectionView.CollectionViewType;

public class CollectionBuilder {
	/**
	 * The AdapterView returned by the latest buildCollection call; null before the first call.
	 */
	private AdapterView<?> child;
	private CollectionView parent;
	private Context context;
	
	public CollectionBuilder(CollectionView parent) {
		super();
		this.parent = parent;
		this.context = parent.getContext();
	}

	public AdapterView<?> buildCollection(
			CollectionViewType type) {
		int resourceID = getViewForType(type);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot set to true, inflate returns the root, which is the CollectionView
		// itself. That is why the cast holds. Each layout is its collection_list, added last, so
		// a second call hands back the view it has just inflated.
		parent = (CollectionView) inflater.inflate(resourceID,
				parent, true);
		child = (AdapterView<?>) parent.getChildAt(parent.getChildCount() - 1);
		return child;
		
	}
	
	private int getViewForType(
			CollectionViewType type) {
		int resourceID;
		switch (type) {
		case CollectionViewTypeList:
			resourceID = R.layout.base_list_view;
			break;
		case CollectionViewTypeSpinner:
			resourceID = R.layout.base_spinner;
			break;
        case CollectionViewTypeGrid:
        	resourceID =  R.layout.base_grid_view;
        	break;
		default:
			// Any type without its own case falls back to the list layout.
			resourceID = R.layout.base_list_view;
			break;
		}
        
		return resourceID;
	}
	public AdapterView<?> getChild() {
		return child;
	}

	public BaseAdapter getAdapter(CollectionViewType viewType,
			CollectionViewAdapterType adapterType, String[] titles,
			String[] descriptions) {
		
		BaseAdapter adapter = null;
		// Lists, spinners and grids get the same adapter choice; the branches differ only in the
		// view types they accept.
		if (viewType == CollectionViewType.CollectionViewTypeList
				|| viewType == CollectionViewType.CollectionViewTypeSpinner) {
			if (adapterType == CollectionViewAdapterType.CVAdapterTypeSimple) {
				adapter = new ArrayAdapter<String>(context,
						android.R.layout.simple_list_item_1, titles);
			} else if (adapterType == CollectionViewAdapterType.CVAdapterTypeDetailed) {
				adapter = new CustomAdapter(context, titles, descriptions);
			}
		} else if (viewType == CollectionViewType.CollectionViewTypeGrid) {
			if (adapterType == CollectionViewAdapterType.CVAdapterTypeSimple) {
				adapter = new ArrayAdapter<String>(context,
						android.R.layout.simple_list_item_1, titles);
			} else if (adapterType == CollectionViewAdapterType.CVAdapterTypeDetailed) {
				adapter = new CustomAdapter(context, titles,descriptions);
			}
		
	
		}
		// Null when the adapter type is neither simple nor detailed, for example
		// CVAdapterTypeCustom.
		return adapter;
	}
	
}
