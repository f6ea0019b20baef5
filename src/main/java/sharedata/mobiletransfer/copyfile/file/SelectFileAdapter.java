/*
 * Lists the files in the selected-files popup, each row with a delete button. Deleting removes
 * that position from Cache.selectedList and redraws the list. It then posts FileChanged so
 * subscribers such as FileFragment redraw, calls the optional OnDataListChangedListener, and
 * closes SelectedFilesDialog's popup once nothing is selected. Rows are recycled through
 * SelectViewHolder.
 */
package sharedata.mobiletransfer.copyfile.file;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.guo.duoduo.p2pmanager.p2pentity.P2PFileInfo;

import java.util.List;

import sharedata.mobiletransfer.copyfile.BusProvider;
import sharedata.mobiletransfer.copyfile.R;
import sharedata.mobiletransfer.copyfile.cache.Cache;
import sharedata.mobiletransfer.copyfile.model.FileChanged;
import sharedata.mobiletransfer.copyfile.utils.ViewUtil;

public class SelectFileAdapter extends BaseAdapter {

    private Context mContext;
    private List<P2PFileInfo> mSelectFileList;
    /**
     * Shared across getView calls: it holds the entry of the row currently being bound and is
     * reassigned on each call.
     */
    private P2PFileInfo mFileInfo;
    private OnDataListChangedListener mOnDataListChangedListener;

    public SelectFileAdapter(Context context, List<P2PFileInfo> selectFileList) {
        mContext = context;
        mSelectFileList = selectFileList;
    }

    @Override
    public int getCount() {
        return mSelectFileList == null ? 0 : mSelectFileList.size();
    }

    @Override
    public Object getItem(int i) {
        return mSelectFileList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (mSelectFileList != null && mSelectFileList.size() > 0)
            mFileInfo = mSelectFileList.get(position);

        SelectViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.file_listview_item, null);
            holder = new SelectViewHolder();
            holder.delete = convertView.findViewById(R.id.iv_delete);
            holder.icon = convertView.findViewById(R.id.iv_icon);
            holder.name = convertView.findViewById(R.id.tv_name);
            holder.size = convertView.findViewById(R.id.tv_size);
            holder.divide = convertView.findViewById(R.id.divide);
            convertView.setTag(holder);
        } else {
            holder = (SelectViewHolder) convertView.getTag();
        }
        // The divider is hidden on the first row only, so lines appear between rows but not above
        // the top one.
        if (position == 0) {
            holder.divide.setVisibility(View.GONE);
        } else {
            holder.divide.setVisibility(View.VISIBLE);
        }

        if (mFileInfo.getFileType() == 2) {
            // App icons get a maximum size of 100 by 100.
            holder.icon.setMaxWidth(100);
            holder.icon.setMaxHeight(100);
            // a load still running for the file this row showed before would replace the icon
            Glide.clear(holder.icon);
            holder.icon.setImageDrawable(mFileInfo.getDrawable());
            holder.name.setText(mFileInfo.getNameDesc() == null ? "" : mFileInfo.getNameDesc());
        } else {
            // ViewUtil.getIconResForType supplies the placeholder for every type other than apps.
            Glide.with(mContext).load(mFileInfo.getFilePath()).centerCrop().placeholder(ViewUtil.getIconResForType(mFileInfo.getFileType())).crossFade().into(holder.icon);
            holder.name.setText(mFileInfo.getName() == null ? "" : mFileInfo.getName());
        }
        holder.size.setText(mFileInfo.getSizeDesc() == null ? "" : mFileInfo.getSizeDesc());

        // The listener is replaced on every bind and captures that bind's position, so a recycled
        // row deletes by its current index.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The int overload of remove is chosen because position is an int, so the element
                // at that index is removed rather than an equal object.
                Cache.selectedList.remove(position);

                notifyDataSetChanged();

                // Lets FileFragment and any other subscribers redraw their selection state.
                BusProvider.getInstance().getBus().post(new FileChanged());

                if (mOnDataListChangedListener != null)
                    mOnDataListChangedListener.onDataChanged();

                // Reaches SelectedFilesDialog's static popup, so a dialog must have been
                // constructed before a delete can run.
                if (Cache.selectedList.size() == 0) {
                    SelectedFilesDialog.getPopupWindow().dismiss();
                }
            }
        });

        return convertView;
    }

    /**
     * Only one listener is kept: a later call replaces the earlier one, and passing null turns the
     * callback off.
     */
    public void setOnDataListChangedListener(OnDataListChangedListener dataListChangedListener) {
        this.mOnDataListChangedListener = dataListChangedListener;
    }

    public interface OnDataListChangedListener {
        void onDataChanged();
    }

    private final class SelectViewHolder {
        ImageView delete;
        ImageView icon;
        TextView name;
        TextView size;
        View divide;

        private SelectViewHolder() {
        }
    }
}
