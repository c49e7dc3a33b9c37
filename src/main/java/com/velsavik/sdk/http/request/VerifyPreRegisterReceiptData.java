package com.velsavik.sdk.http.request;

/**
 * Asks the server for a pre-registration reward: the store receipt and the role that receives it.
 */
public class VerifyPreRegisterReceiptData extends GoatReqBody {
    public String signature;
    public String receiptData;
    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;

    public VerifyPreRegisterReceiptData(String signature, String receiptData, String serverId, String serverName,
                                        String roleId, String roleName) {
        this.signature = signature;
        this.receiptData = receiptData;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
    }
}
