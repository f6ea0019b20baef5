/*
 * List adapter over received files that draws each row with a type icon, the name and the
 * formatted size. A tick shows only in select mode, and only for files contained in
 * Cache.mReceivedSelectedList. The adapter keeps the list reference it was given, so changes to
 * that list appear after notifyDataSetChanged. Rows are reused through a holder stored as the
 * view's tag.
 */
package sharedata.mobiletransfer.copyfile.history;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.library.common.analytics.util.StreamUtils;

import java.util.List;

import sharedata.mobiletransfer.copyfile.R;
import sharedata.mobiletransfer.copyfile.cache.Cache;
import sharedata.mobiletransfer.copyfile.model.TransferFileData;
import sharedata.mobiletransfer.copyfile.utils.ViewUtil;

/**
 * Adapter for the received files of one type; in select mode a tick marks the files in
 * Cache.mReceivedSelectedList.
 */
public class ReceivedFileAdapter extends BaseAdapter {

    private Context mContext;

    private List<TransferFileData> mFileList;

    /**
     * Off at the start, so no tick shows until setSelectStatus(true).
     */
    private boolean selectStatus = false;

    public ReceivedFileAdapter(Context context, List<TransferFileData> list) {
        this.mContext = context;
        this.mFileList = list;
    }

    public boolean getSelectStatus() {
        return selectStatus;
    }

    /**
     * Redraws the rows, so leaving select mode hides every tick.
     */
    public void setSelectStatus(boolean selectStatus) {
        this.selectStatus = selectStatus;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list.
        return mFileList == null ? 0 : mFileList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileItemHolder holder;
        TransferFileData fileData = mFileList.get(position);
        // A recycled view already carries its holder in its tag; a new view is inflated and its
        // four child views are looked up once.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_file, null);
            holder = new FileItemHolder();
            holder.shortcutIcon = (ImageView) convertView.findViewById(R.id.iv_shortcut);
            holder.okTick = (ImageView) convertView.findViewById(R.id.iv_ok_tick);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.sizeText = (TextView) convertView.findViewById(R.id.tv_size);
            convertView.setTag(holder);
        } else {
            holder = (FileItemHolder) convertView.getTag();
        }
        holder.shortcutIcon.setImageResource(ViewUtil.getIconResForType(fileData.getFileType()));
        // A null name is shown as empty text.
        holder.nameText.setText(fileData.getFileName() == null ? "" : fileData.getFileName());
        holder.sizeText.setText(StreamUtils.formatSize(fileData.getFileSize()));
        // Both visibilities are set on every call because a reused row may still carry the tick of
        // its previous file; contains compares with TransferFileData's equals.
        if (selectStatus && Cache.mReceivedSelectedList.contains(fileData)) {
            holder.okTick.setVisibility(View.VISIBLE);
        } else {
            holder.okTick.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * The child views of one row, kept in the row's tag.
     */
    static final class FileItemHolder {
        ImageView shortcutIcon;
        ImageView okTick;
        TextView nameText;
        TextView sizeText;
    }
}
