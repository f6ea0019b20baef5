/*
 * Lists received files of one type and lets the user delete them or send them on. The type comes
 * from the intent and selects a list from Cache; edit mode turns row taps into toggles on the
 * shared Cache.mReceivedSelectedList, which the select-all, close, delete and next actions all
 * read or clear. Delete removes the chosen files through FileRepository and from the cached list,
 * while next copies them into Cache.selectedList, opens SendActivity and closes this screen.
 */
package sharedata.mobiletransfer.copyfile.history;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.guo.duoduo.p2pmanager.p2pentity.P2PFileInfo;

import java.util.List;

import sharedata.mobiletransfer.copyfile.R;
import sharedata.mobiletransfer.copyfile.db.FileRepository;
import sharedata.mobiletransfer.copyfile.base.BaseActivity;
import sharedata.mobiletransfer.copyfile.cache.Cache;
import sharedata.mobiletransfer.copyfile.model.TransferFileData;
import sharedata.mobiletransfer.copyfile.transfer.SendActivity;
import sharedata.mobiletransfer.copyfile.utils.ListUtils;
import sharedata.mobiletransfer.copyfile.utils.ToastUtil;

public class ReceivedActivity extends BaseActivity {
	private ImageView backButton;
	private ImageView editButton;
	private ImageView checkButton;
	private ImageView closeButton;
	private Button selectedButton;
	private Button nextButton;
	private ListView fileListView;
	private RelativeLayout selectLayout;
	private RelativeLayout bottomBar;
	private LinearLayout emptyLayout;

	List<TransferFileData> receivedFiles;
	ReceivedFileAdapter fileAdapter;
	/**
	 * -1 when the intent carries no file_type extra.
	 */
	private int fileType;
	/**
	 * Tracks whether the last select-all tap selected everything, so the next tap clears instead.
	 */
	private boolean allSelected = false;

