final class ShearTransform extends Transformation {

    private TransformAdapter z;
    private double rIndex;

    /**
     * Scales input by q before passing it to z. Strength 1 gives q = 1 everywhere; at the origin q
     * equals rIndex.
     */
    final Complex apply (Complex input) {
        double rSq = input.re;
        double iSq = input.im;
        double sq = rSq * rSq + iSq * iSq;
        double base = 1 - sq;
        double q = 2 * rIndex / (Math.sqrt(base * base +
                                                   4 * sq * rIndex * rIndex) + base);

        return z.apply( new Complex(q * rSq, q * iSq));
    }

    ShearTransform(Transform2D under, double amount){
        rIndex = amount;
        z = new TransformAdapter(under);
    }

}
