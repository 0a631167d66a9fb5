package com.example.vdlo.smbrow;

import android.text.TextUtils;

import java.util.ArrayList;

public class buildHTML {

    /**
     * A null value becomes the text "null", as plain concatenation would give. Other values are
     * HTML-encoded, for example "A&B<" becomes "A&amp;B&lt;".
     */
    private static String esc(String s)
    {
        if (s == null) return "null";
        return TextUtils.htmlEncode(s);
    }

    /**
     * Each order becomes a link whose href carries its GUID. The tap's script flips the highlight
     * class while myWebClient flips ordChecked, keeping the page and the list in step until the
     * next render.
     */
    public static String makeOrderList(ArrayList<orderListStructure> orderList)
    {
        String content = "\n" +
                "<style>\n" +
                ".container {\n" +
                "    width: 100%;\n" +
                "    text-align: center;\n" +
                "    padding: 1px;\n" +
                "}\n" +
                ".order-wrap {\n" +
                "    display: flex;\n" +
                "    font-family: sans-serif;\n" +
                "    font-size: 12px;\n" +
                "    line-height: 1.7;\n" +
                "    color: black;\n" +
                "    border: 3px solid #0b2e13;\n" +
                "    text-decoration: none;\n" +
                "    margin-bottom: 20px;\n" +
                "}\n" +
                ".order-wrap_selected {\n" +
                "    background-color: #b8e6ba;\n" +
                "}\n" +
                ".col-left {\n" +
                "    width: 30%;\n" +
                "    border-right: 1px solid black;\n" +
                "}\n" +
                ".order-number {\n" +
                "    border-bottom: 1px solid black;\n" +
                "}\n" +
                ".order-date {}\n" +
                ".order-comment {\n" +
                "    width: 70%;\n" +
                "    font-size: 7px;\n" +
                "    line-height: 1.3;\n" +
                "    margin: auto;\n" +
                "}\n" +
                "</style>\n" +
                "<script>\n" +
                "function toggle(elem) {\n" +
                "    if (elem.classList.contains('order-wrap_selected')){\n" +
                "        elem.classList.remove('order-wrap_selected')\n" +
                "    } else {\n" +
                "        elem.classList.add('order-wrap_selected')\n" +
                "    }\n" +
                "}\n" +
                "</script>\n" +
                "\n" +
                "<!DOCTYPE html>\n" +
                "<html lang='en'>\n" +
                "<head>\n" +
                "<meta charset='UTF-8'>\n" +
                "<title>Order-filters</title>\n" +
                "</head>\n" +
                "<body>\n" +
                "<div class='container'>\n";

        for(int i=0;i<orderList.size();i++) {
            orderListStructure ord = orderList.get(i);
            String checkStyle = "";
            // A checked order gets the selected class and so the green background; an unchecked
            // one keeps only order-wrap.
            if(ord.ordChecked){checkStyle = " order-wrap_selected";}
            content = content +
                    "<div class='container'>\n" +
                    " <a href='http://"+esc(ord.ordGuid)+"' class='order-wrap "+checkStyle+"' onclick='toggle(this)'>\n" +
                    "<div class='col-left'>\n" +
                    "        <div class='order-number '>" + esc(ord.ordNumber) + "</div>\n" +
                    "    <div class='order-date'>" + esc(ord.ordDate) + "\n" +
                    "    </div>\n" +
                    "</div>\n" +
                    "<div class='order-comment'>\n" +
                    esc(ord.ordComment) +
                    "    \n" +
                    "</div>\n" +
                    " </a>";
        }
        content = content +
                "\t</div>\n" +
                "</body>\n" +
                "</html>";
        return  content;
    }

    /**
     * The href carries roomId, which myWebClient passes through IDN.toUnicode; the label is
     * roomDescription followed by " ед.".
     */
    public static String makeRoomList(ArrayList<roomsStructure> roomList)
    {
        String content = "\n" +
                "<style>\n" +
                "    .container {\n" +
                "        width: 100%;\n" +
                "        text-align: center;\n" +
                "    }\n" +
                "    .room-number {\n" +
                "        font-family: sans-serif;\n" +
                "        display: block;\n" +
                "        font-size: 20px;\n" +
                "        font-weight: 600;\n" +
                "        text-decoration: none;\n" +
                "        text-align: center;\n" +
                "        padding: 40px 30px;\n" +
                "        margin: 30px;\n" +
                "        color: white;\n" +
                "        background-color: #0c5460;\n" +
                "        border-radius: 30px;\n" +
                "    }\n" +
                "</style>\n" +
                "\n" +
                "<!DOCTYPE html>\n" +
                "<html lang='en'>\n" +
                "<head>\n" +
                "    <meta charset='UTF-8'>\n" +
                "    <title>Room</title>\n" +
                "</head>\n" +
                "<body> \n"+
                "<div class='container'>";
        //перебираем список помещений
        for(int i=0;i<roomList.size();i++) {
            roomsStructure rs = roomList.get(i);
            content = content +
                    "<a href='http://" + esc(rs.roomId) + "' class='room-number'>" + esc(rs.roomDescription) + " ед.</a>";
        }
        //закрываем тэги
        content = content + "</div>\n" +
                "\n" +
                "</body>\n" +
                "</html>";
        return  content;
    }

