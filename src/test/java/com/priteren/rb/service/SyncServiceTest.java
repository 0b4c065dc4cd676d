/*
 * Tests the upload pass of SyncService against a local UploadServer. Each test stores
 * BaseDeviceDataRefrigerant rows through the ORMLite DAO, starts the service, waits for the pass,
 * then compares the records the server kept with each row's status column read back from the
 * database. The assertions treat status 0 as still pending and 1 as sent. setUp and tearDown open
 * and release a fresh helper and start and stop the server, so every test starts with its own rows
 * and an empty record list.
 */
package com.priteren.rb.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import app.ble.protocol.PacketBuilder;
import app.ble.util.codec.LengthEncoder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.priteren.rb.db.DatabaseHelper;
import com.priteren.rb.model.BaseDeviceDataRefrigerant;
import lib.base.common.task.Task;
import lib.base.common.task.TaskExecutor;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.UploadServer;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
    private static final int UPLOAD_PORT = 5188;

    private final UploadServer server = new UploadServer();
    private Context context;
    private Dao<BaseDeviceDataRefrigerant, Integer> dao;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The helper is static: one that an earlier test's open screen still holds keeps that test's database.
        OpenHelperManager.setHelper(null);
        dao = OpenHelperManager.getHelper(context, DatabaseHelper.class).getDao(BaseDeviceDataRefrigerant.class);
        server.start(UPLOAD_PORT);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        OpenHelperManager.releaseHelper();
    }

    /**
     * The uId is the user and the time joined by one space, which is what held() later reads back
     * as "uuID", e.g. "ben 2016-05-02 09:00:00"; the 1250 weight is checked against the sent JSON.
     */
    private BaseDeviceDataRefrigerant record(String user, String time) throws Exception {
        BaseDeviceDataRefrigerant record = new BaseDeviceDataRefrigerant();
        record.setLoginName(user);
        record.setUId(user + " " + time);
        record.setCreateTimeS(time);
        record.setRefrigerantWeight(1250L);
        dao.create(record);
        return record;
    }

    /** Starts the service as the system does and waits for its pass on the task thread. */
    private void startSync() throws Exception {
        // startCommand hands the service its start intent; the latch task below is queued on a
        // TaskExecutor after it, and the 40-second bound turns a hung pass into a failed assertion
        // instead of a blocked test.
        ServiceController<SyncService> service = Robolectric.buildService(SyncService.class).create().startCommand(0, 1);
        CountDownLatch passDone = new CountDownLatch(1);
        new TaskExecutor().execute(new Task() {
            @Override
            public void run() {
                passDone.countDown();
            }
        });
        assertTrue(passDone.await(40, TimeUnit.SECONDS));
        service.destroy();
    }

    /**
     * Arrival order is kept, so the list also shows the order in which the pass sent its records.
     */
    private List<String> held() {
        List<String> ids = new ArrayList<>();
        for (JsonObject record : server.getRecords()) {
            ids.add(record.get("uuID").getAsString());
        }
        return ids;
    }

    /**
     * The row is queried again by id because the service updates the stored row, not this
     * in-memory object.
     */
    private int status(BaseDeviceDataRefrigerant record) throws Exception {
        return dao.queryForId(record.id).status;
    }

    @Test
    public void startUploadsPendingRecordsOnce() throws Exception {
        BaseDeviceDataRefrigerant older = record("anna", "2016-05-01 09:00:00");
        BaseDeviceDataRefrigerant newer = record("ben", "2016-05-02 09:00:00");

        startSync();

        // ben's newer row comes first, so a pass sends the newest records first.
        assertEquals(List.of("ben 2016-05-02 09:00:00", "anna 2016-05-01 09:00:00"), held());
        assertEquals(1250L, server.getRecords().get(0).get("refrigerantWeight").getAsLong());
        assertEquals(1, status(older));
        assertEquals(1, status(newer));

        // Both rows now have status 1, so a second pass sends nothing and the server still holds 2
        // records.
        startSync();
        assertEquals(2, server.getRecords().size());
    }

    @Test
    public void loggedInStartUploadsOnlyThatUsersRecords() throws Exception {
        // With a successful login saved for "anna", the pass selects only her rows, and ben's row
        // stays at status 0.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("preference_success_login", true)
                .putString("preference_last_loginname", "anna").commit();
        BaseDeviceDataRefrigerant own = record("anna", "2016-05-01 09:00:00");
        BaseDeviceDataRefrigerant other = record("ben", "2016-05-02 09:00:00");

        startSync();

        assertEquals(List.of("anna 2016-05-01 09:00:00"), held());
        assertEquals(1, status(own));
        assertEquals(0, status(other));
    }

    @Test
    public void passSendsTheHundredNewestAndLeavesTheRestForTheNext() throws Exception {
        BaseDeviceDataRefrigerant oldest = record("anna", "2016-05-01 08:00:00");
        // Times run from 09:00:00 to 09:01:39 (i = 99 gives 1 minute 39 seconds), all newer than
        // the 08:00:00 row, so a 100-record pass leaves exactly that oldest row for the next pass.
        for (int i = 0; i < 100; i++) {
            record("anna", String.format("2016-05-01 09:%02d:%02d", i / 60, i % 60));
        }

        startSync();
        assertEquals(100, server.getRecords().size());
        assertEquals(0, status(oldest));

        startSync();
        assertEquals(101, server.getRecords().size());
        assertEquals(1, status(oldest));
    }

    @Test
    public void failedPassesLeaveRecordsPending() throws Exception {
        BaseDeviceDataRefrigerant pending = record("anna", "2016-05-01 09:00:00");
        // The active network is saved so it can be put back; with none active the pass reaches no
        // server and the row stays pending.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        startSync();
        assertEquals(0, server.getRecords().size());
        assertEquals(0, status(pending));

        shadowOf(connectivity).setActiveNetworkInfo(connected);
        // With the server stopped the connection is refused, and the row must still stay pending.
        server.stop();
        startSync();
        assertEquals(0, status(pending));

        // setReuseAddress lets this socket bind the port just closed by server.stop(); it answers
        // resultCode "2", and a non-zero code must leave the row at 0.
        try (ServerSocket refusing = new ServerSocket()) {
            refusing.setReuseAddress(true);
            refusing.bind(new InetSocketAddress("127.0.0.1", UPLOAD_PORT));
            new Thread(() -> answerAfterPacket(refusing, "{\"resultCode\":\"2\"}")).start();
            startSync();
        }
        assertEquals(0, status(pending));
    }

    /** Reads the packet until the sender falls silent, then answers the line. */
    private static void answerAfterPacket(ServerSocket listening, String line) {
        // The app sends no end marker and keeps its side open, so the 500 ms read timeout is what
        // ends the drain; any IOException becomes an IllegalStateException on this helper thread.
        try (Socket socket = listening.accept()) {
            socket.setSoTimeout(500);
            try {
                while (socket.getInputStream().read(new byte[8192]) > 0) {
                    // drain
                }
            } catch (SocketTimeoutException silent) {
                // the whole packet is in
            }
            socket.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void packetsComeApartIntoTheirJson() {
        // Lengths are left-padded to 4 ASCII digits, the form takeApart matches with "%04d".
        assertEquals("0000", LengthEncoder.encode("0"));
        assertEquals("0042", LengthEncoder.encode("42"));
        assertEquals("9999", LengthEncoder.encode("9999"));
        String json = "{\"listDataRefrigerant\":[{\"refrigerantType\":\"R410A 冷媒\"}],\"loginName\":\"安娜\",\"orgCode\":\"X\"}";
        // PacketBuilder adds random filler of random length, so 20 rounds try takeApart on several
        // layouts, each with multi-byte UTF-8 text inside the JSON.
        for (int i = 0; i < 20; i++) {
            JsonObject packet = UploadServer.takeApart(PacketBuilder.buildPacket(json));
            JsonElement record = packet.getAsJsonArray("listDataRefrigerant").get(0);
            assertEquals("R410A 冷媒", record.getAsJsonObject().get("refrigerantType").getAsString());
            assertEquals("安娜", packet.get("loginName").getAsString());
        }
    }
}
