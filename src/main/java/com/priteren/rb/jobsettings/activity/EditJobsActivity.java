/*
 * Edits an existing job passed in the launching Intent, pre-filling the shared add/edit form and
 * writing changes back with a DAO update. onCreate injects the views and then calls loadJobFields,
 * which needs both the views and the "JobSettings" extra. The save menu item copies the trimmed
 * inputs onto that same model object, and updateJob persists it, closing the screen when a row
 * changed. The creation time is kept as loaded.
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

public class EditJobsActivity extends BaseActivity {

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

    /**
     * A deserialized copy from the Intent; it keeps its id, so the update targets the original
     * row.
     */
    private JobSettingsModel jobSettings;
    private String jobName;
    private String customer;
    private String dispatch;
    private String purchaseOrder;
    private String notes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setContentView(R.layout.activity_add_or_edit_job);
        // This must come before loadJobFields, which writes into the injected fields.
        ViewInjector.of(this).inject();

        setupToolbarRes(toolbar, R.string.activity_edit_job, true,
                titleText, true, R.color.primary_theme_light);
        loadJobFields();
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
            // As when adding, a blank or whitespace-only name cancels the save and keeps the
            // screen open.
            if (TextUtils.isEmpty(jobName)) {
                ToastUtil.showToastText(context, getString(R.string.toast_job_name_empty));
                return true;
            }

            customer = customerEdit.getText().toString().trim();
            dispatch = dispatchEdit.getText().toString().trim();
            purchaseOrder = purchaseOrderEdit.getText().toString().trim();
            notes = notesEdit.getText().toString().trim();

            // Changing the loaded object instead of building a new one keeps its id and creation
            // time, which the update relies on.
            jobSettings.setJobName(jobName);
            jobSettings.setCustomer(customer);
            jobSettings.setDispatch(dispatch);
            jobSettings.setPurchaseOrder(purchaseOrder);
            jobSettings.setNotes(notes);

            updateJob(jobSettings);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadJobFields () {
        // The caller must put a serialized JobSettingsModel under exactly this key, as the
        // saved-jobs list does, because the getters below are called on the result directly.
        jobSettings = (JobSettingsModel) getIntent().getSerializableExtra("JobSettings");
        jobName = jobSettings.getJobName();
        customer = jobSettings.getCustomer();
        dispatch = jobSettings.getDispatch();
        purchaseOrder = jobSettings.getPurchaseOrder();
        notes = jobSettings.getNotes();

        jobNameEdit.setText(jobName);
        customerEdit.setText(customer);
        dispatchEdit.setText(dispatch);
        purchaseOrderEdit.setText(purchaseOrder);
        notesEdit.setText(notes);
    }

    private void updateJob(JobSettingsModel settings) {
        try {
            // ORMLite's update matches the row by the model's id and returns the number of rows
            // changed. Zero shows the failure toast and leaves the form open.
            if (getDatabaseHelper().getDao(JobSettingsModel.class).update(settings) > 0) {
                ToastUtil.showToastText(context, getString(R.string.toast_save_job_success));
                finish();
            } else {
                ToastUtil.showToastText(context, getString(R.string.toast_save_job_failed));
            }
        } catch (SQLException e) {
            // Database errors are only logged, with no feedback to the user.
            e.printStackTrace();
            Log.e(tag, e.getLocalizedMessage(), e);
        }
    }
}
