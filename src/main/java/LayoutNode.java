/**
 * Builds and queries a tree layout in the plane. buildNode recurses over the TreeAccessor held by
 * a LayoutContext, splits each node's angular share among its children in proportion to
 * WeightTally weights, and places every child with Transform2D maps through transformPoint;
 * relayout rebuilds one node's children in place. descend and chooseChild walk the built nodes to
 * pick the one nearest a point, and createAnimation and runUntil build and step an Animation. Two
 * pieces of state are shared across calls: the static tally, refilled for every parent, and
 * act.nodeCount, which each built node raises and the node limit reads.
 */
class LayoutNode {
    /**
     * Where this node sits; buildNode stores its top argument here, and relayout hangs new
     * children from it.
     */
    private Complex center;
    /**
     * The point transformPoint gives for -deltaCenter at nextTheta.
     */
    private Complex pointN;
    /**
     * The point for deltaCenter at this node's own theta; relayout recomputes it from position.
     */
    private Complex pointA;
    /**
     * The point for deltaCenter turned a quarter turn, (-im, re), at previousTheta.
     */
    private Complex childCenter;
    /**
     * False for leaves and truncated nodes; chooseChild then treats the node as childless.
     */
    private boolean active;
    /**
     * Replaced whole by relayout, and shortened when the node limit stops a build.
     */
    LayoutNode[] children;
    static final LayoutNode[] EMPTY_NODES = new LayoutNode[0];

    /**
     * The item this node lays out; the constructor hands this node to its setValue.
     */
    private TreeItem item;
    /**
     * Half-width of the angle this node received; relayout spreads children over the range plus or
     * minus it around position.
     */
    private double weight = 0;
    /**
     * Private copy of the deltaCenter direction the node was built with; relayout starts its child
     * rotations from it.
     */
    private Complex position = null;

    /**
     * Scratch shared by every buildNode and relayout call; each fill overwrites its totals, so a
     * caller must read totalWeight and minWeight before any recursive call refills it.
     */
    static final WeightTally tally;

    /**
     * Floor for node radii, and the default thisTheta when neither children nor an estimate set
     * it.
     */
    static final double BASE_ANGLE = GeoUtil.baseAngle(0.12, 0.12);
    static {
        tally = new WeightTally();
    }

    final Complex getChildCenter() {
        return this.childCenter;
    }

    final void setActive(boolean v) {
        this.active = v;
    }

    // Steps the animation until it is finished or the deadline (0 = none) has passed.
    static final Animation runUntil(Animation animation, long deadline) {
        // With deadline == 0 the loop ends only when isFinished() becomes true, so steps must
        // eventually finish. The deadline is checked before each step, so a step may start at the
        // deadline but never after it.
        while (true) {
            boolean keepGoing;
            // Finishing is tested before the deadline, so a finished animation returns without
            // another step even when no deadline is set.
            if (animation.isFinished()) {
                keepGoing = false;
            } else if (deadline == 0) {
                keepGoing = true;
            } else {
                keepGoing = System.currentTimeMillis() <= deadline;
            }
            if (!keepGoing) {
                return animation;
            }
            ((AnimationStep) animation.currentStep()).advance(animation);
        }
    }


    /**
     * Turns v by a, counterclockwise when left is true and clockwise otherwise; v = 1, a = π/2
     * gives i when left and -i when not.
     */
    static final Complex rotate(Complex v, double a, boolean left) {
        double sin = Math.sin(left ? a : -a);
        double cos = Math.cos(left ? a : -a);

        double x = v.re;
        double y = v.im;

        return new Complex(cos * x - sin * y,
                         cos * y + sin * x);
    }

    /**
     * Signed angle from t(v2) to t(v1), the argument of their quotient, in (-π, π]; t(v1) = i and
     * t(v2) = 1 give π/2.
     */
    private static final double angle(Transform2D t, Complex v1, Complex v2) {

        Complex quotient = t.apply(v1).div(t.apply(v2));
        return Math.atan2(quotient.im, quotient.re);
    }