    //генерируем список товаров
    public static String makeGoodList(ArrayList<itemOfTask> goodList)
    {
        String content ="\n" +
                "    <style>\n" +
                "    .container {\n" +
                "        width: 100%;\n" +
                "        text-align: center;\n" +
                "        padding: 1px;\n" +
                "    }\n" +
                "    .product-wrap {\n" +
                "        display: block;\n" +
                "        font-family: sans-serif;\n" +
                "        font-size: 12px;\n" +
                "        line-height: 1.7;\n" +
                "        color: black;\n" +
                "        border: 3px solid #0b2e13;\n" +
                "        text-decoration: none;\n" +
                "        margin-bottom: 10px;\n" +
                "    }\n" +
                "    .head-info-wrap,\n" +
                "    .desc-info-wrap {\n" +
                "        display: flex;\n" +
                "    }\n" +
                "    .product-barcode,\n" +
                "    .product-item {\n" +
                "        width: 50%;\n" +
                "    }\n" +
                "    .product-barcode,\n" +
                "    .product-item,\n" +
                "    .product-name,\n" +
                "    .product-feature,\n" +
                "    .product-size {\n" +
                "        padding: 0 15px;\n" +
                "    }\n" +
                "\n" +
                "\n" +
                "    .product-barcode{\n" +
                "        border-bottom: 1px solid black;\n" +
                "    }\n" +
                "    .product-item{\n" +
                "        border-bottom: 1px solid black;\n" +
                "        border-right: 1px solid black;\n" +
                "        font-weight: 600;\n" +
                "    }\n" +
                "    .col-left {\n" +
                "       border-right: 1px solid black;\n" +
                "        width: 75%;\n" +
                "    }\n" +
                "\n" +
                "    .product-name {\n" +
                "        border-bottom: 1px solid black;\n" +
                "    }\n" +
                "    .product-size {\n" +
                "        width: 25%;\n" +
                "        margin: auto;\n" +
                "    }\n" +
                "\n" +
                "</style>\n" +
                "\n" +
                "<!DOCTYPE html>\n" +
                "<html lang='en'>\n" +
                "<head>\n" +
                "    <meta charset='UTF-8'>\n" +
                "    <title>Products-all</title>\n" +
                "</head>\n" +
                "<body>\n" +
                "<div class='container'>";

        for(int i=0;i<goodList.size();i++) {
            itemOfTask item = goodList.get(i);
            content = content +
                    " <a href='http://n"+esc(item.barcode)+"' class='product-wrap'>\n" +
                    "        <div class='head-info-wrap'>\n" +
                    "            <div class='product-item'>"+esc(item.goodCode)+"</div>\n" +
                    "            <div  class='product-barcode'>"+esc(item.lastBarcode)+"</div>\n" +
                    "        </div>\n" +
                    "        <div class='desc-info-wrap'>\n" +
                    "            <div class='col-left'>\n" +
                    "                <div class='product-name'>"+esc(item.goodName)+"</div>\n" +
                    "                <div class='product-feature'>"+esc(item.hname)+"</div>\n" +
                    "            </div>\n" +
                    "            <div class='product-size'>"+item.qDone+"/"+item.tQuantity+"</div>\n" +
                    "        </div>\n" +
                    "</a>";
        }
        //закрываем тэги
        content = content + " </div>\n" +
                "</body>\n" +
                "</html>";
        return  content;
    }
    /**
     * Returns a fixed placeholder page that takes no input.
     */
    public static String makeBlank()
    {
        String htmlAsString="<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">" +
                " <html lang=\"en\">" +
                " <head>" +
                " <meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\">" +
                " <title>Title Goes Here</title>" +
                " </head>" +
                " <body>" +
                " <p>This is my web page</p>" +
                " </body>" +
                " </html>";
        return htmlAsString;
    }
}
