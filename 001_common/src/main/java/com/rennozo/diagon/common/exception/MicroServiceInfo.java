/*
 * Collects facts about the running service: its name, port, process id and launch command, plus a
 * client host name and IP. Each field starts null and is set only through its own setter, and the
 * class offers no getters.
 */
package com.rennozo.diagon.common.exception;

/**
 * 当前微服务的信息, filled by MicroServiceInfoUtil. Port and pid keep the type their property
 * source holds.
 */
public class MicroServiceInfo {

    private String serviceName;

    private Object serverPort;

    private Object pid;

    /**
     * The launch command is kept as one string.
     */
    private String serverCommand;

    private String clientHostName;

    private String clientIp;

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setServerPort(Object serverPort) {
        this.serverPort = serverPort;
    }

    public void setPid(Object pid) {
        this.pid = pid;
    }

    public void setServerCommand(String serverCommand) {
        this.serverCommand = serverCommand;
    }

    public void setClientHostName(String clientHostName) {
        this.clientHostName = clientHostName;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }
}