    /**
     * Angles above π/2 return s, and π/2 itself also gives s through the formula. Smaller angles
     * divide by a smaller sine and shrink the result: s = 0.5 and angle π/6 give a = 1.5 and about
     * 0.30.
     */
    static final double arcRadius(double s, double angle) {
        if (angle > Math.PI / 2) {
            return s;
        }
        double a = (1 - s * s) / (2 * s);
        a /= Math.sin(angle);
        return Math.sqrt(a * a + 1) - a;
    }

    /**
     * Recursive search for the node nearest r; theta sends r to 0, so a smaller projectAngle means
     * nearer. A childless me with onLeft false moves the search to parent, with me as its fallback
     * and onLeft true; with onLeft true, me and parent are compared and the nearer is returned.
     */
    private static final LayoutNode chooseChild(LayoutNode me, boolean noParent,
                                                LayoutNode parent, boolean onLeft,
                                                Transform2D theta, Complex r) {

        // Inactive nodes get EMPTY_NODES, so leaves and truncated nodes take the noParent path.
        LayoutNode[] myChildren = ((me.active) ? me.children : EMPTY_NODES);

        if (me.center.isNear(r)) { // r is close to this node; treat it as the match.
            return me;
        }

        if (myChildren.length == 0) { // no children
            noParent = true;
        }

        if (noParent) {
            if (!onLeft) {
                return chooseChild(parent, onLeft, me, true, theta, r);
            }
            // Ties go to parent.
            if (projectAngle(me.center, theta) < projectAngle(parent.center, theta)) {
                return me;
            } else {
                return parent;
            }

        } else {
            // hTheta sends me's center to 0, so each angle is measured around me.
            Transform2D hTheta = Transform2D.translate(me.center);
            LayoutNode a = null, b = null;
            // Sentinels: a collects the largest non-positive angle and b the smallest positive
            // one, the nearest child on each side of r.
            double mina = -1000.0, minb = 1000.0;

            for (int t = 0; t < myChildren.length; t++) {
                LayoutNode child = myChildren[t];
                double theta1 = angle( hTheta, child.center, r);

                if (theta1 > 0) {
                    if (theta1 < minb) {
                        b = child;
                        minb = theta1;
                    }
                } else {
                    if (theta1 > mina) {
                        a = child;
                        mina = theta1;
                    }
                }
            }
            // A span above π drops the side with the larger angle; a side with no child keeps its
            // sentinel and is the one dropped. Example: mina = -2.0 and minb = 1.5 span 3.5, and
            // since 1.5 < 2.0, a is cleared.
            if ((minb - mina) > Math.PI) { // discard grossly obtuse angle
                if (minb > -mina) {
                    b = null;
                } else {
                    a = null;
                }
            }
            // When both sides remain, me wins if it projects nearer than both; otherwise the
            // search goes on from a with b as fallback.
            if (a != null && b != null) {
                // if both children project farther than me, stay with me.
                double meAngle = projectAngle(me.center, theta);
                if (projectAngle(a.center, theta) > meAngle &&
                    projectAngle(b.center, theta) > meAngle) {
                    return me;
                } else {
                    return chooseChild(a, false, b, false, theta, r);
                }
            } else {
                // With children and ordinary angles, at least one of a and b is set. If that child
                // lies farther than me, the search returns to parent with me as fallback, else
                // with the child as fallback.
                LayoutNode kid = (a == null) ? b : a;
                if (projectAngle(kid.center, theta) > projectAngle(me.center, theta)) {
                    return chooseChild(parent, onLeft, me, true, theta, r);
                }
                return chooseChild(parent, onLeft, kid, false, theta, r);
            }
        }
    }

