/**
 * Radii of the Poincaré disk: a radius r stands for the hyperbolic distance 2·artanh(r) from the
 * centre.
 */
final class GeoUtil {
    private GeoUtil() {
    }

    /** The radius at the sum of the distances of a and b: (a + b) / (1 + ab). */
    static double baseAngle(double a, double b) {
        return (a + b) / (1 + a * b);
    }

    /** The radius at half the distance of r, for r in [0, 1). */
    static double angleForRadius(double r) {
        return r / (1 + Math.sqrt(1 - r * r));
    }

    static Complex scale(Complex z, double s) {
        return z.scale(s);
    }
}
