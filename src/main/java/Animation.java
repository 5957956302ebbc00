import java.util.Vector;

/** A list of steps run one after another; a step's weight is its share, unused by one-step animations. */
class Animation {
    private final Vector steps = new Vector();
    private int current = 0;

    void addStep(AnimationStep step, float weight) {
        steps.addElement(step);
    }

    boolean isFinished() {
        return current >= steps.size();
    }

    /** The first unfinished step, or null. */
    Object currentStep() {
        return isFinished() ? null : steps.elementAt(current);
    }

    void stepDone() {
        current++;
    }
}
