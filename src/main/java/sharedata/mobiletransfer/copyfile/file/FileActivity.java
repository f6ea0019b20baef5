/*
 * Screen for choosing files to send: one tab per entry of the file_indicator string array, each a
 * FileFragment in a ViewPager. The selection lives in Cache.selectedList, which this screen, the
 * fragments and the adapters all read and change. Search mode hides the tabs and filters
 * Cache.allFileList by name into a list whose taps toggle selection and post FileChanged on the
 * bus. The bottom buttons show the selected count, open SelectedFilesDialog, or start SendActivity
 * and close this screen. onCreate empties the selection last, so every visit starts with nothing
 * chosen.
 */
package sharedata.mobiletransfer.copyfile.file;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.guo.duoduo.p2pmanager.p2pentity.P2PFileInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sharedata.mobiletransfer.copyfile.BusProvider;
import sharedata.mobiletransfer.copyfile.R;
import sharedata.mobiletransfer.copyfile.base.BaseActivity;
import sharedata.mobiletransfer.copyfile.cache.Cache;
import sharedata.mobiletransfer.copyfile.model.Channel;
import sharedata.mobiletransfer.copyfile.model.FileChanged;
import sharedata.mobiletransfer.copyfile.transfer.SendActivity;
import sharedata.mobiletransfer.copyfile.utils.AnimationUtils;
import sharedata.mobiletransfer.copyfile.utils.KeyboardUtil;
import sharedata.mobiletransfer.copyfile.utils.ListUtils;
import sharedata.mobiletransfer.copyfile.utils.ToastUtil;
import sharedata.mobiletransfer.copyfile.view.PagerSlidingTabStrip;

public class FileActivity extends BaseActivity {

    public static final String TAG = FileActivity.class.getSimpleName();

    private ViewPager viewPager;
    private PagerSlidingTabStrip indicator;
    private FilePagerAdapter pagerAdapter;
    private List<Channel> channels;
    private List<FileFragment> fileFragments;
    private Button selectButton;
    private Button nextButton;
    SelectedFilesDialog sendTask;

    /**
     * search file view
     */
    ImageView clearSearchButton;
    ListView searchListView;
    List<P2PFileInfo> searchResults;
    SearchFileAdapter searchAdapter;
    private ImageView searchButton;
    private EditText searchEditText;
    private ImageView backButton;
    private RelativeLayout searchLayout;
    private LinearLayout bottomBar;
    private boolean searching = false;
    private String[] indicatorTitles;


    public static void start(Context context) {
        context.startActivity(new Intent(context, FileActivity.class));
    }

    /**
     * Each channel's id is its index in the string array, and FileFragment.newInstance receives
     * it. As a side effect the titles are also kept in indicatorTitles.
     */
    private List<Channel> createChannels() {
        List<Channel> channels = new ArrayList<>();
        indicatorTitles = getResources().getStringArray(R.array.file_indicator);
        for (int i = 0; i < indicatorTitles.length; i++) {
            Channel channel = new Channel();
            channel.id = i;
            channel.name = indicatorTitles[i];
            channels.add(channel);
        }
        return channels;
    }


    /**
     * Returns the button so the search item click can use it as the landing point of the fly
     * animation. With 3 files chosen, the label is str_has_selected_detail formatted with 3.
     */
    public final View updateSelectButton() {
        if (Cache.selectedList != null && Cache.selectedList.size() > 0) {
            setSelectButtonState(true);
            selectButton.setText(getResources().getString(R.string.str_has_selected_detail, Cache.selectedList.size()));
        } else {
            setSelectButtonState(false);
            selectButton.setText(getResources().getString(R.string.str_has_selected));
        }
        return selectButton;
    }

