package sharedata.mobiletransfer.copyfile.history;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import sharedata.mobiletransfer.copyfile.R;
import sharedata.mobiletransfer.copyfile.cache.Cache;
import sharedata.mobiletransfer.copyfile.model.DeviceData;

/**
 * Adapter that lists known devices, showing each device's avatar, name and type; the list is held
 * by reference, not copied.
 */
public class DeviceAdapter extends BaseAdapter {

	private Context mContext;

	private List<DeviceData> mDeviceList;

	public DeviceAdapter(Context context, List<DeviceData> list) {
		this.mContext = context;
		this.mDeviceList = list;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty so the ListView shows nothing instead of failing.
		return mDeviceList == null ? 0 : mDeviceList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDeviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeviceItemHolder holder;
		// Unlike getCount, this assumes the list is non-null, which holds whenever getCount
		// returned more than zero.
		final DeviceData deviceData = mDeviceList.get(position);
		// Rows are recycled: a new row is inflated only when no old view is offered, and the
		// holder stored as its tag saves repeated view lookups.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_device, null);
			holder = new DeviceItemHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_shortcut);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (DeviceItemHolder) convertView.getTag();
		}
		// The icon number must be a decimal integer that is a valid index into
		// Cache.headArray; anything else throws here.
		int index = Integer.parseInt(deviceData.getIconNum());
		holder.icon.setImageResource(Cache.headArray[index]);
		// A null name or time is shown as an empty string, so a recycled row never keeps the
		// previous device's text.
		String name = deviceData.getName() == null ? "" : deviceData.getName();
		String metTime = deviceData.getMetTime() == null ? "" :deviceData.getMetTime();
		holder.name.setText(name);
		holder.time.setText(metTime);
		return convertView;
	}

	final class DeviceItemHolder {
		ImageView icon;
		TextView name;
		TextView time;
	}
}
