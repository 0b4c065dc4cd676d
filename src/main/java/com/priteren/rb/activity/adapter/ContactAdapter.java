/*
 * Fills the shared ListAdapterImpl with a fixed contact list when it is constructed and maps each
 * ContactModel to four text views of item_contact.
 */
package com.priteren.rb.activity.adapter;

import android.content.Context;

import com.priteren.core.adapter.android.ListAdapterImpl;
import com.priteren.core.adapter.android.ViewHolder;
import com.priteren.rb.R;
import com.priteren.rb.model.ContactModel;

import java.util.List;

/**
 * Rows of the contact list: name, email, phone and web site of each office.
 */
public class ContactAdapter extends ListAdapterImpl<ContactModel> {

    public ContactAdapter(Context context, List<ContactModel> contacts) {
        super(context, R.layout.item_contact);
        // ArrayList.addAll copies the given list's elements into the adapter and notifies the
        // view; later changes to the caller's list don't show.
        addAll(contacts);
    }

    @Override
    protected void convert(ViewHolder holder, ContactModel contact, boolean checked) {
        // The checked flag is ignored, so a checked row looks like any other.
        holder.setText(R.id.tv_contact_name, contact.getName());
        holder.setText(R.id.tv_contact_email, contact.getEmail());
        holder.setText(R.id.tv_contact_phone, contact.getPhone());
        holder.setText(R.id.tv_contact_web, contact.getWeb());
    }
}