    /**
     * searchAdapter exists only after a search has produced results, so before that this does
     * nothing.
     */
    public final void refreshSearchAdapter() {
        if (searchAdapter != null) {
            searchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 切换下方btn状态
     *
     * @param enable
     */
    private void setSelectButtonState(boolean enable) {
        if (enable) {
            selectButton.setEnabled(true);
            selectButton.setBackgroundResource(R.drawable.selector_bottom_text_common);
            selectButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        } else {
            selectButton.setEnabled(false);
            selectButton.setBackgroundResource(R.drawable.shape_bottom_text_unenable);
            selectButton.setTextColor(getResources().getColor(R.color.darker_gray));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_down_in, R.anim.push_still);
        setContentView(R.layout.activity_file);
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_main_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        this.fileFragments = new ArrayList<>();
        this.channels = createChannels();
        for (Channel c : channels) {
            fileFragments.add(FileFragment.newInstance(c));
        }
        indicator = (PagerSlidingTabStrip) findViewById(R.id.indicator);
        viewPager = (ViewPager) findViewById(R.id.file_viewpager);
        this.selectButton = (Button) findViewById(R.id.btn_selected);
        selectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog gets Cache.selectedList itself, not a copy made here.
                if ((Cache.selectedList != null) && (Cache.selectedList.size() > 0)) {
                    sendTask = new SelectedFilesDialog(FileActivity.this, Cache.selectedList);
                    sendTask.show();

                } else {
                    ToastUtil.showToast(FileActivity.this, getString(R.string.no_select_file));
                }
            }
        });
        this.nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // finish() after starting SendActivity means the back key from sending does not
                // return to this screen.
                if (ListUtils.isNotEmpty(Cache.selectedList)) {
                    SendActivity.start(FileActivity.this);
                    finish();
                } else {
                    ToastUtil.showToast(FileActivity.this, getString(R.string.no_select_file));
                }

            }
        });
        this.searchLayout = ((RelativeLayout) findViewById(R.id.rl_search));
        this.backButton = ((ImageView) findViewById(R.id.iv_back));
        this.backButton.setOnClickListener(this.clickListener);
        this.clearSearchButton = ((ImageView) findViewById(R.id.iv_close));
        this.clearSearchButton.setOnClickListener(this.clickListener);
        this.searchButton = ((ImageView) findViewById(R.id.iv_search));
        this.searchButton.setOnClickListener(this.clickListener);
        this.bottomBar = ((LinearLayout) findViewById(R.id.bottom_bar));
        this.searchEditText = ((EditText) findViewById(R.id.et_search));
        this.searchEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Every change rebuilds the results from scratch and sets a new adapter, rather than
            // filtering the previous results further.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = String.valueOf(s);
                if ((str != null) && (str.length() > 0)) {
                    clearSearchButton.setVisibility(View.VISIBLE);
                    // If allFileList is empty, the previous results and adapter are left as they
                    // were.
                    if ((Cache.allFileList != null) && (Cache.allFileList.size() > 0)) {
                        if (searchResults != null) {
                            searchResults.clear();
                        }
                        List<P2PFileInfo> result = new ArrayList<>();
                        // the typed text is matched literally
                        Pattern pattern = Pattern.compile(Pattern.quote(str));
                        for (int i = 0; i < Cache.allFileList.size(); i++) {
                            // find() looks for the typed text anywhere in the name and is
                            // case-sensitive: "mp" matches "song.mp3" but not "SONG.MP3".
                            Matcher matcher = pattern.matcher(Cache.allFileList.get(i).getName());
                            // Skips entries already added, using P2PFileInfo.equals, so duplicates
                            // in allFileList appear once.
                            if ((matcher.find()) && (!result.contains(Cache.allFileList.get(i)))) {
                                result.add(Cache.allFileList.get(i));
                            }
                        }
                        // The item click listener indexes searchResults by position, so this list
                        // must be the same one the adapter shows.
                        searchResults = result;
                        if (searchResults != null) {
                            searchAdapter = new SearchFileAdapter(FileActivity.this, searchResults);
                            searchListView.setAdapter(searchAdapter);
                        }
                    }
                } else {
                    // searchResults is only ever assigned together with searchAdapter, so the
                    // adapter exists whenever searchResults is non-null.
                    clearSearchButton.setVisibility(View.GONE);
                    if (searchResults != null) {
                        searchResults.clear();
                        searchAdapter.notifyDataSetChanged();
                    }
                }
                Log.d(TAG, "onTextChanged: s = " + s);


            }

            public void afterTextChanged(Editable s) {
                Log.d(TAG, "afterTextChanged: s = " + s);

            }
        });
        // The list view is only touched by the watcher after the user types, so assigning it after
        // the watcher is registered still works.
        this.searchListView = ((ListView) findViewById(R.id.listview_search));
        this.searchListView.setOnItemClickListener(this.itemClickListener);

        //set viewPager

        pagerAdapter = new FilePagerAdapter(getSupportFragmentManager());
        pagerAdapter.setData(channels, fileFragments);
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
        indicator.setShouldExpand(true);
        indicator.setDividerColor(getResources().getColor(R.color.transparent));
        indicator.setDividerPaddingTopBottom(12);
        indicator.setUnderlineHeight(0);
        indicator.setUnderlineColor(getResources().getColor(R.color.transparent));
        indicator.setIndicatorHeight(2);
        indicator.setIndicatorColor(getResources().getColor(R.color.colorPrimaryDark));
        // Converts a pixel dimension to sp and rounds by adding 0.5 before truncating: 44 px at a
        // scaledDensity of 3.0 gives 14.67 + 0.5 = 15.17, which becomes 15.
        indicator.setTextSize((int) (0.5F + getResources().getDimension(R.dimen.tab_title_size) / getResources().getDisplayMetrics().scaledDensity));
        indicator.setSelectedTextColor(getResources().getColor(R.color.colorPrimaryDark));
        indicator.setTextColor(getResources().getColor(R.color.text_color));
        indicator.setTabBackground(android.R.color.transparent);
        indicator.setFadeEnabled(true);
        indicator.setZoomMax(0.16F);
        indicator.setTabPaddingLeftRight(10);
        // Opens on the third tab (index 2), which needs at least three titles in the array.
        viewPager.setCurrentItem(2);
        // Empties any selection left from an earlier visit, then redraws the button so it shows
        // the empty, disabled state.
        Cache.selectedList.clear();
        refreshSearchAdapter();
        updateSelectButton();
    }

    /**
     * Setting empty text fires the watcher, which hides the clear icon and empties the results.
     */
    private void hideSearch() {
        this.indicator.setVisibility(View.VISIBLE);
        this.viewPager.setVisibility(View.VISIBLE);
        this.searchButton.setVisibility(View.VISIBLE);
        this.searchListView.setVisibility(View.GONE);
        this.searchLayout.setVisibility(View.GONE);
        this.searching = false;
        this.searchEditText.setText("");
    }

    /**
     * Tapping a search result toggles it in the shared selection. Adding flies the row's icon to
     * the select button; removing only updates the button label.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position refers to searchResults, the list backing the current searchAdapter.
            P2PFileInfo info = searchResults.get(position);
            KeyboardUtil.hideKeyboard(FileActivity.this);

            if (Cache.selectedList.contains(info)) {
                Cache.selectedList.remove(info);
                updateSelectButton();
            } else {
                Cache.selectedList.add(info);
                View iconView = view.findViewById(R.id.iv_shortcut);
                View targetView = updateSelectButton();
                AnimationUtils.startFlyAnimation(FileActivity.this, iconView, targetView);
            }
            searchAdapter.notifyDataSetChanged();
            // The tabs' grids redraw their ticks through FileFragment's subscriber.
            BusProvider.getInstance().getBus().post(new FileChanged());

        }
    };




    /**
     * Shared by the search, clear and back icons and dispatched on view id. Unknown ids return
     * without doing anything.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                default:
                    return;
                case R.id.iv_search:
                    indicator.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);
                    searchButton.setVisibility(View.GONE);
                    searchListView.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.VISIBLE);
                    searching = true;
                    // The keyboard is shown and focus is forced onto the field so the user can
                    // type at once.
                    KeyboardUtil.showKeyboard(FileActivity.this, searchEditText);
                    searchEditText.setFocusable(true);
                    searchEditText.setFocusableInTouchMode(true);
                    searchEditText.requestFocus();
                    break;
                case R.id.iv_close:
                    // Clearing the text also runs the watcher, which empties the shown results.
                    searchEditText.setText("");
                    clearSearchButton.setVisibility(View.GONE);
                    break;
                case R.id.iv_back:
                    // Mirrors onKeyDown: back leaves search mode first and only closes the screen
                    // outside search.
                    if (searching) {
                        KeyboardUtil.hideKeyboard(FileActivity.this);
                        hideSearch();
                    } else {
                        finish();
                    }
                    break;
            }
        }
    };

    /**
     * Pages come from the channel list passed to setData. Until setData is called, getCount is 0.
     */
    final class FilePagerAdapter extends FragmentStatePagerAdapter {

        private List<Channel> channels;
        private List<FileFragment> fragments;

        FragmentManager fragmentManager;

        public FilePagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        public void setData(List<Channel> channels, List<FileFragment> fragmentList) {
            this.channels = channels;
            this.fragments = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            fragments.get(position);
            // Each call builds a new FileFragment from the channel at that position.
            return FileFragment.newInstance(channels.get(position));
        }

        @Override
        public int getCount() {
            return channels == null ? 0 : channels.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            return super.instantiateItem(container, position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns an empty title when there are no channels; otherwise the position must be
            // within range.
            return channels.size() > 0 ? channels.get(position).name : "";
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back while searching closes the search and consumes the key; otherwise it finishes the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.searching) {
                hideSearch();
                result = true;
            } else {
                finish();
                // Even after finish(), the key is still passed to the superclass so its default
                // handling runs.
                result = super.onKeyDown(keyCode, event);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

}
