/** A map of the disk onto itself. */
abstract class Transformation {
    abstract Complex apply(Complex z);
}
