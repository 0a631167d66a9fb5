/*
 * One order row: its GUID, used as link value and filter key, its number, date and comment for
 * display, a priority, and a checked flag that taps toggle and requests send back to the server.
 */
package com.example.vdlo.smbrow;

public class orderListStructure {
    public String ordGuid;
    public String  ordNumber;
    public String  ordDate;
    public String ordComment;
    public int ordPrior;
    public boolean ordChecked;

    public orderListStructure(String ordGuid, String ordNumber, String ordDate,String ordComment, int ordPrior,boolean ordChecked) {
        this.ordGuid = ordGuid;
        this.ordNumber = ordNumber;
        this.ordDate = ordDate;
        this.ordComment = ordComment;
        this.ordPrior = ordPrior;
        this.ordChecked = ordChecked;
    }

    /**
     * Starts with empty strings, priority 0 and unchecked; MainActivity fills the fields after
     * parsing.
     */
    public orderListStructure() {
        this.ordGuid = "";
        this.ordNumber = "";
        this.ordDate = "";
        this.ordComment = "";
        this.ordPrior = 0;
        this.ordChecked = false;
    }
}
