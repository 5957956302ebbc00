/**
 * Maps of the unit-disk Möbius form z ↦ (r·z + t) / (1 + conj(t)·r·z), with t the translation and
 * r a rotation kept at unit length. translate builds the map sending a point to 0, compose chains
 * two maps, inverse undoes one, and pivot and transformAround assemble chains from these;
 * withStrength wraps the map for Transformation users.
 */
class Transform2D extends Transformation {

    Complex translation;
    Complex rotation; // always stored as rotation unit vector.

     final Complex apply(Complex point) {
        Complex rotated = rotation.mul(point);
        return rotated.add(translation).div(
                                                  Complex.ONE.add
                                                  (translation.conj()
                                                   .mul(rotated)));
    }

    public final String toString() {
        return new StringBuffer().append("p:").append(translation.toString())
                                 .append(" t:")
                                 .append(rotation.toString())
                                 .toString();
    }

     static final Transform2D translate(Complex translation) {
        // Stores -translation, so apply(translation) gives 0.
        return new Transform2D(translation.neg(), Complex.ONE);
    }

    /**
     * Sends center to 0 first, then applies a pure translation built from a's image and b; d is 1
     * minus the norm of their product.
     */
    static final Transform2D pivot(Complex a, Complex b, Complex center) {

        Transform2D toCenter = Transform2D.translate(center);

        Complex aPrime = toCenter.apply(a);
        Complex product = aPrime.mul(b);
        Complex diff = b.sub(aPrime);
        Complex conjProduct = product.conj();
        double d = 1.0 - product.norm();
        double dRe = diff.mul(Complex.ONE.add(conjProduct)).realPart() / d;
        double dIm = diff.mul(Complex.ONE.sub(conjProduct)).imagPart() / d;
        return new Transform2D(new Complex(dRe, dIm), Complex.ONE)
            .compose(toCenter);
    }

     final Transformation withStrength(double st) {
        // Strength 1 needs no scaling, so a plain adapter is returned.
        return (st == 1.0)
                ? (Transformation) new TransformAdapter(this)
                : new ShearTransform(this, st);
    }

     final Transform2D inverse() {

        Complex invRot = rotation.conj();
        // The inverse has the conjugate rotation and translation -conj(r)·t.
        Complex invTrans =
            invRot.mul(translation).neg();


        return new Transform2D(invTrans, invRot);
    }

     /**
      * Builds translation r with identity rotation, so apply(0) returns r.
      */
     static final Transform2D fromRotation(Complex r) {
        return new Transform2D(r, Complex.ONE);
     }

    /**
     * The result applies u first and then this; the constructor normalizes the new rotation.
     */
    final Transform2D compose(Transform2D u) {
        Complex thisTrans = translation;
        Complex thisRot = rotation;
        Complex uTrans = u.translation;
        Complex uRot = u.rotation;
        Complex denominator = thisRot.mul(thisTrans.conj().mul(uTrans)).add(Complex.ONE);
        Complex newTrans = thisRot.mul(uTrans).add(thisTrans).div(denominator);
        Complex newRot = uRot.mul(thisRot.add(thisTrans.mul(uTrans.conj()))).div(denominator);
        return new Transform2D(newTrans, newRot);
    }

    /**
     * Applies center (pivot to 0), then a pure rotation, then the fromRotation(rotatedDest) map,
     * which sends 0 to rotatedDest.
     */
    static final Transform2D transformAround(Complex pivot, Complex rotatedDest,
                                                                         Complex startAdjust) {
        Transform2D center = translate(pivot);
        Transform2D rotate = fromRotation(rotatedDest);
        Transform2D unRotate = new Transform2D(Complex.ZERO,
                                             rotate.inverse()
                                                   .apply(startAdjust)
                                                   .div(center.apply(startAdjust)));

        return rotate.compose(unRotate).compose(center);
    }

    Transform2D(Complex translation, Complex rotation) {
        this.translation = translation;
        // Rotation is normalized on entry; translation is kept as given.
        this.rotation = rotation.normalized();
    }

}
