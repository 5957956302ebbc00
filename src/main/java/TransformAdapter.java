/** Shows a Transform2D as a plain Transformation. */
class TransformAdapter extends Transformation {
    private final Transform2D under;

    TransformAdapter(Transform2D under) {
        this.under = under;
    }

    Complex apply(Complex z) {
        return under.apply(z);
    }
}
