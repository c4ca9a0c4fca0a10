/*
 * Starts the console through SendCenterStarter.main on a free port written to SIRM_SETTING and
 * finds its visible JFrame. It then sends system commands over a socket. It checks that starting
 * and stopping the queue service show in both the status reply and the queue menu item's label.
 */
package com.obdenix.sirm.crm.sendcenter.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.obdenix.base.metadb.MetaDBTemplate;
import com.obdenix.sirm.crm.sendcenter.Command;
import com.obdenix.sirm.crm.sendcenter.CommandResult;
import com.obdenix.sirm.crm.sendcenter.CommandStatus;
import com.obdenix.sirm.crm.sendcenter.util.ParamUtils;

import java.awt.Frame;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JFrame;
import javax.swing.JMenuItem;

import org.junit.Test;

/**
 * Starts the console as its main does and drives its control server over a socket (needs a display).
 */
public class SendCenterStarterTest {

    /**
     * Set by the test before the console starts; send() connects to it.
     */
    private static int port;

    static CommandResult send(int type, int cmd) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            // The output stream is made first because the ObjectInputStream constructor blocks
            // until the peer's stream header arrives.
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            Command command = new Command();
            command.setType(type);
            command.setCmd(cmd);
            out.writeObject(command);
            out.flush();
            return (CommandResult) in.readObject();
        }
    }

    @Test
    public void controlServerStartsAndStopsTheQueueService() throws Exception {
        // Port 0 lets the system choose a free port, which is released at once so the console can
        // bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        new MetaDBTemplate().createSqlUpdater("insert into SIRM_SETTING(OBJID,MODULE,NAME,VALUE) values (900,'CRM','SEND_CENTER_PORT',:port)")
                .setParameter("port", String.valueOf(port)).executeUpdate();

        // another test may have loaded the settings already: read them again, as cmd 0x10 does
        ParamUtils.updateGlobalParam();
        SendCenterStarter.main(new String[0]);
        JFrame frame = null;
        // The last visible JFrame found is taken as the console window.
        for (Frame f : Frame.getFrames()) {
            if (f instanceof JFrame && f.isVisible()) {
                frame = (JFrame) f;
            }
        }
        assertEquals(2, frame.getJMenuBar().getMenuCount());
        // The queue item is the first item of the second menu; its label before starting is kept
        // to compare.
        JMenuItem queueItem = frame.getJMenuBar().getMenu(1).getItem(0);
        String startLabel = queueItem.getText();

        CommandResult status = null;
        // Polls up to 100 times, 100 ms apart, while the control server is not yet listening.
        for (int i = 0; i < 100 && status == null; i++) {
            try {
                status = send(Command.TYPE_SYSTEM, Command.CMD_SERVER_STATUS);
            } catch (java.net.ConnectException notYet) {
                Thread.sleep(100);
            }
        }
        // Type 0 means the queue service is stopped and 1 that it runs, as the start and stop
        // steps below show.
        assertEquals(0, status.getType());

        assertEquals(CommandStatus.SUCCESS, send(Command.TYPE_SYSTEM, Command.CMD_START_QUEUE).getCode());
        assertEquals(1, send(Command.TYPE_SYSTEM, Command.CMD_SERVER_STATUS).getType());
        assertNotEquals(startLabel, queueItem.getText());

        assertEquals(CommandStatus.SUCCESS, send(Command.TYPE_SYSTEM, Command.CMD_STOP_QUEUE).getCode());
        assertEquals(0, send(Command.TYPE_SYSTEM, Command.CMD_SERVER_STATUS).getType());
        assertEquals(startLabel, queueItem.getText());
    }
}
