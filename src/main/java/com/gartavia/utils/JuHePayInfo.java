/*
 * One purchase passed to doJuHeChannelPay together with a pay callback. It carries the order id,
 * the product and the buying role, all as Strings with no checks, and the channel reads them
 * through the getters.
 */
package com.gartavia.utils;

/**
 * One purchase the game asks the channel for.
 */
public class JuHePayInfo {
    /**
     * Passed to the channel exactly as set; nothing here creates or checks the id.
     */
    private String juHeOrderId;
    private String productId;
    private String productName;
    /**
     * The price is a String in whatever unit and format the caller chose. Nothing here parses it,
     * so a channel that needs a number has to convert it itself.
     */
    private String productPrice;
    private String serverId;
    private String serverName;
    /**
     * The role and server fields repeat those of JuHeGameData, but the two objects are filled
     * separately.
     */
    private String roleId;
    private String roleName;
    private String roleLevel;

    public String getJuHeOrderId() {
        return juHeOrderId;
    }

    public void setJuHeOrderId(String juHeOrderId) {
        this.juHeOrderId = juHeOrderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }
}
