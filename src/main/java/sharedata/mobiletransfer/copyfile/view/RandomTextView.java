package sharedata.mobiletransfer.copyfile.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import sharedata.mobiletransfer.copyfile.R;

/**
 * Shows each keyword (a neighbour's name) as a TextView at a random place inside this view; a tap
 * hands that TextView to the listener. show() redraws the words after they change. Mode 1 makes
 * the words shrink inward into place, mode 2 makes them grow outward.
 */
public class RandomTextView extends FrameLayout {

    /**
     * Kept in the order added and without repeats; children follow the same order.
     */
    private final List<String> keyWords = new ArrayList<>();
    /**
     * Where each shown word sits, in child order; a word keeps its place until the next show().
     */
    private final List<Rect> places = new ArrayList<>();
    private final Random random = new Random();
    private int mode = 2;
    private OnRippleViewClickListener listener;

    public interface OnRippleViewClickListener {
        void onRippleViewClicked(View view);
    }

    public RandomTextView(Context context) {
        this(context, null);
    }

    public RandomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOnRippleViewClickListener(OnRippleViewClickListener listener) {
        this.listener = listener;
    }

    /**
     * A word already in the list is not added twice.
     */
    public void addKeyWord(String keyWord) {
        // contains uses equals, so two neighbours with the same name show as one word.
        if (!keyWords.contains(keyWord)) {
            keyWords.add(keyWord);
        }
    }

    public void removeKeyWord(String keyWord) {
        // The view changes only at the next show().
        keyWords.remove(keyWord);
    }

    public void show() {
        // Views and places are cleared together, so place i always belongs to child i.
        removeAllViews();
        places.clear();
        for (String keyWord : keyWords) {
            TextView textView = new TextView(getContext());
            textView.setText(keyWord);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            textView.setPadding(20, 20, 20, 20);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRippleViewClicked(v);
                    }
                }
            });
            // Mode 1 starts at twice the size and shrinks; any other mode starts at 0 and grows.
            float startScale = mode == 1 ? 2f : 0f;
            textView.setScaleX(startScale);
            textView.setScaleY(startScale);
            textView.setAlpha(0f);
            addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // Runs for 600 ms on the frames after the view is added.
            textView.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(600);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only a child without a place gets one, so later layouts never move words. Places
            // grow one at a time in child order.
            if (i == places.size()) {
                places.add(randomPlace(child.getMeasuredWidth(), child.getMeasuredHeight(), right - left, bottom - top));
            }
            Rect place = places.get(i);
            child.layout(place.left, place.top, place.right, place.bottom);
        }
    }

    /**
     * A random spot that fits inside the view; up to ten tries are made to keep clear of the words
     * already placed.
     */
    private Rect randomPlace(int width, int height, int viewWidth, int viewHeight) {
        Rect place = null;
        for (int tries = 0; tries < 10; tries++) {
            // nextInt needs a positive bound. A view 300 wide and a word 100 wide give x from 0 to
            // 199. A word wider than the view gets bound 1, so it sits at 0 and runs past the
            // right edge.
            int x = random.nextInt(Math.max(1, viewWidth - width));
            int y = random.nextInt(Math.max(1, viewHeight - height));
            place = new Rect(x, y, x + width, y + height);
            boolean overlaps = false;
            for (Rect other : places) {
                if (Rect.intersects(place, other)) {
                    overlaps = true;
                }
            }
            if (!overlaps) {
                break;
            }
        }
        // After ten overlapping tries the last one is kept, so words can overlap when space runs
        // out.
        return place;
    }
}
