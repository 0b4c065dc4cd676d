/*
 * Plain value holder for one contact row: the constructor sets all four strings and only getters
 * follow, so an instance never changes after it is created.
 */
package com.priteren.rb.model;

/**
 * One office on the contact screen.
 */
public class ContactModel {
    private String name;
    private String email;
    private String phone;
    private String web;

    public ContactModel(String name, String email, String phone, String web) {
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.web = web;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getWeb() {
        return web;
    }
}
