/*
 * Holds a fixed table of eight float values per vehicle model and looks up the row for a given
 * model. The enum supplies the lookup keys, the inner ModelSpec class carries one row, and the
 * specs array holds the rows, built fresh for each ModelSpecTable instance. findSpec scans that
 * array from the start and returns the first row whose model matches. When nothing matches, it
 * returns the first row instead. Rows are handed out as the same objects the table holds, and
 * their fields are public and mutable, so a caller's change is seen by every later lookup on that
 * table.
 */
package app.specs;

/**
 * There is no explicit constructor; each instance builds its own specs array through the field
 * initializer, so two tables never share ModelSpec objects and edits to one table's rows do not
 * reach another's.
 */
public class ModelSpecTable {

    /**
     * The constants are only used as keys compared in findSpec. Their declaration order is not the
     * row order of specs: the E46 rows begin with E46_330d and E46_330dA, and some models have two
     * rows. Indexing specs by ordinal() would therefore return the wrong row.
     */
    public enum VehicleModel {
        E39_520d,
        E39_525d,
        E39_525dA,
        E39_530d,
        E39_530d_6G,
        E39_530dA,
        E39_530dTA,
        E39_520i,
        E39_520iA,
        E39_525i,
        E39_530iA,
        E39_540iT,
        E39_540iAT,
        E39_535i,
        E39_535iA,
        E39_540i,
        E39_520i_M52,
        E39_520iA_M52,
        E39_523i,
        E39_523i_M52TU,
        E39_523iA,
        E39_528i,
        E39_528iA,
        E39_M5,
        E39_525td,
        E39_525tds,
        /**
         * The E46 constants are declared in a different order from their rows in specs, so adding
         * a constant here says nothing about where its row must go. Only the row's presence
         * matters, because lookup is by comparison, not by position.
         */
        E46_316ti,
        E46_316tiA,
        E46_318ti,
        E46_318tiA,
        E46_325ti,
        E46_325tiA,
        E46_318td,
        E46_320td,
        E46_320tdA,
        E46_316i,
        E46_316iA,
        E46_318i,
        E46_318iA,
        E46_318d,
        E46_318dA,
        E46_320d,
        E46_320dA,
        E46_330d,
        E46_330dA,
        E46_325xi,
        E46_325xiA,
        E46_330xi,
        E46_330xiA,
        E46_330xd,
        E46_330xdA,
        E46_320iT,
        E46_320iTA,
        E46_325iT,
        E46_325iTA,
        E46_330iT,
        E46_330iTA,
        E46_318dTA,
        E46_318Ci,
        E46_318CiA,
        E46_320Ci,
        E46_320CiA,
        E46_325Ci,
        E46_325CiA,
        E46_330Ci,
        E46_330CiA,
        E46_320Cd,
        E46_320CdA,
        E46_330Cd,
        E46_330CdA,
        /**
         * The E83 and E53 constants from here to the end follow the same order as their rows at
         * the end of specs.
         */
        E83_X3_20d,
        E83_X3_30d,
        E83_X3_30dA,
        E83_X3_20i,
        E83_X3_25i,
        E83_X3_25iA,
        E83_X3_30i,
        E83_X3_30iA,
        E53_X5_30i,
        E53_X5_30i_6G,
        E53_X5_30iA,
        E53_X5_44i,
        E53_X5_44i_6G,
        E53_X5_46is,
        E53_X5_48is,
        E53_X5_30d,
        E53_X5_30dA,
        E53_X5_30d_6G,
        E53_X5_30dA_6G
    }

    /**
     * The class is an inner, non-static class, so each ModelSpec keeps a hidden reference to the
     * ModelSpecTable that created it. Code outside the table can only build one through an
     * existing table instance, as in table.new ModelSpec(...).
     */
    public class ModelSpec {


        /**
         * This field has package-private access and findSpec reads it. Every row in specs sets it
         * to a real constant, so it is never null there, which lets findSpec call equals on it
         * without a null check. Code outside the package cannot read it, so a caller holding a
         * ModelSpec cannot ask which model it belongs to.
         */
        VehicleModel model;

