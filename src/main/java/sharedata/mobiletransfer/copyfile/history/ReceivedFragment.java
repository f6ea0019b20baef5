/*
 * Sorts the stored received files into Cache's per-type lists and shows one row per type, with its
 * title from file_indicator and its count. The repository is initialised in onCreate, before the
 * view loads the files. Loading runs when the view is created and again on each RecordRestarted
 * event that arrives while the view exists. A tap opens the files of the tapped type.
 */
package sharedata.mobiletransfer.copyfile.history;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sharedata.mobiletransfer.copyfile.BusProvider;
import sharedata.mobiletransfer.copyfile.R;
import sharedata.mobiletransfer.copyfile.cache.Cache;
import sharedata.mobiletransfer.copyfile.db.FileRepository;
import sharedata.mobiletransfer.copyfile.model.RecordRestarted;
import sharedata.mobiletransfer.copyfile.model.TransferFileData;

/**
 * Screen listing the received files by type with their counts; a tap opens that type's files.
 */
public class ReceivedFragment extends Fragment {

    private ListView receivedListView;

    public static ReceivedFragment newInstance() {
        return new ReceivedFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before loadReceivedFiles, which reads through the repository's database.
        FileRepository.getInstance().init(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_received, container, false);

        // Registered while the view exists, so the RecordRestarted that RecordActivity posts on
        // return reloads the counts.
        BusProvider.getInstance().getBus().register(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        receivedListView = (ListView) view.findViewById(R.id.listview_received);
        receivedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows follow file_indicator, so the position is the file type.
                ReceivedActivity.start(getActivity(), position);
            }
        });
        loadReceivedFiles();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onCreateView, so no event reaches the fragment after
        // receivedListView is gone.
        BusProvider.getInstance().getBus().unregister(this);
    }

    /**
     * Otto delivers on the posting thread, and this bus only allows the main thread, so touching
     * the list view here is allowed.
     */
    @Subscribe
    public void reload(RecordRestarted event) {
        loadReceivedFiles();
    }

    /**
     * Refills Cache's received lists by type from the stored records, then shows one row per type
     * with its title and count.
     */
    private void loadReceivedFiles() {
        // The array length sets how many types are cleared and shown: types 0 up to length minus
        // one.
        String[] titles = getResources().getStringArray(R.array.file_indicator);
        for (int type = 0; type < titles.length; type++) {
            // Clearing first keeps a reload from adding each file twice.
            Cache.getReceivedList(type).clear();
        }
        for (TransferFileData file : FileRepository.getInstance().getAll()) {
            Cache.getReceivedList(file.getFileType()).add(file);
        }

        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (int type = 0; type < titles.length; type++) {
            Map<String, String> row = new HashMap<String, String>();
            row.put("title", titles[type]);
            // Counts come from the refilled lists; for example, three received files of type 2
            // make the third row show 3.
            row.put("count", String.valueOf(Cache.getReceivedList(type).size()));
            rows.add(row);
        }
        // simple_list_item_2 shows the title in text1 and the count in text2; each load replaces
        // the adapter with a new one.
        receivedListView.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "count"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
