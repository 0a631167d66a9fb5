/*
 * Holds one line of a cell task: an item's GUID and barcode, its cell GUID, its target and done
 * quantities, and display fields. MainActivity matches scans against barcode and posts guid, and
 * buildHTML renders the rest.
 */
package com.example.vdlo.smbrow;

public class itemOfTask {
    public String guid;
    public String  barcode;
    public String  lastBarcode;
    public String  cellGuid;
    public int tQuantity;
    public int qDone;
    public String  goodName;
    public String  goodCode;
    public String  hname;
    /**
     * Null-safe equality: true when both values are null or they are equal strings.
     */
    public boolean CheckBarcode(String bc) {
        if(barcode == null ? bc == null : barcode.equals(bc))
            return true;
        else
            return false;
    }

    /**
     * Parameter order differs from field order: target quantity comes before done quantity, hname
     * before goodCode, and lastBarcode comes last, so callers must follow the parameters.
     */
    public itemOfTask(String itemGuid, String itemBarcode, String itemCellGuid, int itemQuantity, int itemQuantityDone, String itemGoodName, String itemHarName, String itemGoodCode, String itemLastBarcode) {
        guid = itemGuid;
        barcode=itemBarcode;
        cellGuid=itemCellGuid;
        qDone=itemQuantityDone;
        tQuantity=itemQuantity;
        goodName=itemGoodName;
        hname=itemHarName;
        goodCode=itemGoodCode;
        lastBarcode=itemLastBarcode;
    }
}
