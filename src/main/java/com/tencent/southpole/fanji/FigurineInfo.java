/*
 * Plain Serializable holder for one figurine record with fid, mode and status; FanJiRepository
 * fills it from a JSON object and passes its fid to listeners.
 */
package com.tencent.southpole.fanji;

import java.io.Serializable;

public class FigurineInfo implements Serializable {

    private String fid;
    private String mode;
    private int status;

    public FigurineInfo(String fid, String mode, int status) {
        this.fid = fid;
        this.mode = mode;
        this.status = status;
    }

    /**
     * The no-argument form leaves fid and mode null and status 0 until the setters run.
     */
    public FigurineInfo(){}

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFid() {
        return fid;
    }

    public String getMode() {
        return mode;
    }

    public int getStatus() {
        return status;
    }

}
