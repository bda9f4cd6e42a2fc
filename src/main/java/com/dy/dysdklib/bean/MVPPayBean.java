/*
 * Plain mutable bean the game fills through setters before passing it to sdkPay; there is no
 * validation, so unset strings stay null and amount stays 0.
 */
package com.dy.dysdklib.bean;

/**
 * A purchase the game asks for: amount and the game's order fields.
 */
public class MVPPayBean {

    /**
     * An int, so fractional amounts cannot be expressed; ExampleGameActivity passes 6.
     */
    private int amount;
    /**
     * The game's own order id, separate from the order_id in PayRusultBean.Data that the pay
     * answer returns.
     */
    private String order_id;
    private String product_id;
    private String product_name;
    /**
     * Server and role fields are strings here, while MVPPlayerBean keeps roleid as an int.
     */
    private String server_id;
    private String server_name;
    private String role_id;
    private String role_name;
    /**
     * Free-form extra string; nothing in this class limits its content.
     */
    private String ext;

    public int getAmount() {
        return amount;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getServer_id() {
        return server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public String getRole_id() {
        return role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public String getExt() {
        return ext;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
