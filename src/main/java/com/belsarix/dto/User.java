/*
 * Three plain strings with getters and setters. Each is null until set, and the tokens are stored
 * exactly as given, with no checks.
 */
package com.belsarix.dto;

/**
 * The signed-in user as sent to the server on registration and token updates.
 */
public class User {
    String emailId;
    String idToken;
    String fcmToken;

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getIdToken() {
        return idToken;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }
}
