/*
 * Builds a Swing control window whose menus start and stop three background services through one
 * shared ServerControlManage, then launches a CenterControlServer. Each control menu item toggles
 * between the CMD_START and CMD_STOP action commands. A click runs startService or stopService on
 * a new thread and flips the item's command and label at once. updateCommandItem lets other code
 * set an item's state to match a service change made elsewhere. Both exit paths, the menu and the
 * tray, call stopRunTask before System.exit. With a system tray, closing the window disposes it,
 * and activating the tray icon shows it again.
 */
package com.obdenix.sirm.crm.sendcenter.frame;

import com.obdenix.sirm.crm.sendcenter.manage.ServerControlManage;
import com.obdenix.sirm.crm.sendcenter.server.CenterControlServer;
import com.obdenix.spirit.logger.LoggerFactory;

import java.awt.AWTException;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.UIManager;

import org.apache.commons.logging.Log;

public class SendCenterStarter {
    /**
     * Action commands stored on each control item; the item's current command decides whether its
     * next click starts or stops the matching service.
     */
    private static final String CMD_START = "START";
    private static final String CMD_STOP = "STOP";

    private static final Log logger = LoggerFactory.getLogger(SendCenterStarter.class);
    /**
     * One manager shared by every menu handler, stopRunTask and callers of getServerControl, so
     * the running-service state is held in a single place.
     */
    private static ServerControlManage control = new ServerControlManage();

    /**
     * Set and started at the end of main; stopRunTask asks it to stop.
     */
    private static CenterControlServer server = null;

    private static JFrame mainFrame;

    /**
     * Kept as fields so updateCommandItem can change their command and label after main has built
     * them.
     */
    private static JMenuItem queueItem, sendItem, checkItem;

