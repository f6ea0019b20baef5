/*
 * Shows one category of files in a grid and lets the user tick files into the shared
 * Cache.selectedList. The Channel passed to newInstance is read back in onCreate. Its id picks
 * which files FileLoadTask gathers off the main thread, and onPostExecute builds the FileAdapter
 * and sets the column count. Taps toggle a file's membership in Cache.selectedList and ask the
 * hosting FileActivity to refresh its select button. FileChanged events from the bus redraw the
 * grid when the selection is changed elsewhere, and bus registration lasts from onCreateView to
 * onDestroyView.
 */
package sharedata.mobiletransfer.copyfile.file;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.guo.duoduo.p2pmanager.p2pentity.P2PFileInfo;
import com.squareup.otto.Subscribe;

import java.util.List;

import sharedata.mobiletransfer.copyfile.BusProvider;
import sharedata.mobiletransfer.copyfile.R;
import sharedata.mobiletransfer.copyfile.TTYCApplication;
import sharedata.mobiletransfer.copyfile.cache.Cache;
import sharedata.mobiletransfer.copyfile.model.Channel;
import sharedata.mobiletransfer.copyfile.model.FileChanged;
import sharedata.mobiletransfer.copyfile.utils.AnimationUtils;
import sharedata.mobiletransfer.copyfile.utils.FileHelper;

public class FileFragment extends Fragment {
    /**
     * Assigned in doInBackground and read by the item click handler by position. It stays null
     * until a load has run.
     */
    List<P2PFileInfo> fileList;
    /**
     * Created in onPostExecute only when the load returned at least one file, so fileChanged does
     * nothing while it is null.
     */
    FileAdapter adapter;
    private Channel channel;
    private ProgressBar progressBar;
    private GridView gridView;

    /**
     * Stores the channel as a serializable argument under "channel" so onCreate can read it back,
     * including when the system recreates the fragment from its arguments.
     */
    public static FileFragment newInstance(Channel channel) {
        FileFragment fragment = new FileFragment();
        Bundle args = new Bundle();
        args.putSerializable("channel", channel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the fragment having been built through newInstance. Without arguments,
        // getArguments returns null and this line throws.
        channel = (Channel) getArguments().getSerializable("channel");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file, container, false);

        // Registration happens on every view creation so fileChanged receives FileChanged events
        // posted from the selection dialog and its adapter; onDestroyView ends it.
        BusProvider.getInstance().getBus().register(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BusProvider.getInstance().getBus().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Refreshes the host's search list and select button only when the host is a FileActivity;
        // any other host is skipped.
        if (getActivity() != null && getActivity() instanceof FileActivity) {
            ((FileActivity) getActivity()).refreshSearchAdapter();
            refreshActivity();
        }
        gridView = view.findViewById(R.id.file_gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes fileList, which is the same list the adapter was built from,
                // so grid rows and entries line up.
                P2PFileInfo fileInfo = fileList.get(i);

                // Membership uses the list's contains and remove, so toggling follows
                // P2PFileInfo's equals.
                if (Cache.selectedList.contains(fileInfo)) { // 取消选择
                    Cache.selectedList.remove(fileInfo);

                    refreshActivity();
                } else { // 选择

                    Cache.selectedList.add(fileInfo);

                    // The tapped row's icon is where the fly animation starts, and the view
                    // returned by updateSelectButton is its target. toView stays null when the
                    // host is not a FileActivity.
                    View share = view.findViewById(R.id.iv_shortcut);
                    View toView = null;
                    if (getActivity() != null && getActivity() instanceof FileActivity) {
                        toView = ((FileActivity) getActivity()).updateSelectButton();
                    }
                    AnimationUtils.startFlyAnimation(getActivity(), share, toView);
                }

                // Redraws the grid in both branches so the tapped row shows its new selection
                // state.
                adapter.notifyDataSetChanged();
            }
        });
        progressBar = view.findViewById(R.id.progress);

