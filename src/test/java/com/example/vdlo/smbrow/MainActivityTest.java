/*
 * Drives MainActivity end to end under Robolectric against a Python process started for each test,
 * which prints its base URL as its first line of output; the activity gets that URL as the
 * "baseUrl" intent extra. Tests act only through helpers that broadcast a scan, call the web
 * client's link handler, or press Back, and each helper ends with settle so background work
 * finishes before any assertion. Assertions read the last HTML loaded into the web view, the
 * action bar title, toasts and public fields such as currLevel. Levels run from rooms (1) through
 * room map, rack, cell and good card (5), with the order list at 6.
 */
package com.example.vdlo.smbrow;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.MenuItem;
import android.webkit.HttpAuthHandler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Each job of the app, from MainActivity, against the stock service stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Badge code the service accepts; scanning it signs in, which room taps need.
     */
    private static final String BADGE = "2000000000015";
    private Process stub;
    private String baseUrl;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // Stderr is discarded, so stdout is the only stream the test reads.
        stub = new ProcessBuilder("python3", "stubs/stock.py", "0")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // readLine blocks until the process prints its first line, so the activity is built only
        // once the URL is known.
        baseUrl = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
        // setup() takes the activity through its creation lifecycle; the settle after it lets the
        // first room page finish loading.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("baseUrl", baseUrl))
                .setup().get();
        settle();
    }

    @After
    public void stop() {
        // Stops the process after every test; refusedRackCellAndGood has already destroyed it, and
        // this call comes after that.
        stub.destroy();
    }

    /** Waits for the AsyncTasks started so far, then runs their onPostExecute. */
    private void settle() throws InterruptedException {
        // The first idle runs queued main-thread work, which may start AsyncTasks.
        shadowOf(getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so this countDown runs
        // only after the tasks queued before it; the 20-second wait fails the test instead of
        // hanging.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // The second idle delivers the onPostExecute calls that finished tasks posted to the main
        // looper.
        shadowOf(getMainLooper()).idle();
    }

    private void scan(String barcode) throws InterruptedException {
        // Simulates a scanner by broadcasting the action and the data_string extra that carry the
        // code.
        activity.sendBroadcast(new Intent("scan.rcv.message").putExtra("com.symbol.datawedge.data_string", barcode));
        settle();
    }

    private void tap(String link) throws InterruptedException {
        // Calls the client's link handler directly, as a tap would, so the activity's handling
        // runs without a real page load.
        shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, link);
        settle();
    }

    private void back() throws InterruptedException {
        Thread.sleep(600); // a second Back within 500 ms would close the activity
        activity.onBackPressed();
        settle();
    }

    /** The page loaded last, whole and in UTF-8 (loadDataWithBaseURL). */
    private String page() {
        // Only loadDataWithBaseURL calls are seen here; the encoding check confirms that the
        // Cyrillic text the tests look for was loaded as UTF-8.
        assertEquals("UTF-8", shadowOf(activity.webView).getLastLoadDataWithBaseURL().encoding);
        return shadowOf(activity.webView).getLastLoadDataWithBaseURL().data;
    }

    /** How the web client answers a host that asks for HTTP authentication. */
    private String authAnswer(String host) {
        StringBuilder answer = new StringBuilder();
        // The handler records which method the client calls; an empty result means it called
        // neither. "stock" is passed as the realm.
        shadowOf(activity.webView).getWebViewClient().onReceivedHttpAuthRequest(activity.webView, new HttpAuthHandler() {
            @Override public void proceed(String user, String password) { answer.append("proceed"); }
            @Override public void cancel() { answer.append("cancel"); }
        }, host, "stock");
        return answer.toString();
    }

    private String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    private MenuItem orderListMenu() {
        // Tests read this item's title and pass it to onOptionsItemSelected to open the order
        // list.
        return activity.toolbar.getMenu().findItem(R.id.orderListMenu);
    }

    /**
     * Reaches level 4: signs in, opens room 1, then scans a rack and a cell in it.
     */
    private void openCell() throws InterruptedException {
        scan(BADGE);
        tap("http://1");
        scan("R0101");
        scan("C010101");
    }

    @Test
    public void startShowsRoomsWithUnitsLeft() {
        assertEquals("Старт", title());
        assertEquals("Заказы", orderListMenu().getTitle().toString());
        assertEquals(1, activity.currLevel);
        assertTrue(page().contains("<a href='http://1' class='room-number'>Склад 1: 8 ед.</a>"));
        assertTrue(page().contains("Склад 2: 3 ед."));
    }

    @Test
    public void badgeSignsInWithGreeting() throws Exception {
        scan(BADGE);
        // currUser holds the id the service returned for the badge, not the badge code itself.
        assertEquals("5a1c0e02-0001", activity.currUser);
        assertEquals("Добрый день Иван Петров", ShadowToast.getTextOfLatestToast());
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The same greeting is also posted as the first notification.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Добрый день Иван Петров", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void roomTapShowsRoomMap() throws Exception {
        scan(BADGE);
        tap("http://1");
        assertEquals(2, activity.currLevel);
        assertEquals("1", title());
        assertTrue(page().contains("Линия 01, стеллаж 01: 7 ед."));
    }

    @Test
    public void rackScanShowsRack() throws Exception {
        scan(BADGE);
        tap("http://1");
        scan("R0101");
        assertEquals(3, activity.currLevel);
        assertEquals("1-01-01", title());
        assertTrue(page().contains("Ячейка 01-01-1: 3 ед."));
    }

    @Test
    public void cellScanListsGoodsToPick() throws Exception {
        openCell();
        assertEquals(4, activity.currLevel);
        assertEquals("01-01-1", title());
        assertEquals(2, activity.goodList.size());
        assertTrue(page().contains("Кружка"));
        // "0/2" is picked over required units for the mug row.
        assertTrue(page().contains("0/2"));
        assertTrue(page().contains("Тарелка"));
    }

    @Test
    public void goodScanCountsPickAndDropsFinishedRow() throws Exception {
        openCell();
        // One scan of the mug raises its row to 1/2 and plays R.raw.shot.
        scan("4600000000011");
        assertTrue(page().contains("1/2"));
        assertTrue(shadowOf(activity.sp).wasResourcePlayed(R.raw.shot));
        // The plate row is complete after this one scan and leaves the list.
        scan("4600000000028");
        assertFalse(page().contains("Тарелка"));
        assertEquals(1, activity.goodList.size());
        // the service kept both picks
        assertTrue(workWith1c.post(baseUrl + "getRooms", "[]").contains("Склад 1: 6"));
    }

    @Test
    public void goodTapShowsCardAndBackReturnsToList() throws Exception {
        openCell();
        tap("http://n4600000000011");
        assertEquals(5, activity.currLevel);
        assertEquals("DETAILS", title());
        assertTrue(page().contains("Штрихкод: 4600000000011"));
        // Back from the card renders the list again at level 4 with unchanged counts.
        back();
        assertEquals(4, activity.currLevel);
        assertEquals("01-01-1", title());
        assertTrue(page().contains("0/2"));
        // the service's credentials go to its own host alone
        assertEquals("proceed", authAnswer("127.0.0.1"));
        assertEquals("cancel", authAnswer("intranet.example"));
    }

    @Test
    public void chosenOrdersLimitRoomsAndRoomMap() throws Exception {
        // Opens the order list, level 6.
        activity.onOptionsItemSelected(orderListMenu());
        settle();
        assertEquals(6, activity.currLevel);
        assertTrue(page().contains("45310493"));
        // Tapping an order link marks that order; it is the second entry in orderList.
        tap("http://0rd-0002");
        assertTrue(activity.orderList.get(1).ordChecked);
        // With an order chosen, the room page drops to 5 units in room 1 and hides room 2.
        back();
        assertEquals(1, activity.currLevel);
        assertTrue(page().contains("Склад 1: 5 ед."));
        assertFalse(page().contains("Склад 2"));
        scan(BADGE);
        tap("http://1");
        assertTrue(page().contains("Линия 01, стеллаж 01: 4 ед."));
        // the service marks the orders it was sent
        activity.onOptionsItemSelected(orderListMenu());
        settle();
        // After reopening, the marks match the orders sent to the service, not a local toggle.
        assertTrue(activity.orderList.get(1).ordChecked);
        assertFalse(activity.orderList.get(0).ordChecked);
    }

    @Test
    public void backWalksUpAndDoubleBackCloses() throws Exception {
        openCell();
        back();
        assertEquals(3, activity.currLevel);
        assertEquals("1-01-01", title());
        assertTrue(page().contains("Ячейка 01-01-1: 3 ед."));
        back();
        assertEquals(2, activity.currLevel);
        assertTrue(page().contains("Линия 01, стеллаж 01"));
        back();
        assertEquals(1, activity.currLevel);
        assertTrue(page().contains("Склад 1: 8 ед."));
        // Waits past the 500 ms window, so the first Back at level 1 only arms closing and the
        // second, right after, finishes the activity.
        Thread.sleep(600);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedAtStartAndOnOrderList() throws Exception {
        // An unknown badge is refused, and currUser stays an empty string.
        scan("999");
        assertEquals("Пропуск 999 не найден", ShadowToast.getTextOfLatestToast());
        assertEquals("", activity.currUser);
        // Without a signed-in user, the room tap is refused and the level stays 1.
        tap("http://1");
        assertEquals("Не авторизованный пользователь!!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.currLevel);
        activity.onOptionsItemSelected(orderListMenu());
        settle();
        // A scan on the order list is refused, and the level stays 6.
        scan(BADGE);
        assertEquals("и шо ты собрался сканировать-заказы?", ShadowToast.getTextOfLatestToast());
        assertEquals(6, activity.currLevel);
    }

    @Test
    public void refusedRackCellAndGood() throws Exception {
        scan(BADGE);
        tap("http://1");
        // An unknown rack is refused, and the room map stays at level 2.
        scan("R9999");
        assertEquals("Стеллаж R9999 не найден в помещении", ShadowToast.getTextOfLatestToast());
        assertEquals(2, activity.currLevel);
        scan("R0101");
        // A cell from another rack is refused, and the rack stays at level 3.
        scan("C010201");
        assertEquals("Ячейка C010201 не найдена на этом стеллаже", ShadowToast.getTextOfLatestToast());
        assertEquals(3, activity.currLevel);
        scan("C010101");
        // A good with no row in this cell is refused.
        scan("4600000000035");
        assertEquals("Товар не требуется", ShadowToast.getTextOfLatestToast());
        // another terminal picks the last plate first: the service refuses this one
        workWith1c.post(baseUrl + "postGoodBarcode", "{\"guid\":\"t-0001-2\"}");
        // The row was picked through the service first, so this scan is refused and both rows
        // stay.
        scan("4600000000028");
        assertEquals("Строка t-0001-2 не найдена или уже собрана", ShadowToast.getTextOfLatestToast());
        assertEquals(2, activity.goodList.size());
        // no reply from the service: an error, and the list stays
        stub.destroy();
        // waitFor makes sure the process has exited before the next scan, so that scan's request
        // gets no reply.
        stub.waitFor();
        scan("4600000000011");
        // The list is drawn again with the mug still at 0/2.
        assertTrue(page().contains("0/2"));
        assertEquals("", ShadowToast.getTextOfLatestToast());
    }
}
