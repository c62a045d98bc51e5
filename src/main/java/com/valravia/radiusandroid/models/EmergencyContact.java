/*
 * Gson-filled model with no id setter, so a contact built on the device keeps id 0 until the
 * server's copy replaces it.
 */
package com.valravia.radiusandroid.models;

/**
 * Someone alerted when the agent raises a panic.
 */
public class EmergencyContact {

    private int id;
    private String name;
    private String lastName;
    private String phoneNumber;

    public String fullName() {
        // A missing part prints as null: name "A" with no last name gives "A null".
        return name + " " + lastName;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
}
