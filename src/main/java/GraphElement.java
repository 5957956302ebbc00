/** A node as the applet reads and annotates it. */
public interface GraphElement extends NodeImages {
    String getTitle();

    String getNote();

    void setNote(String note);

    void setStatus(String status);

    NodeImages getNodeImages();

    String getImageName();

    String getThumbnailName();
}