    /**
     * Wraps one AnimationStep, built from node, trans and the image of node's center under trans,
     * in a new Animation.
     */
    final static Animation createAnimation(LayoutNode node, Transformation trans,
                                    DisplayTree pTree, double t,
                                    LayoutContext act) {
        // Eases t as 1 - (1 - t)²; t = 0, 0.5 and 1 give 0, 0.75 and 1.
        double accelFactor = 1 - (1 - t) * (1 - t);
        Animation	animation;

        animation = new Animation();
        animation.addStep(new AnimationStep(node, true, trans, pTree, accelFactor,
                                                   0, trans.apply(node.center),
                                                   act),
                              1.0f);

        return animation;
    }

    final Complex getCenter() {
        return center;
    }

    // Returns the rotated offset and stores the moved vector in point.
    static final Complex transformPoint(Complex center, Complex vector, double angle, Complex point) {

        // fromRotation(center) is a map with translation center, so it sends 0 to center.
        Transform2D rotateTrans = Transform2D.fromRotation(center);
        // delta is where that map carries vector scaled by angle; translate(delta) then sends
        // delta back to 0.
        Complex delta = rotateTrans.apply(vector.scale(angle));
        Transform2D pointTrans = Transform2D.translate(delta);
        Complex carried = rotateTrans.apply(vector);

        // point is written in place, so a caller passing a reused Complex must copy it before the
        // next call.
        Complex moved = pointTrans.apply(carried);
        point.re = moved.re;
        point.im = moved.im;
        return delta;
    }


