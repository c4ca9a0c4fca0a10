/*
 * Listens on ParamUtils.CENTER_CMD_SERVER_PORT for control-center command connections and hands
 * each accepted socket to a new CommandSession thread, so the accept loop never waits on a
 * client's command. If the server socket cannot be created, the thread logs the error and ends
 * without entering the loop.
 */
package com.obdenix.sirm.crm.sendcenter.server;

import com.obdenix.sirm.crm.sendcenter.util.ParamUtils;
import com.obdenix.spirit.logger.LoggerFactory;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ServerSocketFactory;

import org.apache.commons.logging.Log;

public class CenterControlServer extends Thread {

    private static final Log logger = LoggerFactory.getLogger(CenterControlServer.class);
    private boolean stop = false;
    private ServerSocket server;

    public void run() {
        super.run();
        logger.info("控制中心命令接收服务启动");
        try {
            server = ServerSocketFactory.getDefault().createServerSocket(ParamUtils.CENTER_CMD_SERVER_PORT);
        } catch (IOException e) {
            logger.error("启动控制中心命令接收服务器发生错误,退出", e);
            return;
        }
        // The stop flag is read once per pass, before each accept, so setStop(true) ends the loop
        // only after the current accept returns.
        while(!stop) {
            Socket socket;
            try {
                socket = server.accept();
            } catch (IOException e) {
                logger.error("命令接收服务器接收发送错误", e);
                try {
                    // A failed accept is logged and followed by a 200 ms pause before retrying, so
                    // a lasting socket error does not spin the loop at full speed.
                    sleep(200L);
                } catch (InterruptedException e1) {
                    logger.error(e1);
                }
                continue;
            }
            CommandSession session = new CommandSession(socket);
            session.start();
        }
        logger.info("控制中心命令接收服务退出");
    }

    public boolean isStop() {
        return stop;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }
}
