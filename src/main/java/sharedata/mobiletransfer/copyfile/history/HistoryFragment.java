/*
 * Shows transfer history and total traffic. onCreate prepares EventRecorder; onViewCreated reads
 * all records, reverses them, and for each record gathers every record with the same transfer
 * time, sender, receiver and sender icon into one P2PFileBundle, skipping groups with no files and
 * bundles already present. Totals from Cache.sendFileSize and Cache.receiveFileSize fill the
 * ripple and size texts, and decide whether the list with its adapter or the empty layout is
 * shown.
 */
package sharedata.mobiletransfer.copyfile.history;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.guo.duoduo.p2pmanager.p2pentity.P2PFileInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sharedata.mobiletransfer.copyfile.R;
import sharedata.mobiletransfer.copyfile.db.EventRecorder;
import sharedata.mobiletransfer.copyfile.cache.Cache;
import sharedata.mobiletransfer.copyfile.model.HistoryFileData;
import sharedata.mobiletransfer.copyfile.model.P2PFileBundle;
import com.library.common.analytics.util.StreamUtils;
import sharedata.mobiletransfer.copyfile.view.RippleView;

public class HistoryFragment extends Fragment{
	private List<HistoryFileData> records;
	private TextView sendSizeText;
	private TextView receiveSizeText;
	private TextView dataText;
	private RelativeLayout dataLayout;
	private LinearLayout emptyLayout;
	private RippleView rippleView;
	private ListView historyList;

	private List<P2PFileBundle> historyItems;

	public static HistoryFragment newInstance() {
		return new HistoryFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventRecorder.getInstance().init(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_history, container, false);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A fresh list each time the view is built, so returning to this fragment does not append
		// to earlier rows.
		historyItems = new ArrayList<P2PFileBundle>();
		records = EventRecorder.getInstance().getAll();
		Collections.reverse(records);
		for (HistoryFileData history : records) {
			P2PFileBundle bundle = new P2PFileBundle();
			// Every record of one transfer yields the same group, so a transfer with n files
			// builds n bundles from identical data before the contains check.
			List<P2PFileInfo> files = toFileInfoList(history);
			if (files.size() == 0) {
				continue;
			}
			bundle.setFiles(files);
			bundle.setSenderName(history.getSenderName());
			bundle.setReceiverName(history.getReceiverName());
			bundle.setTransferTime(history.getTransferTime());
			bundle.setSenderIconName(history.getSenderIconName());
			// contains relies on P2PFileBundle.equals, which decides whether repeated groups
			// collapse into one row.
			if (!historyItems.contains(bundle)) {
				historyItems.add(bundle);
			}
		}

		rippleView = (RippleView) view.findViewById(R.id.rippleView);
		historyList = (ListView) view.findViewById(R.id.listView_history);
		sendSizeText = (TextView) view.findViewById(R.id.tv_sendSize);
		receiveSizeText = (TextView) view.findViewById(R.id.tv_receiveSize);
		dataLayout = (RelativeLayout) view.findViewById(R.id.rl_data);
		dataText = (TextView) view.findViewById(R.id.tv_data);
		emptyLayout = (LinearLayout) view.findViewById(R.id.ll_no_history);
		// The ripple shows the sum of both totals; for example a send total of 300 and a receive
		// total of 200 show formatSize(500).
		rippleView.setText(StreamUtils.formatSize(Cache.sendFileSize + Cache.receiveFileSize));
		sendSizeText.setText(getString(R.string.send_file_size, StreamUtils.formatSize(Cache.sendFileSize)));
		receiveSizeText.setText(getString(R.string.received_file_size, StreamUtils.formatSize(Cache.receiveFileSize)));

		// The empty state depends only on both cached totals being zero, not on historyItems; in
		// that case no adapter is set and no animation starts.
		if (Cache.receiveFileSize == 0 && Cache.sendFileSize == 0) {
			dataLayout.setVisibility(View.GONE);
			dataText.setVisibility(View.GONE);
			historyList.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			rippleView.startRippleAnimation();
			HistoryFileAdapter adapter = new HistoryFileAdapter(getActivity(), historyItems);
			historyList.setAdapter(adapter);
		}
	}

	/**
	 * Gathers all stored records sharing this record's four keys and turns each one into a
	 * P2PFileInfo.
	 */
	private static List<P2PFileInfo> toFileInfoList(HistoryFileData historyFileData) {
		List<P2PFileInfo> relFiles = new ArrayList<P2PFileInfo>();
		List<HistoryFileData> files = EventRecorder.getInstance().query(historyFileData.getTransferTime(), historyFileData.getSenderName(), historyFileData.getReceiverName(), historyFileData.getSenderIconName());
		// One P2PFileInfo per matching record, copying size, path, name and type in query order.
		for (HistoryFileData fileData : files) {
			P2PFileInfo fileInfo = new P2PFileInfo();
			fileInfo.size = fileData.getFileSize();
			fileInfo.path = fileData.getFilePath();
			fileInfo.name = fileData.getFileName();
			fileInfo.type = fileData.getFileType();
			relFiles.add(fileInfo);
		}
		return relFiles;
	}
}
