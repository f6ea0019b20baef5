/*
 * Builds P2PFileInfo lists for transfer from two sources: installed non-system apps, whose APK
 * paths come from the package manager, and media-store files matched by path suffix.
 * formatFileInfos then fills in display names, readable sizes and type codes on such a list in
 * place. The other helpers open a file in a viewer chosen by its extension, load an APK's icon,
 * and test whether a package is installed. getInstalledApps must run before buildAppFileInfo,
 * because it sets the shared static packageManager that buildAppFileInfo reads.
 */
package sharedata.mobiletransfer.copyfile.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.guo.duoduo.p2pmanager.p2pentity.P2PFileInfo;
import com.library.common.analytics.util.StreamUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sharedata.mobiletransfer.copyfile.R;
import sharedata.mobiletransfer.copyfile.TTYCApplication;

public class FileHelper {

    private static final String TAG = FileHelper.class.getSimpleName();

    // 默认最大的保留两位小数的格式化
    public static final DecimalFormat TWO_DECIMALS = new DecimalFormat(
            "####.##");

    /**
     * Keeps at most one fraction digit and drops a trailing zero, so 2.0 prints as "2" and 2.25 as
     * "2.2" under DecimalFormat's default half-even rounding.
     */
    public static final DecimalFormat ONE_DECIMAL = new DecimalFormat("####.#");

    /**
     * Shared between getInstalledApps, which assigns it, and buildAppFileInfo, which reads it; it
     * stays null until the first getInstalledApps call.
     */
    private static PackageManager packageManager = null;

    /**
     * Returns one entry per user-installed app, in label order, leaving out apps whose APK path
     * cannot be resolved or whose APK file has no length.
     */
    public static List<P2PFileInfo> getInstalledApps() {
        packageManager = TTYCApplication.getInstance().getPackageManager();

        List<? extends ApplicationInfo> listAppcations = packageManager
                .getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        // Sorts by the label each app shows in the launcher, so the result list keeps that
        // alphabetical order.
        Collections.sort(listAppcations,
                new ApplicationInfo.DisplayNameComparator(packageManager));
        List<P2PFileInfo> firstList = new ArrayList<P2PFileInfo>();
        firstList.clear();
        for (ApplicationInfo info : listAppcations) {
            // A zero FLAG_SYSTEM bit marks an app the user installed, so preinstalled system apps
            // are skipped.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {// 非系统应用

                P2PFileInfo appInfo = buildAppFileInfo(info);
                // Duplicates are judged by P2PFileInfo's equals, and only the first entry is kept.
                if (appInfo != null && !firstList.contains(appInfo)) {
                    firstList.add(appInfo);
                }
            }
        }


