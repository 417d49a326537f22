package unnamed;

import android.content.Context;

import app.pridevex.vpncore.ipowernetXvpn.activities.OpenVPNClientBase;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ApkClassLoader
{
    public static final ApkClassLoader INSTANCE = new ApkClassLoader();

    // Reads every matching entry of the installed APK and hands its bytes to the prefs.
    public static final void loadEntries( Context context, VpnPrefs vpnPrefs )
    {
        try
        {
            String sourceDir = context.getApplicationInfo().sourceDir;
            ZipFile file = new ZipFile( sourceDir );
            Enumeration enumeration = file.entries();
            for ( Iterator iterator = SequenceOps.filter( SequenceBuilders.fromIterator( EnumerationUtils.toIterator( enumeration ) ), ClassEntryFilter.INSTANCE ).iterator(); iterator.hasNext(); )
            {
                ZipEntry entry = (ZipEntry) iterator.next();
                InputStream inputStream = file.getInputStream( entry );
                byte[] bytes;
                try
                {
                    bytes = StreamUtils.readBytes( inputStream );
                }
                catch ( Throwable e )
                {
                    try
                    {
                        throw e;
                    }
                    finally
                    {
                        CloseableUtils.closeFinally( inputStream, e );
                    }
                }
                CloseableUtils.closeFinally( inputStream, null );
                vpnPrefs.importProfile( OpenVPNClientBase.Companion.parseProfile( context, bytes, ContextKeys.fromContext( context ) ) );
            }
            file.close();
        }
        catch ( Throwable thrown )
        {
            throw rethrow( thrown );
        }
    }

    public static final void loadEntriesAsync( Context context, VpnPrefs vpnPrefs )
    {
        final class LoadTask extends SuspendBlock implements Invokable2
        {
            public int label;

            public LoadTask( Resumable completion )
            {
                super( 2, completion );
            }

            @Override
            public final Resumable create( Object value, Resumable completion )
            {
                return new LoadTask( completion );
            }

            @Override
            public final Object invokeSuspend( Object result )
            {
                CoroutineState.suspendedMarker();
                if ( label != 0 )
                {
                    throw new IllegalStateException( StringDecoder.decode( "", "" ) );
                }
                ResultChecks.throwOnFailure( result );
                ApkClassLoader.loadEntries( context, vpnPrefs );
                return UnitValue.INSTANCE;
            }

            @Override
            public Object invoke( Object scope, Object completion )
            {
                return start( (TaskScope) scope, (Resumable) completion );
            }

            public final Object start( TaskScope scope, Resumable completion )
            {
                return ( (LoadTask) create( scope, completion ) ).invokeSuspend( UnitValue.INSTANCE );
            }
        }
        TaskLauncher.launch( ScopeFactory.create( ContextProvider.background() ), null, null, new LoadTask( null ), 3, null );
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T
    {
        throw (T) thrown;
    }
}
