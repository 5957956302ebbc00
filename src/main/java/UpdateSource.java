/** A source of further roots for a tree. */
public interface UpdateSource {
}
