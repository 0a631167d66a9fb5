/*
 * Sends one request to the server per instance on a background thread and turns the reply into a
 * WebView page, working against the MainActivity behind the given context. The method string picks
 * a branch that builds a JSON or raw body from the activity's state (checked orders, current room,
 * line, rack, cell and user) and posts it to curBaseURL plus that name. The branch also moves the
 * activity's navigation level (2 to 5) and fills Err, ErrDes and title. onPostExecute then reads
 * those fields on the UI thread to either load the HTML and retitle the toolbar or pass ErrDes to
 * sayErr.
 */
package com.example.vdlo.smbrow;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class task extends AsyncTask {
    /**
     * Both the endpoint name appended to curBaseURL and the selector of the branch in
     * doInBackground.
     */
    private String method;
    private WebView webView;
    /**
     * Held weakly and cast to MainActivity in both phases, so the context passed in must be that
     * activity.
     */
    private WeakReference<Context> contextRef;
    private String param;
    /**
     * Written in doInBackground and read in onPostExecute to choose between loading the result and
     * calling sayErr with ErrDes.
     */
    public boolean Err;
    public String ErrDes;
    /**
     * Applied upper-cased to the action bar only on success and only when non-empty.
     */
    String title;

    public task(Context context, String method, String param, WebView webView) {
        this.contextRef = new WeakReference<Context>(context);
        this.method = method;
        this.webView = webView;
        this.param = param;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Cleared on each run so a branch that never sets them reports success with no message.
        Err = false;
        ErrDes = "";

        MainActivity activity = (MainActivity) this.contextRef.get();
        String curBaseURL = activity.curBaseURL;
        String result = "";

        // The room is recorded and level 2 entered before the request, and the reply is used as
        // HTML without being parsed.
        if (this.method == "getRoomMap") {
            String url = curBaseURL + this.method;
            activity.currLevel = 2;
            activity.currRoom = this.param;
            title = this.param;
            JSONObject json = new JSONObject();
            // Guids of the checked orders go out as "mass"; with none checked it is sent as an
            // empty array.
            ArrayList<String> selectedOrders = new ArrayList<String>();
            for (int i = 0; i< activity.orderList.size(); i++) {
                if (activity.orderList.get(i).ordChecked){
                    selectedOrders.add(activity.orderList.get(i).ordGuid);
                }
            }
            JSONArray massArray = new JSONArray(selectedOrders);
            try {
                json.put("room", this.param);
                json.put("mass", massArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            result = workWith1c.post(url, json.toString());
        } else if (this.method == "getRack") {
            // Preset so that a failed parse leaves a non-HTML value, which is never loaded because
            // Err is then true.
            result = "Error";
            String url = curBaseURL + this.method;
            // получили заказы
            ArrayList<String> selectedOrders = new ArrayList<String>();
            for (int i = 0; i< activity.orderList.size(); i++) {
                if (activity.orderList.get(i).ordChecked){
                    selectedOrders.add(activity.orderList.get(i).ordGuid);
                }
            }
            JSONArray massArray = new JSONArray(selectedOrders);
            JSONObject json2 = new JSONObject();
            try {
                json2.put("barcode", this.param);
                json2.put("mass", massArray);
                json2.put("room", activity.currRoom);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String response = workWith1c.post(url, json2.toString());
            JSONObject json = null;
            try {
                json = new JSONObject(response);
                this.Err = json.getBoolean("Error");
                if (this.Err) {
                    this.title = activity.toolbar.getTitle().toString();
                    this.ErrDes = json.getString("ErrorDes");
                } else {
                    this.ErrDes = "";
                    // Success enters level 3 and stores line and rack, which getCellTask later
                    // sends back with the room.
                    activity.currLevel = 3;
                    activity.currLine = json.getString("line");
                    activity.currRack = json.getString("rack");
                    result = json.getString("htmlString");
                    this.title = activity.currRoom+"-" +json.getString("line") + "-" +json.getString("rack");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                this.Err = true;
                this.ErrDes = "";
            }

        } else if (this.method == "autorize") {
            result = "Error";
            String url = curBaseURL + this.method;
            // The caller's param is posted as the body unchanged, not wrapped in JSON.
            String response = workWith1c.post(url, this.param);
            JSONObject json = null;
            try {
                json = new JSONObject(response);
                this.Err = json.getBoolean("Error");
                this.ErrDes = json.getString("ErrorDes");
                if (this.Err) {
                    result = "Error";
                } else {
                    // the greeting is shown through the error message path
                    this.Err = true;
                    // The user guid is kept for later postGoodBarcode requests.
                    activity.currUser = json.getString("userGuid");
                    result = json.getString("userName");
                    this.title = result;
                    this.ErrDes = "Добрый день "+result;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                this.Err = true;
            }
        } else if (this.method == "getCellTask") {
            // Stored before the request, so it changes even when the request fails.
            activity.lastCellBarcode = this.param;
            String url = curBaseURL + this.method;
            // получили заказы
            ArrayList<String> selectedOrders = new ArrayList<String>();
            for (int i = 0; i< activity.orderList.size(); i++) {
                if (activity.orderList.get(i).ordChecked){
                    selectedOrders.add(activity.orderList.get(i).ordGuid);
                }
            }
            JSONArray massArray = new JSONArray(selectedOrders);
            JSONObject json2 = new JSONObject();
            try {
                json2.put("barcode", this.param);
                json2.put("mass", massArray);
                json2.put("room", activity.currRoom);
                json2.put("line", activity.currLine);
                json2.put("rack", activity.currRack);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String response = workWith1c.post(url, json2.toString());
            result = "Error";
            JSONObject json = null;
            try {
                json = new JSONObject(response);
                this.Err = json.getBoolean("Error");
                if (!this.Err) {
                    activity.currLevel = 4;
                    JSONObject jitem;
                    // Cleared before filling so items from a previously scanned cell do not
                    // remain.
                    activity.goodList.clear();
                    itemOfTask item;
                    JSONArray jsonArray = json.getJSONArray("arr");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jitem = jsonArray.getJSONObject(i);
                        // Each entry needs all nine keys; a missing one throws into the catch
                        // below with the list already cleared and only partly refilled.
                        item = new itemOfTask(jitem.getString("iGuid"), jitem.getString("iBarcode"), jitem.getString("iCellGuid"), jitem.getInt("iQuan"),jitem.getInt("iQDone"),jitem.getString("goodName"), jitem.getString("hname"), jitem.getString("goodCode"), jitem.getString("lastBarcode"));
                        activity.goodList.add(item);
                    }

                    // The cell value becomes the title and currCell, then result is replaced by
                    // the HTML built from the new list.
                    result = json.getString("cell");
                    this.title = result;
                    activity.currCell = result;
                    result = buildHTML.makeGoodList(activity.goodList);

                } else {
                    this.title = activity.toolbar.getTitle().toString();
                    this.ErrDes = json.getString("ErrorDes");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                this.Err = true;
                this.ErrDes = "";
            }
        } else if (this.method == "postGoodBarcode") {
            // An empty title makes onPostExecute keep the current toolbar title.
            title = "";
            String url = curBaseURL + this.method;
            JSONObject json = new JSONObject();
            try {
                json.put("guid", this.param);
                json.put("userGuid", activity.currUser);
                json.put("cellGuid", activity.currCellGuid);
                json.put("devName",Build.MODEL);
                result = workWith1c.post(url, json.toString());
                json = new JSONObject(result);
                this.Err = json.getBoolean("Error");
                this.ErrDes = json.getString("ErrorDes");

                if (!this.Err) {
                    // On success the matching item's done count rises by one; with tQuantity 3 and
                    // qDone 2 it reaches 3 and the item is dropped. The break right after the
                    // removal stops the for-each before it advances over the changed list.
                    for (itemOfTask item : activity.goodList) {
                        if (item.guid==this.param) {
                            item.qDone = item.qDone + 1;
                            if (item.qDone>=item.tQuantity) {
                                activity.goodList.remove(item);
                                break;
                            }
                        }
                    }
                    result = buildHTML.makeGoodList(activity.goodList);
                } else {
                    // Nothing is rendered here; onPostExecute shows ErrDes instead.
                    result = "";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                this.Err = true;
            }

        } else if (this.method == "getCardInfo") {
            // Level 5 shows the raw reply as HTML, titled DETAILS once upper-cased.
            title = "details";
            String url = curBaseURL + this.method;
            activity.currLevel = 5;
            result = workWith1c.post(url, this.param);
        }
        return result;
    }
    @Override
    protected void onPostExecute(Object result) {
        MainActivity activity = (MainActivity) this.contextRef.get();
        if (!this.Err) {
            if (!TextUtils.isEmpty(title)) {
                activity.getSupportActionBar().setTitle(title.toUpperCase());
            }
            // The counter is bumped and written in hex so each load gets a different base host,
            // e.g. 10 gives the label da.
            activity.fakeUrl++;
            String s = Integer.toHexString(activity.fakeUrl);
            webView.loadDataWithBaseURL("http://d"+s+".ru", result.toString(), "text/html", "UTF-8", null);
            activity.PlayOk();
        } else {
            // The message may be the server's description, an empty string after a parse failure,
            // or the greeting set by autorize.
            activity.sayErr(this.ErrDes);
        }
    }
}
