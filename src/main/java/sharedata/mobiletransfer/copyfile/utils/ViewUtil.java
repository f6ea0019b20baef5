package sharedata.mobiletransfer.copyfile.utils;

import android.content.Context;

import sharedata.mobiletransfer.copyfile.R;

public class ViewUtil {


    public static int dpToPx(Context context, float dpValue) {

        final float scale = context.getResources().getDisplayMetrics().density;

        // Adding 0.5 rounds to the nearest pixel. For example 10dp at density 1.5 gives 15.5,
        // which becomes 15.
        return (int) (dpValue * scale + 0.5f);

    }

    private static final String TAG = ViewUtil.class.getSimpleName();

    /**
     * Maps 1 to 4 to the video, app, picture and music icons. Type 0 and any other type get the
     * generic file icon.
     */
    public static int getIconResForType(int type) {
        int iconRes = R.drawable.file;
        switch (type) {
            case 1:
                iconRes = R.drawable.video;
                break;
            case 2:
                iconRes = R.drawable.app;
                break;
            case 3:
                iconRes = R.drawable.picture;
                break;
            case 4:
                iconRes = R.drawable.music;
                break;
        }
        return iconRes;
    }
}
