/*
 * A plain mutable holder with no validation; DBhelper.query fills it from a row and InsertDate
 * writes each field back to the column of the same name, with id as the primary key that replaces
 * an existing account.
 */
package com.dy.dysdklib.db;

/**
 * A stored account: server id (open_id), username, password and session token.
 */
public class User {

    private String id;
    private String username;
    private String password;
    private String token;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
