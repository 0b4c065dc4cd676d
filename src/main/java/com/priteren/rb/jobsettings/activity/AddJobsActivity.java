/*
 * Collects the fields of a new job from a form, requires a non-empty job name, and inserts one
 * JobSettingsModel row through the database helper's DAO. The save menu item drives the flow:
 * onOptionsItemSelected reads and trims each input and builds the model with a creation timestamp.
 * saveJob then writes it and closes the screen on success. The layout is the same one the edit
 * screen uses.
 */
package com.priteren.rb.jobsettings.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import lib.android.common.util.ToastUtil;
import lib.android.common.util.inject.ViewId;
import lib.android.common.util.inject.ViewInjector;

import com.priteren.rb.R;
import com.priteren.rb.activity.base.BaseActivity;
import com.priteren.rb.jobsettings.model.JobSettingsModel;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.sql.SQLException;

public class AddJobsActivity extends BaseActivity {

    @ViewId(R.id.toolbar)
    private Toolbar toolbar;
    @ViewId(R.id.tv_title)
    private TextView titleText;

    @ViewId(R.id.et_job_name)
    private MaterialEditText jobNameEdit;
    @ViewId(R.id.et_customer)
    private MaterialEditText customerEdit;
    @ViewId(R.id.et_dispatch)
    private MaterialEditText dispatchEdit;
    @ViewId(R.id.et_purchase_order)
    private MaterialEditText purchaseOrderEdit;
    @ViewId(R.id.et_notes)
    private MaterialEditText notesEdit;

    private String jobName;
    private String customer;
    private String dispatch;
    private String purchaseOrder;
    private String notes;
    private long createTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resizing the window when the keyboard opens keeps lower fields such as notes reachable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setContentView(R.layout.activity_add_or_edit_job);
        // Injection must follow setContentView, because the annotated views are looked up in the
        // inflated layout.
        ViewInjector.of(this).inject();

        setupToolbarRes(toolbar, R.string.activity_add_job_title, true,
                titleText, true, R.color.primary_theme_light);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.menu_save) {
            jobName = jobNameEdit.getText().toString().trim();
            // Trimming first means a name made only of spaces counts as empty and blocks the save;
            // the other fields may be left empty.
            if (TextUtils.isEmpty(jobName)) {
                ToastUtil.showToastText(context, getString(R.string.toast_job_name_empty));
                return true;
            }

            customer = customerEdit.getText().toString().trim();
            dispatch = dispatchEdit.getText().toString().trim();
            purchaseOrder = purchaseOrderEdit.getText().toString().trim();
            notes = notesEdit.getText().toString().trim();
            // Creation time is stored in seconds
            createTime = System.currentTimeMillis() / 1000L;

            JobSettingsModel settings = new JobSettingsModel();
            settings.setJobName(jobName);
            settings.setCustomer(customer);
            settings.setDispatch(dispatch);
            settings.setPurchaseOrder(purchaseOrder);
            settings.setNotes(notes);
            // The value is in whole seconds, e.g. 1,700,000,000,123 ms becomes 1,700,000,000, and
            // the saved-jobs list multiplies it back by 1000 for display.
            settings.setCreateTime(createTime);

            saveJob(settings);

            // Returning true marks the save item as handled both when it saves and when validation
            // stops it.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void saveJob(JobSettingsModel settings) {
        try {
            // create returns the number of rows inserted, so anything above zero means the job was
            // stored. Only then does the screen close; otherwise the form stays filled for another
            // try.
            if (getDatabaseHelper().getDao(JobSettingsModel.class).create(settings) > 0) {
                ToastUtil.showToastText(context, getString(R.string.toast_save_job_success));
                finish();
            } else {
                ToastUtil.showToastText(context, getString(R.string.toast_save_job_failed));
            }
        } catch (SQLException e) {
            // A database error is only logged, so no toast appears and the screen stays open.
            e.printStackTrace();
            Log.e(tag, e.getLocalizedMessage(), e);
        }
    }
}
