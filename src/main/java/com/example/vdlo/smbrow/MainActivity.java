/*
 * Drives a barcode-scanner picking screen: scanner broadcasts reach a BroadcastReceiver, and
 * barcodeScanned routes each code by the integer currLevel, which acts as a step counter (1 start,
 * 2 and 3 rack and cell choice, 4 item scanning, 6 order selection). Room and order lists are
 * fetched by the inner AsTask. Other requests go through task, which is handed the WebView. Every
 * page appears in the single WebView, and links tapped there are handled by myWebClient. That
 * class reads and changes the public fields currLevel, currUser, currCell and orderList, so those
 * fields are state shared by both classes.
 */
package com.example.vdlo.smbrow;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    // точка старта URL 1С
    public String curBaseURL = "http://203.0.113.10:82/sm.ut/hs/stock/";
    /**
     * One id is used for every sayErr notification, so a new error replaces the one already shown
     * instead of stacking.
     */
    private static final int NOTIFY_ID = 101;
    /**
     * Time of the last back press in milliseconds. It is static, so it belongs to the class rather
     * than to one activity instance; onBackPressed compares the next press against it.
     */
    private static long back_pressed;
    /**
     * Orders from the last getOrderList answer. myWebClient toggles their ordChecked flags on
     * taps, and AsTask sends the checked guids with each of its requests.
     */
    public ArrayList<orderListStructure> orderList;
    /**
     * Items expected in the current cell. Scans at level 4 are matched against it, goBack redraws
     * it at level 5, and goBack empties it when leaving level 4.
     */
    public ArrayList<itemOfTask> goodList;
    WebView webView;
    public int fakeUrl;
    public String lastCellBarcode;
     public String currBarcode;
     public String currUser;
     public String currRoom;
     public String currRack;
     public String currLine;
     public String currCell;
     public String currCellGuid;
     /**
      * Current step of the flow. barcodeScanned, goBack and myWebClient all branch on it, and only
      * the values 1 to 6 have cases.
      */
     public int currLevel;
     public Toolbar toolbar;
     SoundPool sp;int soundIdShot;int streamIDShot;
     /**
      * Plays the loaded sample once at full left and right volume, with priority 0, no loop and
      * normal rate.
      */
     public void PlayOk(){sp.play(soundIdShot, 1, 1, 0, 0, 1);}

    /**
     * The receiver registered in onCreate listens only for broadcasts with this action.
     */
    public static final String BROADCAST_ACTION = "scan.rcv.message";
    BroadcastReceiver br;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // currUser starts empty, and myWebClient refuses room selection while it stays empty.
        currUser="";
        super.onCreate(savedInstanceState);
        // адрес 1С можно передать при запуске (extra "baseUrl")
        if (getIntent().getStringExtra("baseUrl") != null) curBaseURL = getIntent().getStringExtra("baseUrl");
        fakeUrl=0;
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.webView);
        webView.setVerticalScrollBarEnabled(true);
        // Link taps go to myWebClient, which casts this context back to MainActivity.
        webView.setWebViewClient(new myWebClient(this));

        // Generated pages rely on scripts, such as the toggle() handler in LoadPage's markup.
        webView.getSettings().setJavaScriptEnabled(true);
        // Up to five sounds can play at once on the music stream.
        sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        orderList = new ArrayList<orderListStructure>();
        goodList = new ArrayList<itemOfTask>();
        soundIdShot = sp.load(this, R.raw.shot, 1);
        br = new BroadcastReceiver() {
            // действия при получении сообщений
            public void onReceive(Context context, Intent intent) {
                // The scanned text comes in this string extra; a broadcast without the extra
                // passes null on to barcodeScanned.
                String barcode = intent.getStringExtra("com.symbol.datawedge.data_string");
                NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Each new scan dismisses any error notification left by sayErr.
                mNotifyMgr.cancelAll();
                barcodeScanned(barcode);
            }
        };
       IntentFilter intFilt = new IntentFilter(BROADCAST_ACTION);
        // регистрируем (включаем) BroadcastReceiver
        registerReceiver(br, intFilt);
        // The first screen is the room list. orderList is still empty at this point, so the
        // request carries an empty JSON array.
        new AsTask().execute("getRooms");

       // Starting at level 1 means the first scan is sent as an authorization request.
       currLevel=1;
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Старт");
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the order-list item starts work. True is returned for every item, so no other
        // handler sees any menu selection.
        if(id == R.id.orderListMenu){
            new AsTask().execute("getOrderList");
        }
        return true;
    }
    public boolean onCreateOptionsMenu(Menu menu){getMenuInflater().inflate(R.menu.menu_mail, menu);return true;}
    /**
     * Dispatches one scanned code by currLevel. Levels 1 to 3 send it to the service, each with
     * its own action name. Level 4 first checks it locally against goodList. Level 5 ignores it,
     * and level 6 only shows a warning.
     */
    private void barcodeScanned(String barcode) {
        currBarcode = barcode;
        switch(currLevel) {
            case 1://старт
                new task(this,"autorize", barcode, webView).execute();
                break;
            case 2://нужны ячейки
                new task(this,"getRack", barcode, webView).execute();
                break;
            case 3://нужны ячейки
                new task(this,"getCellTask", barcode, webView).execute();
                break;
            case 4://сканирование позиций
                // The linear search stops at the first item whose barcode equals the scan, so when
                // two items share a code, the first one's guid is always posted.
                for(itemOfTask item:goodList)
                {
                    if(barcode.equals(item.barcode))
                    {
                        currCellGuid=item.cellGuid;
                        // The request carries the matched item's guid, not the scanned text.
                        new task(this, "postGoodBarcode", item.guid, webView).execute();
                        return;
                    }
                }
                // Reached only when nothing matched; an empty goodList always ends here.
                sayErr("Товар не требуется");
                break;
            case 5:
                break;
            case 6:
                sayErr("и шо ты собрался сканировать-заказы?");
                break;
        }
    }
    @Override
    public void onBackPressed() {
        // выход только по повторному нажатию в течение 500 мс
        if (back_pressed + 500 > System.currentTimeMillis()) super.onBackPressed();
        else back_pressed = System.currentTimeMillis();
        // goBack runs on every press, including the press that lets super.onBackPressed close the
        // screen. For example, with presses at 1000 ms and 1300 ms, the first only records 1000;
        // the second sees 1500 > 1300 and exits, and both presses also step back.
        goBack();
    }
    /**
     * Steps back by re-requesting the previous screen. Levels 2 and 6 reload the rooms, 3 reopens
     * the room map for currRoom, and 4 reopens the rack from lastCellBarcode. Level 5 redraws the
     * goods list from memory without any request.
     */
    private void goBack()
    {
        switch(currLevel) {
            case 2://нужны ячейки
                new AsTask().execute("getRooms");
                break;
            case 3://нужны ячейки
                currRack = "";
                currLine = "";
                new task(this, "getRoomMap", currRoom, webView).execute();
                break;
            case 4://сканирование позиций
                goodList.clear();
                // Clearing currCell matters because myWebClient treats a non-empty currCell as
                // meaning a tap opens item info instead of following the link.
                currCell = "";
                new task(this, "getRack", lastCellBarcode, webView).execute();
                break;
            case 5://сканирование позиций
                getSupportActionBar().setTitle(currCell);
                String content = buildHTML.makeGoodList(goodList);
                webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
                // Level 5 returns straight to 4 here, because the list was rebuilt locally and no
                // request is made.
                currLevel = 4;
                break;
            case 6:
                new AsTask().execute("getRooms");
                break;
        }
    }
    /**
     * Reports an error twice: as a notification with default sound and vibration, and as a short
     * toast. The notification's pending intent wraps an empty Intent, and auto-cancel removes the
     * notification when it is tapped.
     */
    public void sayErr(String errText) {
        // Intent for a Pending Intent
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent() , PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        Notification notification = builder.setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_error).setContentTitle("Ошибка")
                .setContentText(errText).setAutoCancel(true).build();
        NotificationManager notificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);
        // The defaults are ORed into the notification already built, adding sound and vibration on
        // top of whatever the builder set.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notificationManager.notify(NOTIFY_ID, notification);
        Toast.makeText(getApplicationContext(), errText, Toast.LENGTH_SHORT).show();
    }
    /**
     * Runs a request off the UI thread for the two screens that send the checked orders. The
     * action name given to execute picks the branch, and onPostExecute loads the returned HTML or
     * error text on the UI thread.
     */
    public class AsTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            if(params[0]=="getOrderList")
            {
                String url = curBaseURL + "getOrderList";
                // Level 6 is set before the request, so taps on the returned page toggle orders in
                // myWebClient.
                currLevel = 6;
                ArrayList<String> orderListToSend = new ArrayList<>();
                // Only the guids of checked orders are collected. For example, three orders with
                // only the second checked give a one-element JSON array.
                for(int i=0;i<orderList.size();i++)
                {
                    if (orderList.get(i).ordChecked == true)
                        orderListToSend.add(orderList.get(i).ordGuid);
                }
                JSONArray jsonOrArray = new JSONArray(orderListToSend);
                String jsonOrderListToSend = jsonOrArray.toString();
                String answer = workWith1c.post(url, jsonOrderListToSend);
                try {
                    // orderList is cleared only after the answer parses as a JSON array, so a
                    // non-array answer leaves the old list intact. A key missing partway through
                    // leaves a partly rebuilt list.
                    JSONArray ja = new JSONArray(answer);
                    orderList.clear();
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        orderListStructure rl = new orderListStructure();
                        rl.ordGuid = jo.getString("ordGuid");
                        rl.ordDate = jo.getString("ordDate");
                        rl.ordNumber = jo.getString("ordNumber");
                        rl.ordComment= jo.getString("ordComment");
                        // ordChecked is taken from the server's checked flag, so the selection
                        // shown comes from the response rather than from the local taps.
                        rl.ordChecked= jo.getBoolean("checked");
                        orderList.add(rl);
                    }
                    return buildHTML.makeOrderList(orderList);
                } catch (Throwable tx) {
                    // A failure anywhere in parsing returns the plain text Error, which is then
                    // loaded as the page.
                    return "Error";
                }
            }
            // Sends the same checked-order array as getOrderList and returns to level 1. The
            // answer's id, name and guid fields become roomsStructure entries for the room page.
            if(params[0]=="getRooms") {
                currLevel = 1;
                String url = curBaseURL + "getRooms";
                //строим массив выбранных заказов (все или не все)
                ArrayList<String> orderListToSend = new ArrayList<>();
                for(int i=0;i<orderList.size();i++)
                {
                    if (orderList.get(i).ordChecked == true)
                        orderListToSend.add(orderList.get(i).ordGuid);
                }
                JSONArray jsonOrArray = new JSONArray(orderListToSend);
                String jsonOrderListToSend = jsonOrArray.toString();
                String answer = workWith1c.post(url, jsonOrderListToSend);
                try {
                    JSONArray ja = new JSONArray(answer);
                    ArrayList<roomsStructure> roomList = new ArrayList<>();
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        roomList.add(new roomsStructure(jo.getString("id"), jo.getString("name"), jo.getString("guid")));
                    }
                    return buildHTML.makeRoomList(roomList);
                } catch (Throwable tx) {
                    return "Error";
                }
            }
            // Any other action name returns the literal end, which is loaded as the page text.
            return "end";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // With null base and history URLs, the string is shown as a page whatever it holds,
            // error text included.
            webView.loadDataWithBaseURL(null, result, "text/html", "UTF-8", null);
        }
    }
   /**
    * Loads a fixed order-selection page. Tapping a block runs toggle(), which adds or removes the
    * order-wrap_selected class to highlight the block.
    */
   private void LoadPage() {
        String htmlAsString = "<style>\n" +
                "    .container {\n" +
                "        width: 100%;\n" +
                "        text-align: center;\n" +
                "        padding: 10px;\n" +
                "    }\n" +
                "    .order-wrap {\n" +
                "        display: flex;\n" +
                "        font-family: sans-serif;\n" +
                "        font-size: 34px;\n" +
                "        line-height: 1.7;\n" +
                "        color: black;\n" +
                "        border: 3px solid #0b2e13;\n" +
                "        text-decoration: none;\n" +
                "        margin-bottom: 20px;\n" +
                "    }\n" +
                "    .order-wrap_selected {\n" +
                "        background-color: #b8e6ba;\n" +
                "    }\n" +
                "    .col-left {\n" +
                "        width: 30%;\n" +
                "        border-right: 1px solid black;\n" +
                "    }\n" +
                "    .order-number {\n" +
                "        border-bottom: 1px solid black;\n" +
                "    }\n" +
                "    .order-date {}\n" +
                "    .order-comment {\n" +
                "        width: 70%;\n" +
                "        font-size: 28px;\n" +
                "        line-height: 1.3;\n" +
                "        margin: auto;\n" +
                "    }\n" +
                "</style>\n" +
                "<script>\n" +
                "    function toggle(elem) {\n" +
                "        if (elem.classList.contains('order-wrap_selected')){\n" +
                "            elem.classList.remove('order-wrap_selected')\n" +
                "        } else {\n" +
                "            elem.classList.add('order-wrap_selected')\n" +
                "        }\n" +
                "    }\n" +
                "</script>\n" +
                "\n" +
                "<!DOCTYPE html>\n" +
                "<html lang='en'>\n" +
                "<head>\n" +
                "    <meta charset='UTF-8'>\n" +
                "    <title>Order-filters</title>\n" +
                "</head>\n" +
                "<body>\n" +
                "<div class='container'>\n" +
                "    <a href='' class='order-wrap' onclick='toggle(this)'>\n" +
                "        <div class='col-left'>\n" +
                "            <div class='order-number'>№ 45310492</div>\n" +
                "            <div class='order-date'>12.11.2018\n" +
                "            </div>\n" +
                "        </div>\n" +
                "        <div class='order-comment'>\n" +
                "            заклейте ценник, доставьте в полночь девственницей\n" +
                "        </div>\n" +
                "    </a>\n" +
                "    <a href='' class='order-wrap' onclick='toggle(this)'>\n" +
                "        <div class='col-left'>\n" +
                "            <div class='order-number'>№ 45310493</div>\n" +
                "            <div class='order-date'>12.11.2018\n" +
                "            </div>\n" +
                "        </div>\n" +
                "        <div class='order-comment'>\n" +
                "\n" +
                "        </div>\n" +
                "    </a>\n" +
                "    <a href='' class='order-wrap' onclick='toggle(this)'>\n" +
                "        <div class='col-left'>\n" +
                "            <div class='order-number'>№ 45310494</div>\n" +
                "            <div class='order-date'>12.11.2018\n" +
                "            </div>\n" +
                "        </div>\n" +
                "        <div class='order-comment'>\n" +
                "\n" +
                "        </div>\n" +
                "    </a>\n" +
                "    <a  class='order-wrap' onclick='toggle(this)'>\n" +
                "        <div class='col-left'>\n" +
                "            <div class='order-number'>№ 45310495</div>\n" +
                "            <div class='order-date'>12.11.2018\n" +
                "            </div>\n" +
                "        </div>\n" +
                "        <div class='order-comment'>\n" +
                "           нужно больше пупырки\n" +
                "        </div>\n" +
                "    </a>\n" +
                "</div>\n" +
                "\n" +
                "</body>\n" +
                "</html>";
        String mime = "text/html";
        String encoding = "UTF-8";
        webView.loadDataWithBaseURL(null, htmlAsString, mime, encoding, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver and SoundPool created in onCreate are released here; unregistering stops
        // scans from reaching a destroyed activity.
        unregisterReceiver(br);
        sp.release();
    }
}
