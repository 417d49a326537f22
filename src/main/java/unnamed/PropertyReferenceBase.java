/*
 * Base for property references that can stand for a reflected Kotlin property. Two references are
 * equal when owner, name, signature and bound receiver match. Comparison with any other KProperty
 * is delegated to the reflected form. A reference flagged synthetic serves as its own reflected
 * form, so toString then falls back to a fixed message.
 */
package unnamed;

import kotlin.jvm.internal.CallableReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KCallable;
import kotlin.reflect.KProperty;

public abstract class PropertyReferenceBase extends CallableReference implements KProperty {

    public final boolean isSynthetic;

    // bit 1 is passed on to the base reference, bit 2 marks a synthetic reference
    public PropertyReferenceBase(
            Object receiver,
            Class owner,
            String name,
            String signature,
            int flags
    ) {
        super(receiver, owner, name, signature, (flags & 1) == 1);
        // Only bit 2 is kept here; bit 1 goes to the superclass.
        this.isSynthetic = (flags & 2) == 2;
    }

    @Override
    public KCallable getReflected() {
        if (isSynthetic) return this;

        return super.getReflected();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (other instanceof PropertyReferenceBase) {
            PropertyReferenceBase that = (PropertyReferenceBase) other;
            // hashCode omits the bound receiver that equals compares, so equal references still
            // share a hash.
            return getOwner().equals(that.getOwner())
                    && getName().equals(that.getName())
                    && getSignature().equals(that.getSignature()) && Intrinsics.areEqual(getBoundReceiver(), that.getBoundReceiver());
        }
        if (other instanceof KProperty) {
            // Compared from the other side so that property's own equality rules decide.
            return other.equals(getReflected());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return (getOwner().hashCode() * 31 + getName().hashCode()) * 31 + getSignature().hashCode();
    }

    @Override
    public String toString() {
        KCallable reflected = getReflected();
        // The fallback text appears when the reflected form is this object itself, as for
        // synthetic references.
        if (reflected != this) {
            return reflected.toString();
        }
        else {
            return "property " + getName() + " (Kotlin reflection is not available)";
        }
    }
}
