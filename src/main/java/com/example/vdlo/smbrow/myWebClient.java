/*
 * Intercepts every link tap in the WebView and turns it into an action on MainActivity. The tapped
 * URL, with its scheme and slashes removed, serves as a key, and the activity's currLevel picks
 * what the key means. It also answers HTTP authentication challenges from the service host.
 */
package com.example.vdlo.smbrow;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.IDN;
import java.util.ArrayList;

public class myWebClient extends WebViewClient {

    private Context context ;
    public myWebClient(Context c) {
        context = c;
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The context must be a MainActivity; any other context throws ClassCastException on the
        // first tap.
        MainActivity mainActivity = (MainActivity) context;
        ArrayList<orderListStructure> orderList = mainActivity.orderList;

        String strippedUrl = url.replace("http://", "");
        strippedUrl = strippedUrl.replace("/", "");


        // During order selection, a tap flips ordChecked on every order whose guid equals the key
        // and never navigates.
        if(mainActivity.currLevel==6)
        {
            int i = 0;
            while (i < orderList.size()) {
                if (orderList.get(i).ordGuid.equals(strippedUrl)) {
                    //отметить или снять отметку с заказа
                    orderList.get(i).ordChecked = !(orderList.get(i).ordChecked);
                }
                i++;
            }
            return true;
        } else if (mainActivity.currLevel==1)
        {
            if(mainActivity.currUser=="") {
                mainActivity.sayErr("Не авторизованный пользователь!!");
                return true;
            }
            //выбрали помещение
            String codeOfRoom = IDN.toUnicode(strippedUrl);
            new task(context, "getRoomMap", codeOfRoom, view).execute();
            return true;
        }
        else {
            // With a cell chosen, a tap requests card info for the item; otherwise the URL loads
            // normally in the same view.
            if (!TextUtils.isEmpty(mainActivity.currCell)) {
                //выбрал товар
                new task(context, "getCardInfo", strippedUrl, view).execute();
            } else {
                view.loadUrl(url);
            }
            return true;
        }
    }
    @Override
    public void onReceivedHttpAuthRequest(WebView view,
                                          HttpAuthHandler handler, String host, String realm) {

        // Credentials are given only when the challenging host equals the host of curBaseURL;
        // challenges from any other host are cancelled.
        if (host.equals(Uri.parse(((MainActivity) context).curBaseURL).getHost())) handler.proceed("USERNAME","PASSWORD");
        else handler.cancel();
    }

}