    /**
     * Builds the node for me and, recursively, its subtree; top is its position and deltaCenter
     * its direction. nextTheta or previousTheta of 0.0 means use this node's own theta, and
     * act.nodeCount carries across the recursion without a reset here.
     */
    static final LayoutNode buildNode(LayoutContext act, TreeItem me, double weight,
                                       Complex deltaCenter, boolean left,
                                       Complex top, double nextTheta, double previousTheta) {
        TreeAccessor tree = act.getTree();
        LayoutNode[] kids;
        Complex nextPoint;
        double thisTheta = BASE_ANGLE;

        Object myNodeKey = me.getKey();

        // A node is a leaf unless the accessor's key for myNodeKey equals me's value and that
        // value differs from me's key; leaves get no children.
        boolean isLeaf = !(objectsEqual(tree.getKey(myNodeKey), me.getValue())
                            && !objectsEqual(me.getValue(), me.getKey()));
        boolean truncated = false;
        int estimatedChildren = (isLeaf ? 0 : tree.getChildCount(myNodeKey));
        // A truncated node builds no children but is still sized by its estimate below and is
        // later marked inactive.
        if (estimatedChildren > 0 && act.isTruncated(me)) {
            truncated = true;
            estimatedChildren = 0;
        }

        // Sized for every child; shortened if the node limit stops the loop.
        kids = new LayoutNode[estimatedChildren];

        if (kids.length != 0)  {
            double actualWeight = 0;
            double deltaTheta = 0;
            double currentTheta = 0;
            int foundChild = 0;
            double[] weights = new double[tree.getChildCount(myNodeKey)];

            tally.fill(act.getTree(), myNodeKey, weights);

            // Totals are read right after fill, before recursive calls refill the tally. Each
            // weight is at least 1, so totalWeight is at least the child count and deltaTheta
            // never divides by zero.
            actualWeight = tally.totalWeight;
            // Children fill the range plus or minus weight around deltaCenter: the direction
            // starts at -weight and each step turns by the previous share plus the current one, so
            // each child sits mid-slot in a slot twice its share. Weights 1 and 1 with weight 0.6
            // give deltaTheta 0.3 and children at -0.3 and +0.3.
            Complex childDirection = rotate(deltaCenter, -weight, left);

            Complex line = new Complex(0.0, 0.0);
            currentTheta = 0;
            deltaTheta = weight / actualWeight;

            // The smallest child share sets one radius for all children, never below BASE_ANGLE.
            double nodeRadius = radiusFor(0.12,
                                          tally.minWeight * deltaTheta);
            nodeRadius = Math.max(nodeRadius, BASE_ANGLE);

            thisTheta = GeoUtil.angleForRadius(nodeRadius);
            for (int child = 0; child < weights.length;
                 child++) {
                // nodeLimit 0 turns the limit off; otherwise building stops once nodeCount has
                // reached both nodeLimit and minNodes, keeping only children already built.
                if (act.nodeLimit != 0 &&
                    (act.nodeCount >= act.nodeLimit) &&
                    (act.nodeCount >= act.minNodes)) {
                    act.onTruncate();
                    LayoutNode[] trimmed = new LayoutNode[foundChild];
                    System.arraycopy (kids, 0, trimmed, 0, foundChild);
                    kids = trimmed;
                    break;
                }


                Object childNode = tree.getChild(myNodeKey, child);
                // foundChild equals child here, since it rises on every pass that does not break.
                double childTheta = weights[foundChild] * deltaTheta;
                childDirection = rotate(childDirection,
                                     currentTheta + childTheta, left);
                // nearPoint becomes the child's top, and line, overwritten each pass, becomes its
                // deltaCenter; the constructor copies it.
                Complex nearPoint = transformPoint(top, childDirection,
                                     nodeRadius, line);
                currentTheta = childTheta;
                // The child's own share is angleLimit of its slot seen from nodeRadius, capped at
                // π/2.
                double childWeight = angleLimit(nodeRadius, childTheta);
                childWeight = Math.min(childWeight, Math.PI / 2);
                // The child gets this node's theta as nextTheta and arcRadius(nodeRadius,
                // childTheta) as previousTheta.
                kids[foundChild] =
                    buildNode(act,
                              (tree instanceof ResolvingAccessor)
                               ? ((ResolvingAccessor)tree).resolve(childNode, myNodeKey)
                               : tree.asItem(childNode),
                              childWeight, line, left, nearPoint, thisTheta,
                              arcRadius(nodeRadius, childTheta));
                foundChild++;
            }
        } else if (tree.getEstimatedChildCount(myNodeKey) != 0) {
            thisTheta = radiusFor(0.12, (weight) / tree.getEstimatedChildCount(myNodeKey));
            thisTheta = GeoUtil.angleForRadius(Math.max(thisTheta, BASE_ANGLE));
        }

        // The shorter overloads pass 0.0 for both, so the root uses its own theta.
        nextTheta = (nextTheta == 0.0) ? thisTheta : nextTheta;
        previousTheta = (previousTheta == 0.0) ? thisTheta : previousTheta;

        // scratch is overwritten by each of the three calls; only their return values are kept.
        Complex scratch = new Complex(0.0, 0.0);

        nextPoint = transformPoint(top, new Complex(-deltaCenter.re,
                                          -deltaCenter.im) , nextTheta, scratch);
        Complex thisPoint = transformPoint(top, deltaCenter, thisTheta, scratch);
        // (-im, re) is deltaCenter turned a quarter turn counterclockwise.
        Complex childCenter = transformPoint(top, new Complex(-deltaCenter.im,
                                          deltaCenter.re) , previousTheta, scratch);
        // Counted after its subtree, so an ancestor's limit test already includes this node's
        // descendants.
        act.nodeCount++;
        // thisPoint becomes pointA, and deltaCenter becomes position.
        LayoutNode built = new LayoutNode(me, top, nextPoint, thisPoint,
                                     childCenter, kids, weight, deltaCenter);
        // Leaf and truncated nodes become inactive so chooseChild treats them as childless.
        if (isLeaf || truncated) {
            built.setActive (false);
        }
        return built;
    }
        /**
         * Resets act.nodeCount and passes 0.0 for both thetas.
         */
        static final LayoutNode buildNode(LayoutContext act, TreeItem me, double weight,
                                       Complex deltaCenter, boolean left, Complex top) {
        act.nodeCount = 0;
        return buildNode(act, me, weight, deltaCenter, left, top, 0.0, 0.0);
    }

