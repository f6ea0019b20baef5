/*
 * Shared in-memory state for the app's screens, held in static fields for the life of the process.
 * It holds the files picked for sending, the full file list used by search, and the received items
 * sorted into one list per category. It also holds the avatar choice, a short device name, and
 * running byte totals for sending and receiving. getReceivedList turns a numeric category code
 * into the matching received list.
 */
package sharedata.mobiletransfer.copyfile.cache;

import android.os.Build;

import com.guo.duoduo.p2pmanager.p2pentity.P2PFileInfo;
import com.guo.duoduo.p2pmanager.p2ptransfer.MelonHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sharedata.mobiletransfer.copyfile.R;
import sharedata.mobiletransfer.copyfile.model.TransferFileData;

public class Cache implements Serializable {

    public static MelonHandler melonHandler;

    public static List<P2PFileInfo> selectedList = new ArrayList<>();
    /**
     * Only this list is wrapped in synchronizedList, so each single call on it is synchronized;
     * the other lists are plain ArrayLists.
     */
    public static List<P2PFileInfo> allFileList = Collections.synchronizedList(new ArrayList<P2PFileInfo>());
    public static List<TransferFileData> mReceivedAppList = new ArrayList<>();
    public static List<TransferFileData> mReceivedPictureList = new ArrayList<>();
    public static List<TransferFileData> mReceivedMusicList = new ArrayList<>();
    public static List<TransferFileData> mReceivedVideoList = new ArrayList<>();
    public static List<TransferFileData> mReceivedFileList = new ArrayList<>();
    public static List<TransferFileData> mReceivedSelectedList = new ArrayList<>();

    /**
     * 头像
     */
    public static int[] headArray = new int[]{R.drawable.head1, R.drawable.head2,
            R.drawable.head3, R.drawable.head4, R.drawable.head5, R.drawable.head6, R.drawable.head7,
            R.drawable.head8};
    public static int headNum = 0;


    /**
     * Device names of up to 8 characters are kept whole, and longer ones are cut to their first 7:
     * "abcdefghij" becomes "abcdefg".
     */
    public static String userName = Build.DEVICE.length() <= 8 ? Build.DEVICE : Build.DEVICE
            .substring(0, 7);
    public static int neighborIconNum = 0;

    public static long sendFileSize = 0;
    public static long receiveFileSize = 0;

    /**
     * The codes match FileAdapter's view types: 0 files, 1 video, 2 apps, 3 pictures, 4 music. Any
     * other code falls back to the app list, so it never returns null.
     */
    public static List<TransferFileData> getReceivedList(int mViewType){
        switch (mViewType) {
            case 0:
                return Cache.mReceivedFileList;
            case 1:
                return Cache.mReceivedVideoList;
            case 2:
                return Cache.mReceivedAppList;
            case 3:
                return Cache.mReceivedPictureList;
            case 4:
                return Cache.mReceivedMusicList;
            default:
                return Cache.mReceivedAppList;
        }
    }
}
