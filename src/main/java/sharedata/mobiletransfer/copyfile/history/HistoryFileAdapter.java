/*
 * Binds each transfer bundle to a history row and lets the user delete it. getView fills the time,
 * a count-and-size line, a sender/receiver line, the sender avatar and up to four file thumbnails,
 * and wires the delete icon to a confirm dialog. The tapped row's index is kept in
 * currentPosition, which the confirm callback later reads to remove that bundle from the shown
 * list and delete every stored record matching its four keys through EventRecorder.
 */
package sharedata.mobiletransfer.copyfile.history;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.guo.duoduo.p2pmanager.p2pentity.P2PFileInfo;

import java.util.List;

import sharedata.mobiletransfer.copyfile.R;
import sharedata.mobiletransfer.copyfile.db.EventRecorder;
import sharedata.mobiletransfer.copyfile.cache.Cache;
import sharedata.mobiletransfer.copyfile.model.HistoryFileData;
import sharedata.mobiletransfer.copyfile.model.P2PFileBundle;
import sharedata.mobiletransfer.copyfile.utils.FileHelper;
import sharedata.mobiletransfer.copyfile.utils.ListUtils;
import com.library.common.analytics.util.StreamUtils;
import sharedata.mobiletransfer.copyfile.utils.ViewUtil;
import sharedata.mobiletransfer.copyfile.utils.dialog.ActionCallback;
import sharedata.mobiletransfer.copyfile.utils.dialog.DialogHelper;
import sharedata.mobiletransfer.copyfile.utils.dialog.Marker;

public class HistoryFileAdapter extends BaseAdapter {


	private Context mContext;

	/**
	 * Held by reference, so a deletion here also shrinks the caller's list.
	 */
	private List<P2PFileBundle> mShowList;
	private P2PFileBundle mShowBean;
	/**
	 * Written by the delete click and read by positiveClickListener; only the most recent tap
	 * counts.
	 */
	private int currentPosition;

	public HistoryFileAdapter(Context context, List<P2PFileBundle> showList) {
		this.mContext = context;
		this.mShowList = showList;
	}

	@Override
	public int getCount() {
		return mShowList == null ? 0 : mShowList.size();
	}

	@Override
	public Object getItem(int position) {
		return mShowList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HistoryItemHolder holder;
		mShowBean = mShowList.get(position);
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_history, null);
			holder = new HistoryItemHolder();
			holder.senderIcon = (ImageView) convertView.findViewById(R.id.iv_sender);
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			holder.fileText = (TextView) convertView.findViewById(R.id.tv_file);
			holder.transferText = (TextView) convertView.findViewById(R.id.tv_transfer);
			holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_delete);
			holder.fileLayout = (LinearLayout) convertView.findViewById(R.id.file_layout);
			convertView.setTag(holder);
		} else {
			holder = (HistoryItemHolder) convertView.getTag();
		}

		// A recycled row still holds the previous bundle's thumbnails, so they are cleared before
		// any are added.
		holder.fileLayout.removeAllViews();
		if (mShowBean != null && mShowBean.getFiles() != null) {
			List<P2PFileInfo> files = mShowBean.getFiles();
			String timeStr = mShowBean.getTransferTime() == null ? "" : mShowBean.getTransferTime();
			String fileStr = getSelectFileDec(mShowBean, files);
			String transferStr = getTransferDetail(mShowBean);
			holder.timeText.setText(timeStr);
			holder.fileText.setText(fileStr);
			holder.transferText.setText(transferStr);
			// The icon number must parse as an integer index into Cache.headArray.
			int iconNum = Integer.parseInt(mShowBean.getSenderIconName());
			holder.senderIcon.setImageResource(Cache.headArray[iconNum]);
			// show at most four file thumbnails
			int items = files.size() <= 4 ? files.size() : 4;
			for (int i = 0; i < items; i++) {
				ImageView imageView = new ImageView(mContext);
				imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewUtil.dpToPx(mContext, 40.0F),
						ViewUtil.dpToPx(mContext, 40.0F)));
				// Type 2 entries take their icon from FileHelper.getAppIcon on the file path,
				// falling back to R.drawable.app when none is returned; every other type is loaded
				// from its path by Glide, with a type-based placeholder shown meanwhile.
				if (files.get(i).type == 2) {
					Drawable file = FileHelper.getAppIcon(mContext, files.get(i).getFilePath());
					if (file != null) {
						imageView.setImageDrawable(file);
					} else {
						imageView.setImageResource(R.drawable.app);
					}
				} else {
					Glide.with(mContext).load(files.get(i).path).centerCrop().placeholder(ViewUtil.getIconResForType(files.get(i).type)).into(imageView);
				}
				holder.fileLayout.addView(imageView);
				// Each 40dp thumbnail gets 7dp padding on every side, leaving a 26dp image area.
				int padding = ViewUtil.dpToPx(mContext, 7.0F);
				imageView.setPadding(padding, padding, padding, padding);
			}

		}
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row index is captured here because the dialog callbacks are shared fields
				// with no parameters of their own.
				currentPosition = position;
				DialogHelper.showConfirmDialog(mContext, positiveClickListener, negativeClickListener);
			}
		});
		return convertView;
	}


	/**
	 * Sums the byte sizes of all files and fills the {count} and {size} placeholders of
	 * transfer_file_detail; for example files of 1000 and 2000 bytes give count 2 and the
	 * formatted size of 3000.
	 */
	private String getSelectFileDec(P2PFileBundle fileMessage, List<P2PFileInfo> files) {
		long allSize = 0;
		for (int i = 0; i < files.size(); i++) {
			allSize += files.get(i).size;
		}
		String rs = mContext.getResources().getString(R.string.transfer_file_detail);
		rs = rs.replace("{count}", String.valueOf(fileMessage.getFiles().size()));
		rs = rs.replace("{size}", StreamUtils.formatSize(allSize));
		return rs;
	}

	private String getTransferDetail(P2PFileBundle fileMessage) {
		String rs = mContext.getResources().getString(R.string.transfer_object);
		// String.replace throws NullPointerException if either name is null.
		rs = rs.replace("{sender}", fileMessage.getSenderName());
		rs = rs.replace("{receiver}", fileMessage.getReceiverName());
		return rs;
	}

	private final class HistoryItemHolder {
		ImageView senderIcon;
		TextView timeText;
		TextView fileText;
		TextView transferText;
		ImageView deleteButton;
		LinearLayout fileLayout;
	}


	private ActionCallback positiveClickListener = new ActionCallback() {
		@Override
		public void onAction() {
			P2PFileBundle currentBundle = mShowList.get(currentPosition);
			// Removal and record deletion happen only if the bundle is still in the list; the four
			// keys then select every stored file record of that transfer.
			if (mShowList.contains(currentBundle)) {
				mShowList.remove(currentBundle);
				List<HistoryFileData> historyFiles = EventRecorder.getInstance().query(currentBundle.getTransferTime(), currentBundle.getSenderName(), currentBundle.getReceiverName(), currentBundle.getSenderIconName());
				if (historyFiles != null && ListUtils.isNotEmpty(historyFiles)) {
					for (HistoryFileData historyFile : historyFiles) {
						EventRecorder.getInstance().delete(historyFile);
					}
				}
			}
			// Redraws the list so the removed row disappears.
			notifyDataSetChanged();
		}
	};

	/**
	 * Cancelling the dialog changes nothing.
	 */
	private ActionCallback negativeClickListener = new ActionCallback() {
		@Override
		public void onAction() {

		}
	};

	private Marker dismissListener = new Marker() {

	};
}
