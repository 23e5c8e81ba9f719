/*
 * Describes a rectangle's shape as four corner treatments, four CornerSize values and four edge
 * treatments. Its public methods never change a model: withCornerSize and transformCornerSizes
 * copy it into a Builder, edit there and build a new one. Builders start empty (factory default
 * treatments, zero absolute sizes), from an existing model through toBuilder, or from Android
 * styles. In the style path, builderFromAttributesWithSize reads the shapeAppearance and overlay
 * resource ids. builderFromStyleWithSize then resolves a family and size for each corner, and
 * cornerSizeFromAttribute turns a dimension or fraction into a CornerSize. isRoundRect tests
 * whether the result is a plain rounded rectangle for given bounds.
 */
package shape;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import speedWarningSent.Styleable;

public class ShapeAppearanceModel
{
    /**
     * A single static instance, so every caller using it gets the same RelativeCornerSize object
     * built from 0.5.
     */
    public static final CornerSize defaultCornerSize = new RelativeCornerSize(0.5f);

    /**
     * Package-private so the Builder copy constructor can read them directly; each corner keeps
     * its treatment and its CornerSize apart, and the size is only resolved against bounds when
     * queried, as isRoundRect does.
     */
    CornerTreatment topLeftCorner;
    CornerTreatment topRightCorner;
    CornerTreatment bottomRightCorner;
    CornerTreatment bottomLeftCorner;
    CornerSize topLeftCornerSize;
    CornerSize topRightCornerSize;
    CornerSize bottomRightCornerSize;
    CornerSize bottomLeftCornerSize;
    EdgeTreatment topEdge;
    EdgeTreatment rightEdge;
    EdgeTreatment bottomEdge;
    EdgeTreatment leftEdge;

    public CornerTreatment getTopLeftCorner()
    {
        return this.topLeftCorner;
    }

    public CornerSize getTopLeftCornerSize()
    {
        return this.topLeftCornerSize;
    }

    public CornerTreatment getTopRightCorner()
    {
        return this.topRightCorner;
    }

    public CornerSize getTopRightCornerSize()
    {
        return this.topRightCornerSize;
    }

    public EdgeTreatment getLeftEdge()
    {
        return this.leftEdge;
    }

    public EdgeTreatment getTopEdge()
    {
        return this.topEdge;
    }

    public EdgeTreatment getRightEdge()
    {
        return this.rightEdge;
    }

    public EdgeTreatment getBottomEdge()
    {
        return this.bottomEdge;
    }

    public CornerTreatment getBottomLeftCorner()
    {
        return this.bottomLeftCorner;
    }

    public CornerSize getBottomLeftCornerSize()
    {
        return this.bottomLeftCornerSize;
    }

    public CornerTreatment getBottomRightCorner()
    {
        return this.bottomRightCorner;
    }

    public CornerSize getBottomRightCornerSize()
    {
        return this.bottomRightCornerSize;
    }

    /**
     * True only when all three tests pass: plain edges, equal resolved sizes and rounded corners
     * on every side.
     */
    public boolean isRoundRect(RectF bounds)
    {
        // getClass().equals rather than instanceof, so an edge that is a subclass of EdgeTreatment
        // fails the test and only the base class counts.
        boolean matches = this.leftEdge.getClass().equals(EdgeTreatment.class);
        boolean edgesMatch;
        if(matches && this.rightEdge.getClass().equals(EdgeTreatment.class) && this.topEdge.getClass().equals(EdgeTreatment.class) && this.bottomEdge.getClass().equals(EdgeTreatment.class)) {
            edgesMatch = true;
        } else {
            edgesMatch = false;
        }

        // Sizes are compared after resolving against these bounds, so two different CornerSize
        // kinds match whenever they yield the same float; the test is exact float equality with no
        // tolerance.
        float cornerSize = this.topLeftCornerSize.getCornerSize(bounds);
        if(this.topRightCornerSize.getCornerSize(bounds) == cornerSize && this.bottomLeftCornerSize.getCornerSize(bounds) == cornerSize && this.bottomRightCornerSize.getCornerSize(bounds) == cornerSize) {
            matches = true;
        } else {
            matches = false;
        }

        boolean cornersRounded;
        // Uses instanceof, unlike the edge test, so subclasses of RoundedCornerTreatment still
        // count as rounded.
        if(this.topLeftCorner instanceof RoundedCornerTreatment && this.topRightCorner instanceof RoundedCornerTreatment && this.bottomRightCorner instanceof RoundedCornerTreatment && this.bottomLeftCorner instanceof RoundedCornerTreatment) {
            cornersRounded = true;
        } else {
            cornersRounded = false;
        }

        return edgesMatch && matches && cornersRounded;
    }

