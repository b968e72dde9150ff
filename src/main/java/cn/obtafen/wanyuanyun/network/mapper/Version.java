package cn.obtafen.wanyuanyun.network.mapper;

import java.io.Serializable;

/**
 * The latest version: isAuto 1 is a forced update. Serializable so the update dialogs keep it in
 * their arguments when the system recreates them.
 */
public class Version implements Serializable {
    private String title;
    private String content;
    private String url;
    private Integer isAuto;
    private int version;

    public boolean force() {
        return isAuto != null && isAuto == 1;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getIsAuto() {
        return isAuto;
    }

    public void setIsAuto(Integer isAuto) {
        this.isAuto = isAuto;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
