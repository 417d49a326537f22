package unnamed;

import java.util.zip.ZipEntry;

public final class ClassEntryFilter extends ArityLambda
        implements Subscriber
{
    public static final ClassEntryFilter INSTANCE = new ClassEntryFilter();

    public ClassEntryFilter()
    {
        super( 1 );
    }

    @Override
    public Object invoke( Object param1 )
    {
        return isClassEntry( (ZipEntry) param1 );
    }

    public final Boolean isClassEntry( ZipEntry entry )
    {
        return Boolean.valueOf( StringChecks.endsWith( entry.getName(), StringDecoder.decode( "", "" ), false, 2, null ) );
    }
}
