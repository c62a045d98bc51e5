/*
 * Serializable model that Gson fills from the server, plus one static slot for the signed-in user
 * shared by the whole process; the status checks scan the nested subscriptions list and treat a
 * null list as empty.
 */
package com.valravia.radiusandroid.models;

import java.io.Serializable;
import java.util.List;

/**
 * The agent's profile as the server sends it, with the subscriptions and saved cards that come with
 * it. The signed-in user is kept as the current user.
 */
public class RadiusUser implements Serializable {

    /**
     * Null until setCurrentUser runs; the emergency contact screens call getId() on it directly,
     * so it must be set before they open.
     */
    private static RadiusUser currentUser;

    private int id;
    private String email;
    private String password;
    private String name;
    private String lastName;
    private String phoneNumber;
    private String oldPhoneNumber;
    private boolean changeDevice;
    private String promoCode;
    private boolean promoCodeClaimed;
    private List<BTSubscription> subscriptions;
    private List<CreditCard> creditCards;

    public RadiusUser(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public static RadiusUser getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(RadiusUser user) {
        currentUser = user;
    }

    public boolean isPromoCodeNotNull() {
        return promoCode != null;
    }

    public boolean isSubscriptionActive() {
        // True if any subscription is Active; a null list or no match gives false. The active and
        // pending checks are independent, so both can be true at once.
        if (subscriptions != null) {
            for (BTSubscription subscription : subscriptions) {
                if (subscription.isActive()) return true;
            }
        }
        return false;
    }

    public boolean isSubscriptionPending() {
        if (subscriptions != null) {
            for (BTSubscription subscription : subscriptions) {
                if ("Pending".equals(subscription.getStatus())) return true;
            }
        }
        return false;
    }

    public boolean haveCreditCards() {
        return creditCards != null && !creditCards.isEmpty();
    }

    public void removeSubscription(BTSubscription subscription) {
        if (subscriptions != null) {
            for (int i = 0; i < subscriptions.size(); i++) {
                // Matches by id with equals and removes only the first match; if none matches or
                // the list is null, nothing changes. Returning right after remove keeps the index
                // loop from running over the shifted list.
                if (subscriptions.get(i).getId().equals(subscription.getId())) {
                    subscriptions.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Records the number being saved as the old one.
     */
    public void updateOldPhoneNumber() {
        oldPhoneNumber = phoneNumber;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
    public String getOldPhoneNumber() { return oldPhoneNumber; }
    public void setOldPhoneNumber(String oldPhoneNumber) { this.oldPhoneNumber = oldPhoneNumber; }
    public boolean isChangeDevice() { return changeDevice; }
    public void setChangeDevice(boolean changeDevice) { this.changeDevice = changeDevice; }
    public String getPromoCode() { return promoCode; }
    public void setPromoCode(String promoCode) { this.promoCode = promoCode; }
    public boolean getPromoCodeClaimed() { return promoCodeClaimed; }

    @Override
    public String toString() {
        // The password and old phone number are left out, so logging a user, as CurrentUserService
        // does, does not print them.
        return "RadiusUser{id=" + id + ", email=" + email + ", name=" + name + ", lastName=" + lastName
                + ", phoneNumber=" + phoneNumber + ", changeDevice=" + changeDevice + ", promoCode=" + promoCode + "}";
    }
}
