package com.dalrevex.sdk.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's bound accounts (allBind) and the lists the bind and login screens show.
 */
public class UnionUserBindInfo {
    public List<UnionAccount> allBind = new ArrayList<>();
    public List<UnionAccount> bindList = new ArrayList<>();
    public List<UnionAccount> loginList = new ArrayList<>();
}
