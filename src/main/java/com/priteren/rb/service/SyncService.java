/*
 * Uploads locally stored refrigerant records over a TCP socket and flags them as uploaded in the
 * ORMLite database. Each start command runs syncData in the background. syncData queries up to 100
 * of the newest rows with status 0, and uploadRecords wraps them in a packet, sends it and reads
 * one reply line. markAsUploaded then sets status to 1 for exactly those ids, but only when the
 * reply carries resultCode "0". The database helper is obtained in onCreate and released in
 * onDestroy, so both database methods need onCreate to have run first.
 */
package com.priteren.rb.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import app.ble.protocol.PacketBuilder;
import lib.base.common.task.Task;
import lib.base.common.task.TaskExecutor;
import app.ble.util.HexUtil;
import lib.base.common.util.NetworkUtil;
import lib.android.common.util.PrefUtil;
import lib.base.data.json.JsonParser;

import com.priteren.core.log.AppLog;
import com.priteren.rb.db.DatabaseHelper;
import com.priteren.rb.model.BaseDeviceDataRefrigerant;
import com.priteren.rb.model.RefrigerantBalanceDataDacket;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SyncService extends Service {

    /**
     * Set in onCreate and returned from every onStartCommand.
     */
    private int startMode;       // indicates how to behave if the service is killed
    private IBinder binder;      // interface for clients that bind
    private boolean allowRebind; // indicates whether onRebind should be used

    /**
     * Non-null only between onCreate and onDestroy; syncData and markAsUploaded use it without a
     * null check.
     */
    protected DatabaseHelper databaseHelper = null;

    /**
     * Has no members, so a bound client gets only an IBinder token and no access to this service.
     */
    public class LocalBinder extends Binder {
    }

    private void syncData() {
        // Offline means no query at all; the rows stay pending for the next start.
        if (!NetworkUtil.isConnected(getApplicationContext())) {
            Log.e("SyncService", "Network is not available!");
            return;
        }

        List<BaseDeviceDataRefrigerant> uploadData = new ArrayList<>();
        final String loginName = PrefUtil.getString(getApplicationContext(), "preference_last_loginname", "");
        // The defaults make an absent preference count as not logged in, which selects the
        // unfiltered query below.
        boolean isLogined = PrefUtil.getBoolean(getApplicationContext(), "preference_success_login", false);

        Log.i("SyncService", "query data... ");

        try {
            Dao<BaseDeviceDataRefrigerant, Integer> dao = databaseHelper.getDao(BaseDeviceDataRefrigerant.class);
            QueryBuilder<BaseDeviceDataRefrigerant, Integer> queryBuilder = dao.queryBuilder();

            // Newest first, at most 100 rows per run. Sent rows drop out through status 1, so 250
            // pending rows need three successful runs (100, 100, 50).
            queryBuilder.orderBy("createTimeS", false)
                    .limit(100L)
                    .offset(0L);

            // Only when logged in with a known name are the rows limited to that user; otherwise
            // every pending row is eligible.
            if (isLogined && !TextUtils.isEmpty(loginName)) {
                queryBuilder.where().eq("status", 0).and().eq("loginName", loginName);
            } else {
                queryBuilder.where().eq("status", 0);
            }

            uploadData = queryBuilder.query();
        } catch (SQLException ex) {
            // On a query failure uploadData stays the empty list, so the size check below ends the
            // run.
            AppLog.error(ex, ex.getMessage());
        }

        Log.i("SyncService", "generate json data... ");

        if (uploadData == null || uploadData.size() <= 0 ) {
            Log.i("SyncService", "generate json data end,size =0,end upload data. ");

            return;
        }

        final String jsonData = JsonParser.toJson(uploadData, new TypeToken < List < BaseDeviceDataRefrigerant >> () {
        }.getType());

        Log.i("SyncService", "query list result...");
        AppLog.info(jsonData);

        boolean isUploaded = uploadRecords(uploadData);

        // Rows are marked only after the server confirms. On any failure they keep status 0 and
        // are picked up again next time.
        if (isUploaded) {
            Log.i("SyncService", "do upload result success,and will update data... ");
            markAsUploaded(uploadData);
        }
    }



    /**
     * Returns true only when the server answers with a JSON line whose resultCode is "0". An empty
     * list, no network, any exception, an empty reply or a missing key all yield false.
     */
    private boolean uploadRecords(List<BaseDeviceDataRefrigerant> records) {

        String msg ="";
        boolean result = false;

        String response = "";

        Log.i("SyncService", "do upload start.. ");

        if(records.size() <= 0 ){
            Log.i("SyncService", "list size <= 0");
            return false;
        }

        if (!NetworkUtil.isConnected(this)){
            Log.i("SyncService", "Network is not available!");
            return false;
        }

        Socket socket = null;
        BufferedOutputStream sendStream = null;

        try {

            socket = new Socket();

            // Gives up connecting after 10,000 ms; the resulting SocketTimeoutException is handled
            // below.
            socket.connect(new InetSocketAddress("upload.example", 5188), 10000);

            // Read timeout of 20,000 ms, which bounds the readLine wait for the server's reply.
            socket.setSoTimeout(20000);

            Log.i("SyncService", "socket initialized..." );

            RefrigerantBalanceDataDacket refrigerantBalanceDataDacket = new RefrigerantBalanceDataDacket();

            refrigerantBalanceDataDacket.setListDataRefrigerant(records);

            // The login name is read again here, so the packet carries whatever the preference
            // holds at send time.
            refrigerantBalanceDataDacket.setLoginName(PrefUtil.getString(getApplicationContext(), "preference_last_loginname", "") );

            refrigerantBalanceDataDacket.setOrgCode("VENDOR_BALANCE");

            Log.i("SyncService", "rf data produced..." );

            String dataStr = JsonParser.toJson(refrigerantBalanceDataDacket, RefrigerantBalanceDataDacket.class);
            AppLog.debug(dataStr);

            // The JSON text is framed by PacketBuilder; only the framed bytes go on the wire.
            byte[] sendByte = PacketBuilder.buildPacket(dataStr);

            Log.i("SyncService", "start socket uploaded..." );

            sendStream = new BufferedOutputStream(socket.getOutputStream());

            Log.i("SyncService", "syncData ->" + HexUtil.toHex(sendByte));

            sendStream.write(sendByte);
            sendStream.flush();

            BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));

            // Blocks until a newline, stream end or timeout. At stream end it returns null, which
            // the isEmpty check treats like an empty reply.
            response = br.readLine();

            Log.d("SyncService", "Data From server: " + response );

            if (!TextUtils.isEmpty(response)) {

                JSONObject jsonResponse = new JSONObject(response);

                if (jsonResponse.has("resultCode")) {
                    // Any other resultCode leaves result false, while msg still reports a normal
                    // finish.
                    result = "0".equals(jsonResponse.getString("resultCode"));
                    msg = "传输正常完成";
                }
            }

            Log.i("SyncService", "end socket uploaded..." );

        } catch (BindException e) {
            // The specific socket failures are caught before the generic Exception so each gets
            // its own message. Malformed reply JSON lands in the generic branch. Every catch
            // leaves result false.
            msg = "IP地址或端口绑定异常！";
            AppLog.error(e, e.getMessage());
        } catch (UnknownHostException e) {
            msg = "未识别主机地址！";
            AppLog.error(e, e.getMessage());
        } catch (SocketTimeoutException e) {
            msg = "连接超时！";
            AppLog.error(e, e.getMessage());
        } catch (ConnectException e) {
            msg = "拒绝连接！";
            AppLog.error(e, e.getMessage());
        } catch (Exception e) {
            msg = "失败啦！";
            AppLog.error(e, e.getMessage());
        } finally {

            try {
                if (null != socket) {
                    // Closing the socket also closes its input and output streams, including the
                    // reader that is never closed on its own.
                    socket.close();
                }
                if (null != sendStream) {
                    sendStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // msg stays empty when the reply is empty or has no resultCode.
            Log.i("SyncService", msg );
        }

        return result;
    }



    /**
     * Collects the ids of the sent records and sets status to 1 for them in one update. For
     * records with ids 5 and 9, only rows 5 and 9 change.
     */
    private void markAsUploaded(List<BaseDeviceDataRefrigerant> records) {

        Log.i("SyncService", "updating Data... ");

        List<Integer> ids = new ArrayList<>();

        for (BaseDeviceDataRefrigerant r : records) {
            ids.add(r.id);
        }

        Log.i("SyncService", ids.toString());

        try {
            Dao<BaseDeviceDataRefrigerant, Integer> dao = databaseHelper.getDao(BaseDeviceDataRefrigerant.class);
            UpdateBuilder<BaseDeviceDataRefrigerant, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("status", 1);
            // The IN clause limits the update to the rows actually uploaded, not every row with
            // status 0.
            updateBuilder.setWhere(updateBuilder.where().in("id", ids));
            PreparedUpdate<BaseDeviceDataRefrigerant> preparedUpdate = updateBuilder.prepare();
            AppLog.debug(preparedUpdate.getStatement());

            dao.update(preparedUpdate);

            Log.i("SyncService", "Data updated... ");

        } catch (SQLException ex) {
            // A failed update is only logged, so those rows keep status 0 and are sent again on
            // the next sync.
            AppLog.error(ex, ex.getMessage());
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        AppLog.verbose("SyncService onCreate() called!");

        // START_NOT_STICKY means the system will not recreate the service after killing it until
        // it is started again.
        startMode = Service.START_NOT_STICKY;
        allowRebind = true;
        binder = new LocalBinder();

        // The guard keeps a repeated onCreate from taking a second helper reference.
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        AppLog.verbose("SyncService onDestroy() called!");

        if (databaseHelper != null) {
            // OpenHelperManager counts references, so this release pairs with the single getHelper
            // in onCreate.
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onRebind(android.content.Intent)
     */
    @Override
    public void onRebind(Intent intent) {

    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.verbose("SyncService onStartCommand() called!");
        // run the sync in the background

        TaskExecutor taskExecutor = new TaskExecutor();
        taskExecutor.execute(new Task() {
            @Override
            public void run() {
                super.run();
                syncData();
            }
        });

        // This is the START_NOT_STICKY value set in onCreate.
        return startMode;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onUnbind(android.content.Intent)
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind for later binds, and onRebind does
        // nothing.
        return allowRebind;
    }
}