    /**
     * The builder starts with this model's references; its setters replace references in the
     * builder and never touch this model.
     */
    public ShapeAppearanceModel.Builder toBuilder()
    {
        return new ShapeAppearanceModel.Builder(this);
    }

    /**
     * Keeps treatments and edges and replaces all four sizes; 8f yields four separate
     * AbsoluteCornerSize(8) objects.
     */
    public ShapeAppearanceModel withCornerSize(float cornerSize)
    {
        return this.toBuilder().setAllCornerSizes(cornerSize).build();
    }

    /**
     * Here the one CornerSize object is shared by all four corners of the new model.
     */
    public ShapeAppearanceModel withCornerSize(CornerSize cornerSize)
    {
        return this.toBuilder().setAllCornerSizes(cornerSize).build();
    }

    /**
     * Calls transformer once per corner, in the order top-left, top-right, bottom-left,
     * bottom-right, and keeps treatments and edges.
     */
    public ShapeAppearanceModel transformCornerSizes(ShapeAppearanceModel.Transformer transformer)
    {
        return this.toBuilder().setTopLeftCornerSize(transformer.apply(this.getTopLeftCornerSize())).setTopRightCornerSize(transformer.apply(this.getTopRightCornerSize())).setBottomLeftCornerSize(transformer.apply(this.getBottomLeftCornerSize())).setBottomRightCornerSize(transformer.apply(this.getBottomRightCornerSize())).build();
    }

    /**
     * Copies references, not objects, so a model and the builder it came from share the same
     * treatment and size instances.
     */
    private ShapeAppearanceModel(ShapeAppearanceModel.Builder builder) {
        this.topLeftCorner = builder.topLeftCorner;
        this.topRightCorner = builder.topRightCorner;
        this.bottomRightCorner = builder.bottomRightCorner;
        this.bottomLeftCorner = builder.bottomLeftCorner;
        this.topLeftCornerSize = builder.topLeftCornerSize;
        this.topRightCornerSize = builder.topRightCornerSize;
        this.bottomRightCornerSize = builder.bottomRightCornerSize;
        this.bottomLeftCornerSize = builder.bottomLeftCornerSize;
        this.topEdge = builder.topEdge;
        this.rightEdge = builder.rightEdge;
        this.bottomEdge = builder.bottomEdge;
        this.leftEdge = builder.leftEdge;
    }

    /**
     * Uses the same defaults as Builder(), so builder().build() gives a model set up the same way
     * as this constructor.
     */
    public ShapeAppearanceModel() {
        this.topLeftCorner = TreatmentFactory.createDefaultCornerTreatment();
        this.topRightCorner =TreatmentFactory.createDefaultCornerTreatment();
        this.bottomRightCorner = TreatmentFactory.createDefaultCornerTreatment();
        this.bottomLeftCorner = TreatmentFactory.createDefaultCornerTreatment();
        this.topLeftCornerSize = new AbsoluteCornerSize(0.0F);
        this.topRightCornerSize = new AbsoluteCornerSize(0.0F);
        this.bottomRightCornerSize = new AbsoluteCornerSize(0.0F);
        this.bottomLeftCornerSize = new AbsoluteCornerSize(0.0F);
        this.topEdge = TreatmentFactory.createDefaultEdgeTreatment();
        this.rightEdge = TreatmentFactory.createDefaultEdgeTreatment();
        this.bottomEdge = TreatmentFactory.createDefaultEdgeTreatment();
        this.leftEdge = TreatmentFactory.createDefaultEdgeTreatment();
    }

    public static ShapeAppearanceModel.Builder builder() {
        return new ShapeAppearanceModel.Builder();
    }

    /**
     * Any corner size that the style leaves unset becomes an absolute size of 0.
     */
    public static ShapeAppearanceModel.Builder builderFromStyle(Context context, int shapeAppearanceResId, int overlayResId) {
        return builderFromStyleWithDimension(context, shapeAppearanceResId, overlayResId, 0);
    }

    private static ShapeAppearanceModel.Builder builderFromStyleWithDimension(Context context, int shapeAppearanceResId, int overlayResId, int cornerSize) {
        return builderFromStyleWithSize(context, shapeAppearanceResId, overlayResId, new AbsoluteCornerSize(cornerSize));
    }

