/*
 * Shows a list of three fixed contact entries under a toolbar. The constructor creates the empty
 * backing list. onCreate then injects the views, adds the entries and hands the list to
 * ContactAdapter for the ListView.
 */
package com.priteren.rb.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import lib.android.common.util.inject.ViewId;
import lib.android.common.util.inject.ViewInjector;

import com.priteren.rb.R;
import com.priteren.rb.activity.adapter.ContactAdapter;
import com.priteren.rb.activity.base.BaseActivity;
import com.priteren.rb.model.ContactModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系我们
 */

public class ContactUsActivity extends BaseActivity {

    @ViewId(R.id.toolbar)
    private Toolbar toolbar;

    @ViewId(R.id.tv_title)
    private TextView titleText;

    @ViewId(R.id.lstContact)
    private ListView contactListView;

    /**
     * Created in the constructor, so each activity instance starts empty, and onCreate, which runs
     * once per instance, adds exactly three entries with no duplicates.
     */
    private List<ContactModel> contacts;

    public ContactUsActivity() {
        super();
        contacts = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contactus);

        // Must follow setContentView so contactListView is resolved before setAdapter is called
        // below.
        ViewInjector.of(this).inject();

        setupToolbarRes(toolbar, R.string.title_contact_us, true, titleText, true, R.color.primary_theme_light);

        ContactModel contact1, contact2, contact3;
        contact1 = new ContactModel("Northwind Devices Group", "support@vendor-us.example ",
                "(+1)555-010-0100", "www.vendor-us.example");
        contact2 = new ContactModel("Northwind Devices Europe", "service@vendor-uk.example",
                "(+44)20-7946-0000", "www.vendor-uk.example");
        contact3 = new ContactModel("Northwind Devices Americas", "suporte@vendor-mail.example",
                "(+55)51-0000-0000", "www.vendor-br.example");

        // Entries appear in the list in the order they are added here.
        contacts.add(contact1);
        contacts.add(contact2);
        contacts.add(contact3);

        ContactAdapter contactAdapter = new ContactAdapter(this, contacts);
        contactListView.setAdapter(contactAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
