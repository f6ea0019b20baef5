/*
 * ListView adapter that draws P2PFileInfo rows in one of five layouts, chosen by a view-type code
 * fixed at construction. Each row shows a tick when its item is in Cache.selectedList, so calling
 * notifyDataSetChanged after the selection changes redraws the ticks. Each layout has its own view
 * holder kept in the row's tag to avoid repeated lookups. Glide loads thumbnails from the file
 * path for the picture, video and file layouts.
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

public class FileAdapter extends BaseAdapter {

    /**
     * Same codes as Cache.getReceivedList: 0 file, 1 video, 2 apk, 3 picture, 4 music.
     */
    private int mViewType;

    private List<P2PFileInfo> mFileList;
    private Context mContext;

    public FileAdapter(Context mContext,List<P2PFileInfo> appList, int viewType) {
        this.mFileList = appList;
        this.mContext = mContext;
        this.mViewType = viewType;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return mFileList == null ? 0 : mFileList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView(position, convertView);
    }

    /**
     * Because mViewType never changes for an adapter, every recycled view came from the same
     * layout, and the holder cast on the tag matches.
     */
    private View convertView(int position, View convertView) {
        // The item is read before the null checks below, so the list itself must be non-null here.
        P2PFileInfo fileData = mFileList.get(position);
        if (mViewType == 2) {
            FileAdapter.ApkViewHolder holder;

            if (convertView == null) {
                convertView = View.inflate(mContext,R.layout.item_apk,null);
                holder = new FileAdapter.ApkViewHolder();
                holder.shortcutIcon = (ImageView) convertView.findViewById(R.id.iv_shortcut);
                holder.okTick = (ImageView) convertView.findViewById(R.id.iv_ok_tick);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.sizeText = (TextView) convertView.findViewById(R.id.tv_size);
                convertView.setTag(holder);
            } else {
                holder = (FileAdapter.ApkViewHolder) convertView.getTag();
            }
            // A null entry returns the row without binding, leaving its views as they were
            // inflated or last bound.
            if (mFileList == null || mFileList.get(position) == null) {
                return convertView;
            }
            // Apk rows use the drawable stored in the info and its display name (getNameDesc)
            // rather than getName.
            holder.shortcutIcon.setImageDrawable(fileData.getDrawable());
            holder.nameText.setText(fileData.getNameDesc() == null ? "" : fileData.getNameDesc());
            holder.sizeText.setText(fileData.getSizeDesc() == null ? "" : fileData.getSizeDesc());
            // contains uses P2PFileInfo.equals, so the tick follows whatever equality that class
            // defines.
            if (Cache.selectedList.contains(fileData)) {
                holder.okTick.setVisibility(View.VISIBLE);
            } else {
                holder.okTick.setVisibility(View.GONE);
            }
        } else if (mViewType == 3) {
            FileAdapter.PictureViewHolder holder;
            if (convertView == null) {
                convertView =  View.inflate(mContext,R.layout.item_jpg,null);
                holder = new FileAdapter.PictureViewHolder();
                holder.okTick = (ImageView) convertView.findViewById(R.id.iv_ok_tick);
                holder.shortcutIcon = ((ImageView) convertView.findViewById(R.id.iv_shortcut));
                convertView.setTag(holder);
            } else {
                holder = (FileAdapter.PictureViewHolder) convertView.getTag();
            }
            if (mFileList == null || mFileList.get(position) == null) {
                return convertView;
            }
            // Picture rows have no text; the picture placeholder shows until Glide loads the image
            // from the path.
            Glide.with(mContext).load(fileData.getFilePath()).centerCrop().placeholder(R.drawable.picture).crossFade().into(holder.shortcutIcon);
            if (Cache.selectedList.contains(fileData)) {
                holder.okTick.setVisibility(View.VISIBLE);
            } else {
                holder.okTick.setVisibility(View.GONE);
            }
        } else if (mViewType == 4) {
            FileAdapter.MusicViewHolder holder;
            if (convertView == null) {
                // The music layout has no icon view, so only name, size and tick are bound.
                convertView = View.inflate(mContext,R.layout.item_mp3,null);
                holder = new MusicViewHolder();
                holder.okTick = (ImageView) convertView.findViewById(R.id.iv_ok_tick);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.sizeText = (TextView) convertView.findViewById(R.id.tv_size);
                convertView.setTag(holder);
            } else {
                holder = (MusicViewHolder) convertView.getTag();
            }
            if (mFileList == null || mFileList.get(position) == null) {
                return convertView;
            }
            holder.nameText.setText(fileData.getName() == null ? "" : fileData.getName());
            holder.sizeText.setText(fileData.getSizeDesc() == null ? "" : fileData.getSizeDesc());
            if (Cache.selectedList.contains(fileData)) {
                holder.okTick.setVisibility(View.VISIBLE);
            } else {
                holder.okTick.setVisibility(View.GONE);
            }
        } else if (mViewType == 1) {
            FileAdapter.VideoViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(mContext,R.layout.item_mp4,null);
                holder = new VideoViewHolder();
                holder.shortcutIcon = (ImageView) convertView.findViewById(R.id.iv_shortcut);
                holder.okTick = (ImageView) convertView.findViewById(R.id.iv_ok_tick);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.sizeText = (TextView) convertView.findViewById(R.id.tv_size);
                convertView.setTag(holder);
            } else {
                holder = (VideoViewHolder) convertView.getTag();
            }
            if (mFileList == null || mFileList.get(position) == null) {
                return convertView;
            }
            // Video rows get a Glide thumbnail from the file path, with the video drawable as the
            // placeholder.
            Glide.with(mContext).load(fileData.getFilePath()).centerCrop().placeholder(R.drawable.video).crossFade().into(holder.shortcutIcon);
            holder.nameText.setText(fileData.getName() == null ? "" : fileData.getName());
            holder.sizeText.setText(fileData.getSizeDesc() == null ? "" : fileData.getSizeDesc());
            if (Cache.selectedList.contains(fileData)) {
                holder.okTick.setVisibility(View.VISIBLE);
            } else {
                holder.okTick.setVisibility(View.GONE);
            }
        } else if (mViewType == 0) {
            FileAdapter.FileViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(mContext,R.layout.item_file,null);
                holder = new FileViewHolder();
                holder.shortcutIcon = (ImageView) convertView.findViewById(R.id.iv_shortcut);
                holder.okTick = (ImageView) convertView.findViewById(R.id.iv_ok_tick);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.sizeText = (TextView) convertView.findViewById(R.id.tv_size);
                convertView.setTag(holder);
            } else {
                holder = (FileViewHolder) convertView.getTag();
            }
            if (mFileList == null || mFileList.get(position) == null) {
                return convertView;
            }
            // Generic file rows also go through Glide, which shows the file placeholder when the
            // path cannot be decoded as an image.
            Glide.with(mContext).load(fileData.getFilePath()).centerCrop().placeholder(R.drawable.file).crossFade().into(holder.shortcutIcon);
            holder.nameText.setText(fileData.getName() == null ? "" : fileData.getName());
            holder.sizeText.setText(fileData.getSizeDesc() == null ? "" : fileData.getSizeDesc());
            if (Cache.selectedList.contains(fileData)) {
                holder.okTick.setVisibility(View.VISIBLE);
            } else {
                holder.okTick.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Caches the four views of item_file so getView does not call findViewById again for a
     * recycled row.
     */
    static final class FileViewHolder {
        ImageView shortcutIcon;
        ImageView okTick;
        TextView nameText;
        TextView sizeText;
    }


    static final class VideoViewHolder {
        ImageView shortcutIcon;
        ImageView okTick;
        TextView nameText;
        TextView sizeText;
    }

    static final class MusicViewHolder {
        ImageView okTick;
        TextView nameText;
        TextView sizeText;
    }

    /**
     * Holds only the icon and tick, because item_jpg is bound without text views.
     */
    static final class PictureViewHolder {
        ImageView shortcutIcon;
        ImageView okTick;
    }

    static final class ApkViewHolder {
        ImageView shortcutIcon;
        ImageView okTick;
        TextView nameText;
        TextView sizeText;
    }

}
