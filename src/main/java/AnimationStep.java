/**
 * One frame of moving a node toward the centre: the node's image from is carried along the
 * diameter to the point at fraction of the way, and the display shows base followed by that move.
 * The node, the frame number and the context are not needed for that.
 */
class AnimationStep {
    private final boolean toCenter;
    private final Transformation base;
    private final DisplayTree display;
    private final double fraction;
    private final Complex from;

    AnimationStep(LayoutNode node, boolean toCenter, Transformation base, DisplayTree display,
                  double fraction, int frame, Complex from, LayoutContext context) {
        this.toCenter = toCenter;
        this.base = base;
        this.display = display;
        this.fraction = fraction;
        this.from = from;
    }

    void advance(Animation a) {
        double f = Math.max(0, Math.min(1, fraction));
        Complex q = from;
        if (toCenter) {
            double r = Math.sqrt(from.norm());
            q = (f == 1 || r == 0) ? Complex.ZERO
                : from.scale(Math.tanh((1 - f) * 0.5 * Math.log((1 + r) / (1 - r))) / r);
        }
        Transform2D move = Transform2D.pivot(from, q, Complex.ZERO);
        display.showTransformation(move.compose((Transform2D) base));
        a.stepDone();
    }
}
