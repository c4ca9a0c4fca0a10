/*
 * Serves one command connection: it reads a single serialized object and, if that object is a
 * Command, runs it through dealCommand and writes the CommandResult back. Type 1 commands reload
 * global parameters, start or stop services through SendCenterStarter's server control, or report
 * start status. Type 2 commands pass manual-send requests to the IManSendDoc service. Any
 * exception in run closes the socket.
 */
package com.obdenix.sirm.crm.sendcenter.server;

import com.obdenix.sirm.crm.sendcenter.Command;
import com.obdenix.sirm.crm.sendcenter.CommandResult;
import com.obdenix.sirm.crm.sendcenter.CommandStatus;
import com.obdenix.sirm.crm.sendcenter.frame.SendCenterStarter;
import com.obdenix.sirm.crm.sendcenter.service.SendCenterServiceFactory;
import com.obdenix.sirm.crm.sendcenter.util.ParamUtils;
import com.obdenix.spirit.logger.LoggerFactory;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

public class CommandSession extends Thread{

    private static final Log logger = LoggerFactory.getLogger(CommandSession.class);

    private Socket socket;

    public CommandSession(Socket socket) {
        this.socket = socket;
    }

    public void run() {
        super.run();
        if(socket == null) {
            return;
        }
        try {
            // The output stream is built before the input stream because ObjectOutputStream writes
            // its header on construction, while ObjectInputStream's constructor blocks until it
            // reads the peer's header; a client doing the same then cannot deadlock.
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            Object cmdObj = in.readObject();
            // Any other object, or null, gets no reply; the streams are just closed.
            if(cmdObj != null && cmdObj instanceof Command) {
                Command cmd = (Command)cmdObj;
                logger.info("CMD:" + cmd.getCmd() + ",TYPE:" + cmd.getType());
                CommandResult result = dealCommand(cmd);
                out.writeObject(result);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            try {
                socket.close();
            } catch (IOException e1) {
                logger.error(e1);
            }
        }
    }

    /**
     * Builds the reply for one command. A command whose type is null or neither 1 nor 2 returns a
     * result whose code and reason this method never sets.
     */
    private CommandResult dealCommand(Command cmd) {
        CommandResult result = new CommandResult();
        try {
            // cmd is tested as a bit mask, but the else-if chain acts only on the first set bit in
            // the order 0x10, 1, 2, 4, 8, 0x20, 0x40, 0x80. For example, cmd 0x11 only reloads
            // global parameters and cmd 3 only calls startService(1).
            if(cmd.getType() != null && cmd.getType() == 1) {
                if((cmd.getCmd() & 0x10) > 0) {
                    ParamUtils.updateGlobalParam();
                } else if((cmd.getCmd() & 1) > 0) {
                    SendCenterStarter.getServerControl().startService(1);
                } else if((cmd.getCmd() & 2) > 0) {
                    SendCenterStarter.getServerControl().stopService(1, 1);
                } else if((cmd.getCmd() & 4) > 0) {
                    SendCenterStarter.getServerControl().startService(2);
                } else if((cmd.getCmd() & 8) > 0) {
                    SendCenterStarter.getServerControl().stopService(2, 1);
                } else if((cmd.getCmd() & 0x20) > 0) {
                    // For the status query, the start status travels back in the result's type
                    // field.
                    result.setType(SendCenterStarter.getServerControl().getStartStatus());
                } else if((cmd.getCmd() & 0x40) > 0) {
                    SendCenterStarter.getServerControl().startService(4);
                } else if((cmd.getCmd() & 0x80) > 0) {
                    SendCenterStarter.getServerControl().stopService(4, 1);
                }
                // Reached for every type 1 command, even one with no recognised bit such as cmd 0,
                // so such a command is recorded and answered with SUCCESS.
                SendCenterStarter.updateCommandItem(cmd.getType(), cmd.getCmd());
                result.setCode(CommandStatus.SUCCESS);
                result.setReason("操作成功");
            } else if(cmd.getType() != null && cmd.getType() == 2) {

                // As with type 1, only the first set bit among 1, 2, 4, 8 and 0x10 is acted on.
                // When its required content or data is missing, no code is set.
                if((cmd.getCmd() & 1) > 0) {
                    if(StringUtils.isNotEmpty(cmd.getContent())) {
                        Integer[] ids = SendCenterServiceFactory.getManSendService().checkDocCanSend(cmd.getContent());
                        Map data = new HashMap();
                        // The ids that passed the check go back under the key "idlist".
                        data.put("idlist", ids);
                        result.setCode(CommandStatus.SUCCESS);
                        result.setData(data);
                    }
                } else if((cmd.getCmd() & 2) > 0) {
                    if(cmd.getData() != null) {
                        Map data = SendCenterServiceFactory.getManSendService().checkSendRepeat(cmd.getData());
                        // The cast unboxes the "success" entry. A map without it throws here, and
                        // the catch below turns that into RUNTIME_ERROR.
                        if(data != null && (Boolean)data.get("success")) {
                            result.setCode(CommandStatus.SUCCESS);
                            result.setData(data);
                        } else {
                            result.setCode(CommandStatus.APP_ERROR);
                            result.setData(data);
                        }
                    }
                } else if((cmd.getCmd() & 4) > 0) {
                    if(cmd.getData() != null) {
                        Map data = SendCenterServiceFactory.getManSendService().manDocSend(cmd.getData());
                        if(data != null && (Boolean) data.get("success")) {
                            result.setCode(CommandStatus.SUCCESS);
                        } else {
                            result.setCode(CommandStatus.APP_ERROR);
                        }
                    }
                } else if((cmd.getCmd() & 8) > 0) {
                    if(cmd.getData() != null) {
                        int num = SendCenterServiceFactory.getManSendService().queueSendRepeat(cmd.getData());
                        result.setCode(CommandStatus.SUCCESS);
                        // The count returned by the service is carried in the result's type field,
                        // not in its data.
                        result.setType(num);
                    }
                } else if((cmd.getCmd() & 0x10) > 0) {
                    if(cmd.getData() != null) {
                        int num = SendCenterServiceFactory.getManSendService().updateAddressRepeat(cmd.getData());
                        result.setCode(CommandStatus.SUCCESS);
                        result.setType(num);
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception from a service call or from SendCenterStarter ends up here, so a
            // session always gets a result object back.
            result.setCode(CommandStatus.RUNTIME_ERROR);
            result.setReason("处理命令时发生错误");
        }
        return result;
    }

}
