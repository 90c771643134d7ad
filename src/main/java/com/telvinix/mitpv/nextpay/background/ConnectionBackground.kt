/*
 * Watches connectivity broadcasts and, once the device is back online, resends locally stored
 * transactions to the server. onStartCommand registers a receiver whose callback updates
 * ConnectionHelper's online flag. On a reconnect, the callback also posts a delayed call to
 * getTransactions on the main thread. getTransactions reads every BeanLocalTransactions row, sends
 * each row's xml through ServiceHelper and deletes the rows the server accepts. The pendingSends
 * counter is shared between a batch and its callbacks, so a new batch cannot start until every
 * request of the current one has answered. Bound clients reach the running instance through
 * MyBinder.
 */
package com.telvinix.mitpv.nextpay.background

import android.annotation.SuppressLint
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.telvinix.mitpv.nextpay.beans.BeanLocalTransactions
import com.telvinix.mitpv.nextpay.client.ServiceHelper
import com.telvinix.mitpv.nextpay.client.ServiceResponse
import com.telvinix.mitpv.nextpay.utilities.SERVER_MPOS
import com.telvinix.mitpv.nextpay.utilities.Utilities
import com.raizlabs.android.dbflow.sql.language.SQLite
import mx.com.telvinix.mposintegration.enums.MPosErrorMessage

class ConnectionBackground : Service()  {

    val CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE"
    private val mBinder = MyBinder()
    private var receiver: BroadcastReceiver? = null
    private var contexts: Context? = null
    /**
     * Bound to the main looper, so delayed resends run on the UI thread; onDestroy clears anything
     * still queued on it.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Counts the requests of the current batch that still await a response or an error; zero means
     * no batch is in flight.
     */
    private var pendingSends = 0

    override fun onBind(intent: Intent?): IBinder {
        return mBinder
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        Toast.makeText(this, "Service Started", Toast.LENGTH_LONG).show()

        val filter = IntentFilter()
        filter.addAction(CONNECTIVITY_CHANGE_ACTION)

        // onStartCommand can run several times for one service instance, so any earlier receiver
        // is unregistered before a new one replaces it.
        receiver?.let { unregisterReceiver(it) }
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                contexts = context
                val ACTION = intent.action
                Utilities.showLog("action==== $ACTION")
                if (CONNECTIVITY_CHANGE_ACTION == ACTION) {
                    if (!ConnectionHelper.isConnectedOrConnecting(context)) {
                        // Loss events less than 1000 ms after the last recorded one are ignored.
                        // With a loss stored at t=0, one at t=600 returns early, while one at
                        // t=1500 stores the new time and continues. -1 means no loss has been
                        // recorded yet.
                        if (ConnectionHelper.getLastNoConnectionTs() == -1L) {
                            ConnectionHelper.setLastNoConnectionTs(System.currentTimeMillis())
                        } else {
                            if (System.currentTimeMillis() - ConnectionHelper.getLastNoConnectionTs() > 1000) {
                                ConnectionHelper.setLastNoConnectionTs(System.currentTimeMillis())
                            } else {
                                return
                            }
                        }
                        // Logs only on the change from online to offline, not on every repeated
                        // loss event.
                        if (ConnectionHelper.isOnline()) {
                            ConnectionHelper.setOnline(false)
                            Log.i("NETWORK123", "Connection lost")
                            Utilities.showLog("****yyy****** No hay conexión")
                        }
                    } else {
                        Log.i("NETWORK123", "Connected")
                        ConnectionHelper.setOnline(true)
                        Utilities.showLog("***kkk******* Hay conexión")
                        // 1 = WIFI, 0 = mobile data
                        if (ConnectionHelper.connectionType(context) == 1) {
                            // WiFi waits 1000 ms and type 0 waits 500 ms before sending; any other
                            // connection type starts no resend.
                            handler.postDelayed({
                                Utilities.showLog(">>>>>> entra a tipo WIFI  " + ConnectionHelper.connectionType(context))
                                getTransactions()
                            }, 1000)
                        } else if (ConnectionHelper.connectionType(context) == 0) {
                            handler.postDelayed({
                                Utilities.showLog(">>>>>> entra a tipo Datos  " + ConnectionHelper.connectionType(context))
                                getTransactions()
                            }, 500)
                        }
                    }
                }
            }
        }

        if (Build.VERSION.SDK_INT >= 33)
            registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        else
            registerReceiver(receiver, filter)

        // START_STICKY asks the system to recreate the service after it is killed, which registers
        // the receiver again.
        return Service.START_STICKY
    }


    override fun onDestroy() {
        super.onDestroy()
        // Drops queued resends so getTransactions cannot run after the service is gone.
        handler.removeCallbacksAndMessages(null)
        if (receiver != null)
            unregisterReceiver(receiver)

        Toast.makeText(this, "Service Destroyed", Toast.LENGTH_LONG).show()
    }


    inner class MyBinder : Binder() {
        fun getService(): ConnectionBackground {
            return this@ConnectionBackground
        }
    }

    private fun getTransactions(){
        // Skips while the previous batch still has answers outstanding.
        if (pendingSends > 0) return
        val list:List<BeanLocalTransactions>? = SQLite.select().from(BeanLocalTransactions::class.java).queryList()
        if (list != null && list.size > 0){
            // Set to the full batch size before any request starts, so the callbacks' decrements
            // bring it back to zero once every request has answered.
            pendingSends = list.size
            for(i in list.indices){
                Utilities.showLog(list[i]?.xml!!)
                Utilities.updateSecurityProvider(this)
                ServiceHelper(list[i]?.xml!!, Utilities.getEnvironment(SERVER_MPOS),
                    object : ServiceResponse {
                        override fun onServerResponse(response: String) {
                            Utilities.showLog("onServerResponse $response")
                            pendingSends--

                            if(response.contains("ST_RESULT=success")){
                                Utilities.showLog("operación a eliminar? ${list[i].id}")
                                list[i].delete()
                            }

                        }

                        override fun onServerError(mitErrorMessage: MPosErrorMessage) {
                            Utilities.showLog("onServerError $mitErrorMessage")
                            pendingSends--

                        }
                    }).execute()
            }
        }else{
            Utilities.showLog("No hay transacciones")
        }
    }

}