        return firstList;

    }

    /**
     * Returns null when the package is no longer found, when its sourceDir is null, or when the
     * APK file length is zero. The caller drops every null.
     */
    private static P2PFileInfo buildAppFileInfo(ApplicationInfo info) {

            P2PFileInfo appInfo = new P2PFileInfo();

        Log.i("tag", "label = " + info.loadLabel(packageManager));
        String name = (String) info.loadLabel(packageManager);
        appInfo.setDrawable(info.loadIcon(packageManager));
        appInfo.setName(name + ".apk");
        appInfo.setNameDesc(name);
        // Code 2 is the app type, which ViewUtil maps to the app icon.
        appInfo.setFileType(2);
        appInfo.type = 2;


        String filePath = "";
        try {
            // sourceDir is the path of the installed APK, and that file is what gets transferred.
            filePath = TTYCApplication.getInstance().getPackageManager().getApplicationInfo(info.packageName, 0).sourceDir;

            Log.i("tag", "filepath = " + filePath);
            if (filePath == null) {
                return null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        appInfo.setFilePath(filePath);
        long length = new File(filePath).length();
        // File.length() also returns 0 for a missing or unreadable file, so those apps are dropped
        // here as well.
        if (length <= 0L) {
            appInfo = null;
        } else {
            appInfo.setSizeDesc(StreamUtils.formatSize(length));
            appInfo.setSize(length);
        }
        return appInfo;
    }

    /**
     * 遍历指定后缀名的文件
     *
     * @param context  Context
     * @param suffixes 文件后缀名
     * @return 所有的文件
     */
    public static List<P2PFileInfo> getFilesBySuffix(Context context, String[] suffixes) {
        List<P2PFileInfo> allFiles = new ArrayList<P2PFileInfo>();
        Uri fileUri = MediaStore.Files.getContentUri("external");
        String[] fileProjection = {
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.TITLE
        };
        // For the suffixes {".mp3", ".wav"} this builds "_data LIKE ? OR _data LIKE ?" with the
        // args "%.mp3" and "%.wav", which matches any path ending in one of them.
        String filterSuffix = "";
        String[] suffixArgs = new String[suffixes.length];
        for (int i = 0; i < suffixes.length; i++) {
            if (i != 0) {
                filterSuffix += " OR ";
            }
            filterSuffix += MediaStore.Files.FileColumns.DATA + " LIKE ?";
            suffixArgs[i] = "%" + suffixes[i];
        }

        // The sort order lists DATE_MODIFIED alone, which SQL sorts ascending, so the oldest files
        // come first.
        Cursor fileCursor = context.getContentResolver().query(fileUri, fileProjection, filterSuffix,
                suffixArgs, MediaStore.Files.FileColumns.DATE_MODIFIED);
        if (fileCursor != null) {
            while (fileCursor.moveToNext()) {
                try {
                    String filePath = fileCursor.getString(0);
                    P2PFileInfo info = new P2PFileInfo();
                    info.setFilePath(filePath);
                    Log.d(TAG, "getSpecificTypeFiles: filePath = "+filePath);
                    try {
                        long length = new File(filePath).length();
                        // Skips empty files and paths that no longer exist on disk, since both
                        // report a length of 0.
                        if (length == 0) {
                            continue;
                        } else {
                            info.setSize(length);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // If the length lookup threw, the entry is still added, with its default size.
                    allFiles.add(info);
                } catch (Exception e) {
                    // A failure on one row skips only that row, and the rest of the cursor is
                    // still read.
                    Log.i("FileUtils", "------>>>" + e.getMessage());
                }
            }
            fileCursor.close();
        }
        Log.i(TAG, "getSize ===>>> "+ allFiles.size());
        return allFiles;
    }

    /**
     * Changes the given objects and returns the same list. A null or empty list comes back
     * unchanged.
     */
    public static List<P2PFileInfo> formatFileInfos(List<P2PFileInfo> fileInfos, int fileType) {
        if (fileInfos != null && fileInfos.size() > 0) {
            for (P2PFileInfo fileInfo : fileInfos) {
                if (fileInfo != null) {
                    String filePath = fileInfo.getFilePath();
                    String fileName = "";
                    if (filePath != null && !filePath.equals("")) {
                        // A path with no slash gives lastIndexOf -1, so the whole path becomes the
                        // name.
                        fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                    }
                    fileInfo.setName(fileName);
                    long size = fileInfo.getSize();
                    String sizeDesc = "";
                    if (size < 0) {
                        sizeDesc = "0B";
                    } else {
                        // Uses integer division, so 1023 gives "1023B" and 1536 falls through to
                        // the KB branch as "1.5KB".
                        if (size/1024 < 1) {
                            sizeDesc = size + "B";
                        } else if (size / (1024 * 1024) < 1) {
                            sizeDesc = TWO_DECIMALS.format((float) size /1024) + "KB";
                        } else if (size / (1024 * 1024 * 1024) < 1) {
                            // Truncates to two decimals before formatting. For 5,500,000 bytes,
                            // 550,000,000 / 1,048,576 gives 524, which shows as "5.24MB".
                            float sizeFl = (float) (size * 100 / (1024 * 1024)) / 100;
                            sizeDesc = TWO_DECIMALS.format(sizeFl) + "MB";
                        } else {
                            float sizeFl = (float) (size * 100 / (1024 * 1024 * 1024)) / 100;
                            sizeDesc = TWO_DECIMALS.format(sizeFl) + "GB";
                        }
                    }
                    fileInfo.setSizeDesc(sizeDesc);
        

                    // type 2 leaves the info's type unchanged
                    if (fileType == 2) {
                    } else if (fileType == 1) {
                        fileInfo.type = 1;
                    } else if (fileType == 4) {
                        fileInfo.type = 4;
                    } else if (fileType == 3) {
                        fileInfo.type = 3;
                    } else if (fileType == 0) {
                        fileInfo.type = 0;
                    }
                    // fileType is always stored here, even when it is outside 0 to 4 and the
                    // branches above left type unchanged.
                    fileInfo.setFileType(fileType);
                }
            }
        }
        return fileInfos;
    }

    /**
     * 获取App的Icon
     */
    public static Drawable getAppIcon(Context context, String apkPath) {
        // 如果context等于null,则直接传出去
        if (context == null) {
            return null;
        }

        Drawable drawable = null;
        try {
            PackageManager pm = context.getPackageManager();
            // Parses the APK file itself, so the app does not need to be installed.
            PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath,
                    PackageManager.GET_ACTIVITIES);
            ApplicationInfo appInfo = packageInfo == null ? null : packageInfo.applicationInfo;
            if (appInfo != null) {
                // Points both source paths at the archive so that loadIcon reads its resources
                // from that APK file.
                appInfo.sourceDir = apkPath;
                appInfo.publicSourceDir = apkPath;
                drawable = appInfo.loadIcon(pm);
            } else {
                // An archive the package manager cannot parse gets the generic app icon.
                drawable = context.getResources().getDrawable(R.drawable.app);
            }
        } catch (Exception e) {
            // Any failure, including a null path or an unreadable archive, returns null instead of
            // the fallback icon.
            return null;
        }
        return drawable;
    }

    /**
     * 打开文件
     */
    public static void openFile(Context context, String filePath) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(filePath);

        Uri fileUri = Uri.fromFile(file);
        boolean isImgFile = false;

        if (filePath != null && !filePath.equals("")) {
            // The extension test matches case-sensitively anywhere after the first character, so
            // "/x.jpg.bak" still opens as an image. The checks run in the order image, audio,
            // video, text.
            if (filePath.lastIndexOf(".jpg") > 0 || filePath.lastIndexOf(".jpeg") > 0) {
                isImgFile = true;
            }
        }
        if (isImgFile) {
            intent.setDataAndType(fileUri, "image/*");
        } else {
            boolean isAudioFile = false;
            if (filePath != null && !filePath.equals("")) {
                if (filePath.lastIndexOf(".mp3") > 0) {
                    isAudioFile = true;
                }
            }
            if (isAudioFile) {
                intent.setDataAndType(fileUri, "audio/*");
            } else {
                boolean isMP4File = false;
                if (filePath != null && !filePath.equals("")) {
                    if (filePath.lastIndexOf(".mp4") > 0) {
                        isMP4File = true;
                    }
                }
                if (isMP4File) {
                    intent.setDataAndType(fileUri, "video/*");
                } else {
                    boolean isTextFile = false;
                    if (filePath != null && !filePath.equals("")) {
                        if (filePath.lastIndexOf(".txt") > 0) {
                            isTextFile = true;
                        }
                    }
                    if (isTextFile) {
                        intent.setDataAndType(fileUri, "text/plain");
                    } else {
                        // any other kind lets the user pick the app that opens it
                        intent.setDataAndType(fileUri, "*/*");
                    }
                }
            }
        }
        // If no installed app handles the intent, startActivity throws ActivityNotFoundException
        // to the caller.
        context.startActivity(intent);
    }

    /**
     * A null or empty package name returns false without asking the package manager.
     */
    public static boolean isAppInstalled(Context context, String pkgName) {
        // 获取packagemanager
        if (!TextUtils.isEmpty(pkgName)) {
            PackageManager pckManager = context.getPackageManager();
            try {
                // GET_UNINSTALLED_PACKAGES also finds packages that are uninstalled but still keep
                // their data, and those count as installed here.
                pckManager.getApplicationInfo(pkgName,
                        PackageManager.GET_UNINSTALLED_PACKAGES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return false;
    }
}