    public static void main(String[] args) {

        try {
            // A failure to load this look and feel is only logged, and the window keeps the
            // default look.
            UIManager.setLookAndFeel(
                    "com.birosoft.liquid.LiquidLookAndFeel");
        } catch (Exception ex) {
            logger.info(ex);
        }

        mainFrame = new JFrame("\u53d1\u9001\u4e2d\u5fc3\u63a7\u5236\u53f0");

        // Both icons are classpath resources; the small one is used only for the tray icon.
        Image icon = Toolkit.getDefaultToolkit().getImage(SendCenterStarter.class.getClassLoader().getResource("logo.jpg"));
        Image iconSmall = Toolkit.getDefaultToolkit().getImage(SendCenterStarter.class.getClassLoader().getResource("logo_s.jpg"));
        mainFrame.setIconImage(icon);

        JMenuBar bar = new JMenuBar();
        mainFrame.setJMenuBar(bar);

        JMenu menu = new JMenu("\u7cfb\u7edf");
        bar.add(menu);

        JMenuItem item = new JMenuItem("\u9000\u51fa");
        item.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                stopRunTask();
                System.exit(0);
            }
        });
        menu.add(item);

        // The menu variable is reused for the second menu, which is added to the bar after its
        // three items.
        menu = new JMenu("\u63a7\u5236");
        queueItem = new JMenuItem("\u542f\u52a8\u961f\u5217");
        queueItem.setActionCommand(CMD_START);
        // Example: the item starts with CMD_START, so the first click starts START_QUEUE and
        // switches the item to CMD_STOP with the stop label; the next click calls stopService with
        // stopTye 1 and switches back. The label changes before the thread finishes, so it shows
        // the request, not a confirmed state.
        queueItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                String cmd = e.getActionCommand();
                JMenuItem item = (JMenuItem) e.getSource();
                if (CMD_START.equals(cmd)) {
                    // The synchronized manager call runs on its own thread so the Swing event
                    // thread does not wait for it.
                    new Thread() {

                        @Override
                        public void run() {
                            super.run();
                            control.startService(ServerControlManage.START_QUEUE);
                        }

                    }.start();
                    item.setActionCommand(CMD_STOP);
                    item.setText("\u5173\u95ed\u961f\u5217");
                } else {
                    new Thread() {

                        @Override
                        public void run() {
                            super.run();
                            control.stopService(ServerControlManage.START_QUEUE, 1);
                        }

                    }.start();
                    item.setActionCommand(CMD_START);
                    item.setText("\u542f\u52a8\u961f\u5217");
                }
            }
        });
        menu.add(queueItem);

        sendItem = new JMenuItem("\u542f\u52a8\u53d1\u9001");
        sendItem.setActionCommand(CMD_START);
        // Same toggle as the queue item, driving START_SEND.
        sendItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                String cmd = e.getActionCommand();
                JMenuItem item = (JMenuItem) e.getSource();
                if (CMD_START.equals(cmd)) {
                    new Thread() {

                        @Override
                        public void run() {
                            super.run();
                            control.startService(ServerControlManage.START_SEND);
                        }

                    }.start();
                    item.setActionCommand(CMD_STOP);
                    item.setText("\u5173\u95ed\u53d1\u9001");
                } else {
                    new Thread() {

                        @Override
                        public void run() {
                            super.run();
                            control.stopService(ServerControlManage.START_SEND, 1);
                        }

                    }.start();
                    item.setActionCommand(CMD_START);
                    item.setText("\u542f\u52a8\u53d1\u9001");
                }
            }
        });
        menu.add(sendItem);

        checkItem = new JMenuItem("\u542f\u52a8\u9000\u4fe1\u68c0\u67e5");
        checkItem.setActionCommand(CMD_START);
        // Same toggle as the queue item, driving START_CHECK.
        checkItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                String cmd = e.getActionCommand();
                JMenuItem item = (JMenuItem) e.getSource();
                if (CMD_START.equals(cmd)) {
                    new Thread() {

                        @Override
                        public void run() {
                            super.run();
                            control.startService(ServerControlManage.START_CHECK);
                        }

                    }.start();
                    item.setActionCommand(CMD_STOP);
                    item.setText("\u5173\u95ed\u9000\u4fe1\u68c0\u67e5");
                } else {
                    new Thread() {

                        @Override
                        public void run() {
                            super.run();
                            control.stopService(ServerControlManage.START_CHECK, 1);
                        }

                    }.start();
                    item.setActionCommand(CMD_START);
                    item.setText("\u542f\u52a8\u9000\u4fe1\u68c0\u67e5");
                }
            }
        });
        menu.add(checkItem);

        bar.add(menu);

        // Opens maximized; the 600 by 500 minimum applies once the window is restored.
        mainFrame.setExtendedState(JFrame.MAXIMIZED_BOTH);
        mainFrame.setMinimumSize(new Dimension(600, 500));

        mainFrame.setContentPane(new SendCenterMainFrame().getRoot());
        mainFrame.setVisible(true);
        if (SystemTray.isSupported()) {
            SystemTray tray = SystemTray.getSystemTray();
            PopupMenu popup = new PopupMenu();
            MenuItem defaultItem = new MenuItem("EXIT");
            defaultItem.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    stopRunTask();
                    System.exit(0);
                }
            });
            popup.add(defaultItem);

            TrayIcon trayIcon = new TrayIcon(iconSmall, "\u53d1\u9001\u4e2d\u5fc3\u63a7\u5236\u53f0", popup);

            try {
                // Activating the tray icon shows the window again after a close has disposed it.
                trayIcon.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        if (!mainFrame.isVisible()) {
                            mainFrame.setVisible(true);
                        }
                    }
                });
                tray.add(trayIcon);
                // Reached only if the tray icon was added; if tray.add throws, the frame keeps
                // JFrame's default close behaviour, which hides the window.
                mainFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            } catch (AWTException e) {
                logger.error(e);
            }
        } else {
            // Without a tray there is no way to bring the window back, so closing it ends the JVM.
            mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        }

        // The server thread is started only after the window is visible.
        server = new CenterControlServer();
        server.start();

    }

    public static ServerControlManage getServerControl() {
        return control;
    }


    private static void stopRunTask() {
        // Type 0 takes the stop-everything branch of stopService, which also shuts down the shared
        // executor.
        control.stopService(0, 1);

        server.setStop(true);
    }

    /**
     * Only type 1 has an effect. The bits of cmd are tested in the order 1, 2, 4, 8, 0x40, 0x80,
     * and only the first one set is applied: 1 and 2 mark the queue as started or stopped, 4 and 8
     * the sender, 0x40 and 0x80 the check. For example, cmd 5 (1|4) updates only the queue item,
     * and the send item keeps its state.
     */
    public static void updateCommandItem(int type, int cmd) {
        if (type == 1) {
            if ((cmd & 1) > 0) {
                queueItem.setActionCommand(CMD_STOP);
                queueItem.setText("\u5173\u95ed\u961f\u5217");
            } else if ((cmd & 2) > 0) {
                queueItem.setActionCommand(CMD_START);
                queueItem.setText("\u542f\u52a8\u961f\u5217");
            } else if ((cmd & 4) > 0) {
                sendItem.setActionCommand(CMD_STOP);
                sendItem.setText("\u5173\u95ed\u53d1\u9001");
            } else if ((cmd & 8) > 0) {
                sendItem.setActionCommand(CMD_START);
                sendItem.setText("\u542f\u52a8\u53d1\u9001");
            } else if ((cmd & 0x40) > 0) {
                checkItem.setActionCommand(CMD_STOP);
                checkItem.setText("\u5173\u95ed\u9000\u4fe1\u68c0\u67e5");
            } else if ((cmd & 0x80) > 0) {
                checkItem.setActionCommand(CMD_START);
                checkItem.setText("\u542f\u52a8\u9000\u4fe1\u68c0\u67e5");
            }

        }
    }

}
