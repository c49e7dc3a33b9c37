package com.dalrevex.sdk.pst.bean;

import java.io.Serializable;

/**
 * One payment channel of the channel screen. cft 1 pays through Google Play, 2 through the
 * channel's web page (pw: its pay way).
 */
public class PstChannel implements Serializable {
    public String pid;
    public String spw;
    public String pw;
    public int cft;
    public String name;
    public String icon;
    public boolean isOutsideBrowser;
    public boolean isFirst;
    public boolean isSum;
    public boolean isLast;
    public String adTag;
    public String firstTag;
    public String sumTag;
    public String ad;
    public String firstDesc;
    public String sumDesc;
    public String pointsDesc;

    @Override
    public String toString() {
        return "PstChannel{pid='" + pid + "', name='" + name + "', cft=" + cft + ", pw='" + pw + "'}";
    }
}
