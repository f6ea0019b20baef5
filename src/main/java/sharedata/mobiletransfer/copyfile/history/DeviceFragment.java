/*
 * Shows the history of devices met: onCreate prepares DeviceManager with the activity, then
 * onViewCreated loads every stored device, reverses the stored order, writes the count into the
 * header text and hands the list to a DeviceAdapter. The empty-state layout is made visible only
 * when the loaded list is empty.
 */
package sharedata.mobiletransfer.copyfile.history;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import sharedata.mobiletransfer.copyfile.R;
import sharedata.mobiletransfer.copyfile.db.DeviceManager;
import sharedata.mobiletransfer.copyfile.model.DeviceData;
import sharedata.mobiletransfer.copyfile.utils.ListUtils;

public class DeviceFragment extends Fragment {


	private List<DeviceData> devices;


	public static DeviceFragment newInstance() {
		return new DeviceFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// DeviceManager must be initialised here before onViewCreated calls getAll on it.
		DeviceManager.getInstance().init(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_device, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		devices = DeviceManager.getInstance().getAll();
		Collections.reverse(devices);

		LinearLayout emptyLayout = (LinearLayout) view.findViewById(R.id.ll_no_device);
		TextView deviceText = (TextView) view.findViewById(R.id.tv_device);
		ListView deviceListView = (ListView) view.findViewById(R.id.listview_device);
		if (devices != null) {
			// The count fills the single format argument of connect_device_detail; for example a
			// list of three devices passes 3.
			deviceText.setText(getString(R.string.connect_device_detail, devices.size()));
			deviceListView.setAdapter(new DeviceAdapter(getActivity(), devices));
		}
		if (devices != null && ListUtils.isEmpty(devices)) {
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}
}