        // With no channel nothing loads and the grid never gets an adapter.
        if (channel != null) {
            FileLoadTask mTask = new FileLoadTask(getActivity(), channel.id);
            // Runs on the application's shared executor instead of the default one. The empty
            // String array is ignored by doInBackground.
            mTask.executeOnExecutor(TTYCApplication.executor, new String[0]);
        }
    }

    @Subscribe
    public void fileChanged(FileChanged changedEvent) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();

            // 需要刷新文件界面底部的按钮
            refreshActivity();

            if (getActivity() != null && getActivity() instanceof FileActivity) {
                ((FileActivity) getActivity()).refreshSearchAdapter();
            }
        }
    }

    /**
     * Gathers the files of one category: doInBackground reads them and merges them into
     * Cache.allFileList, and onPostExecute shows them. fileType is the channel id: 2 installed
     * apps, 3 .jpg/.jpeg, 4 .mp3, 1 .mp4, 0 .txt/.zip. Any other value leaves results null, so
     * nothing is shown.
     */
    private final class FileLoadTask extends AsyncTask<String, Integer, List<P2PFileInfo>> {
        List<P2PFileInfo> results;
        private Context context;
        private int fileType;

        FileLoadTask(Context context, int fileType) {
            this.context = context;
            this.fileType = fileType;
        }

        protected final void onPreExecute() {
            showProgress();

            super.onPreExecute();
        }

        protected final List<P2PFileInfo> doInBackground(String... params) {
            if (fileType == 2) {
                results = FileHelper.getInstalledApps();
                // Each loaded tab appends to Cache.allFileList, first dropping the entries an
                // earlier load of the same files added, so a reload does not repeat them.
                Cache.allFileList.removeAll(results);
                Cache.allFileList.addAll(results);
            } else if (fileType == 3) {
                String[] filts = new String[]{".jpg", ".jpeg"};
                results = FileHelper.getFilesBySuffix(context, filts);
                results = FileHelper.formatFileInfos(results, 3);
                Cache.allFileList.removeAll(results);
                Cache.allFileList.addAll(results);
            } else if (fileType == 4) {
                String[] filts = new String[]{".mp3"};
                results = FileHelper.getFilesBySuffix(context, filts);
                results = FileHelper.formatFileInfos(results, 4);
                Cache.allFileList.removeAll(results);
                Cache.allFileList.addAll(results);
            } else if (fileType == 1) {
                String[] filts = new String[]{".mp4"};
                results = FileHelper.getFilesBySuffix(context, filts);
                results = FileHelper.formatFileInfos(results, 1);
                Cache.allFileList.removeAll(results);
                Cache.allFileList.addAll(results);
            } else if (fileType == 0) {
                String[] filts = new String[]{".txt", ".zip"};
                results = FileHelper.getFilesBySuffix(context, filts);
                results = FileHelper.formatFileInfos(results, 0);
                Cache.allFileList.removeAll(results);
                Cache.allFileList.addAll(results);
            }
            // Written on the background thread. The click handler only reads it after
            // onPostExecute has attached an adapter, because the grid has no rows before that.
            fileList = results;
            return results;
        }

        /**
         * Reads the results field rather than the parameter; both hold the same list.
         */
        protected final void onPostExecute(List<P2PFileInfo> result) {
            hideProgress();

            // A null or empty result sets no adapter, so the grid stays blank.
            if (results != null && results.size() > 0) {
                // Apps and pictures use four columns, while music, video and documents use one
                // column, i.e. one row per file.
                if (fileType == 2) {
                    adapter = new FileAdapter(context, results, 2);
                    gridView.setNumColumns(4);
                    gridView.setAdapter(adapter);
                } else if (fileType == 3) {
                    adapter = new FileAdapter(context, results, 3);
                    gridView.setNumColumns(4);
                    gridView.setAdapter(adapter);
                } else if (fileType == 4) {
                    adapter = new FileAdapter(context, results, 4);
                    gridView.setNumColumns(1);
                    gridView.setAdapter(adapter);
                } else if (fileType == 1) {
                    adapter = new FileAdapter(context, results, 1);
                    gridView.setNumColumns(1);
                    gridView.setAdapter(adapter);
                } else if (fileType == 0) {
                    adapter = new FileAdapter(context, results, 0);
                    gridView.setNumColumns(1);
                    gridView.setAdapter(adapter);
                }
            }
        }
    }

    /**
     * Asks FileActivity to redraw its select button; the view it returns is discarded here.
     */
    public final void refreshActivity() {
        if (getActivity() != null && getActivity() instanceof FileActivity) {
            ((FileActivity) getActivity()).updateSelectButton();
        }
    }

    /**
     * Both progress helpers skip a null bar, so calls made before onViewCreated finds it do
     * nothing.
     */
    public final void showProgress() {
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    public final void hideProgress() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

}
