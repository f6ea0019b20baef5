/*
 * Supplies the rows of the send screen's list, one per TransferEntity. Each row holds a sender
 * avatar, a sender-to-receiver line, a count-and-size line, and one 40 dp icon per file whose
 * image follows that file's percent. SendActivity calls notifyDataSetChanged as progress arrives,
 * so getView runs again and again on the same row and rebuilds the icon strip only when the file
 * count differs.
 */
package sharedata.mobiletransfer.copyfile.transfer;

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
import sharedata.mobiletransfer.copyfile.cache.Cache;
import sharedata.mobiletransfer.copyfile.model.TransferEntity;
import sharedata.mobiletransfer.copyfile.utils.FileHelper;
import com.library.common.analytics.util.StreamUtils;
import sharedata.mobiletransfer.copyfile.utils.ViewUtil;

public class TransferAdapter extends BaseAdapter {
    public static final String TAG = TransferAdapter.class.getSimpleName();
    private Context mContext;
    private List<TransferEntity> mTransferList;

    public TransferAdapter(Context context, List<TransferEntity> transferList) {
        this.mContext = context;
        this.mTransferList = transferList;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of throwing.
        return mTransferList == null ? 0 : mTransferList.size();
    }

    @Override
    public Object getItem(int position) {
        return mTransferList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TransferEntity entity = mTransferList.get(position);
        ViewHolder holder;
        // The file icons are created only when the row is first inflated, so a recycled row whose
        // icon count differs from this entity's file count is inflated anew.
        if (convertView == null || ((ViewHolder) convertView.getTag()).fileIconContainer.getChildCount()
                != entity.getFileList().size()) {
            convertView = View.inflate(mContext, R.layout.item_transfer, null);
            holder = new ViewHolder(convertView);
            for (int i = 0;i<entity.getFileList().size();i++) {
                ImageView imageView = new ImageView(mContext);
                imageView.setImageResource(R.drawable.file_status1);
                // Each icon is a 40 dp square with 7 dp padding on all sides, converted to pixels
                // for the current screen.
                imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewUtil.dpToPx(mContext, 40),
                        ViewUtil.dpToPx(mContext, 40)));
                holder.fileIconContainer.addView(imageView);
                int padding = ViewUtil.dpToPx(mContext, 7);
                imageView.setPadding(padding, padding, padding, padding);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // iconNum must parse as an integer and index into Cache.headArray, or this throws.
        int iconNum = Integer.parseInt(entity.getIconNum());
        holder.avatarView.setImageResource(Cache.headArray[iconNum]);
        holder.detailView.setText(getTransferDetail(entity.getSender(), entity.getReceiver()));
        holder.fileDescView.setText(getSelectFileDec(entity.getFileList()));

        for (int j = 0; j < entity.getFileList().size(); j++) {
            P2PFileInfo file = entity.getFileList().get(j);
            ImageView imageView = (ImageView) holder.fileIconContainer.getChildAt(j);
            // Picks a progress stage. 0 to 20 gives status1 (20 takes the first branch), below 40
            // gives status2, below 70 gives status3, and below 100 gives status4. At exactly 100,
            // type 2 shows the app icon from the path, and other types load the path through Glide
            // with a type placeholder. A percent above 100 leaves the icon unchanged.
            if (file.percent <= 20) {
                imageView.setImageResource(R.drawable.file_status1);
            } else if (file.percent>=20&&file.percent<40) {
                imageView.setImageResource(R.drawable.file_status2);
            } else if (file.percent>=40&&file.percent<70) {
                imageView.setImageResource(R.drawable.file_status3);
            } else if (file.percent>=70&&file.percent<100) {
                imageView.setImageResource(R.drawable.file_status4);
            } else if (file.percent == 100) {
                if (file.type == 2) {
                    Drawable icon = FileHelper.getAppIcon(mContext, file.path);
                    imageView.setImageDrawable(icon);
                } else {
                    int holderIcon = ViewUtil.getIconResForType(file.type);
                    Glide.with(mContext)
                            .load(file.path)
                            .centerCrop()
                            .placeholder(holderIcon)
                            .into(imageView);
                }
            }

        }
        return convertView;
    }

    /**
     * Caches the row's views, looked up once at inflation and stored as the row's tag for reuse.
     */
    private static final class ViewHolder {
        ImageView avatarView;
        TextView detailView;
        LinearLayout fileIconContainer;
        TextView fileDescView;
        View rootView;

        ViewHolder(View root) {
            rootView = root;
            avatarView = (ImageView) root.findViewById(R.id.iv_sender);
            detailView = (TextView) root.findViewById(R.id.tv_transfer);
            fileDescView = (TextView) root.findViewById(R.id.tv_file);
            fileIconContainer = (LinearLayout) root.findViewById(R.id.ll_file);
        }
    }

    /**
     * Sums sizes in a long and fills the {count} and {size} placeholders, so three files of 1,024
     * bytes give count 3 and formatSize(3072).
     */
    private String getSelectFileDec(List<P2PFileInfo> files) {
        long total = 0;
        for (int i=0;i<files.size();i++) {
            total+=files.get(i).size;
        }
        String description = mContext.getResources().getString(R.string.transfer_file_detail)
                .replace("{count}", String.valueOf(files.size()))
                .replace("{size}", StreamUtils.formatSize(total));
        return description;
    }

    /**
     * Fills the {sender} and {receiver} placeholders with String.replace, which throws
     * NullPointerException if either name is null.
     */
    private String getTransferDetail(String sender, String reciver) {
        String description = mContext.getResources().getString(R.string.transfer_object)
                .replace("{sender}", sender).replace("{receiver}", reciver);
        return description;
    }
}
