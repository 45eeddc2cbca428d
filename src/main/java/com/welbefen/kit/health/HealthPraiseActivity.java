/*
 * start puts the ranking date into the intent under "rank_date". onCreate reads it back, shows an
 * empty ListView and asks HealthApi for the likes of that day. When the reply succeeds, it fills
 * the list through PraiseMeAdapter.
 */
package com.welbefen.kit.health;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.welbefen.kit.R;
import com.welbefen.kit.health.bean.StepSummary;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.core.service.ServiceCallback;

import java.util.List;

import unnamed.HealthApi;
import unnamed.PraiseMeAdapter;

/**
 * Who liked my steps on a ranking day (the date the rankings show).
 */
public class HealthPraiseActivity extends BaseActivity {

    public static void start(Context context, String rankDate) {
        Intent intent = new Intent(context, HealthPraiseActivity.class);
        intent.putExtra("rank_date", rankDate);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mx_health_praise_me_title);
        final ListView listView = new ListView(this);
        setContentView(listView);
        // The list stays empty until success arrives. The date is null if the screen was opened
        // without start. The reply data is cast to a list of StepSummary without a check.
        new HealthApi().getPraiseMe(getIntent().getStringExtra("rank_date"), new ServiceCallback(this) {
            @Override
            @SuppressWarnings("unchecked")
            public void success(Object data) {
                listView.setAdapter(new PraiseMeAdapter(HealthPraiseActivity.this, (List<StepSummary>) data));
            }
        });
    }
}
