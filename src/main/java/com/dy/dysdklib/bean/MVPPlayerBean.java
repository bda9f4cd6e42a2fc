/*
 * Mutable bean the game fills and passes to subGameInfoMethod; unset fields stay 0 or null.
 */
package com.dy.dysdklib.bean;

/**
 * A game role the game reports: id, name, level and server.
 */
public class MVPPlayerBean {

    /**
     * roleid is an int while the level is a string, so ExampleGameActivity calls setRoleid(1) but
     * setRolelv("1").
     */
    private int roleid;
    private String rolename;
    private String rolelv;
    /**
     * Server id and name are strings; the example leaves both null.
     */
    private String serverid;
    private String servername;

    public int getRoleid() {
        return roleid;
    }

    public String getRolename() {
        return rolename;
    }

    public String getRolelv() {
        return rolelv;
    }

    public String getServerid() {
        return serverid;
    }

    public String getServername() {
        return servername;
    }

    public void setRoleid(int roleid) {
        this.roleid = roleid;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public void setRolelv(String rolelv) {
        this.rolelv = rolelv;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }
}
