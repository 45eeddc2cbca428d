/*
 * Searches to-dos as the user types: each non-blank change fires a filtered query for page 1 with
 * 20 items, using the trimmed text. keywords holds only the latest term, and each callback carries
 * its own term, so responses for older terms are dropped. Matching tasks replace the contents of
 * results, which the adapter displays; tapping a row opens that task in detail mode.
 */
package com.welbefen.kit.internal.backlog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.backlog.bean.BackLogBean;
import com.welbefen.kit.internal.backlog.bean.BackLogTask;
import com.welbefen.kit.internal.core.service.SearchServiceCallback;

import java.util.ArrayList;
import java.util.List;

import unnamed.BackLogApi;
import unnamed.BacklogTaskAdapter;

/**
 * 待办搜索界面activity
 */
public class BackLogSearchActivity extends BaseActivity {

	private ImageButton backButton;
	private EditText searchInput;
	private ListView resultList;
	private ImageView emptyView;

	/**
	 * Starts at 1 and is not changed in this class.
	 */
	private int page = 1;
	/**
	 * Holds at most one entry, the latest non-blank term, used to drop stale responses.
	 */
	private List<String> keywords = new ArrayList<String>();
	/**
	 * Backing list shared with resultAdapter; it is cleared and refilled in place, so
	 * notifyDataSetChanged is enough to show new results.
	 */
	private List<BackLogTask> results = new ArrayList<BackLogTask>();
	private BacklogTaskAdapter resultAdapter;

	public static void start(Context context) {
		Intent intent = new Intent(context, BackLogSearchActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_backlog_search_layout);
		backButton = (ImageButton) findViewById(R.id.title_left_button);
		searchInput = (EditText) findViewById(R.id.search_input);
		resultList = (ListView) findViewById(R.id.mx_backlog_search_result_list);
		emptyView = (ImageView) findViewById(R.id.nodata);
		resultAdapter = new BacklogTaskAdapter(BackLogSearchActivity.this, results);
		resultList.setAdapter(resultAdapter);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Leading and trailing spaces are dropped, so "  tea " searches for "tea" and
				// input made only of spaces counts as empty.
				String keyword = s.toString().trim();
				if (!TextUtils.isEmpty(keyword)) {
					BackLogSearchActivity.this.keywords.clear();
					BackLogSearchActivity.this.keywords.add(keyword);
					search(keyword);
				} else {
					// Empty input hides both the list and the no-data image, and leaves results as
					// it is.
					emptyView.setVisibility(View.GONE);
					resultList.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes results directly, since the adapter is built over the same
				// list.
				BackLogTask task = results.get(position);
				BackLogActivity.startEditForResult(BackLogSearchActivity.this, null, BackLogActivity.MODE_DETAIL, task);
			}
		});
	}

	void search(String keyword) {
        BackLogApi api = new BackLogApi();
        api.queryBacklogsFiltered(null, false, null, null, page, 20, keyword, new SearchServiceCallback(BackLogSearchActivity.this, keyword) {
			@Override
			public void failure(MXError error) {
				super.failure(error);
			}

			@Override
			public void success(Object result) {
				super.success(result);
				// 只处理最新一次输入的关键字对应的结果
				if (!keywords.contains(getKeyword()))
					return;
				BackLogBean backLogBean = (BackLogBean) result;
				// A null bean, a null task list or an empty one shows the no-data image and hides
				// the list, leaving results unchanged.
				if (backLogBean != null && backLogBean.getTasks() != null && !backLogBean.getTasks().isEmpty()) {
					results.clear();
					results.addAll(backLogBean.getTasks());
					emptyView.setVisibility(View.GONE);
					resultList.setVisibility(View.VISIBLE);
					resultAdapter.notifyDataSetChanged();
				} else {
					emptyView.setVisibility(View.VISIBLE);
					resultList.setVisibility(View.GONE);
				}
			}
		});
	}
}
