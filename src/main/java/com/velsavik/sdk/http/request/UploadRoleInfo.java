/*
 * Four strings, set in argument order by the one constructor with no checks, so a null or empty
 * argument is kept as is.
 */
package com.velsavik.sdk.http.request;

/**
 * The role the game reports.
 */
public class UploadRoleInfo extends GoatReqBody {
    public String sId;
    public String sName;
    public String rId;
    public String rName;

    public UploadRoleInfo(String sId, String sName, String rId, String rName) {
        this.sId = sId;
        this.sName = sName;
        this.rId = rId;
        this.rName = rName;
    }
}
