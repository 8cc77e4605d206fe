/*
 * Base for command classes, holding the shared TCInterfaceAPI link. Its helpers write a command
 * and, on failure, reopen the connection once with timeout 200 and try again.
 */
package com.renvenix.baselib.battery.cmd;

import com.renvenix.baselib.battery.api.TCInterfaceAPI;

public class TCCommand {
    protected TCInterfaceAPI mAPI;

    public TCInterfaceAPI getmAPI() {
        return this.mAPI;
    }

    public TCCommand(TCInterfaceAPI api) {
        this.mAPI = api;
    }

    public boolean write_read_data(byte[] cmd, byte[] response) {
        // Discards stale input so the bytes read next belong to this command.
        this.mAPI.flushReadBuffer();
        boolean read_success = false;
        // response must be presized, since the read expects its full length within timeout 5000.
        if (this.mAPI.writeBuffer(cmd, 0, cmd.length) && this.mAPI.readBuffer(response, 0, response.length, 5000)) {
            read_success = true;
        }
        // Retry once after reopening the connection
        if (!read_success && this.mAPI.reopenConnection(200)) {
            boolean write_success = false;
            if (this.mAPI.writeBuffer(cmd, 0, cmd.length) && this.mAPI.readBuffer(response, 0, response.length, 5000)) {
                write_success = true;
            }
            return write_success;
        }
        return read_success;
    }

    public boolean writeData(byte[] cmd) {
        if (!this.mAPI.writeBuffer(cmd, 0, cmd.length)) {
            // Retried only if reopening succeeds; a second failure returns false.
            return this.mAPI.reopenConnection(200) && this.mAPI.writeBuffer(cmd, 0, cmd.length);
        }
        return true;
    }
}
