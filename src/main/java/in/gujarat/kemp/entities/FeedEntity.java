package in.gujarat.kemp.entities;

import java.io.Serializable;

/**
 * One feed item of the contents reply, filled by Gson from its "data" array.
 */
public class FeedEntity implements Serializable {

    private String title = "";
    // "yyyy-MM-dd"
    private String date = "";
    // "1" marks an alert
    private String alert = "";
    // A URL, or ""
    private String photo = "";
    private String youtube = "";
    private boolean isImage;

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getAlert() {
        return alert;
    }

    public String getPhoto() {
        return photo;
    }

    public String getYoutube() {
        return youtube;
    }

    public boolean isImage() {
        return isImage;
    }

    public void setIsImage(boolean isImage) {
        this.isImage = isImage;
    }
}