    //开启本页面
    public static void start(Context context, int fileType) {
        Intent intent = new Intent(context, ReceivedActivity.class);
        // The extra key must match the one read in onCreate.
        intent.putExtra("file_type", fileType);
        context.startActivity(intent);
    }

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_still);
		setContentView(R.layout.activity_received);
		// FileRepository is initialised before any delete action can use it.
		FileRepository.getInstance().init(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_main_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
		fileType = getIntent().getIntExtra("file_type", -1);
		receivedFiles = Cache.getReceivedList(fileType);
		editButton = (ImageView) findViewById(R.id.iv_edit);
		editButton.setOnClickListener(clickListener);
		selectLayout = (RelativeLayout) findViewById(R.id.rl_select);
		checkButton = (ImageView) findViewById(R.id.iv_check);
		checkButton.setOnClickListener(clickListener);
		closeButton = (ImageView) findViewById(R.id.iv_close);
		closeButton.setOnClickListener(clickListener);
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(clickListener);
		selectedButton = (Button) findViewById(R.id.btn_selected);
		selectedButton.setText(R.string.delete_text);
		selectedButton.setOnClickListener(clickListener);
		nextButton = (Button) findViewById(R.id.btn_next);
		nextButton.setOnClickListener(clickListener);
		fileListView = (ListView) findViewById(R.id.file_listView);
		emptyLayout = (LinearLayout) findViewById(R.id.ll_no_file);
		bottomBar = (RelativeLayout) findViewById(R.id.rl_bottom_bar);
		// The empty layout appears only for a non-null, empty list; the adapter is still attached
		// either way.
		if (receivedFiles != null && ListUtils.isEmpty(receivedFiles)) {
			emptyLayout.setVisibility(View.VISIBLE);
		}
		fileAdapter = new ReceivedFileAdapter(this, receivedFiles);
		fileListView.setAdapter(fileAdapter);
		fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Outside select mode taps do nothing; inside it each tap adds or removes that
				// file and redraws the checks.
				if (fileAdapter.getSelectStatus()) {
					TransferFileData file = receivedFiles.get(position);
					if (Cache.mReceivedSelectedList.contains(file)) {
						Cache.mReceivedSelectedList.remove(file);
					} else {
						Cache.mReceivedSelectedList.add(file);
					}
					fileAdapter.notifyDataSetChanged();
				}
			}
		});
    }

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

    @Override protected void onRestart() {
        super.onRestart();
        // Redraws rows on return so they reflect any change made to the shared Cache lists while
        // another screen was on top.
        fileAdapter.notifyDataSetChanged();
    }


	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.iv_edit:
					// Select mode opens only when there are files, hiding back and edit and
					// showing the select bar and bottom bar.
					if (receivedFiles != null && ListUtils.isNotEmpty(receivedFiles)) {
						backButton.setVisibility(View.GONE);
						editButton.setVisibility(View.GONE);
						selectLayout.setVisibility(View.VISIBLE);
						bottomBar.setVisibility(View.VISIBLE);
						fileAdapter.setSelectStatus(true);
					} else {
						ToastUtil.showToast(ReceivedActivity.this, getString(R.string.no_file_text));
					}
					break;
				case R.id.iv_check:
					// A selection that already covers the list counts as all selected; for example
					// with 3 files picked one by one, the next tap clears them all. With 1 of 3
					// picked, the other branch makes all 3 selected.
					if (Cache.mReceivedSelectedList.size() == receivedFiles.size()) {
						allSelected = true;
					}
					if (allSelected) {
						Cache.mReceivedSelectedList.clear();
						allSelected = false;
					} else {
						// Rows already selected one by one are dropped first, so none is held twice.
						Cache.mReceivedSelectedList.removeAll(receivedFiles);
						Cache.mReceivedSelectedList.addAll(receivedFiles);
						allSelected = true;
					}
					fileAdapter.notifyDataSetChanged();
					break;
				case R.id.iv_close:
					// Leaving select mode restores the toolbar buttons.
					fileAdapter.setSelectStatus(false);
					selectLayout.setVisibility(View.GONE);
					editButton.setVisibility(View.VISIBLE);
					backButton.setVisibility(View.VISIBLE);
					bottomBar.setVisibility(View.GONE);
					//清空选中项
					Cache.mReceivedSelectedList.clear();
					break;
				case R.id.btn_selected:
					if (ListUtils.isNotEmpty(Cache.mReceivedSelectedList)) {
						// Each selected file is deleted from storage and removed from the
						// displayed list.
						for (TransferFileData file : Cache.mReceivedSelectedList) {
							FileRepository.getInstance().delete(file);
							receivedFiles.remove(file);
						}
						// The selection is cleared after deleting, so it no longer holds the removed items.
						Cache.getReceivedList(fileType).removeAll(Cache.mReceivedSelectedList);
						Cache.mReceivedSelectedList.clear();
					} else {
						ToastUtil.showToast(ReceivedActivity.this, getString(R.string.no_select_file));
					}
					fileAdapter.notifyDataSetChanged();
					break;
				case R.id.btn_next:
					// Each selected file is copied into a P2PFileInfo; contains uses
					// P2PFileInfo.equals to skip entries already in Cache.selectedList, and files
					// added there earlier are kept.
					for (TransferFileData file : Cache.mReceivedSelectedList) {
						P2PFileInfo fileInfo = new P2PFileInfo();
						fileInfo.type = file.getFileType();
						fileInfo.path = file.getFilePath();
						fileInfo.name = file.getFileName();
						fileInfo.size = file.getFileSize();
						if (!Cache.selectedList.contains(fileInfo)) {
							Cache.selectedList.add(fileInfo);
						}
					}
					if (ListUtils.isNotEmpty(Cache.selectedList)) {
						SendActivity.start(ReceivedActivity.this);
					} else {
						ToastUtil.showToast(context, getString(R.string.please_select_file));
						// Returning here skips the fall-through into iv_back, so the screen stays
						// open.
						return;
					}
					// after starting the send screen this page closes as well
				case R.id.iv_back:
					finish();
					break;
				default:
					break;
			}
		}
	};
}
