class WeightTally {

    TreeAccessor tree;
    double minWeight = 10;
    double totalWeight = 0;
    double[] weights;

    public final String toString() {
        StringBuffer sb = new StringBuffer(100);
        sb.append("tally weights: total = ");
        sb.append(totalWeight);
        sb.append(", minweight = ");
        sb.append(minWeight);
        sb.append(" weights: ");
        for (int i = 0; i < weights.length; i++ ) {
            sb.append(weights[i]);
            sb.append(" ");
        }
        return sb.toString();
    }


    /**
     * Weighs the first buffer.length children at depth 3; buffer itself becomes weights. Each
     * weight is at least 1, so totalWeight is at least buffer.length. minWeight starts at 10 and
     * only falls, so it stays 10 if every weight exceeds 10. An empty buffer leaves a total of 0.
     */
    final void fill(TreeAccessor accessor, Object itemKey, double[] buffer) {
        tree = accessor;
        totalWeight = 0;
        minWeight = 10;
        weights = buffer;

        for (int i = 0; i < weights.length; i++) {
            double weight = (weightFor(tree.getChild(itemKey, i), 3));
            weights[i] = weight;
            totalWeight += weight;
            if (weight < minWeight) {
                minWeight = weight;
            }
        }
    }

    WeightTally() {
    }

    /**
     *  weightFor() gives depth 1 a weight of 1; items without children
     *  are weighted by their estimated child count, others by the
     *  summed weights of their children one level down.
     *
     */
    private final double weightFor(Object item,
                             int atDepth) {
        // From depth 3, a node with children weighs max(1, ln(1 + s)), s summing its children's
        // depth-2 weights. Four childless children give ln 5 ≈ 1.61; one gives ln 2 ≈ 0.69, raised
        // to 1.
        if (atDepth == 1) {
            return 1;
        }
        if (atDepth == 2) {
                return Math.max(1, Math.log(1 + tree.getEstimatedChildCount(item)));
        }

        if (tree.getChildCount(item) == 0) {
            return Math.max(1, Math.log(1 + tree.getEstimatedChildCount(item)));
        }

        return Math.max(1, Math.log(1 + sumWeights(item, 0, atDepth - 1)));
    }

    private final double sumWeights(Object item, double weight,
                       int atDepth) {
        int count = tree.getChildCount(item);
        for (int i = 0; i < count; i++) {
            weight += weightFor(tree.getChild(item, i), atDepth);
        }
        return weight;
    }
}
