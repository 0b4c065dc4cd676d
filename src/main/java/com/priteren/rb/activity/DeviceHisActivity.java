/*
 * Builds the list once in onCreate: an anonymous ListAdapterImpl maps each record to its row, then
 * one ORMLite query loads every record sorted by curtime, newest first, and adds them. The list is
 * not reloaded while the screen stays open.
 */
package com.priteren.rb.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import lib.android.common.util.inject.ViewId;
import lib.android.common.util.inject.ViewInjector;

import com.j256.ormlite.dao.Dao;
import com.priteren.core.adapter.android.ListAdapter;
import com.priteren.core.adapter.android.ListAdapterImpl;
import com.priteren.core.adapter.android.ViewHolder;
import com.priteren.rb.R;
import com.priteren.rb.activity.base.BaseActivity;
import com.priteren.rb.model.HisRecordModel;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * History screen: the HisRecordModel rows of the database, newest first, with refrigerant name and
 * type, weight and time.
 */
public class DeviceHisActivity extends BaseActivity {
    @ViewId(R.id.toolbar)
    private Toolbar toolbar;
    @ViewId(R.id.tv_title)
    private TextView titleView;
    @ViewId(R.id.lv_his_records)
    private ListView recordListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_his);
        // Injection has to follow setContentView, since the views must exist first, and the
        // toolbar setup below uses the injected fields.
        ViewInjector.of(this).inject();
        setupToolbarRes(toolbar, R.string.title_device_his, false, titleView, false, R.color.primary_theme_color);

        ListAdapter<HisRecordModel, ViewHolder> adapter = new ListAdapterImpl<HisRecordModel>(this, R.layout.item_device_his) {
            @Override
            protected void convert(ViewHolder holder, HisRecordModel item, boolean checked) {
                holder.setText(R.id.tv_refrigerant_name, item.refrigerant_name);
                holder.setText(R.id.tv_refrigerant_type, item.refrigerant_type);
                holder.setText(R.id.tv_weight, String.valueOf(item.weight));
                // curtime holds milliseconds.
                holder.setText(R.id.tv_time, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(item.curtime)));
            }
        };
        // The adapter is attached while still empty; addAll below notifies the list view once the
        // rows arrive.
        recordListView.setAdapter(adapter);
        try {
            // The helper comes from BaseActivity, which opens it on first use and releases it in
            // onDestroy.
            Dao<HisRecordModel, Integer> dao = getDatabaseHelper().getDao(HisRecordModel.class);
            adapter.addAll(dao.queryBuilder().orderBy("curtime", false).query());
        } catch (SQLException e) {
            // If the query fails, the error is logged and the list stays empty.
            Log.e(tag, e.getLocalizedMessage(), e);
        }
    }
}
