/*
 * Binds search results into rows showing an icon, name, size, and a tick for files present in
 * Cache.selectedList. Rows are recycled through a SearchViewHolder stored as the view's tag.
 * Installed apps (type 2) show their own drawable and descriptive name. The other types load the
 * file path through Glide with a placeholder chosen by type.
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

import sharedata.mobiletransfer.copyfile.R;
import sharedata.mobiletransfer.copyfile.cache.Cache;

/**
 * 调用了selectedlist
 */
public class SearchFileAdapter extends BaseAdapter {

    private Context mContext;
    private List<P2PFileInfo> mSearchList;

    public SearchFileAdapter(Context context, List<P2PFileInfo> searchList) {
        mContext = context;
        mSearchList = searchList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem and getView assume a list is set whenever the count
        // is above zero.
        return mSearchList == null ? 0 : mSearchList.size();
    }

    @Override
    public Object getItem(int position) {
        return mSearchList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final P2PFileInfo fileInfo = mSearchList.get(position);

        SearchViewHolder holder = null;
        // Child views are looked up only for fresh inflations; recycled rows reuse the holder kept
        // in the tag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_search, null);
            holder = new SearchViewHolder();
            holder.icon = convertView.findViewById(R.id.iv_shortcut);
            holder.name = convertView.findViewById(R.id.tv_name);
            holder.size = convertView.findViewById(R.id.tv_size);
            holder.tick = convertView.findViewById(R.id.iv_ok_tick);
            convertView.setTag(holder);
        } else {
            holder = (SearchViewHolder) convertView.getTag();
        }
        if (fileInfo != null) {
            // Type numbers match the loader in FileFragment: 2 apps, 4 music, 0 documents, 1
            // video, 3 pictures.
            if (fileInfo.getFileType() == 2) {
                // a load still running for the file this row showed before would replace the icon
                Glide.clear(holder.icon);
                holder.icon.setImageDrawable(fileInfo.getDrawable());
                holder.name.setText(fileInfo.getNameDesc() == null ? "" : fileInfo.getNameDesc());
            } else if (fileInfo.getFileType() == 4) {
                Glide.with(mContext).load(fileInfo.getFilePath()).centerCrop().placeholder(R.drawable.music).crossFade().into(holder.icon);
                holder.name.setText(fileInfo.getName() == null ? "" : fileInfo.getName());
            } else if (fileInfo.getFileType() == 0) {
                Glide.with(mContext).load(fileInfo.getFilePath()).centerCrop().placeholder(R.drawable.file).crossFade().into(holder.icon);
                holder.name.setText(fileInfo.getName() == null ? "" : fileInfo.getName());
            } else if (fileInfo.getFileType() == 1) {
                Glide.with(mContext).load(fileInfo.getFilePath()).centerCrop().placeholder(R.drawable.video).crossFade().into(holder.icon);
                holder.name.setText(fileInfo.getName() == null ? "" : fileInfo.getName());
            } else if (fileInfo.getFileType() == 3) {
                Glide.with(mContext).load(fileInfo.getFilePath()).centerCrop().placeholder(R.drawable.picture).crossFade().into(holder.icon);
                holder.name.setText(fileInfo.getName() == null ? "" : fileInfo.getName());
            }
            holder.size.setText(fileInfo.getSizeDesc());
        }

        // The tick is recomputed on every bind because a recycled row may last have shown a
        // selected file.
        if (Cache.selectedList.contains(fileInfo)) {
            holder.tick.setVisibility(View.VISIBLE);
        } else {
            holder.tick.setVisibility(View.GONE);
        }

        return convertView;
    }


    final class SearchViewHolder {
        ImageView icon;
        TextView name;
        TextView size;
        ImageView tick;
    }
}
