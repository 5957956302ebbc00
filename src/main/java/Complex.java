/**
 * A point of the Poincaré disk as a complex number. Every operation returns a new value and
 * leaves both operands as they were, so ZERO and ONE can be shared.
 */
class Complex {
    static final Complex ZERO = new Complex(0.0, 0.0);
    static final Complex ONE = new Complex(1.0, 0.0);

    double re;
    double im;

    Complex(double re, double im) {
        this.re = re;
        this.im = im;
    }

    Complex(Complex c) {
        this(c.re, c.im);
    }

    final Complex add(Complex c) {
        return new Complex(re + c.re, im + c.im);
    }

    final Complex sub(Complex c) {
        return new Complex(re - c.re, im - c.im);
    }

    final Complex mul(Complex c) {
        return new Complex(re * c.re - im * c.im, re * c.im + im * c.re);
    }

    /** A zero divisor gives NaN or infinite parts, no exception. */
    final Complex div(Complex c) {
        double d = c.norm();
        return new Complex((re * c.re + im * c.im) / d, (im * c.re - re * c.im) / d);
    }

    final Complex conj() {
        return new Complex(re, -im);
    }

    final Complex neg() {
        return new Complex(-re, -im);
    }

    /** The squared modulus re² + im². */
    final double norm() {
        return re * re + im * im;
    }

    final Complex scale(double s) {
        return new Complex(s * re, s * im);
    }

    final double realPart() {
        return re;
    }

    final double imagPart() {
        return im;
    }

    /** This point at unit length; (1, 0) when its length is 0 or not finite. */
    final Complex normalized() {
        double len = Math.sqrt(norm());
        if (len == 0 || Double.isNaN(len) || Double.isInfinite(len)) {
            return new Complex(1.0, 0.0);
        }
        return new Complex(re / len, im / len);
    }

    /** True when the two points lie less than 1e-6 apart. */
    final boolean isNear(Complex w) {
        return sub(w).norm() < 1e-12;
    }

    public final String toString() {
        return "(" + re + ", " + im + ")";
    }
}
