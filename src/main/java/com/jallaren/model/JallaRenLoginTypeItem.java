package com.jallaren.model;

/**
 * One login button on the login screen.
 */
public class JallaRenLoginTypeItem {
    public String type;
    public String name;
    public int drawable_id;
}