        /**
         * These eight fields are public and not final. A caller that writes to a row returned by
         * findSpec changes the table itself, and every later lookup of that model on the same
         * table sees the changed value.
         */
        public float length;
        public float wheelbase;
        public float width;
        public float height;
        public float ratio;
        public float offset;
        public float range;
        /**
         * This field takes the constructor's last argument, gw, even though the parameter name
         * differs from the field name.
         */
        public float weight;

        /**
         * All eight value parameters are floats taken by position, so swapping two arguments still
         * compiles. They map in order onto length, wheelbase, width, height, ratio, offset, range
         * and weight. Nothing is checked, so zeros, negatives or NaN are stored as given.
         */
        public ModelSpec(VehicleModel m, float l, float wb, float w, float h, float r,
                float off, float rg, float gw) {
            model = m;
            length = l;
            wheelbase = wb;
            width = w;
            height = h;
            ratio = r;
            offset = off;
            range = rg;
            weight = gw;
        }

    }

    /**
     * Each row's second line gives the eight floats in constructor order. Some rows carry 0.0 in
     * every value but the last (E39_520iA_M52, E39_523iA, E39_528i, E39_528iA), and the E39_525td
     * row is all zeros; findSpec returns those zeros unchanged. E39_540iAT, E46_330d, E46_330dA
     * and E46_318d each have two rows. findSpec only ever returns the earlier one, so an edit to
     * the later row has no effect on lookups.
     */
    private final ModelSpec[] specs = {
            new ModelSpec(VehicleModel.E39_520d,
                    5.09F, 2.80F, 1.76F, 1.25F, 1.0F, 0.0F, 4.71F, 2.56F), //E39
            new ModelSpec(VehicleModel.E39_525d,
                    5.24F, 2.92F, 1.82F, 1.27F, 1.0F, 0.0F, 4.72F, 2.35F),
            new ModelSpec(VehicleModel.E39_525dA,
                    3.42F, 2.22F, 1.60F, 1.00F, 0.75F, 0.0F, 3.03F, 3.07F),
            new ModelSpec(VehicleModel.E39_530d,
                    5.24F, 2.92F, 1.82F, 1.27F, 1.0F, 0.0F, 4.72F, 2.35F),
            new ModelSpec(VehicleModel.E39_530d_6G,
                    5.08F, 2.80F, 1.78F, 1.26F, 1.0F, 0.83F, 4.72F, 2.35F),
            new ModelSpec(VehicleModel.E39_530dA,
                    3.42F, 2.22F, 1.60F, 1.00F, 0.75F, 0.0F, 3.03F, 2.81F),
            new ModelSpec(VehicleModel.E39_530dTA,
                    3.45F, 2.21F, 1.59F, 1.00F, 0.76F, 0.0F, 3.17F, 2.81F),
            new ModelSpec(VehicleModel.E39_520i,
                    4.23F, 2.52F, 1.66F, 1.22F, 1.0F, 0.0F, 4.04F, 3.38F),
            new ModelSpec(VehicleModel.E39_520iA,
                    3.67F, 2.00F, 1.41F, 1.00F, 0.74F, 0.0F, 4.10F, 3.46F),
            new ModelSpec(VehicleModel.E39_525i,
                    4.23F, 2.52F, 1.66F, 1.22F, 1.0F, 0.0F, 4.04F, 3.15F),
            new ModelSpec(VehicleModel.E39_530iA,
                    3.67F, 2.00F, 1.41F, 1.00F, 0.74F, 0.0F, 3.46F, 3.46F),
            new ModelSpec(VehicleModel.E39_540iT,
                    4.23F, 2.53F, 1.67F, 1.23F, 1.0F, 0.83F, 3.75F, 2.81F),
            new ModelSpec(VehicleModel.E39_540iAT,
                    3.57F, 2.20F, 1.51F, 1.00F, 0.80F, 0.0F, 4.10F, 2.81F),
            new ModelSpec(VehicleModel.E39_535i,
                    4.21F, 2.49F, 1.66F, 1.24F, 1.0F, 0.0F, 3.85F, 2.93F),
            new ModelSpec(VehicleModel.E39_535iA,
                    3.57F, 2.20F, 1.51F, 1.00F, 0.80F, 0.0F, 4.10F, 2.93F),
            new ModelSpec(VehicleModel.E39_540i,
                    4.23F, 2.53F, 1.67F, 1.23F, 1.0F, 0.83F, 3.75F, 2.81F),
            new ModelSpec(VehicleModel.E39_540iAT,
                    3.57F, 2.20F, 1.51F, 1.00F, 0.80F, 0.0F, 4.10F, 2.81F),
            new ModelSpec(VehicleModel.E39_520i_M52,
                    4.21F, 2.46F, 1.66F, 1.24F, 1.0F, 0.0F, 4.10F, 3.64F),
            new ModelSpec(VehicleModel.E39_520iA_M52,
                    0.0F, 0.0F, 0.0F, 0.0F, 0.00F, 0.0F, 0.0F, 3.64F),
            new ModelSpec(VehicleModel.E39_523i,
                    3.66F, 2.00F, 1.41F, 1.00F, 0.75F, 0.0F, 4.10F, 3.23F),
            new ModelSpec(VehicleModel.E39_523i_M52TU,
                    3.66F, 2.00F, 1.41F, 1.00F, 0.75F, 0.0F, 4.10F, 3.07F),
            new ModelSpec(VehicleModel.E39_523iA,
                    0.0F, 0.0F, 0.0F, 0.0F, 0.00F, 0.0F, 0.0F, 3.23F),
            new ModelSpec(VehicleModel.E39_528i,
                    0.0F, 0.0F, 0.0F, 0.0F, 0.00F, 0.0F, 0.0F, 3.07F),
            new ModelSpec(VehicleModel.E39_528iA,
                    0.0F, 0.0F, 0.0F, 0.0F, 0.00F, 0.0F, 0.0F, 3.07F),
            new ModelSpec(VehicleModel.E39_M5,
                    4.23F, 2.53F, 1.67F, 1.23F, 1.0F, 0.83F, 3.75F, 3.15F),
            new ModelSpec(VehicleModel.E39_525td,
                    0.0F, 0.0F, 0.0F, 0.0F, 0.00F, 0.0F, 0.0F, 0.00F),
            new ModelSpec(VehicleModel.E39_525tds,
                    5.09F, 2.80F, 1.76F, 1.25F, 1.0F, 0.0F, 4.71F, 2.64F),

            new ModelSpec(VehicleModel.E46_330d,
                    5.08F, 2.80F, 1.78F, 1.26F, 1.0F, 0.83F, 4.72F, 2.47F), //E46
            new ModelSpec(VehicleModel.E46_330dA,
                    3.42F, 2.22F, 1.60F, 1.00F, 0.75F, 0.0F, 3.03F, 2.81F),
            new ModelSpec(VehicleModel.E46_316ti,
                    4.23F, 2.52F, 1.66F, 1.22F, 1.0F, 0.0F, 4.04F, 3.38F),
            new ModelSpec(VehicleModel.E46_316tiA,
                    3.42F, 2.22F, 1.60F, 1.00F, 0.75F, 0.0F, 3.03F, 3.73F),
            new ModelSpec(VehicleModel.E46_318ti,
                    4.23F, 2.52F, 1.66F, 1.22F, 1.0F, 0.0F, 4.04F, 3.38F),
            new ModelSpec(VehicleModel.E46_318tiA,
                    3.42F, 2.22F, 1.6F, 1.00F, 0.75F, 0.0F, 3.03F, 3.45F),
            new ModelSpec(VehicleModel.E46_325ti,
                    4.35F, 2.50F, 1.66F, 1.23F, 1.0F, 0.85F, 4.04F, 3.23F),
            new ModelSpec(VehicleModel.E46_325tiA,
                    3.67F, 2.00F, 1.41F, 1.00F, 0.74F, 0.0F, 4.10F, 3.23F),
            new ModelSpec(VehicleModel.E46_318td,
                    5.09F, 2.80F, 1.76F, 1.25F, 1.0F, 0.0F, 4.71F, 2.47F),
            new ModelSpec(VehicleModel.E46_320td,
                    5.14F, 2.83F, 1.79F, 1.26F, 1.0F, 0.83F, 4.64F, 3.03F),
            new ModelSpec(VehicleModel.E46_320tdA,
                    3.42F, 2.22F, 1.60F, 1.00F, 0.75F, 0.0F, 3.03F, 3.07F),
            new ModelSpec(VehicleModel.E46_316i,
                    4.23F, 2.52F, 1.66F, 1.22F, 1.0F, 0.0F, 4.04F, 3.38F),
            new ModelSpec(VehicleModel.E46_316iA,
                    3.42F, 2.22F, 1.60F, 1.00F, 0.75F, 0.0F, 3.03F, 3.73F),
            new ModelSpec(VehicleModel.E46_318i,
                    4.23F, 2.52F, 1.66F, 1.22F, 1.0F, 0.0F, 4.04F, 3.38F),
            new ModelSpec(VehicleModel.E46_318iA,
                    3.42F, 2.22F, 1.6F, 1.00F, 0.75F, 0.0F, 3.03F, 3.45F),
            new ModelSpec(VehicleModel.E46_318d,
                    5.09F, 2.80F, 1.76F, 1.25F, 1.0F, 0.0F, 4.71F, 2.47F),
            new ModelSpec(VehicleModel.E46_318dA,
                    3.42F, 2.22F, 1.6F, 1.00F, 0.75F, 0.0F, 4.71F, 2.47F),
            new ModelSpec(VehicleModel.E46_320d,
                    5.14F, 2.83F, 1.79F, 1.26F, 1.0F, 0.83F, 4.64F, 2.56F),
            new ModelSpec(VehicleModel.E46_320dA,
                    3.42F, 2.22F, 1.60F, 1.00F, 0.75F, 0.0F, 3.03F, 3.07F),
            new ModelSpec(VehicleModel.E46_330d,
                    5.08F, 2.80F, 1.78F, 1.26F, 1.0F, 0.83F, 4.72F, 2.47F),
            new ModelSpec(VehicleModel.E46_330dA,
                    3.42F, 2.22F, 1.60F, 1.00F, 0.75F, 0.0F, 3.03F, 2.81F),
            new ModelSpec(VehicleModel.E46_325xi,
                    4.21F, 2.49F, 1.66F, 1.24F, 1.0F, 0.0F, 3.85F, 3.23F),
            new ModelSpec(VehicleModel.E46_325xiA,
                    3.42F, 2.22F, 1.60F, 1.00F, 0.75F, 0.0F, 3.03F, 3.23F),
            new ModelSpec(VehicleModel.E46_330xi,
                    4.35F, 2.50F, 1.66F, 1.23F, 1.0F, 0.85F, 4.04F, 3.07F),
            new ModelSpec(VehicleModel.E46_330xiA,
                    3.42F, 2.22F, 1.60F, 1.00F, 0.75F, 0.0F, 3.03F, 3.15F),
            new ModelSpec(VehicleModel.E46_330xd,
                    5.08F, 2.80F, 1.78F, 1.26F, 1.0F, 0.83F, 4.72F, 2.47F),
            new ModelSpec(VehicleModel.E46_330xdA,
                    3.42F, 2.22F, 1.60F, 1.00F, 0.75F, 0.0F, 3.03F, 2.93F),
            new ModelSpec(VehicleModel.E46_320iT,
                    4.23F, 2.52F, 1.66F, 1.22F, 1.0F, 0.0F, 4.04F, 3.38F),
            new ModelSpec(VehicleModel.E46_320iTA,
                    3.67F, 2.00F, 1.41F, 1.00F, 0.74F, 0.0F, 4.10F, 3.38F),
            new ModelSpec(VehicleModel.E46_325iT,
                    4.23f, 2.52F, 1.66F, 1.22F, 1.0F, 0.0F, 4.04F, 3.15F),
            new ModelSpec(VehicleModel.E46_325iTA,
                    3.67F, 2.00F, 1.41F, 1.00F, 0.74F, 0.0F, 4.10F, 3.23F),
            new ModelSpec(VehicleModel.E46_330iT,
                    4.35f, 2.50F, 1.66F, 1.23F, 1.0F, 0.85F, 4.04F, 2.93F),
            new ModelSpec(VehicleModel.E46_330iTA,
                    3.67F, 2.00F, 1.41F, 1.00F, 0.74F, 0.0F, 4.10F, 3.38F),
            new ModelSpec(VehicleModel.E46_318d,
                    5.09f, 2.80F, 1.76F, 1.25F, 1.0F, 0.0F, 4.71F, 2.47F),
            new ModelSpec(VehicleModel.E46_318dTA,
                    3.42f, 2.22F, 1.66F, 1.00F, 0.75F, 0.0F, 3.03F, 3.23F),
            new ModelSpec(VehicleModel.E46_318Ci,
                    4.23F, 2.52F, 1.66F, 1.22F, 1.0F, 0.0F, 4.04F, 3.38F),
            new ModelSpec(VehicleModel.E46_318CiA,
                    3.42F, 2.22F, 1.6F, 1.00F, 0.75F, 0.0F, 3.03F, 3.45F),
            new ModelSpec(VehicleModel.E46_320Ci,
                    4.23F, 2.52F, 1.66F, 1.22F, 1.0F, 0.0F, 4.04F, 3.38F),
            new ModelSpec(VehicleModel.E46_320CiA,
                    3.67f, 2.00F, 1.41F, 1.00F, 0.75F, 0.0F, 4.10F, 3.38F),
            new ModelSpec(VehicleModel.E46_325Ci,
                    4.23F, 2.52F, 1.66F, 1.22F, 1.0F, 0.0F, 4.04F, 3.38F),
            new ModelSpec(VehicleModel.E46_325CiA,
                    3.67f, 2.00F, 1.41F, 1.00F, 0.75F, 0.0F, 4.10F, 3.38F),
            new ModelSpec(VehicleModel.E46_330Ci,
                    4.35F, 2.50F, 1.66F, 1.23F, 1.0F, 0.85F, 4.04F, 2.93F),
            new ModelSpec(VehicleModel.E46_330CiA,
                    3.67f, 2.00F, 1.41F, 1.00F, 0.75F, 0.0F, 4.10F, 3.38F),
            new ModelSpec(VehicleModel.E46_320Cd,
                    5.14F, 2.83F, 1.79F, 1.26F, 1.0F, 0.83F, 4.64F, 2.56F),
            new ModelSpec(VehicleModel.E46_320CdA,
                    3.42f, 2.22F, 1.60F, 1.00F, 0.75F, 0.0F, 3.03F, 3.07F),
            new ModelSpec(VehicleModel.E46_330Cd,
                    5.14F, 2.83F, 1.79F, 1.26F, 1.0F, 0.83F, 4.64F, 2.47F),
            new ModelSpec(VehicleModel.E46_330CdA,
                    3.42f, 2.22F, 1.60F, 1.00F, 0.75F, 0.0F, 3.03F, 2.81F),
            new ModelSpec(VehicleModel.E83_X3_20d,
                    5.14F, 2.83F, 1.80F, 1.26F, 1.0F, 0.83F, 4.64F, 3.07F),
            new ModelSpec(VehicleModel.E83_X3_30d,
                    5.08F, 2.80F, 1.78F, 1.26F, 1.0F, 0.83F, 4.61F, 2.93F),
            new ModelSpec(VehicleModel.E83_X3_30dA,
                    4.17F, 2.34F, 1.52F, 1.14F, 0.87F, 0.69F, 3.40F, 3.46F),
            new ModelSpec(VehicleModel.E83_X3_20i,
                    4.35F, 2.50F, 1.67F, 1.23F, 1.0F, 0.85F, 3.93F, 4.10F),
            new ModelSpec(VehicleModel.E83_X3_25i,
                    4.35F, 2.50F, 1.67F, 1.23F, 1.0F, 0.85F, 3.93F, 3.91F),
            new ModelSpec(VehicleModel.E83_X3_25iA,
                    3.42F, 2.22F, 1.60F, 1.00F, 0.75F, 0.0F, 3.03F, 3.91F),
            new ModelSpec(VehicleModel.E83_X3_30i,
                    4.35F, 2.50F, 1.67F, 1.23F, 1.0F, 0.85F, 3.93F, 3.64F),
            new ModelSpec(VehicleModel.E83_X3_30iA,
                    3.42F, 2.22F, 1.60F, 1.00F, 0.75F, 0.0F, 3.03F, 3.64F),
            new ModelSpec(VehicleModel.E53_X5_30i,
                    5.09F, 2.80F, 1.76F, 1.25F, 1.0F, 0.0F, 4.71F, 4.10F),
            new ModelSpec(VehicleModel.E53_X5_30i_6G,
                    5.14F, 2.83F, 1.78F, 1.26F, 1.0F, 0.83F, 4.64F, 4.10F),
            new ModelSpec(VehicleModel.E53_X5_30iA,
                    3.42F, 2.22F, 1.60F, 1.00F, 0.75F, 0.0F, 3.03F, 4.10F),
            new ModelSpec(VehicleModel.E53_X5_44i,
                    3.57F, 2.20F, 1.51F, 1.00F, 0.80F, 0.0F, 4.10F, 3.64F),
            new ModelSpec(VehicleModel.E53_X5_44i_6G,
                    4.17F, 2.34F, 1.52F, 1.14F, 0.87F, 0.69F, 3.40F, 4.10F),
            new ModelSpec(VehicleModel.E53_X5_46is,
                    3.57F, 2.20F, 1.51F, 1.00F, 0.80F, 0.0F, 4.10F, 3.91F),
            new ModelSpec(VehicleModel.E53_X5_48is,
                    4.17F, 2.34F, 1.52F, 1.14F, 0.87F, 0.69F, 3.40F, 3.91F),
            new ModelSpec(VehicleModel.E53_X5_30d,
                    5.24F, 2.92F, 1.82F, 1.27F, 1.0F, 0.0F, 4.72F, 3.07F),
            new ModelSpec(VehicleModel.E53_X5_30dA,
                    3.42F, 2.22F, 1.60F, 1.00F, 0.75F, 0.0F, 3.03F, 3.73F),
            new ModelSpec(VehicleModel.E53_X5_30d_6G,
                    5.08F, 2.80F, 1.78F, 1.26F, 1.00F, 0.84F, 4.61F, 3.23F),
            new ModelSpec(VehicleModel.E53_X5_30dA_6G,
                    4.17F, 2.34F, 1.52F, 1.14F, 0.87F, 0.69F, 3.40F, 3.91F),
    };

    /**
     * The lookup is a linear scan over the whole array, so its cost grows with the number of rows.
     * The result is the table's own ModelSpec object, not a copy.
     */
    public ModelSpec findSpec(VehicleModel model) {
        // The scan runs in array order, which is what makes an earlier row win over a later row
        // for the same model.
        for (int i = 0; i < specs.length; i++) {
            // For enum constants, equals is identity comparison, so this is the same as ==. A null
            // argument matches no row and falls through to the fallback below rather than
            // throwing.
            if (specs[i].model.equals(model)) {
                // The method returns at the first match. For a model listed twice, such as
                // E39_540iAT, the second row is never reached.
                return specs[i];
            }
        }
        // This runs only when no row matched, for example when model is null. It returns the first
        // row (E39_520d), and the result looks the same as a real hit, so a caller cannot tell a
        // miss from a genuine E39_520d lookup. Because specs is never empty, this line does not
        // throw.
        return specs[0];
    }
}
