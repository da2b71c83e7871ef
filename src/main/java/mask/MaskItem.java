package mask;

import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

/**
 * Mask item.
 */
public class MaskItem {

    /**
     * The name of the mask.
     */
    String name;
    /**
     * The image URL of the mask.
     */
    String url;
    /**
     * False until changed elsewhere; set in the constructor.
     */
    boolean pending;

    boolean active;
    /**
     * The view that displays the progress.
     */
    CircleProgressView progressView;
    /**
     * The view that displays the label.
     */
    TextView labelView;

    /**
     * Not set by the constructor; null until assigned.
     */
    public String thumbnailUrl;
    public String previewUrl;

    public MaskItem(String url, String name) {
        this.url = url;
        this.name = name;
        this.pending = false;
        this.active = false;
    }

    /**
     * Called by the adapter on bind, and with null when the view is reused for another item.
     */
    public void setProgressView(CircleProgressView view) {
        this.progressView = view;
    }

    public void setLabelView(TextView view) {
        this.labelView = view;
    }

}
