/*
 * Lists the people attached to a message attribute. The person ids from the intent's
 * MessageAttributePO are resolved one by one through PersonCacheManager into persons, the list the
 * RecyclerView adapter displays. onCreate must read the intent before initView, which puts the id
 * count in the title, and initView must create the adapter before initData notifies it.
 */
package com.welbefen.kit.internal.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.circle.MessageAttributePO;

import java.util.ArrayList;
import java.util.List;

import unnamed.PeopleAdapter;
import unnamed.PersonCacheManager;

/**
 * 相关人员
 *
 */
public class CircleConcernedPeopleUI extends BaseActivity {

	public static final String EXTRA_MESSAGE_ATTRIBUTE = "message_attribute_po";
	private MessageAttributePO attribute;
	private ProgressBar loadingView;
	/**
	 * The adapter is given this same list instance, and initData fills it afterwards.
	 */
	private final List<CachePerson> persons = new ArrayList<>();
	private PeopleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_circle_concerned_people_activity);
		handleIntent();
		initView();
		initData();
	}

	private void handleIntent() {
		Intent intent = getIntent();
		attribute = (MessageAttributePO) intent.getSerializableExtra(EXTRA_MESSAGE_ATTRIBUTE);
	}

	private void initData() {

		loadingView.setVisibility(View.VISIBLE);

		PersonCacheManager manager = PersonCacheManager.getInstance();

		// The loop runs within this call, so the loading bar is shown and hidden again inside the
		// same call.
		for (String personId : attribute.getIds()) {
			CachePerson person = manager.getCachePerson(this, personId);
			// Each lookup result is added in id order without filtering.
			persons.add(person);
		}

		adapter.notifyDataSetChanged();

		loadingView.setVisibility(View.GONE);
	}

	private void initView() {
		findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CircleConcernedPeopleUI.this.finish();
			}
		});

		((TextView) findViewById(R.id.title_name)).setText(getString(R.string.mx_circle_concerned_people_title, attribute.getIds().size()));

		loadingView = (ProgressBar) findViewById(R.id.loadingView);

		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(adapter = new PeopleAdapter(persons));
	}
}