     /**
      * Resets act.nodeCount and places the node at the origin.
      */
     static final LayoutNode buildNode(LayoutContext act, TreeItem me, double weight,
                                 Complex deltaCenter, boolean left) {
        act.nodeCount = 0;
        return buildNode(act, me, weight, deltaCenter, left, Complex.ZERO);
    }

     /**
      * Resets act.nodeCount and lays children out with left true.
      */
     static final LayoutNode buildNode(LayoutContext act, TreeItem me, double weight,
                                 Complex deltaCenter) {
        act.nodeCount = 0;
        return buildNode(act, me, weight, deltaCenter, true);
    }

    /**
     * Resets act.nodeCount and starts from direction ONE.
     */
    static final LayoutNode buildNode(LayoutContext act, TreeItem me, double weight) {
        act.nodeCount = 0;
        return buildNode(act, me, weight, Complex.ONE);
    }

    /**
     * Direction of the unit-circle point at angle after the map sending s on the real axis to 0,
     * with angle held just below π. s = 0.5 and angle 0.1 give about 0.30.
     */
    static final double angleLimit(double s, double angle) {

        angle = Math.min(angle, 3.141492653589793);

        Complex	point = new Complex(Math.cos(angle), Math.sin(angle));
        Transform2D	shift = Transform2D.translate(new Complex(s, 0.0));

        Complex	newPoint = shift.apply(point);

        return Math.atan2(newPoint.im, newPoint.re);
    }

    /**
     * Rebuilds this node's children in place from its current center and stored position, with the
     * same slot scheme as buildNode; pointN and childCenter are kept.
     */
    final synchronized void relayout(LayoutContext act, boolean left) {
        LayoutNode[] kids;
        // Removes the old subtree from act.nodeCount: each child counts its descendants plus
        // itself, so two leaf children subtract 2.
        if (children.length != 0) {
            for (int i = 0; i < children.length; i++) {
                act.nodeCount -= children[i].countNodes() + 1;
            }
        }
        TreeAccessor tree = act.getTree();
        double thisTheta = BASE_ANGLE;

        int estimatedChildren = act.getTree().getChildCount(item.getKey());
        // A truncated item builds no children and turns inactive.
        if (estimatedChildren > 0 && act.isTruncated(item)) {
            active = false;
            estimatedChildren = 0;
        }
        kids = new LayoutNode[estimatedChildren];

        // The item is registered before any children are built.
        act.register(item);

        if (kids.length != 0) {
            double actualWeight = 0;
            double deltaTheta = 0;
            double currentTheta = 0;
            int foundChild = 0;
            double[] weights = new double[
                              act.getTree()
                                .getChildCount(item.getKey())];

            tally.fill(act.getTree(), item.getKey(), weights);

            actualWeight = tally.totalWeight;
            // Starts from the stored position turned back by weight, as buildNode does from
            // deltaCenter.
            Complex deltaCenter = rotate(position,
                                    -weight, left);
            Complex line = new Complex(0.0, 0.0);
            currentTheta = 0;
            deltaTheta = weight / actualWeight;

            double nodeRadius = radiusFor(0.12,
                                          tally.minWeight * deltaTheta);
            nodeRadius = Math.max(nodeRadius, BASE_ANGLE);

            thisTheta = GeoUtil.angleForRadius(nodeRadius);
            for (int child = 0; child < weights.length; child++) {
                if (act.nodeLimit != 0 &&
                    (act.nodeCount >= act.nodeLimit) &&
                    (act.nodeCount >= act.minNodes)){
                    act.onTruncate();
                    LayoutNode[] trimmed = new LayoutNode[foundChild];
                    System.arraycopy (kids, 0, trimmed, 0, foundChild);
                    kids = trimmed;
                    break;
                }

                Object childNode = tree.getChild(item.getKey(), child);
                double childTheta = weights[foundChild] * deltaTheta;
                deltaCenter = rotate(deltaCenter,
                                     currentTheta + childTheta, left);
                // Children hang from this node's current center.
                Complex nearPoint = transformPoint (center, deltaCenter,
                                               nodeRadius, line);
                currentTheta = childTheta;
                double childWeight = angleLimit(nodeRadius, childTheta);
                childWeight = Math.min(childWeight, Math.PI / 2);

                kids[foundChild] =
                    buildNode(act,
                              (tree instanceof ResolvingAccessor)
                               ? ((ResolvingAccessor)tree).resolve(childNode, item.getKey())
                               : tree.asItem(childNode),
                              childWeight, line, left, nearPoint, thisTheta,
                              arcRadius(nodeRadius, childTheta));
                foundChild++;
            }
        } else if (tree.getEstimatedChildCount(item) != 0) {
            int estimate = tree.getEstimatedChildCount(item);
            thisTheta = radiusFor(0.12,
                             weight / estimate);
            thisTheta = GeoUtil.angleForRadius(Math.max(thisTheta, BASE_ANGLE));
        }

        Complex scratch = new Complex(0.0, 0.0);
        // Only pointA is refreshed; it uses position, not the rotated deltaCenter.
        pointA = transformPoint(center, position, thisTheta, scratch);

        // children is replaced last, after the old counts were subtracted at the start.
        children = kids;
    }

