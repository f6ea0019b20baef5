package sharedata.mobiletransfer.copyfile.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

public final class AnimationUtils {

    /**
     * A picture of the tapped icon flies from the icon to the select button, shrinking as it goes,
     * and is removed on arrival. Without an icon or a button (music rows have no icon, other hosts
     * have no button), or before the icon has a size, nothing flies.
     */
    public static void startFlyAnimation(Activity activity, View from, View to) {
        if (from == null || to == null || from.getWidth() == 0 || from.getHeight() == 0) {
            return;
        }
        // The icon is copied into a bitmap, so the flyer looks like it while the real icon stays
        // in place.
        Bitmap picture = Bitmap.createBitmap(from.getWidth(), from.getHeight(), Bitmap.Config.ARGB_8888);
        from.draw(new Canvas(picture));

        // The decor view spans the window, so window coordinates place the picture over the icon.
        final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        final ImageView flyer = new ImageView(activity);
        flyer.setImageBitmap(picture);
        // Added before positions are read; setX and setY below override its place in the layout.
        root.addView(flyer, new FrameLayout.LayoutParams(from.getWidth(), from.getHeight()));

        int[] start = new int[2];
        from.getLocationInWindow(start);
        int[] end = new int[2];
        to.getLocationInWindow(end);
        flyer.setX(start[0]);
        // The end point centres the flyer on the button: an icon 48 wide and a button 120 wide at
        // x 300 end at x 336. The default scale pivot is the centre, so shrinking keeps it
        // centred.
        flyer.setY(start[1]);
        // ends centred on the button
        flyer.animate()
                .x(end[0] + (to.getWidth() - from.getWidth()) / 2f)
                .y(end[1] + (to.getHeight() - from.getHeight()) / 2f)
                .scaleX(0.3f)
                .scaleY(0.3f)
                .alpha(0.5f)
                .setDuration(500)
                .setInterpolator(new AccelerateInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Removing the flyer here means repeated taps leave no views behind in the
                        // decor.
                        root.removeView(flyer);
                    }
                });
    }
}
