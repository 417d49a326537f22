/*
 * Predicate, used as a one-argument Kotlin function, that keeps zip entries whose names end with a
 * fixed suffix, compared case-sensitively.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import java.util.zip.ZipEntry;

public final class ClassEntryFilter extends Lambda
        implements Function1
{
    public static final ClassEntryFilter INSTANCE = new ClassEntryFilter();

    public ClassEntryFilter()
    {
        super( 1 );
    }

    @Override
    public Object invoke( Object param1 )
    {
        // The argument must be a ZipEntry, or the cast throws ClassCastException.
        return isClassEntry( (ZipEntry) param1 );
    }

    public final Boolean isClassEntry( ZipEntry entry )
    {
        return Boolean.valueOf( StringsKt.endsWith( entry.getName(), StringDecoder.decode( "", "" ), false ) );
    }
}
