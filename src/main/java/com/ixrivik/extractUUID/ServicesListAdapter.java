/*
 * Backs a ListView of GATT services, each row showing a resolved name above the raw UUID. Callers
 * fill it with addService, empty it with clearList and then call notifyDataSetChanged themselves,
 * since neither method does so.
 */
package com.ixrivik.extractUUID;

import android.app.Activity;
import android.bluetooth.BluetoothGattService;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnotra.smartbluetooth.R;

import java.util.ArrayList;

/**
 * Lists a device's GATT services by name and UUID.
 */
public class ServicesListAdapter extends BaseAdapter {

	private ArrayList<BluetoothGattService> mBTServices = new ArrayList<BluetoothGattService>();
	private LayoutInflater mInflater;

	public ServicesListAdapter(Activity parent) {
		super();
		mInflater = parent.getLayoutInflater();
	}

	/**
	 * A service already listed is skipped.
	 */
	public void addService(BluetoothGattService service) {
		// contains uses equals, so adding the same service object twice lists it only once.
		if (!mBTServices.contains(service)) {
			mBTServices.add(service);
		}
	}

	public BluetoothGattService getService(int index) {
		return mBTServices.get(index);
	}

	public void clearList() {
		mBTServices.clear();
	}

	@Override
	public int getCount() {
		return mBTServices.size();
	}

	@Override
	public Object getItem(int position) {
		return getService(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable across clearList.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only a null convertView is inflated; a recycled row is reused and its two text views
			// are overwritten below.
			convertView = mInflater.inflate(R.layout.peripheral_list_services_item, null);
		}
		// UUID.toString is lowercase, which matches BleNamesResolver's keys; unknown services show
		// "Unknown Service".
		String uuid = getService(position).getUuid().toString();
		((TextView) convertView.findViewById(R.id.peripheral_list_services_name)).setText(BleNamesResolver.resolveServiceName(uuid));
		((TextView) convertView.findViewById(R.id.peripheral_list_services_uuid)).setText(uuid);
		return convertView;
	}
}
