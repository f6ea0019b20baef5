/*
 * Hosts the records screen: a ViewPager of three fragments (device, received, history) with a
 * PagerSlidingTabStrip for the tabs. Titles come from the record_indicator string array. The
 * fragments are built once in onCreate and served to the pager by RecordPagerAdapter. Returning to
 * the screen posts RecordRestarted on the bus, and both the back key and the back button finish
 * the activity.
 */
package sharedata.mobiletransfer.copyfile.file;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import sharedata.mobiletransfer.copyfile.BusProvider;
import sharedata.mobiletransfer.copyfile.R;
import sharedata.mobiletransfer.copyfile.base.BaseActivity;
import sharedata.mobiletransfer.copyfile.history.DeviceFragment;
import sharedata.mobiletransfer.copyfile.history.HistoryFragment;
import sharedata.mobiletransfer.copyfile.history.ReceivedFragment;
import sharedata.mobiletransfer.copyfile.model.RecordRestarted;
import sharedata.mobiletransfer.copyfile.view.PagerSlidingTabStrip;

public class RecordActivity extends BaseActivity {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private ImageView backButton;

    private List<Fragment> fragments;

    private String[] indicatorTitles;
    private RecordPagerAdapter pagerAdapter;

    /**
     * Starts the screen with no extras; the activity reads no input from its intent.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, RecordActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);

        // The titles also set the page count in getCount, so the array must not list more entries
        // than the three fragments below.
        indicatorTitles = getResources().getStringArray(R.array.record_indicator);

        // Insertion order is tab order: position 0 device, 1 received, 2 history.
        fragments = new ArrayList<>();
        fragments.add(DeviceFragment.newInstance());
        fragments.add(ReceivedFragment.newInstance());
        fragments.add(HistoryFragment.newInstance());

        tabStrip = findViewById(R.id.indicator);
        viewPager = findViewById(R.id.viewpager);
        backButton = findViewById(R.id.tv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pagerAdapter = new RecordPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The strip is bound once the pager has its adapter, whose getPageTitle supplies the tab
        // labels.
        tabStrip.setViewPager(viewPager);

        // 菜单底部线条样式
        tabStrip.setShouldExpand(true);
        tabStrip.setDividerColor(getResources().getColor(R.color.transparent));
        tabStrip.setDividerPaddingTopBottom(12);
        tabStrip.setUnderlineHeight(0);// 去除底线
        tabStrip.setUnderlineColor(getResources().getColor(R.color.transparent));
        tabStrip.setIndicatorHeight(2);// 游标高度
        tabStrip.setIndicatorColor(getResources().getColor(R.color.colorPrimaryDark));// 游标颜色

        // 菜单本文字体样式
        tabStrip.setTextSize((int) (getResources().getDimension(R.dimen.tab_title_size) / getResources().getDisplayMetrics().scaledDensity + 0.5f));
        tabStrip.setSelectedTextColor(this.getResources().getColor(R.color.colorPrimaryDark));
        tabStrip.setTextColor(this.getResources().getColor(R.color.tab_text_color));

        tabStrip.setTabBackground(android.R.color.transparent);
        tabStrip.setFadeEnabled(true);
        tabStrip.setZoomMax(.16f);
        tabStrip.setTabPaddingLeftRight(10);

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Posts a RecordRestarted on the bus each time the user comes back to this screen, so any
        // registered subscribers can react.
        BusProvider.getInstance().getBus().post(new RecordRestarted());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes the activity here, and the key event still goes on to the default handling
        // below.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Serves the prebuilt fragments by position. When FragmentStatePagerAdapter calls getItem
     * again after dropping a page, it gets the same instance back from the list.
     */
    final class RecordPagerAdapter extends FragmentStatePagerAdapter {

        FragmentManager fragmentManager;

        public RecordPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * The page count comes from the titles array, not from the fragment list.
         */
        public int getCount() {
            return indicatorTitles.length;
        }

        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        public CharSequence getPageTitle(int position) {
            if (indicatorTitles.length > 0) {
                return indicatorTitles[position];
            }
            return "";
        }

    }

}
