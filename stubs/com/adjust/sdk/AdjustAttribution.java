/*
 * Stand-in for the Adjust SDK's attribution (see Adjust): the fields the project's code reads.
 */
package com.adjust.sdk;

public class AdjustAttribution {
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
    public String clickLabel;
}
