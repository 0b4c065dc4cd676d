/*
 * Lists saved jobs and lets the user add them, open them for editing, or delete them. setupList
 * builds the adapter and all listeners once in onCreate, while onResume reloads the whole list
 * from the database, so changes made in the add and edit screens appear on return. Tapping a row
 * passes its model to EditJobsActivity as a serialized extra. A swipe delete button or a long
 * press each asks for confirmation before deleteJob removes the row from both the database and the
 * adapter.
 */
package com.priteren.rb.jobsettings.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import lib.android.common.util.DialogUtil;
import lib.android.common.util.ActivityUtils;
import lib.android.common.util.ToastUtil;
import lib.android.common.util.inject.ViewId;
import lib.android.common.util.inject.ViewInjector;

import com.afollestad.materialdialogs.MaterialDialog;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.priteren.core.adapter.android.ListAdapter;
import com.priteren.core.adapter.android.ListAdapterImpl;
import com.priteren.core.adapter.android.ViewHolder;
import com.priteren.rb.R;
import com.priteren.rb.activity.base.BaseActivity;
import com.priteren.rb.jobsettings.model.JobSettingsModel;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SavedJobsActivity extends BaseActivity {

    @ViewId(R.id.toolbar)
    private Toolbar toolbar;
    @ViewId(R.id.tv_title)
    private TextView titleText;
    @ViewId(R.id.lv_saved_jobs)
    private SwipeMenuListView listView;

    /**
     * Holds the rows on screen; positions reported by the list and its menus are indexes into it.
     */
    private ListAdapter<JobSettingsModel, ViewHolder> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_jobs);
        ViewInjector.of(this).inject();

        setupToolbarRes(toolbar, R.string.activity_saved_job_title, true,
                titleText, true, R.color.primary_theme_light);

        // The adapter must exist before onResume calls loadJobs, which clears and refills it.
        setupList();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume, not only at creation, is what picks up jobs added or edited
        // in the child screens.
        loadJobs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.menu_add) {
            ActivityUtils.launch(this, AddJobsActivity.class);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupList() {
        adapter = new ListAdapterImpl<JobSettingsModel>(this, R.layout.item_saved_jobs) {

            @Override
            protected void convert(ViewHolder holder, JobSettingsModel item, boolean checked) {
                holder.setText(R.id.tv_job_name, item.getJobName());
                holder.setText(R.id.tv_customer, item.getCustomer());
                holder.setText(R.id.tv_dispatch, item.getDispatch());
                holder.setText(R.id.tv_purchase_order, item.getPurchaseOrder());

                // Creation time is stored in seconds
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(item.getCreateTime() * 1000L));
                // The stored seconds are scaled back to milliseconds for Date, e.g. 1,700,000,000
                // becomes 1,700,000,000,000, and formatted in the device's default time zone.
                holder.setText(R.id.tv_create_time, time);
            }
        };

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JobSettingsModel settings = adapter.getItem(position);
                Intent intent = new Intent(SavedJobsActivity.this, EditJobsActivity.class);
                Bundle bundle = new Bundle();
                // The key must match the one EditJobsActivity reads. The edit screen gets a
                // serialized copy, so this list sees its changes only through the reload in
                // onResume.
                bundle.putSerializable("JobSettings", settings);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // The swipe menu has this single item, so index 0 below always means delete.
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // 90 dp is converted to pixels for the current screen, e.g. 180 px at a density of
                // 2.0.
                deleteItem.setWidth(dpToPx(90));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {

                switch (index) {
                    case 0: {
                        DialogUtil.showConfirmDialog(context,
                                R.string.label_tips,
                                R.string.dialog_delete_job_content,
                                new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onNegative(MaterialDialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        // The item is fetched when the user confirms, using the
                                        // position captured when the dialog opened.
                                        JobSettingsModel settings = adapter.getItem(position);
                                        deleteJob(settings);
                                    }
                                });

                        break;
                    }
                }

                return false;
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                DialogUtil.showConfirmDialog(context,
                        R.string.label_tips,
                        R.string.dialog_delete_job_content,
                        new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                JobSettingsModel settings = adapter.getItem(position);
                                deleteJob(settings);
                            }
                        });

                // Returning true consumes the long press, so the ordinary item click does not also
                // open the edit screen.
                return true;
            }
        });
    }

    private void loadJobs() {
        List<JobSettingsModel> data = new ArrayList<>();

        try {
            QueryBuilder<JobSettingsModel, ?> queryBuilder = getDatabaseHelper().getDao(JobSettingsModel.class).queryBuilder();
            // Orders by the id column descending, so rows with higher ids come first.
            queryBuilder.orderBy("id", false);
            data = queryBuilder.query();
        } catch (SQLException e) {
            Log.e(tag, e.getLocalizedMessage(), e);
        } finally {
            // Because this runs in finally, a failed query still clears the adapter and shows an
            // empty list instead of stale rows.
            adapter.clear();
            adapter.addAll(data);
        }
    }

    private void deleteJob(JobSettingsModel settings) {
        try {
            // delete matches by id and returns the number of rows removed. The adapter entry is
            // dropped only after the database confirms, which keeps the list in step with storage.
            if (getDatabaseHelper().getDao(JobSettingsModel.class).delete(settings) > 0) {
                adapter.remove(settings);
                ToastUtil.showToastText(context, getString(R.string.toast_delete_job_success));
            } else {
                ToastUtil.showToastText(context, getString(R.string.toast_delete_job_failed));
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(tag, e.getLocalizedMessage(), e);
        }
    }

    private int dpToPx(int dp) {
        // applyDimension scales by display density, and the cast drops any fractional pixel.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
