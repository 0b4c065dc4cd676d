package com.priteren.rb.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priteren.rb.R;
import com.priteren.rb.model.ContactModel;

import java.util.List;

/**
 * Rows of the contact list: name, email, phone and web site of each office.
 */
public class ContactAdapter extends BaseAdapter {
    private Context context;
    private List<ContactModel> contacts;

    public ContactAdapter(Context context, List<ContactModel> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public ContactModel getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false);
        }
        ContactModel contact = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_contact_name)).setText(contact.getName());
        ((TextView) convertView.findViewById(R.id.tv_contact_email)).setText(contact.getEmail());
        ((TextView) convertView.findViewById(R.id.tv_contact_phone)).setText(contact.getPhone());
        ((TextView) convertView.findViewById(R.id.tv_contact_web)).setText(contact.getWeb());
        return convertView;
    }
}
