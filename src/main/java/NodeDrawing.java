/** What a drawn node leaves behind. */
public interface NodeDrawing {
}
