import java.awt.Image;

/** The images drawn for a node: its own image and its thumbnail. */
public interface NodeImages {
    Image getNodeImage();

    Image getThumbnailImage();

    void setNodeImage(Image image);

    void setThumbnail(Image image);
}
