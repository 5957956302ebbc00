/** The box a node instance was last drawn in, in canvas pixels. */
public class SizeInfo implements NodeDrawing {
    int x, y, width, height;

    final boolean contains(int px, int py) {
        return px >= x && py >= y && px < x + width && py < y + height;
    }
}
