/*
 * Gets the default TCBleAPI for this activity and wraps it in a BaseCmd when the activity is
 * created. It then queues two tasks that share baseCmd. The task on TCExecutors.printer() calls
 * checkConnState and fetches getmAPI. The task on TCExecutors.reader() reads repeatedly into a
 * 200-byte buffer. baseCmd is assigned before either task is queued.
 */
package com.renvenix.batterytest.battery.api

import android.app.Activity
import android.os.Bundle

import com.renvenix.baselib.battery.api.TCBleAPI
import com.renvenix.baselib.battery.api.TCExecutors
import com.renvenix.baselib.battery.api.TCInterfaceAPI
import com.renvenix.baselib.battery.cmd.BaseCmd

import java.nio.ByteBuffer

class BleReadActivity : Activity() {
    private var jxBleAPI: TCBleAPI? = null
    private var baseCmd: BaseCmd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        jxBleAPI = TCBleAPI.getDefault(this)
        // The cast throws if jxBleAPI is null or is not a TCInterfaceAPI.
        baseCmd = BaseCmd(jxBleAPI as TCInterfaceAPI)

        TCExecutors.printer().execute(object : Runnable {
            private var tcInterfaceAPI: TCInterfaceAPI? = null
            override fun run() {
                baseCmd!!.checkConnState()
                tcInterfaceAPI = baseCmd!!.getmAPI()
            }
        })

        startRead()
    }

    private fun startRead() {
        TCExecutors.reader().execute(object : Runnable {
            // Reads from the device into the same buffer until the activity finishes or is destroyed
            override fun run() {
                val size = 200
                val buffer = ByteBuffer.allocate(size)
                while (!isFinishing && !isDestroyed) {
                    baseCmd!!.getmAPI().readBuffer(buffer.array(), 0, size, 0)
                }
            }
        })
    }
}