    private static ShapeAppearanceModel.Builder builderFromStyleWithSize(Context context, int shapeAppearanceResId, int overlayResId, CornerSize defaultSize) {
        // The base theme comes first and the overlay is wrapped around it, so attributes set in
        // the overlay win over the base style; an overlay id of 0 means no overlay.
        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, shapeAppearanceResId);
        ContextThemeWrapper styledContext = themedContext;
        if(overlayResId != 0) {
            styledContext = new ContextThemeWrapper(themedContext, overlayResId);
        }

        TypedArray attributes = styledContext.obtainStyledAttributes(Styleable.ShapeAppearance);

        try {
            // Families fall back from the per-corner attribute to cornerFamily to 0. Sizes fall
            // back from the per-corner size to cornerSize to defaultSize: with cornerSize 8dp and
            // only cornerSizeTopLeft set to 50%, top-left becomes relative and the other three 8dp
            // absolute.
            int cornerFamily = attributes.getInt(Styleable.ShapeAppearance_cornerFamily, 0);
            int topLeftFamily = attributes.getInt(Styleable.ShapeAppearance_cornerFamilyTopLeft, cornerFamily);
            int topRightFamily = attributes.getInt(Styleable.ShapeAppearance_cornerFamilyTopRight, cornerFamily);
            int bottomRightFamily = attributes.getInt(Styleable.ShapeAppearance_cornerFamilyBottomRight, cornerFamily);
            int bottomLeftFamily = attributes.getInt(Styleable.ShapeAppearance_cornerFamilyBottomLeft, cornerFamily);
            CornerSize cornerSize = cornerSizeFromAttribute(attributes, Styleable.ShapeAppearance_cornerSize, defaultSize);
            CornerSize topLeftSize = cornerSizeFromAttribute(attributes, Styleable.ShapeAppearance_cornerSizeTopLeft, cornerSize);
            CornerSize topRightSize = cornerSizeFromAttribute(attributes, Styleable.ShapeAppearance_cornerSizeTopRight, cornerSize);
            CornerSize bottomRightSize = cornerSizeFromAttribute(attributes, Styleable.ShapeAppearance_cornerSizeBottomRight, cornerSize);
            CornerSize bottomLeftSize = cornerSizeFromAttribute(attributes, Styleable.ShapeAppearance_cornerSizeBottomLeft, cornerSize);
            // Each set*Corner(family, size) sets the treatment first and the size second, so the
            // resolved size replaces any size the new treatment carried.
            return new ShapeAppearanceModel.Builder().setTopLeftCorner(topLeftFamily, topLeftSize).setTopRightCorner(topRightFamily, topRightSize).setBottomRightCorner(bottomRightFamily, bottomRightSize).setBottomLeftCorner(bottomLeftFamily, bottomLeftSize);
        } finally {
            // Runs after the builder is returned from the try block and also when reading an
            // attribute throws; the TypedArray must not be used after this.
            attributes.recycle();
        }
    }

    /**
     * The entry point for views, with a zero absolute default size.
     */
    public static ShapeAppearanceModel.Builder builderFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        return builderFromAttributesWithDimension(context, attrs, defStyleAttr, defStyleRes, 0);
    }

    public static ShapeAppearanceModel.Builder builderFromAttributesWithDimension(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int cornerSize) {
        return builderFromAttributesWithSize(context, attrs, defStyleAttr, defStyleRes, new AbsoluteCornerSize(cornerSize));
    }

    public static ShapeAppearanceModel.Builder builderFromAttributesWithSize(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, CornerSize defaultSize) {
        // Only the two resource ids come from the view's attributes and default style; the corner
        // values are read afterwards from those styles. A missing attribute yields id 0, and a 0
        // overlay is skipped.
        TypedArray attributes = context.obtainStyledAttributes(attrs, Styleable.ShapeStyle, defStyleAttr, defStyleRes);
        int shapeAppearanceResId = attributes.getResourceId(Styleable.ShapeStyle_shapeAppearance, 0);
        int overlayResId = attributes.getResourceId(Styleable.ShapeStyle_shapeAppearanceOverlay, 0);
        // Recycled before delegating, since only the two ids are needed from this array.
        attributes.recycle();
        return builderFromStyleWithSize(context, shapeAppearanceResId, overlayResId, defaultSize);
    }

    private static CornerSize cornerSizeFromAttribute(TypedArray attributes, int index, CornerSize defaultValue) {
        // peekValue returns null when the attribute is absent, so an absent value and an
        // unsupported type both give defaultValue.
        TypedValue value = attributes.peekValue(index);
        if(value == null) {
            return defaultValue;
        } else {
            // type 5 is a dimension, type 6 a fraction of the bounds
            int type = value.type;
            // A dimension is converted to whole pixels with the display metrics, so 8dp at density
            // 2 becomes 16. A fraction is taken against base 1, so 50% becomes 0.5.
            return type != 5? (type != 6? defaultValue:new RelativeCornerSize(value.getFraction(1.0F, 1.0F))):new AbsoluteCornerSize((float)TypedValue.complexToDimensionPixelSize(value.data, attributes.getResources().getDisplayMetrics()));
        }
    }

    /**
     * Maps one CornerSize to another; transformCornerSizes calls it once for each corner.
     */
    public interface Transformer {
        CornerSize apply(CornerSize cornerSize);
    }

    /**
     * Mutable and chainable, since every setter returns this. build may be called more than once,
     * and each call makes a new model from the builder's current references.
     */
    public static final class Builder {
        private CornerTreatment topLeftCorner;
        private CornerTreatment topRightCorner;
        private CornerTreatment bottomRightCorner;
        private CornerTreatment bottomLeftCorner;
        private CornerSize topLeftCornerSize;
        private CornerSize topRightCornerSize;
        private CornerSize bottomRightCornerSize;
        private CornerSize bottomLeftCornerSize;
        private EdgeTreatment topEdge;
        private EdgeTreatment rightEdge;
        private EdgeTreatment bottomEdge;
        private EdgeTreatment leftEdge;

        /**
         * Starts from the same defaults as the model's no-argument constructor.
         */
        public Builder() {
            this.topLeftCorner = TreatmentFactory.createDefaultCornerTreatment();
            this.topRightCorner = TreatmentFactory.createDefaultCornerTreatment();
            this.bottomRightCorner = TreatmentFactory.createDefaultCornerTreatment();
            this.bottomLeftCorner = TreatmentFactory.createDefaultCornerTreatment();
            this.topLeftCornerSize = new AbsoluteCornerSize(0.0F);
            this.topRightCornerSize = new AbsoluteCornerSize(0.0F);
            this.bottomRightCornerSize = new AbsoluteCornerSize(0.0F);
            this.bottomLeftCornerSize = new AbsoluteCornerSize(0.0F);
            this.topEdge = TreatmentFactory.createDefaultEdgeTreatment();
            this.rightEdge = TreatmentFactory.createDefaultEdgeTreatment();
            this.bottomEdge =TreatmentFactory.createDefaultEdgeTreatment();
            this.leftEdge =TreatmentFactory.createDefaultEdgeTreatment();
        }

        // Returns -1 when the treatment carries no size of its own
        private static float sizeOf(CornerTreatment treatment) {
            if(treatment instanceof RoundedCornerTreatment) {
                return ((RoundedCornerTreatment)treatment).radius;
            } else {
                return treatment instanceof CutCornerTreatment?((CutCornerTreatment)treatment).size:-1.0F;
            }
        }

        /**
         * Wraps the float in a new AbsoluteCornerSize; the CornerSize overload below stores the
         * given object as it is.
         */
        public ShapeAppearanceModel.Builder setTopLeftCornerSize(float cornerSize) {
            this.topLeftCornerSize = new AbsoluteCornerSize(cornerSize);
            return this;
        }

        public ShapeAppearanceModel.Builder setTopLeftCornerSize(CornerSize cornerSize) {
            this.topLeftCornerSize = cornerSize;
            return this;
        }

        /**
         * TreatmentFactory builds the treatment from the family, then cornerSize overrides
         * whatever size that treatment set.
         */
        public ShapeAppearanceModel.Builder setTopRightCorner(int cornerFamily, CornerSize cornerSize) {
            return this.setTopRightCorner(TreatmentFactory.createCornerTreatment(cornerFamily)).setTopRightCornerSize(cornerSize);
        }

        /**
         * When the treatment carries its own radius or size, that value replaces the corner size
         * as an absolute size; other treatments leave the current size untouched.
         */
        public ShapeAppearanceModel.Builder setTopRightCorner(CornerTreatment treatment) {
            this.topRightCorner = treatment;
            float size = sizeOf(treatment);
            if(size != -1.0F) {
                this.setTopRightCornerSize(size);
            }

            return this;
        }

        public ShapeAppearanceModel.Builder setTopRightCornerSize(float cornerSize) {
            this.topRightCornerSize = new AbsoluteCornerSize(cornerSize);
            return this;
        }

        public ShapeAppearanceModel.Builder setTopRightCornerSize(CornerSize cornerSize) {
            this.topRightCornerSize = cornerSize;
            return this;
        }

        /**
         * Each call returns a new model that shares this builder's current references.
         */
        public ShapeAppearanceModel build() {
            return new ShapeAppearanceModel(this);
        }

        /**
         * Creates four separate AbsoluteCornerSize objects, one per corner.
         */
        public ShapeAppearanceModel.Builder setAllCornerSizes(float cornerSize) {
            return this.setTopLeftCornerSize(cornerSize).setTopRightCornerSize(cornerSize).setBottomRightCornerSize(cornerSize).setBottomLeftCornerSize(cornerSize);
        }

        /**
         * Stores the same CornerSize object in all four corners.
         */
        public ShapeAppearanceModel.Builder setAllCornerSizes(CornerSize cornerSize) {
            return this.setTopLeftCornerSize(cornerSize).setTopRightCornerSize(cornerSize).setBottomRightCornerSize(cornerSize).setBottomLeftCornerSize(cornerSize);
        }

        /**
         * Same order as for top right: the treatment's own size is set first, then overwritten by
         * cornerSize.
         */
        public ShapeAppearanceModel.Builder setBottomLeftCorner(int cornerFamily, CornerSize cornerSize) {
            return this.setBottomLeftCorner(TreatmentFactory.createCornerTreatment(cornerFamily)).setBottomLeftCornerSize(cornerSize);
        }

        /**
         * As for top right, a Rounded or Cut treatment also resets the bottom-left size to its
         * radius or size.
         */
        public ShapeAppearanceModel.Builder setBottomLeftCorner(CornerTreatment treatment) {
            this.bottomLeftCorner = treatment;
            float size = sizeOf(treatment);
            if(size != -1.0F) {
                this.setBottomLeftCornerSize(size);
            }

            return this;
        }

        public ShapeAppearanceModel.Builder setBottomLeftCornerSize(float cornerSize) {
            this.bottomLeftCornerSize = new AbsoluteCornerSize(cornerSize);
            return this;
        }

        public ShapeAppearanceModel.Builder setBottomLeftCornerSize(CornerSize cornerSize) {
            this.bottomLeftCornerSize = cornerSize;
            return this;
        }

        /**
         * The treatment comes from the family first, and cornerSize then replaces any size that
         * treatment brought.
         */
        public ShapeAppearanceModel.Builder setBottomRightCorner(int cornerFamily, CornerSize cornerSize) {
            return this.setBottomRightCorner(TreatmentFactory.createCornerTreatment(cornerFamily)).setBottomRightCornerSize(cornerSize);
        }

        /**
         * A Rounded or Cut treatment also resets the bottom-right size to its radius or size.
         */
        public ShapeAppearanceModel.Builder setBottomRightCorner(CornerTreatment treatment) {
            this.bottomRightCorner = treatment;
            float size = sizeOf(treatment);
            if(size != -1.0F) {
                this.setBottomRightCornerSize(size);
            }

            return this;
        }

        public ShapeAppearanceModel.Builder setBottomRightCornerSize(float cornerSize) {
            this.bottomRightCornerSize = new AbsoluteCornerSize(cornerSize);
            return this;
        }

        public ShapeAppearanceModel.Builder setBottomRightCornerSize(CornerSize cornerSize) {
            this.bottomRightCornerSize = cornerSize;
            return this;
        }

        /**
         * The treatment is set first and cornerSize second, so the explicit size wins.
         */
        public ShapeAppearanceModel.Builder setTopLeftCorner(int cornerFamily, CornerSize cornerSize) {
            return this.setTopLeftCorner(TreatmentFactory.createCornerTreatment(cornerFamily)).setTopLeftCornerSize(cornerSize);
        }

        /**
         * A Rounded or Cut treatment also resets the top-left size to its radius or size.
         */
        public ShapeAppearanceModel.Builder setTopLeftCorner(CornerTreatment treatment) {
            this.topLeftCorner = treatment;
            float size = sizeOf(treatment);
            if(size != -1.0F) {
                this.setTopLeftCornerSize(size);
            }

            return this;
        }

        /**
         * Copies references from the model; later setter calls change only this builder.
         */
        public Builder(ShapeAppearanceModel model) {
            this.topLeftCorner = model.topLeftCorner;
            this.topRightCorner = model.topRightCorner;
            this.bottomRightCorner = model.bottomRightCorner;
            this.bottomLeftCorner = model.bottomLeftCorner;
            this.topLeftCornerSize = model.topLeftCornerSize;
            this.topRightCornerSize = model.topRightCornerSize;
            this.bottomRightCornerSize = model.bottomRightCornerSize;
            this.bottomLeftCornerSize = model.bottomLeftCornerSize;
            this.topEdge = model.topEdge;
            this.rightEdge = model.rightEdge;
            this.bottomEdge = model.bottomEdge;
            this.leftEdge = model.leftEdge;
        }
    }
}
