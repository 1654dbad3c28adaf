/*
 * Holds an ad's image URL, icon, a boolean flag and several lists of strings grouped by event
 * (click, display, install, download start, download finish, open, scheme). The constructors fill
 * the image URL and six lists, plus the flag and icon in the longer form. downloadXyId,
 * downloadClickId, key, scheme and schemereport can only be set through setters and stay null
 * until then. Lists are kept by reference, so a caller that changes a list after passing it in, or
 * through a getter, changes what this object holds.
 */
package zalverio.library.bean;

import java.util.List;

public class AdmNativeAd {
    //广告图标
    private String adico;
    //图片url
    private String imageUrl;
    private List<String> clickreport;
    private List<String> displayreport;
    private List<String> installed;
    private List<String> startDownload;
    private List<String> downloaded;
    private List<String> open;
    /**
     * Defaults to false when the seven-argument constructor is used.
     */
    private boolean json;

    private String downloadXyId;

    private String downloadClickId;

    private String key;
    private String scheme;
    private List<String> schemereport;

    /**
     * Leaves json false and adico null; every argument, including null, is stored without a check
     * or copy.
     */
    public AdmNativeAd(String imageUrl,
                       List<String> clickreport, List<String> displayreport,
                       List<String> installed, List<String> startDownload,
                       List<String> downloaded, List<String> open) {
        this.imageUrl = imageUrl;
        this.clickreport = clickreport;
        this.displayreport = displayreport;
        this.installed = installed;
        this.startDownload = startDownload;
        this.downloaded = downloaded;
        this.open = open;
    }

    /**
     * Superset of the constructor above: the same seven assignments followed by json and adico.
     */
    public AdmNativeAd(String imageUrl,
                       List<String> clickreport, List<String> displayreport,
                       List<String> installed, List<String> startDownload,
                       List<String> downloaded, List<String> open, boolean json, String adico) {
        this.imageUrl = imageUrl;
        this.clickreport = clickreport;
        this.displayreport = displayreport;
        this.installed = installed;
        this.startDownload = startDownload;
        this.downloaded = downloaded;
        this.open = open;
        this.json = json;
        this.adico = adico;

    }

    public String getAdico() {
        return adico;
    }

    /**
     * Returns the stored list itself, not a copy, so edits made through it are seen by every
     * holder of this object.
     */
    public List<String> getClickreport() {
        return clickreport;
    }

    public List<String> getDisplayreport() {
        return displayreport;
    }

    public String getDownloadClickId() {
        return downloadClickId;
    }

    public String getDownloadXyId() {
        return downloadXyId;
    }

    public List<String> getDownloaded() {
        return downloaded;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<String> getInstalled() {
        return installed;
    }

    public String getKey() {
        return key;
    }

    public List<String> getOpen() {
        return open;
    }

    public String getScheme() {
        return scheme;
    }

    public List<String> getSchemereport() {
        return schemereport;
    }

    public List<String> getStartDownload() {
        return startDownload;
    }

    public boolean isJson() {
        return json;
    }

    public void setAdico(String adico) {
        this.adico = adico;
    }

    public void setClickreport(List<String> clickreport) {
        this.clickreport = clickreport;
    }

    public void setDisplayreport(List<String> displayreport) {
        this.displayreport = displayreport;
    }

    /**
     * downloadXyId and downloadClickId have no constructor argument; these setters are the only
     * way to give them a value.
     */
    public void setDownloadClickId(String downloadClickId) {
        this.downloadClickId = downloadClickId;
    }

    public void setDownloadXyId(String downloadXyId) {
        this.downloadXyId = downloadXyId;
    }

    public void setDownloaded(List<String> downloaded) {
        this.downloaded = downloaded;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setInstalled(List<String> installed) {
        this.installed = installed;
    }

    public void setJson(boolean json) {
        this.json = json;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setOpen(List<String> open) {
        this.open = open;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setSchemereport(List<String> schemereport) {
        this.schemereport = schemereport;
    }

    public void setStartDownload(List<String> startDownload) {
        this.startDownload = startDownload;
    }
}
