/*
 * Holds one ad's record: seven subclass fields (id, weight, uri, imageid, state, title, content)
 * on top of the URL, tracker lists and optional flags kept by AdmNativeAd. Both constructors pass
 * the shared data to the superclass first and then fill the subclass fields through self(). The
 * two paths therefore set the same seven values and differ only in what reaches the base.
 */
package zalverio.library.bean;

import java.util.List;

public class AdmAdBean extends AdmNativeAd {
    private String id;
    private int weight;
    private String uri;
    private String imageid;
    private String state;
    //广告标题
    private String title;
    //广告文案
    private String content;

    /**
     * Uses the base's seven-argument constructor, so isJson() stays false and getAdico() stays
     * null until set. The originalUrl argument becomes the base's imageUrl, willLoadTrackers
     * becomes its clickreport and didShowTrackers becomes its displayreport.
     */
    public AdmAdBean(String id, int weight, String uri, String imageid,
                     String state, String originalUrl, List<String> willLoadTrackers,
                     List<String> didShowTrackers, String title, String content,
                     List<String> installed, List<String> startDownload, List<String> downloaded, List<String> open) {
        super(originalUrl, willLoadTrackers, didShowTrackers, installed, startDownload, downloaded, open);
        self(id, weight, uri, imageid, state, title, content);

    }

    /**
     * Same as the constructor above, but it also forwards isScheme as the base's json flag and
     * adicon as its adico.
     */
    public AdmAdBean(String id, int weight, String uri, String imageid,
                     String state, String originalUrl, List<String> willLoadTrackers,
                     List<String> didShowTrackers, String title, String content,
                     List<String> installed, List<String> startDownload, List<String> downloaded, List<String> open,
                     boolean isScheme, String adicon) {
        super(originalUrl, willLoadTrackers, didShowTrackers, installed, startDownload, downloaded, open, isScheme, adicon);
        self(id, weight, uri, imageid, state, title, content);

    }

    /**
     * Shared assignment step for both constructors, run after super has returned; nothing is
     * checked, so null strings and any int weight, negative or zero included, are stored as given.
     */
    private void self(String id, int weight, String uri, String imageid,
                      String state, String title, String content) {
        this.id = id;
        this.weight = weight;
        this.uri = uri;
        this.imageid = imageid;
        this.state = state;
        this.title = title;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }

    public String getImageid() {
        return imageid;
    }

    public String getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public String getUri() {
        return uri;
    }

    public int getWeight() {
        return weight;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageid(String imageid) {
        this.imageid = imageid;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