    final boolean isActive() {
        return active;
    }

    /**
     * Counts descendants only, not this node; a leaf gives 0.
     */
    final int countNodes() {
        int kids = children.length;
        for (int i = 0; i < children.length; i++) {
            kids += children[i].countNodes();
        }
        return kids;
    }

    /**
     * Above π/2 returns sz, and π/2 itself also gives sz; smaller theta shrinks a and pushes the
     * result toward 1. With sz = 0.12, theta 0.1 gives about 0.67.
     */
    final static double radiusFor(double sz, double theta) {
        if (theta > Math.PI / 2) {
            return sz;
        }
        double a = (1 - sz * sz) / (2 * sz);
        a = a * Math.sin(theta);
        return Math.sqrt(a * a + 1) - a;
    }

     /**
      * Scales r by 1/factor, then walks from this node with a map that sends the scaled r to 0. With
      * no children the result is this node.
      */
     final LayoutNode descend(double factor, Complex r) {
        r = GeoUtil.scale(r, 1 / factor);
         return chooseChild(this, false, this, true,
                            Transform2D.translate(r), r);
    }

    /**
     * Null-tolerant equality: two nulls are equal, and null never equals a non-null.
     */
    final static boolean objectsEqual(Object a, Object b) {
        return (a == null) ? (b == null) : a.equals(b);
    }
     /**
      * Norm of t's image; when trans sends r to 0, as in chooseChild, a smaller value means t lies
      * nearer r.
      */
     final static double projectAngle (Complex t, Transformation trans) {
         return trans.apply(t).norm();
     }

    final TreeItem getItem() {
        return item;
    }


    final Complex getPointA() {
        return pointA;
    }

    final Complex getPointN() {
        return pointN;
    }


    /**
     * Besides storing the fields, passes this node to me.setValue, where the viewer finds the
     * item's layout; the leaf test's getValue is the item's own parent link, not this node.
     */
    LayoutNode(TreeItem me, Complex top, Complex nextPoint, Complex thisPoint,
               Complex childCenter, LayoutNode[] kids, double weight,
               Complex position) {
        super();
        this.position = null;
        this.active = true;
        item = me;
        center = top;
        pointN = nextPoint;
        pointA = thisPoint;
        this.childCenter = childCenter;
        children = kids;
        this.weight = weight;
        // Copied because buildNode passes its line, which the next sibling's transformPoint
        // overwrites.
        this.position = new Complex(position);
        // Called after every field is set, so the item receives a complete node.
        me.setValue(this);
    }
}
