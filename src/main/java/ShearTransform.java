final class ShearTransform extends Transformation {

    private TransformAdapter inner;
    private double strength;

    /**
     * Scales input by q before passing it to inner. Strength 1 gives q = 1 everywhere; at the origin
     * q equals strength.
     */
    final Complex apply (Complex input) {
        double x = input.re;
        double y = input.im;
        double normSq = x * x + y * y;
        double base = 1 - normSq;
        double q = 2 * strength / (Math.sqrt(base * base +
                                                   4 * normSq * strength * strength) + base);

        return inner.apply( new Complex(q * x, q * y));
    }

    ShearTransform(Transform2D under, double amount){
        strength = amount;
        inner = new TransformAdapter(under);
    }

}
