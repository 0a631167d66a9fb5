/*
 * A room from the getRooms reply: roomId becomes the link value, roomDescription the label, and
 * roomGuid is stored.
 */
package com.example.vdlo.smbrow;

public class roomsStructure {
    public String roomId;
    public String  roomDescription;
    public String  roomGuid;


    public roomsStructure(String roomId, String roomDescription, String roomGuid) {
        this.roomId = roomId;
        this.roomDescription = roomDescription;
        this.roomGuid = roomGuid;
    }
}
